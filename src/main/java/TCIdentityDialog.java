/*
 * Builds and runs a modeless dialog for editing a user's identity: name, postal address, phone,
 * fax, e-mail and free-form info. setUser stores a TCUser, and loadUser copies its fields into
 * both the User* strings and the text fields. The Ok button runs parseInput, which trims the field
 * texts into the User* strings, then sends an ActionEvent with command "SessionIdentity_Ok" to the
 * observer and hides the dialog. Cancel reloads the fields from the stored TCUser and hides the
 * dialog. The TCUser is read but never written here, and all layout goes through addGridItem,
 * which turns a flat argument list into GridBagConstraints.
 */
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import sunda.lite.BevelHLine;
import sunda.lite.BevelVLine;
import sunda.lite.ImageLabel;
import sunda.lite.TextLabel;
import sunda.lite.TextPushButton;

//==========================================================================
// class: TCIdentityDialog
//==========================================================================

public class TCIdentityDialog extends Dialog implements ActionListener
{

  //--------------------------------------------------------------------------
  // data
  //--------------------------------------------------------------------------

  ActionListener Observer;

  /**
   * Source of the values shown; set by setUser and read by loadUser, so it must be non-null before
   * loadUser runs.
   */
  TCUser User;

  /**
   * Working copies of the identity values: loadUser fills them from User, and parseInput replaces
   * them with the trimmed field texts when Ok is pressed.
   */
  String UserName, UserSite, UserPhone, UserFax, UserMail, UserInfo;

  /**
   * Entry fields built in the constructor; they must exist before setUser runs, which is why the
   * constructor calls setUser only after the whole layout is built.
   */
  TextField NameEntry, SiteEntry, PhoneEntry, FaxEntry, EMailEntry;
  TextArea InfoEntry;

  /**
   * Help is created disabled, and actionPerformed ignores its command as well.
   */
  TextPushButton OkButton, CancelButton, HelpButton;

  //--------------------------------------------------------------------------
  // constants
  //--------------------------------------------------------------------------

  public static final int Align_C  = 10;
  /**
   * These alignment codes equal the GridBagConstraints anchor values, CENTER (10) through
   * NORTHWEST (18), so they can be passed straight to addGridItem as anchors.
   */
  public static final int Align_N  = 11;
  public static final int Align_NE = 12;
  public static final int Align_E  = 13;
  public static final int Align_SE = 14;
  public static final int Align_S  = 15;
  public static final int Align_SW = 16;
  public static final int Align_W  = 17;
  public static final int Align_NW = 18;

  /**
   * Fill codes are the GridBagConstraints fill values under shorter names.
   */
  public static final int Fill_None = GridBagConstraints.NONE;
  public static final int Fill_X    = GridBagConstraints.HORIZONTAL;
  public static final int Fill_Y    = GridBagConstraints.VERTICAL;
  public static final int Fill_Both = GridBagConstraints.BOTH;

  //--------------------------------------------------------------------------
  // public constructor - TCIdentityDialog
  //--------------------------------------------------------------------------

	public TCIdentityDialog(Frame frame, ActionListener observer, TCUser user)
  {
    // The two-argument Dialog constructor makes a modeless dialog, so showing it does not block
    // the caller.
    super(frame, "User Identity Control Dialog");

    // set observer
    Observer = observer;

    // load resource images
    Image image = Toolkit.getDefaultToolkit().getImage("TeleCanvas.gif");
    // prepareImage starts loading the icon at its natural size (width and height -1) before the
    // label draws it, with no observer to report progress.
    if (image!=null) Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, null);

		// set layout manager
		setLayout(new GridBagLayout());

    // add image label to content grid section
    addGridItem(this, new ImageLabel(image, 32, 32, Align_C, 0),
                0, 1, 1, 2, Fill_None, 0, 0, 0, 2, 0, 2, Align_W, 0, 0);

