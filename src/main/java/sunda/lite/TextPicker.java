/*
 * Subclass of Picker that adds no fields, methods or constructors.
 */
package sunda.lite;

public class TextPicker extends Picker
{
}
