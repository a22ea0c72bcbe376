/*
 * Subclass of TreeListItem that adds no fields, methods or constructors.
 */
package sunda.lite;

public class TreeListNode extends TreeListItem
{
}
