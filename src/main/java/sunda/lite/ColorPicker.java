/*
 * Declares a Picker subtype with no members of its own, so it behaves as Picker.
 */
package sunda.lite;

public class ColorPicker extends Picker
{
    

}
