/*
 * Subclass of StateButton that adds no fields, methods or constructors.
 */
package sunda.lite;

public class TextStateButton extends StateButton
{
}