    // add application title label to content grid section
    TextLabel appTitleLabel = new TextLabel("TeleCanvas", Align_E);
    appTitleLabel.setFont(new Font("Helvetica", Font.BOLD | Font.ITALIC, 18));
    addGridItem(this, appTitleLabel,
                1, 1, 3, 1, Fill_None, 0, 0, 0, 2, 0, 2, Align_E, 0, 0);

    // add dialog title label to content grid section
    TextLabel dialogTitleLabel = new TextLabel("User Identity Control Dialog", Align_E);
    dialogTitleLabel.setFont(new Font("Helvetica", Font.BOLD, 12));
    addGridItem(this, dialogTitleLabel,
                1, 2, 3, 1, Fill_None, 0, 0, 0, 2, 0, 2, Align_E, 0, 0);

    // add horizontal line to content grid section
    addGridItem(this, new BevelHLine(100, 4),
				0, 3, 4, 1, Fill_X, 0, 0, 2, 0, 0, 0, Align_N, 0, 0);

		// add 'entry' panel to content grid section
		Container entryPanel = new Panel();
		// Entry panel grid: column 0 holds labels, column 1 the fields, column 2 a vertical line
		// across all six rows, and column 3 the button panel across the same rows.
		entryPanel.setLayout(new GridBagLayout());

		    // add user name text field to contents of 'entry' panel
        addGridItem(entryPanel, new TextLabel("User Name:"),
                    0, 0, 1, 1, Fill_None, 0, 0, 4, 2, 0, 2, Align_W, 0, 0);
        NameEntry = new TextField(30);
				// weightX 1 becomes a weight of 100 in addGridItem; only the field column has
				// weight, so any extra width goes to the text fields while the labels keep their
				// size.
				addGridItem(entryPanel, NameEntry,
                    1, 0, 1, 1, Fill_X, 0, 0, 4, 2, 0, 2, Align_W, 1, 0);

		    // add site address text field to contents of 'entry' panel
        addGridItem(entryPanel, new TextLabel("Postal Address:"),
                    0, 1, 1, 1, Fill_None, 0, 0, 2, 2, 0, 2, Align_W, 0, 0);
        SiteEntry = new TextField(30);
        addGridItem(entryPanel, SiteEntry,
                    1, 1, 1, 1, Fill_X, 0, 0, 2, 2, 0, 2, Align_W, 1, 0);

		    // add phone number text field to contents of 'entry' panel
        addGridItem(entryPanel, new TextLabel("Phone Number:"),
                    0, 2, 1, 1, Fill_None, 0, 0, 2, 2, 0, 2, Align_W, 0, 0);
        PhoneEntry = new TextField(30);
        addGridItem(entryPanel, PhoneEntry,
                    1, 2, 1, 1, Fill_X, 0, 0, 2, 2, 0, 2, Align_W, 1, 0);

		    // add fax number text field to contents of 'entry' panel
        addGridItem(entryPanel, new TextLabel("Fax Number:"),
                    0, 3, 1, 1, Fill_None, 0, 0, 2, 2, 0, 2, Align_W, 0, 0);
        FaxEntry = new TextField(30);
        addGridItem(entryPanel, FaxEntry,
                    1, 3, 1, 1, Fill_X, 0, 0, 2, 2, 0, 2, Align_W, 1, 0);

		    // add e-mail address text field to contents of 'entry' panel
        addGridItem(entryPanel, new TextLabel("EMail Address:"),
                    0, 4, 1, 1, Fill_None, 0, 0, 2, 2, 0, 2, Align_W, 0, 0);
        EMailEntry = new TextField(30);
        addGridItem(entryPanel, EMailEntry,
                    1, 4, 1, 1, Fill_X, 0, 0, 2, 2, 0, 2, Align_W, 1, 0);

