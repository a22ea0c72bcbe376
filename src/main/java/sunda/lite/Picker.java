/*
 * Declares an AWT Panel subclass whose body is empty, adding no behaviour.
 */
package sunda.lite;

import java.awt.Panel;

public class Picker extends Panel
{
}
