/*
 * Declares a PushButton subclass that adds no behaviour of its own.
 */
package sunda.lite;

public class StateButton extends PushButton {
}
