/*
 * Adds nothing to Picker; every behaviour comes from the inherited class.
 */
package sunda.lite;

public class 	TextImagePicker
extends 	Picker
{
}
