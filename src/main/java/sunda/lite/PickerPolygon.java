/*
 * Declares another PickerShape implementation, with an empty body and no fields.
 */
package sunda.lite;

public class PickerPolygon implements PickerShape
{
}
