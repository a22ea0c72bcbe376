/*
 * Declares an empty interface implemented by the ellipse, polygon and rectangle classes.
 */
package sunda.lite;

public interface PickerShape
{
}
