/*
 * Picker subtype that adds no fields or methods of its own.
 */
package sunda.lite;

public class ImagePicker extends Picker
{
}
