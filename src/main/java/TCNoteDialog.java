/*
 * Shows a message box with an optional icon, an optional headline, a message text and up to three
 * buttons with caller-chosen labels; a null label leaves that button out. Pressing a button or
 * closing the window records isYes, isNo or isCancel in Answer and hides the dialog. Only when an
 * action command was given does it also send an ActionEvent with that command to the observer,
 * which can then call getAnswer. The three constructors chain down to the Image version, and
 * setValues reuses a built dialog with new texts, resetting the answer and re-centring it over the
 * parent. All layout goes through addGridItem, which maps a flat argument list onto
 * GridBagConstraints.
 */
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import sunda.lite.BevelHLine;
import sunda.lite.ImageLabel;
import sunda.lite.NoteLabel;
import sunda.lite.TextLabel;
import sunda.lite.TextPushButton;

//==========================================================================
// class: TCNoteDialog
//==========================================================================

public class TCNoteDialog extends Dialog implements ActionListener
{

  //--------------------------------------------------------------------------
  // data
  //--------------------------------------------------------------------------

  Frame DialogFrame;

  /**
   * Receives the notification, but is used only when ActionCommand is non-null.
   */
  ActionListener Observer;

  /**
   * Command sent to Observer; when it is null, button presses and closing only set Answer and hide
   * the dialog.
   */
  String ActionCommand;

  /**
   * Created only when an icon image is given; setValues calls setImage on it, so a dialog reused
   * through setValues must have been built with an icon.
   */
  ImageLabel DialogIcon;

  /**
   * Created only for a non-null headline; setValues needs it, which is why the short constructor
   * passes an empty headline rather than null.
   */
  TextLabel TitleLabel;

  NoteLabel DialogLabel;

  /**
   * A button stays null when its label was null; a null field never equals an event source, so
   * that branch of actionPerformed never runs.
   */
  TextPushButton YesButton, NoButton, CancelButton;

	/**
	 * Holds isUnknown until an answer is given; setValues resets it.
	 */
	int Answer;

  //--------------------------------------------------------------------------
  // constants
  //--------------------------------------------------------------------------

  public static final int Align_Left    = 17;
  /**
   * Text alignments reuse the GridBagConstraints anchor numbers: left is WEST (17), center is
   * CENTER (10) and right is EAST (13).
   */
  public static final int Align_Center  = 10;
  public static final int Align_Right   = 13;

  public static final int Align_C  = 10;
  public static final int Align_N  = 11;
  public static final int Align_NE = 12;
  public static final int Align_E  = 13;
  public static final int Align_SE = 14;
  public static final int Align_S  = 15;
  public static final int Align_SW = 16;
  public static final int Align_W  = 17;
  public static final int Align_NW = 18;

  public static final int isUnknown = 0;
  public static final int isYes     = 1;
  public static final int isNo      = 2;
  public static final int isCancel  = 3;
  /**
   * isOk shares the value 1 with isYes, so a press of the first button also reads as Ok to callers
   * that compare against isOk.
   */
  public static final int isOk      = 1;

  public static final int Fill_None = GridBagConstraints.NONE;
  public static final int Fill_X    = GridBagConstraints.HORIZONTAL;
  public static final int Fill_Y    = GridBagConstraints.VERTICAL;
  public static final int Fill_Both = GridBagConstraints.BOTH;

  //--------------------------------------------------------------------------
  // public constructor - TCNoteDialog
  //--------------------------------------------------------------------------

	public TCNoteDialog(Frame frame, ActionListener observer,
                      String yesLabel, String noLabel, String cancelLabel)
  {
  	// Short form: empty title, modeless, no action command, the TeleCanvas.gif icon, and empty
  	// headline and message. Because the command is null, this dialog notifies no one until
  	// setValues supplies a command.
  	this(frame, "", false,
         observer, null,
         Toolkit.getDefaultToolkit().getImage("TeleCanvas.gif"),
         "", "", Align_Left, null,
         yesLabel, noLabel, cancelLabel);
  }