		    // add info text area to contents of 'entry' panel
        addGridItem(entryPanel, new TextLabel("optional Info:"),
                    0, 5, 1, 1, Fill_None, 0, 0, 4, 2, 0, 2, Align_NW, 0, 0);
        // Four rows by 30 columns; its label is anchored north-west so it lines up with the top of
        // the area rather than its middle.
        InfoEntry = new TextArea(4, 30);
				addGridItem(entryPanel, InfoEntry,
                    1, 5, 1, 1, Fill_X, 0, 0, 2, 2, 0, 2, Align_W, 1, 0);

		    // add vertical line to 'entry' panel
		    addGridItem(entryPanel, new BevelVLine(4),
					          2, 0, 1, 6, Fill_Y, 0, 0, 2, 2, 2, 2, Align_N, 0, 0);

				// add 'button' panel to contents of 'entry' panel
				Container buttonPanel = new Panel();
				buttonPanel.setLayout(new GridBagLayout());

		        // add 'ok' button to contents of 'button' panel
                        OkButton = new TextPushButton("       Ok       ", this, "Ok", null, null);
		        // The action commands given to the buttons, Ok, Cancel and Help, are the strings
		        // actionPerformed compares against.
		        addGridItem(buttonPanel, OkButton,
                                0, 0, 1, 1, Fill_X, 0, 0, 0, 0, 2, 0, Align_C, 0, 0);

				    // add 'cancel' button to contents of 'button' panel
				    CancelButton = new TextPushButton("  Cancel  ", this, "Cancel", null, null);
		        // Cancel gets an 8-pixel bottom inset, which separates it from Help below.
		        addGridItem(buttonPanel, CancelButton,
                                0, 1, 1, 1, Fill_X, 0, 0, 0, 0, 8, 0, Align_C, 0, 0);

				    // add 'help' button to contents of 'button' panel
				    HelpButton = new TextPushButton("  Help  ", this, "Help", null, null);
                    HelpButton.setEnabled(false);
		        // Help is the only item with weightY and is anchored north, so its cell takes the
		        // panel's spare height, and Ok and Cancel stay at the top.
		        addGridItem(buttonPanel, HelpButton,
                                0, 2, 1, 1, Fill_X, 0, 0, 0, 0, 0, 0, Align_N, 0, 1);

		    // The button panel spans all six entry rows and fills both ways, so the buttons sit to
		    // the right of the whole field column.
		    addGridItem(entryPanel, buttonPanel,
                    3, 0, 1, 6, Fill_Both, 0, 0, 2, 0, 2, 2, Align_N, 0, 0);

    // Placed in row 4, below the separator line, spanning columns 0 and 1 of the outer grid.
    addGridItem(this, entryPanel, 0, 4, 2, 1, Fill_Both, 0, 0, 2, 2, 0, 0, Align_N, 0, 0);

      // lay out components
      pack();
      pack();

