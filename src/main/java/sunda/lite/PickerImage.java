/*
 * Declares a PickerRectangle subclass that adds no members of its own.
 */
package sunda.lite;

public class PickerImage extends PickerRectangle
{
}