	public TCNoteDialog(Frame frame, String title, boolean modal,
                      ActionListener observer, String command,
                      String icon, String headline, String message, int alignment, String format,
                      String yesLabel, String noLabel, String cancelLabel)
  {
    // Loads the icon by file name through the default Toolkit, then builds the dialog as the Image
    // form does.
    this(frame, title, modal,
         observer, command,
         Toolkit.getDefaultToolkit().getImage(icon),
         headline, message, alignment, format,
         yesLabel, noLabel, cancelLabel);
  }

	public TCNoteDialog(Frame frame, String title, boolean modal,
                      ActionListener observer, String command,
                      Image icon, String headline, String message, int alignment, String format,
                      String yesLabel, String noLabel, String cancelLabel)
  {
    // modal decides whether showing the dialog blocks the caller until it is hidden.
    super(frame, title, modal);

		// use 'GridBagLayout' for box
		setLayout(new GridBagLayout());

    // enable event processing
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    // save parent frame, action listener and action command
    DialogFrame = frame;
    Observer = observer;
    ActionCommand = command;

    // build 'icon' section of box
    if (icon!=null)
    {
      // Starts loading the icon at its natural size (width and height -1), with no observer to
      // report progress.
      Toolkit.getDefaultToolkit().prepareImage(icon, -1, -1, null);
      DialogIcon = new ImageLabel(icon, 32, 32, Align_C, 0);
      // The icon spans rows 0 and 1, so it sits beside both the headline and the message.
      addGridItem(this, DialogIcon,
                  0, 0, 1, 2, Fill_None, 0, 0, 4, 6, 2, 2, Align_NW, 0, 0);
    }

    // build 'headline' section of box
    if (headline!=null)
    {
      TitleLabel = new TextLabel(headline);
      TitleLabel.setFont(new Font("Helvetica", Font.BOLD, 14));
      addGridItem(this, TitleLabel,
                  1, 0, 1, 1, Fill_X, 0, 0, 4, 6, 0, 6, Align_NW, 0, 0);
    }

    // build 'message' section of box
    DialogLabel = new NoteLabel(message, alignment);
    if (format!=null) DialogLabel.setPattern(format);
    DialogLabel.setFont(new Font("Helvetica", Font.PLAIN, 12));
    // Only the message has weight in both directions, so when the dialog grows the extra space
    // goes to it.
    addGridItem(this, DialogLabel,
                1, 1, 1, 1, Fill_Both, 0, 0, 4, 6, 4, 6, Align_NW, 1, 1);

		// add horizontal line to 'message' section
		addGridItem(this, new BevelHLine(),
								0, 2, 2, 1, Fill_X, 0, 0, 0, 4, 0, 4, Align_N, 0, 0);

    // build 'button' section
    Container buttonPanel = new Panel();
    buttonPanel.setLayout(new GridBagLayout());

    // determine maximum button width
		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
		// All buttons share one width of at least ten '#' characters in the dialog font: if that
		// measures 70 pixels and 'Cancel' 40, every button is 70 wide, while a 90-pixel label
		// raises them all to 90.
		int maxWidth = fontMetrics.stringWidth("##########");
    if (yesLabel!=null) maxWidth = max(maxWidth, fontMetrics.stringWidth(yesLabel));
    if (noLabel!=null) maxWidth = max(maxWidth, fontMetrics.stringWidth(noLabel));
    if (cancelLabel!=null) maxWidth = max(maxWidth, fontMetrics.stringWidth(cancelLabel));

    // build buttons
    if (yesLabel!=null)
    {
      // Every button gets an empty action command, so actionPerformed tells the buttons apart by
      // event source rather than by command.
      YesButton = new TextPushButton(yesLabel, this, "", maxWidth, 0, 10, 1, 2, null, 1, null, null, null, null, null, null, null, null);
      addGridItem(buttonPanel, YesButton,
                  0, 0, 1, 1, Fill_None, 0, 0, 0, 2, 2, 0, Align_C, 0, 0);
    }
    else YesButton = null;
    if (noLabel!=null)
    {
      NoButton = new TextPushButton(noLabel, this, "", maxWidth, 0, 10, 1, 2, null, 1, null, null, null, null, null, null, null, null);
      addGridItem(buttonPanel, NoButton,
                  1, 0, 1, 1, Fill_None, 0, 0, 0, 2, 2, 0, Align_C, 0, 0);
    }
    else NoButton = null;
    if (cancelLabel!=null)
    {
      CancelButton = new TextPushButton(cancelLabel, this, "", maxWidth, 0, 10, 1, 2, null, 1, null, null, null, null, null, null, null, null);
      addGridItem(buttonPanel, CancelButton,
                  2, 0, 1, 1, Fill_None, 0, 0, 0, 2, 8, 0, Align_C, 0, 0);
    }
    else CancelButton = null;

    // add buttons to content grid section
		addGridItem(this, buttonPanel,
								0, 3, 2, 1, Fill_X, 0, 0, 2, 0, 2, 2, Align_C, 1, 0);

    // initialize return value
    Answer = isUnknown;

    // lay out components
    pack();
    pack();

    // set dialog location relative to parent's location
    Dimension parentSize = frame.getSize();
    Dimension thisSize = getSize();
    // Centred over the parent, with each coordinate clamped to 0 so the dialog never starts left
    // of or above the screen origin.
    setLocation(max( 0, frame.getLocation().x + (parentSize.width - thisSize.width) / 2),
                max( 0, frame.getLocation().y + (parentSize.height - thisSize.height) / 2));
  }