      // enable event processing
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);

      // set default values
      setUser(user);

      // set dialog location relative to parent's location
      Dimension parentSize = frame.getSize();
      // getSize is read after pack, so it holds the packed size used for centring.
      Dimension thisSize = getSize();
      // Centres the dialog over the parent and clamps each coordinate to 0: a parent at x 100 and
      // 800 wide with a 300-wide dialog gives 100 + (800 - 300) / 2 = 350, while a dialog 400 wide
      // over a 200-wide parent at x 0 gives -100, which becomes 0.
      setLocation(max( 0, frame.getLocation().x + (parentSize.width - thisSize.width) / 2),
                  max( 0, frame.getLocation().y + (parentSize.height - thisSize.height) / 2));

      // set focus on dialog window
      requestFocus();
  }

	//--------------------------------------------------------------------------
  // protected method - processWindowEvent
  //--------------------------------------------------------------------------

  protected void processWindowEvent(WindowEvent event)
  {
    // The superclass call comes first so registered window listeners still get the event; closing
    // then only hides the dialog, leaving typed text in the fields and sending nothing to the
    // observer.
    super.processWindowEvent(event);

    // handle 'window close' events
    if (event.getID()==WindowEvent.WINDOW_CLOSING)
    {
      setVisible(false);
    }
  }

  //--------------------------------------------------------------------------
  // public method - loadUser
  //--------------------------------------------------------------------------

  public void loadUser()
  {
    // Copies every TCUser field into the working strings and then into the fields, discarding
    // unsaved edits; called by setUser and on Cancel.
    UserName  = User.Name;
    UserSite  = User.Site;
    UserPhone = User.Phone;
    UserFax   = User.Fax;
    UserMail  = User.EMail;
    UserInfo  = User.Info;

    NameEntry.setText(UserName);
    SiteEntry.setText(UserSite);
    PhoneEntry.setText(UserPhone);
    FaxEntry.setText(UserFax);
    EMailEntry.setText(UserMail);
    InfoEntry.setText(UserInfo);
  }

  //--------------------------------------------------------------------------
  // public method - parseInput
  //--------------------------------------------------------------------------

  public void parseInput()
  {
    // An empty or all-blank name falls back to the user.name system property, or "(unknown)" if
    // that property is missing, and the fallback is written back into the field so the dialog
    // shows the name actually used.
    UserName = NameEntry.getText().trim();
    if (UserName.equals(""))
    {
      UserName = System.getProperty("user.name", "(unknown)");
      NameEntry.setText(UserName);
    }
    // The remaining values are only trimmed and may be empty; none of them is copied into User
    // here.
    UserSite = SiteEntry.getText().trim();
    UserPhone = PhoneEntry.getText().trim();
    UserFax = FaxEntry.getText().trim();
    UserMail = EMailEntry.getText().trim();
    UserInfo = InfoEntry.getText().trim();
  }

  //--------------------------------------------------------------------------
  // public method - setUser
  //--------------------------------------------------------------------------

  public void setUser(TCUser user)
  {
    // Replacing the user immediately overwrites all fields, so pending edits for the previous user
    // are lost.
    User = user;

    // load user information
    loadUser();
  }

  //--------------------------------------------------------------------------
  // public method - actionPerformed
  //--------------------------------------------------------------------------

	public void actionPerformed(ActionEvent event)
  {
		String command = event.getActionCommand();

    // handle 'Ok' events
    if (command.equals("Ok"))
    {
      // Input is parsed before the observer is notified, so the User* strings already hold the new
      // values when the SessionIdentity_Ok event arrives with this dialog as its source.
      parseInput();
      Observer.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SessionIdentity_Ok", 0));
      setVisible(false);
      return;
    }

    // handle 'Cancel' events
    if (command.equals("Cancel"))
    {
      // Reloading from User undoes any edits, so reopening the dialog shows the stored values
      // again.
      loadUser();
      setVisible(false);
      return;
    }

    // handle 'Help' events
    if (command.equals("Help"))
    {
      // No help action exists; the Help button is disabled in any case.
      return;
    }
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
    // Weights are clamped to 0..99 and scaled by 100: weightX 1 gives 100.0, 150 gives 9900.0 and
    // -3 gives 0.0. GridBagLayout shares extra space in proportion to the weights, so the uniform
    // scaling leaves those shares unchanged.
    constraints.weightx = (double)(max(0, min(99, weightX)) * 100);
    constraints.weighty = (double)(max(0, min(99, weightY)) * 100);
    // The item is added first and then given its constraints, which GridBagLayout stores as a
    // copy; placement is computed later, at pack or validate, so this order does not change where
    // the item ends up.
    box.add(item);
    ((GridBagLayout)layout).setConstraints(item, constraints);
	}

  /**
   * Small int helpers used for the weight clamp and to keep the dialog position non-negative.
   */
  final int max(int i, int j) {if (i>j) return i; else return j;}
  final int min(int i, int j) {if (i<j) return i; else return j;}

}
