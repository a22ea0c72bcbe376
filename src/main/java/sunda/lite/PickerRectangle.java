/*
 * Declares a PickerShape implementation that PickerImage, PickerText and PickerTextImage extend.
 */
package sunda.lite;

public class PickerRectangle implements PickerShape
{
}
