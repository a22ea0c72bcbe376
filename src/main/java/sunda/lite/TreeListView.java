/*
 * Subclass of AWT Panel that adds no fields, methods or constructors.
 */
package sunda.lite;

import java.awt.Panel;

public class TreeListView extends Panel
{
}
