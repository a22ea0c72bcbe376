/*
 * Declares an empty public class with no fields or methods.
 */
package sunda.lite;

public class Net {
}