	//--------------------------------------------------------------------------
  // protected method - processWindowEvent
  //--------------------------------------------------------------------------

  protected void processWindowEvent(WindowEvent event)
  {
    // Closing the window counts as Cancel and notifies the observer exactly as the Cancel button
    // does.
    super.processWindowEvent(event);

    // handle 'window close' events
    if (event.getID()==WindowEvent.WINDOW_CLOSING)
    {
      Answer = isCancel;
      setVisible(false);
      if (ActionCommand!=null)
        Observer.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ActionCommand, 0));
    }
	}

  //--------------------------------------------------------------------------
  // public method - actionPerformed
  //--------------------------------------------------------------------------

	public void actionPerformed(ActionEvent event)
  {
    // handle 'Yes' events
    if (event.getSource()==YesButton)
    {
      // Answer is set before the dialog is hidden and the observer is notified, so a caller
      // blocked on a modal show, or an observer calling getAnswer, already sees it.
      Answer = isYes;
      setVisible(false);
      if (ActionCommand!=null)
         Observer.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ActionCommand, 0));
      return;
    }

    // handle 'No' events
    if (event.getSource()==NoButton)
    {
      // Same sequence as Yes, recording isNo.
      Answer = isNo;
      setVisible(false);
      if (ActionCommand!=null)
        Observer.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ActionCommand, 0));
      return;
    }

    // handle 'Cancel' events
    if (event.getSource()==CancelButton)
    {
      // Same sequence again, recording isCancel.
      Answer = isCancel;
      setVisible(false);
      if (ActionCommand!=null)
        Observer.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ActionCommand, 0));
      return;
    }
  }

  //--------------------------------------------------------------------------
  // public method - getAnswer
  //--------------------------------------------------------------------------

  public int getAnswer()
  {
    // Returns isUnknown (0) until a button is pressed or the window is closed after construction
    // or the last setValues; after that it returns isYes, isNo or isCancel.
    return Answer;
  }

  //--------------------------------------------------------------------------
  // public method - setValues
  //--------------------------------------------------------------------------

  public void setValues(String title,
                        String icon,
			                  String headline, String message, String format)
  {
    // This form passes a null observer and command, so afterwards no event is sent even if one was
    // configured before.
    setValues(title,
              null, null,
              Toolkit.getDefaultToolkit().getImage(icon),
              headline, message, format);
  }

  public void setValues(String title,
                        ActionListener observer, String command,
		                    String icon,
			                  String headline, String message, String format)
  {
    // Loads the icon by file name through the default Toolkit before delegating.
    setValues(title,
              observer, command,
              Toolkit.getDefaultToolkit().getImage(icon),
              headline, message, format);
  }

  public void setValues(String title,
                        ActionListener observer, String command,
		                    Image icon,
			                  String headline, String message, String format)
  {
    // set new attributes
    setTitle(title);
    // Observer and command are replaced together; a null command stops notifications.
    Observer = observer;
    ActionCommand = command;
    // Requires DialogIcon and TitleLabel, which exist only if the dialog was built with an icon
    // and a headline.
    DialogIcon.setImage(icon);
    TitleLabel.setText(headline);
    DialogLabel.setText(message);
    // A null format keeps the previous pattern rather than clearing it.
    if (format!=null) DialogLabel.setPattern(format);

   	// initialize return value
    Answer = isUnknown;

    // lay out components (the new texts change the sizes the last layout kept)
    invalidate();
    pack();
    pack();

    // set new dialog location relative to parent's location
    Dimension parentSize = DialogFrame.getSize();
    Dimension thisSize = getSize();
    setLocation(max( 0, DialogFrame.getLocation().x + (parentSize.width - thisSize.width) / 2),
                max( 0, DialogFrame.getLocation().y + (parentSize.height - thisSize.height) / 2));
  }

  //--------------------------------------------------------------------------
	// final methods - addGridItem, max, min
  //--------------------------------------------------------------------------

	public final void addGridItem(Component item,
                                int gridX, int gridY, int gridWidth, int gridHeight,
                                int fill, int iPadX, int iPadY,
                                int top, int left, int bottom, int right, int anchor,
                                int weightX, int weightY)
  {
		// Shorter form that places the item directly in this dialog.
		addGridItem(this, item, gridX, gridY, gridWidth, gridHeight, fill, iPadX, iPadY,
                top, left, bottom, right, anchor, weightX, weightY);
  }

	public final void addGridItem(Container box, Component item,
                                int gridX, int gridY, int gridWidth, int gridHeight,
                                int fill, int iPadX, int iPadY,
                                int top, int left, int bottom, int right, int anchor,
                                int weightX, int weightY)
  {
    // A null box or item fails here with a named message, before any constraints are built.
    if (box==null)
    {
      throw new NullPointerException("no \"Box\" given");
    }
    if (item==null)
    {
      throw new NullPointerException("no \"Item\" given");
    }
  	// The box must already use a GridBagLayout, because the constraints are handed to that layout
  	// object.
  	LayoutManager layout = box.getLayout();
  	if (layout==null || !(layout instanceof GridBagLayout))
    {
    	throw new IllegalArgumentException("\"Box\" doesn't use a \"GridBagLayout\"");
    }
		GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = gridX;
    constraints.gridy = gridY;
    constraints.gridwidth = gridWidth;
    constraints.gridheight = gridHeight;
    constraints.fill = fill;
    constraints.ipadx = iPadX;
    constraints.ipady = iPadY;
    constraints.insets = new Insets(top, left, bottom, right);
    constraints.anchor = anchor;
    // Weights are clamped to 0..99 and scaled by 100: 1 gives 100.0, 150 gives 9900.0 and -3 gives
    // 0.0. Extra space is shared in proportion to the weights, so the scaling keeps the shares
    // unchanged.
    constraints.weightx = (double)(max(0, min(99, weightX)) * 100);
    constraints.weighty = (double)(max(0, min(99, weightY)) * 100);
    // The item is added before its constraints are set; GridBagLayout keeps a copy of them and
    // places the item only at the next pack or validate.
    box.add(item);
    ((GridBagLayout)layout).setConstraints(item, constraints);
	}

  /**
   * Small int helpers used for the weight clamp, the button width and the non-negative dialog
   * position.
   */
  final int max(int i, int j) {if (i>j) return i; else return j;}
  final int min(int i, int j) {if (i<j) return i; else return j;}

}
