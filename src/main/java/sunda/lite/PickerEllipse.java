/*
 * Declares a PickerShape implementation whose class body is empty, with no members.
 */
package sunda.lite;

public class PickerEllipse implements PickerShape
{
}
