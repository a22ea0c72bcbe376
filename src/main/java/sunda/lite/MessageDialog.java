/*
 * Gives a titled Dialog owned by a Frame, adding nothing else.
 */
package sunda.lite;

import java.awt.Dialog;
import java.awt.Frame;

public class MessageDialog
 extends Dialog {

// constructors
// ~~~~~~~~~~~~
 public MessageDialog(Frame owner,
                      String title)
 {
  super(owner, title);
 }
}
