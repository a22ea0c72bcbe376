/*
 * Shows a one-row status bar that keeps one message per level (info, warning, error) but displays
 * only the highest level holding text, together with the buttons chosen for that message. setMsg
 * and clearMsg update the per-level arrays and MsgLevel, then set Update_required and request a
 * repaint, and updateDisplay makes the label and buttons match. Each button reports its feedback
 * code to actionPerformed, which records it, clears the shown message and forwards a new event to
 * the registered listeners.
 */
package sunda.lite;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class InfoBar extends Box
 implements ActionListener {
// constants
// ~~~~~~~~~
 public final static int	NoFrame = 0;
 public final static int	RaisedFrame = 1;
 public final static int	SunkenFrame = 2;
 public final static int	FlatFrame = 3;
 public final static int	GrooveFrame = 4;
 public final static int	RidgeFrame = 5;

 /**
  * Message levels are also indices into MsgText and MsgFeedbackType, and their numeric order is
  * the priority: a higher level hides lower ones.
  */
 public final static int	InfoMsg = 0;
 public final static int	WarningMsg = 1;
 public final static int	ErrorMsg = 2;

 /**
  * Feedback types pick the buttons updateDisplay shows, e.g. OkCancelFeedback shows Ok and Cancel.
  */
 public final static int	NoFeedback = 0;
 public final static int	OkFeedback = 1;
 public final static int	CancelFeedback = 2;
 public final static int	OkCancelFeedback = 3;
 public final static int	YesNoFeedback = 4;
 public final static int	YesNoCancelFeedback = 5;

 /**
  * Feedback codes serve as the buttons' action commands and as the values getMsgFeedback returns.
  */
 public final static int	FeedbackOk = 0;
 public final static int	FeedbackYes = 1;
 public final static int	FeedbackNo = 2;
 public final static int	FeedbackCancel = 3;

 public final static int	DefFrameThickness = 1;
 public final static int	DefFrameRelief = SunkenFrame;
 public final static Color	DefLightColor = Color.white;
 public final static Color	DefDarkColor = Color.darkGray;

 public final static int	DefWidth = 2;
 public final static int	DefHeight = 2;

 public final static String	DefOkText = "Ok";
 public final static String	DefYesText = "Yes";
 public final static String	DefNoText = "No";
 public final static String	DefCancelText = "Cancel";

// variables
// ~~~~~~~~~
 String[]		MsgText;
 int[]			MsgFeedbackType;
 int			MsgCount;
 /**
  * Highest level that has text, or InfoMsg when none has; updateDisplay shows this level.
  */
 int			MsgLevel;
 int			Feedback;

 TextLabel		MessageLabel;
 TextPushButton		OkButton;
 TextPushButton		YesButton;
 TextPushButton		NoButton;
 TextPushButton		CancelButton;

 /**
  * Only the first ListenerCount entries are live.
  */
 ActionListener[]	Listener;
 int			ListenerCount;
 /**
  * Set when stored state is newer than what is shown; updateDisplay resets it.
  */
 boolean		Update_required;

// constructors
// ~~~~~~~~~~~~
 public InfoBar() {
  // ErrorMsg + 1 is 3, giving one slot per message level.
  this(InfoBar.ErrorMsg + 1, DefWidth, DefHeight,
   DefFrameThickness, DefFrameRelief,
   DefLightColor, DefDarkColor, null
  );
 }
 public InfoBar(int msgCount, int frameRelief) {
  this(msgCount, DefWidth, DefHeight,
   DefFrameThickness, frameRelief,
   DefLightColor, DefDarkColor, null
  );
 }
 public InfoBar(int msgCount, int width, int height,
                int frameThickness, int frameRelief,
                Color lightColor, Color darkColor, Color backColor)
 {
  super(width, height,
   frameThickness, frameRelief, lightColor, darkColor, backColor
  );
  if (msgCount < 1) throw new IllegalArgumentException(
   "illegal "+'"'+"MsgCount"+'"'+" ("+msgCount+")"
  );
  // Arrays get at least three slots whatever msgCount is, so every level indexes safely; msgCount
  // 1 still gives length 3.
  MsgText = new String[max(msgCount, InfoBar.ErrorMsg + 1)];
  MsgFeedbackType = new int[max(msgCount, InfoBar.ErrorMsg + 1)];
  MsgCount = msgCount;
  MsgLevel = InfoBar.InfoMsg;
  MsgText[MsgLevel] = null;
  MsgFeedbackType[MsgLevel] = InfoBar.NoFeedback;
  Feedback = InfoBar.NoFeedback;
  Listener = new ActionListener[1];
  ListenerCount = 0;
  // One grid row: the label in column 0, then Ok, Yes, No and Cancel in columns 1 to 4.
  setLayout(new GridBagLayout());
  MessageLabel = new TextLabel(null, 17);
  addGridItem(MessageLabel,
   0, 0, 1, 1,
   GridBagConstraints.HORIZONTAL, 0, 0,
   0, 0, 0, 0,
   GridBagConstraints.WEST, 0, 0
  );
  // Each button sends its feedback code as action command, e.g. "0" for Ok, which actionPerformed
  // parses back; all start hidden.
  OkButton = new TextPushButton(DefOkText, this,
   String.valueOf(FeedbackOk), null, null
  );
  OkButton.setVisible(false);
  addGridItem(OkButton,
   1, 0, 1, 1,
   GridBagConstraints.HORIZONTAL, 0, 0,
   0, 0, 0, 0,
   GridBagConstraints.WEST, 0, 0
  );
  YesButton = new TextPushButton(DefYesText, this,
   String.valueOf(FeedbackYes), null, null
  );
  YesButton.setVisible(false);
  addGridItem(YesButton,
   2, 0, 1, 1,
   GridBagConstraints.HORIZONTAL, 0, 0,
   0, 0, 0, 0,
   GridBagConstraints.WEST, 0, 0
  );
  NoButton = new TextPushButton(DefNoText, this,
   String.valueOf(FeedbackNo), null, null
  );
  NoButton.setVisible(false);
  addGridItem(NoButton,
   3, 0, 1, 1,
   GridBagConstraints.HORIZONTAL, 0, 0,
   0, 0, 0, 0,
   GridBagConstraints.WEST, 0, 0
  );
  CancelButton = new TextPushButton(DefCancelText, this,
   String.valueOf(FeedbackCancel), null, null
  );
  CancelButton.setVisible(false);
  addGridItem(CancelButton,
   4, 0, 1, 1,
   GridBagConstraints.HORIZONTAL, 0, 0,
   0, 0, 0, 0,
   GridBagConstraints.WEST, 0, 0
  );
  enableEvents(AWTEvent.ACTION_EVENT_MASK);
  Update_required = false;
 }

// events methods
// ~~~~~~~~~~~~~~
 protected void processActionEvent(ActionEvent e) {
  if (ListenerCount == 0) return;
  for (int i = 0; i < ListenerCount; i++)
   Listener[i].actionPerformed(e)
  ;
 }

// private methods
// ~~~~~~~~~~~~~~~
 void updateDisplay() {
  // Info and warning text is drawn black, error text red.
  MessageLabel.setText(MsgText[MsgLevel]);
  switch (MsgLevel) {
  case InfoBar.InfoMsg:
  case InfoBar.WarningMsg:
   MessageLabel.setForeground(Color.black);
   break;
  case InfoBar.ErrorMsg:
   MessageLabel.setForeground(Color.red);
   break;
  }
  // The button set follows the feedback type stored for the displayed level, and every other
  // button is hidden.
  switch (MsgFeedbackType[MsgLevel]) {
  case InfoBar.NoFeedback:
   OkButton.setVisible(false);
   YesButton.setVisible(false);
   NoButton.setVisible(false);
   CancelButton.setVisible(false);
   break;
  case InfoBar.OkFeedback:
   OkButton.setVisible(true);
   YesButton.setVisible(false);
   NoButton.setVisible(false);
   CancelButton.setVisible(false);
   break;
  case InfoBar.CancelFeedback:
   OkButton.setVisible(false);
   YesButton.setVisible(false);
   NoButton.setVisible(false);
   CancelButton.setVisible(true);
   break;
  case InfoBar.OkCancelFeedback:
   OkButton.setVisible(true);
   YesButton.setVisible(false);
   NoButton.setVisible(false);
   CancelButton.setVisible(true);
   break;
  case InfoBar.YesNoFeedback:
   OkButton.setVisible(false);
   YesButton.setVisible(true);
   NoButton.setVisible(true);
   CancelButton.setVisible(false);
   break;
  case InfoBar.YesNoCancelFeedback:
   OkButton.setVisible(false);
   YesButton.setVisible(true);
   NoButton.setVisible(true);
   CancelButton.setVisible(true);
   break;
  }
  // Re-lays out the row after visibility changes, then marks the display current.
  validate();
  doLayout();
  Update_required = false;
 }

// public methods
// ~~~~~~~~~~~~~~
 public void addActionListener(ActionListener l) {
  // Null is ignored, and a listener already present by reference is not added twice.
  if (l == null) return;
  for (int i = 0; i < ListenerCount; i++)
   if (Listener[i] == l) return
  ;
  int Length = Listener.length;
  // A full array grows by four: capacity 1 becomes 5, then 9.
  if (ListenerCount == Length) {
   ActionListener[] NewListener = new ActionListener[Length + 4];
   System.arraycopy(Listener, 0, NewListener, 0, Length);
   Listener = NewListener;
  }
  Listener[ListenerCount] = l;
  ListenerCount++;
 }

 public void clearMsg(int MsgType) {
  if (MsgType < InfoBar.InfoMsg || MsgType > InfoBar.ErrorMsg)
   throw new IllegalArgumentException(
    "illegal "+'"'+"MsgType"+'"'+" ("+MsgType+")"
   )
  ;
  MsgText[MsgType] = null;
  MsgFeedbackType[MsgType] = InfoBar.NoFeedback;
  // Lowers MsgLevel past empty levels to the highest one still holding text, stopping at InfoMsg.
  while (
   MsgLevel > InfoBar.InfoMsg && MsgText[MsgLevel] == null
  ) MsgLevel--;
  // Repaints only if the cleared level was at or above the new top; with warning and error set,
  // clearing error moves MsgLevel from 2 to 1 and repaints, while clearing info does not.
  if (MsgLevel <= MsgType) {
   Update_required = true;
   repaint();
  }
 }

 public String getButtonText(int FeedbackType) {
  if (FeedbackType < InfoBar.FeedbackOk || FeedbackType > InfoBar.FeedbackCancel)
   throw new IllegalArgumentException(
    "illegal "+'"'+"FeedbackType"+'"'+" ("+FeedbackType+")"
   )
  ;
  switch (FeedbackType) {
  case InfoBar.FeedbackOk:
   return OkButton.getText();
  case InfoBar.FeedbackYes:
   return YesButton.getText();
  case InfoBar.FeedbackNo:
   return NoButton.getText();
  case InfoBar.FeedbackCancel:
   return CancelButton.getText();
  default:
   return null;
  }
 }

 public String getMsg(int MsgType) {
  if (MsgType < InfoBar.InfoMsg || MsgType > InfoBar.ErrorMsg)
   throw new IllegalArgumentException(
    "illegal "+'"'+"MsgType"+'"'+" ("+MsgType+")"
   )
  ;
  return MsgText[MsgType];
 }

 public int getMsgFeedback() {
  return Feedback;
 }

 public int getMsgFeedbackType(int MsgType) {
  if (MsgType < InfoBar.InfoMsg || MsgType > InfoBar.ErrorMsg)
   throw new IllegalArgumentException(
    "illegal "+'"'+"MsgType"+'"'+" ("+MsgType+")"
   )
  ;
  return MsgFeedbackType[MsgType];
 }

 public int getMsgLevel() {
  return MsgLevel;
 }

 public void removeActionListener(ActionListener l) {
  if (l == null) return;
  // Removes the matching entry by shifting later ones down; with three listeners, removing index 0
  // moves entries 1 and 2 to 0 and 1 and nulls slot 2.
  for (int i = 0; i < ListenerCount; i++)
   if (Listener[i] == l) {
    ListenerCount--;
    if (i < ListenerCount)
     System.arraycopy(
      Listener, i + 1, Listener, i, ListenerCount - i
     )
    ;
    Listener[ListenerCount] = null;
    return;
   }
  ;
 }

 public void setButtonText(int FeedbackType, String text) {
  if (FeedbackType < InfoBar.FeedbackOk || FeedbackType > InfoBar.FeedbackCancel)
   throw new IllegalArgumentException(
    "illegal "+'"'+"FeedbackType"+'"'+" ("+FeedbackType+")"
   )
  ;
  switch (FeedbackType) {
  case InfoBar.FeedbackOk:
   OkButton.setText(text);
   break;
  case InfoBar.FeedbackYes:
   YesButton.setText(text);
   break;
  case InfoBar.FeedbackNo:
   NoButton.setText(text);
   break;
  case InfoBar.FeedbackCancel:
   CancelButton.setText(text);
   break;
  }
 }

 public void setMsg(int MsgType,
                    String text, int FeedbackType) {
  if (MsgType < InfoBar.InfoMsg || MsgType > InfoBar.ErrorMsg)
   throw new IllegalArgumentException(
    "illegal "+'"'+"MsgType"+'"'+" ("+MsgType+")"
   )
  ;
  // Text is trimmed, and text that is empty after trimming is stored as null.
  if (text == null) MsgText[MsgType] = null;
  else {
   MsgText[MsgType] = text.trim();
   if (MsgText[MsgType].equals("")) {
    MsgText[MsgType] = null;
   }
  }
  if (FeedbackType < InfoBar.NoFeedback ||
      FeedbackType > InfoBar.YesNoCancelFeedback)
  {
   throw new IllegalArgumentException(
    "illegal "+'"'+"FeedbackType"+'"'+" ("+FeedbackType+")"
   );
  }
  MsgFeedbackType[MsgType] = FeedbackType;
  // MsgLevel only rises here, so a lower-level message is stored without changing the display and
  // appears once the higher levels are cleared.
  MsgLevel = max(MsgLevel, MsgType);
  if (MsgLevel == MsgType) {
   Update_required = true;
   repaint();
  }
 }

// interface methods
// ~~~~~~~~~~~~~~~~~
 public void actionPerformed(ActionEvent e) {
  // Only ACTION_PERFORMED counts; a non-numeric command is ignored, and an out-of-range code
  // resets Feedback without clearing anything.
  if (e.getID() != ActionEvent.ACTION_PERFORMED) return;
  try {
    Feedback = Integer.parseInt(e.getActionCommand());
    if (Feedback < InfoBar.FeedbackOk ||
        Feedback > InfoBar.FeedbackCancel)
    {
     Feedback = InfoBar.NoFeedback;
     return;
    }
  }
  catch (NumberFormatException x) { return; }
  // A press dismisses the shown message, so a lower level may appear; listeners then get an event
  // from this bar carrying the feedback code.
  clearMsg(MsgLevel);
  if (ListenerCount > 0) processActionEvent(new ActionEvent(
   this, ActionEvent.ACTION_PERFORMED, String.valueOf(Feedback), 0
  ));
 }

// overriden methods
// ~~~~~~~~~~~~~~~~~
 protected String paramString() {
  // Adds the message count to the debug string.
  return super.paramString() + "," + "MsgCount=" + MsgCount;
 }

// helper methods
// ~~~~~~~~~~~~~~
 final int max(int x, int y) {
  if (x > y) return x; else return y;
 }

 final int min(int x, int y) {
  if (x < y) return x; else return y;
 }
}
