/*
 * A non-modal AWT dialog that shows and edits the session held by Core: its title, creator, IP
 * address, port, TTL and two yes/no flags. The constructor builds the layout through addGridItem,
 * then setSession copies the session into the widgets (loadSession) and sets which widgets are
 * enabled (checkControls). Button presses arrive at actionPerformed. Ok, Create and Join first
 * pass InputIsOk, which stores the parsed values in the Session* fields, and then forward a named
 * ActionEvent to Observer and hide the dialog. Session and user events keep the widgets in step
 * with the session, and one shared note dialog shows every input error.
 */
import java.awt.AWTEvent;
import java.awt.Choice;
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
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.UnknownHostException;

import rus.net.InetAddress;

import sunda.lite.BevelHLine;
import sunda.lite.BevelVLine;
import sunda.lite.ImageLabel;
import sunda.lite.TextLabel;
import sunda.lite.TextPushButton;

public class TCSessionDialog extends Dialog implements ActionListener, TCSessionListener, TCUserListener {
     /**
      * Receives every command this dialog forwards; it is never checked for null, so the
      * constructor must be given a real listener.
      */
     ActionListener  Observer;
     /**
      * Supplies the first session shown and the local user that checkControls compares against the
      * session creator by reference.
      */
     TCCore          Core;
     /**
      * Read by loadSession, checkControls and the SessionMoved handler, so it must be set through
      * setSession before any of them runs.
      */
     TCSession       Session;
     TextField       TitleEntry,
                     CreatorEntry,
                     AddressEntry,
                     PortEntry,
                     TTLEntry;
     Choice          EditabilityChoice,
                     MarkerChoice;
     TextPushButton  OkButton,
                     CancelButton,
                     IdentityButton,
                     CreateButton,
                     JoinButton,
                     LeaveButton,
                     HelpButton;
     /**
      * One note dialog reused for every input error; each failure refills it with setValues before
      * showing it, and each path that hides this dialog also hides it.
      */
     TCNoteDialog    OkDialog;

     // Data values entered into the dialog by the user
     String  SessionTitle;
     /**
      * These hold the values last loaded from Session or accepted by InputIsOk; a failed InputIsOk
      * can leave earlier fields updated and later ones unchanged.
      */
     TCUser  SessionCreator;
     /**
      * SessionAddress is the int that InetAddress.addressOf returns and that InetAddress.toString
      * turns back into text.
      */
     int     SessionAddress,
             SessionPort,
             SessionTTL;
     boolean SessionEditable,
             SessionMarkable;

     /**
      * Short aliases for GridBagConstraints anchors, passed as the anchor argument of addGridItem.
      */
     public static final int Align_C = GridBagConstraints.CENTER,
                             Align_N = GridBagConstraints.NORTH,
                             Align_NE = GridBagConstraints.NORTHEAST,
                             Align_E = GridBagConstraints.EAST,
                             Align_SE = GridBagConstraints.SOUTHEAST,
                             Align_S = GridBagConstraints.SOUTH,
                             Align_SW = GridBagConstraints.SOUTHWEST,
                             Align_W = GridBagConstraints.WEST,
                             Align_NW = GridBagConstraints.NORTHWEST;

     /**
      * Aliases for GridBagConstraints fill modes, passed as the fill argument of addGridItem.
      */
     public static final int Fill_None = GridBagConstraints.NONE,
                             Fill_X = GridBagConstraints.HORIZONTAL,
                             Fill_Y = GridBagConstraints.VERTICAL,
                             Fill_Both = GridBagConstraints.BOTH;

     /**
      * Builds the whole component tree, then shows Core's current session; Core.getSession() must
      * not return null, because loadSession reads its fields at once.
      */
     public TCSessionDialog(Frame Owner, ActionListener Observer, TCCore Core) {
          // The false flag makes the dialog non-modal, so the owner frame stays usable while it is
          // open.
          super(Owner, "Session Control Dialog", false);
          this.Observer = Observer;
          this.Core = Core;

          Image Icon;
          // Toolkit.getImage returns an Image at once and loads it lazily; prepareImage starts
          // that loading at the image's own size (-1, -1), so the icon can be ready before it is
          // first painted.
          if ((Icon = Toolkit.getDefaultToolkit().getImage("TeleCanvas.gif")) != null)
               Toolkit.getDefaultToolkit().prepareImage(Icon, -1, -1, null);

          setLayout(new GridBagLayout());

          // Top grid of the dialog: icon in column 0 across rows 1 and 2, title and subtitle
          // right-aligned in column 1, a bevel line over both columns in row 3, and the session
          // panel in row 4.
          addGridItem(this, new ImageLabel(Icon, 32, 32, Align_C, 0), 0, 1, 1, 2, Fill_None,0, 0, 0, 2, 0, 2, Align_W, 0, 0);
          TextLabel TitleLabel = new TextLabel("TeleCanvas", Align_E);
          TitleLabel.setFont(new Font("Helvetica", Font.BOLD + Font.ITALIC, 18));
          addGridItem(this, TitleLabel, 1, 1, 1, 1, Fill_None,0, 0, 0, 2, 0, 2, Align_E, 0, 0);
          TextLabel SubTitleLabel = new TextLabel("Session Control Dialog", Align_E);
          SubTitleLabel.setFont(new Font("Helvetica", Font.BOLD, 12));
          addGridItem(this, SubTitleLabel, 1, 2, 1, 1, Fill_None,0, 0, 0, 2, 0, 2, Align_E, 0, 0);

          addGridItem(this, new BevelHLine(100, 4), 0, 3, 2, 1, Fill_X,0, 0, 2, 0, 0, 0, Align_N, 0, 0);

          // Inner grid: labels in column 0, input widgets in column 1, a vertical bevel line in
          // column 2 and the button panel in column 3, the last two spanning all seven rows.
          Container       SessionPanel = new Panel();
          SessionPanel.setLayout(new GridBagLayout());

          addGridItem(SessionPanel, new TextLabel("Session Name:"), 0, 0, 1, 1, Fill_None,0, 0, 4, 2, 0, 2, Align_W, 0, 0);
          TitleEntry = new TextField(30);
          // addGridItem turns weightx 1 into 100, so the wide text fields take any extra width,
          // while the port and TTL fields keep their five-column size.
          addGridItem(SessionPanel, TitleEntry, 1, 0, 1, 1, Fill_X,0, 0, 4, 2, 0, 2, Align_W,
                      1, 0);

          addGridItem(SessionPanel, new TextLabel("Creator:"), 0, 1, 1, 1, Fill_None,0, 0, 2, 2, 0, 2, Align_W, 0, 0);
          CreatorEntry = new TextField(30);
          // The creator is display-only; it changes through loadSession and through session or
          // user events, never by typing.
          CreatorEntry.setEditable(false);
          addGridItem(SessionPanel, CreatorEntry, 1, 1, 1, 1, Fill_X,0, 0, 2, 2, 0, 2, Align_W,
                      1, 0);

          addGridItem(SessionPanel, new TextLabel("IP Address:"), 0, 2, 1, 1, Fill_None,0, 0, 2, 2, 0, 2, Align_W, 0, 0);
          AddressEntry = new TextField(30);
          addGridItem(SessionPanel, AddressEntry, 1, 2, 1, 1, Fill_X,0, 0, 2, 2, 0, 2, Align_W,
                      1, 0);

          addGridItem(SessionPanel, new TextLabel("Port Number:"), 0, 3, 1, 1, Fill_None,0, 0, 2, 2, 0, 2, Align_W, 0, 0);
          PortEntry = new TextField(5);
          addGridItem(SessionPanel, PortEntry, 1, 3, 1, 1, Fill_None,0, 0, 2, 2, 0, 2, Align_W, 0, 0);

          addGridItem(SessionPanel, new TextLabel("TTL Value:"), 0, 4, 1, 1, Fill_None,0, 0, 2, 2, 0, 2, Align_W, 0, 0);
          TTLEntry = new TextField(5);
          addGridItem(SessionPanel, TTLEntry, 1, 4, 1, 1, Fill_None,0, 0, 2, 2, 0, 2, Align_W, 0, 0);

          addGridItem(SessionPanel, new TextLabel("Editable Drawing:"), 0, 5, 1, 1, Fill_None,0, 0, 2, 2, 0, 2, Align_W, 0, 0);
          EditabilityChoice = new Choice();
          // Item 0 is "Yes" and item 1 is "No"; InputIsOk and loadSession rely on this index order
          // for both choices.
          EditabilityChoice.addItem("Yes");
          EditabilityChoice.addItem("No");
          addGridItem(SessionPanel, EditabilityChoice, 1, 5, 1, 1, Fill_None,0, 0, 2, 2, 0, 2, Align_W, 0, 0);

          // The last row gets weighty 1 and a northwest anchor, so extra height collects below the
          // pointer row instead of spreading the rows apart.
          addGridItem(SessionPanel, new TextLabel("TelePointer:"), 0, 6, 1, 1, Fill_None,0, 0, 2, 2, 0, 2, Align_NW, 0, 1);
          MarkerChoice = new Choice();
          MarkerChoice.addItem("Yes");
          MarkerChoice.addItem("No");
          addGridItem(SessionPanel, MarkerChoice, 1, 6, 1, 1, Fill_None,0, 0, 2, 2, 0, 2, Align_NW, 0, 1);

          addGridItem(SessionPanel, new BevelVLine(4), 2, 0, 1, 7, Fill_Y,0, 0, 2, 2, 2, 2, Align_N, 0, 0);

          Container ButtonPanel = new Panel();
          ButtonPanel.setLayout(new GridBagLayout());
          // Each button reports to this dialog, and its action command (the third argument) is the
          // string that actionPerformed compares against.
          OkButton = new TextPushButton("       Ok       ", this, "Ok", null, null);
          addGridItem(ButtonPanel, OkButton, 0, 0, 1, 1, Fill_X,0, 0, 0, 0, 2, 0, Align_C, 0, 0);
          CancelButton = new TextPushButton("  Cancel  ", this, "Cancel", null, null);
          addGridItem(ButtonPanel, CancelButton, 0, 1, 1, 1, Fill_X,0, 0, 0, 0, 8, 0, Align_C, 0, 0);
          IdentityButton = new TextPushButton("  Identity  ", this, "Identity", null, null);
          addGridItem(ButtonPanel, IdentityButton, 0, 2, 1, 1, Fill_X,0, 0, 0, 0, 8, 0, Align_C, 0, 0);
          CreateButton = new TextPushButton("  Create  ", this, "Create", null, null);
          addGridItem(ButtonPanel, CreateButton, 0, 3, 1, 1, Fill_X,0, 0, 0, 0, 2, 0, Align_C, 0, 0);
          JoinButton = new TextPushButton("  Join  ", this, "Join", null, null);
          addGridItem(ButtonPanel, JoinButton, 0, 4, 1, 1, Fill_X,0, 0, 0, 0, 8, 0, Align_C, 0, 0);
          LeaveButton = new TextPushButton("  Leave  ", this, "Leave", null, null);
          addGridItem(ButtonPanel, LeaveButton, 0, 5, 1, 1, Fill_X,0, 0, 0, 0, 8, 0, Align_C, 0, 0);
          HelpButton = new TextPushButton("  Help  ", this, "Help", null, null);
          // Help starts disabled; checkControls never enables it, and actionPerformed has no
          // branch for its command.
          HelpButton.setEnabled(false);
          // weighty 1 with a north anchor puts spare height below Help, so the button column stays
          // packed at the top.
          addGridItem(ButtonPanel, HelpButton, 0, 6, 1, 1, Fill_X,0, 0, 0, 0, 0, 0, Align_N, 0, 1);
          addGridItem(SessionPanel, ButtonPanel, 3, 0, 1, 7, Fill_Y,0, 0, 2, 0, 2, 2, Align_N, 0, 0);

          addGridItem(this, SessionPanel, 0, 4, 2, 1, Fill_Both,0, 0, 2, 2, 0, 0, Align_N, 0, 0);

          // The size must be settled by pack before getSize is read for centering below.
          pack();
          pack();
          // Enabling window events lets processWindowEvent receive the close request without a
          // separate WindowListener.
          enableEvents(AWTEvent.WINDOW_EVENT_MASK);
          OkDialog = new TCNoteDialog(Owner, this, "Ok", null, null);

          // setSession already runs checkControls, so the next call repeats it.
          setSession(Core.getSession());
          checkControls();

          // Centers the dialog over its owner and clamps at 0: an owner at x=100 that is 800 wide
          // and a 400-wide dialog give x = 100 + (800-400)/2 = 300; a dialog wider than an owner
          // at x=0 would get a negative x, which max turns into 0.
          Dimension       Size1 = Owner.getSize(),
                          Size2 = getSize();
          setLocation(max(0, Owner.getLocation().x + ((Size1.width - Size2.width) / 2)),
                      max(0, Owner.getLocation().y + ((Size1.height - Size2.height) / 2)));
          requestFocus();
     }

     /**
      * Closing only hides this dialog and the note dialog; nothing is disposed, so the same
      * instance can be shown again with its fields intact.
      */
     protected void processWindowEvent(WindowEvent e) {
          super.processWindowEvent(e);
          switch (e.getID()) {
               case WindowEvent.WINDOW_CLOSING : {
                    OkDialog.setVisible(false);
                    setVisible(false);
                    break;
               }
          }
     }

     /**
      * While the session is not running, everything but Leave is usable. While it runs, Create,
      * Join, address, port and TTL are locked and Leave is unlocked. The title and both choices
      * stay open only when the session's creator is the same object that Core.getMyself() returns.
      */
     public void checkControls() {
          CreateButton.setEnabled(!Session.isRunning);
          JoinButton.setEnabled(!Session.isRunning);
          LeaveButton.setEnabled(Session.isRunning);
          TitleEntry.setEnabled(!Session.isRunning || (Session.Creator == Core.getMyself()));
          AddressEntry.setEnabled(!Session.isRunning);
          PortEntry.setEnabled(!Session.isRunning);
          TTLEntry.setEnabled(!Session.isRunning);
          EditabilityChoice.setEnabled(!Session.isRunning || (Session.Creator == Core.getMyself()));
          MarkerChoice.setEnabled(!Session.isRunning || (Session.Creator == Core.getMyself()));
     }

     /**
      * Checks the address, the port and the TTL in that order and stops at the first failure: it
      * fills OkDialog, beeps, shows it, focuses the bad field and returns false. Each value goes
      * into its Session* field as soon as it passes, so a failure can leave earlier fields
      * updated. On success it hides the note dialog and returns true.
      */
     public boolean InputIsOk() {
          String          Input;

          // get the session title
          SessionTitle = TitleEntry.getText().trim();

          // get the IP address and make sure it's ok
          try {
               // A blank entry and an unusable address get different messages; both exceptions
               // that addressOf can throw end in the catch below.
               Input = AddressEntry.getText().trim();
               if (Input.equals("")) {
                    OkDialog.setValues("TeleCanvas - Session Control"+
                                       " Dialog", "Images/Normal/Fatal.gif", "Input Error:",
                                       "No IP address given!\nPlease specify a numeric IP address or a symbolic hostname", null);
                    Toolkit.getDefaultToolkit().beep();
                    OkDialog.show();
                    AddressEntry.requestFocus();
                    return false;
               } else
                    SessionAddress = InetAddress.addressOf(Input);
          } catch (UnknownHostException | IllegalArgumentException UHx) {
               OkDialog.setValues("TeleCanvas - Session Control Dialog", "Images/Normal/Fatal.gif", "Input Error:",
                                  "Illegal IP address given!\nPlease specify a numeric IP address or a symbolic hostname", null);
               Toolkit.getDefaultToolkit().beep();
               OkDialog.show();
               AddressEntry.requestFocus();
               return false;
          }

          // get the port number and make sure it's ok
          try {
               Input = PortEntry.getText().trim();
               if (Input.equals("")) {
                    OkDialog.setValues("TeleCanvas - Session Control Dialog", "Images/Normal/Fatal.gif", "Input Error:",
                                       "No port number given!\nPlease specify a numeric port number", null);
                    Toolkit.getDefaultToolkit().beep();
                    OkDialog.show();
                    PortEntry.requestFocus();
                    return false;
               } else {
                    int     Number = Integer.parseInt(Input);
                    // Only 1000 to 65535 passes: "80" fails this test, "5000" is stored, and "abc"
                    // or an entry too large for an int throws NumberFormatException and reaches
                    // the catch.
                    if ((Number < 1000) || (Number > 65535)) {
                         OkDialog.setValues("TeleCanvas - Session Control Dialog", "Images/Normal/Fatal.gif", "Input Error:",
                                            "Illegal port number given!\nPlease specify a port number in the range 1000...65535", null);
                         Toolkit.getDefaultToolkit().beep();
                         OkDialog.show();
                         PortEntry.requestFocus();
                         return false;
                    } else
                         SessionPort = Number;
               }
          } catch (NumberFormatException NFx) {
               OkDialog.setValues("TeleCanvas - Session Control Dialog", "Images/Normal/Fatal.gif", "Input Error:",
                                  "Non-Numeric port number given!\nPlease specify a numeric port number in the range 1000...65535", null);
               Toolkit.getDefaultToolkit().beep();
               OkDialog.show();
               PortEntry.requestFocus();
               return false;
          }

          // get the TTL value and make sure it's ok
          try {
               Input = TTLEntry.getText().trim();
               if (Input.equals("")) {
                    OkDialog.setValues("TeleCanvas - Session Control Dialog", "Images/Normal/Fatal.gif", "Input Error:",
                                       "No TTL value given!\nPlease specify a numeric TTL value in the range 0...127", null);
                    Toolkit.getDefaultToolkit().beep();
                    OkDialog.show();
                    TTLEntry.requestFocus();
                    return false;
               } else {
                    int     Number = Integer.parseInt(Input);
                    // Only 1 through 127 passes: "0" and "128" are rejected here, and "64" is
                    // stored.
                    if ((Number < 1) || (Number > 127)) {
                         OkDialog.setValues("TeleCanvas - Session Control Dialog", "Images/Normal/Fatal.gif", "Input Error:",
                                            "Illegal TTL value given!\nPlease specify a numeric TTL value in the range 0...127", null);
                         Toolkit.getDefaultToolkit().beep();
                         OkDialog.show();
                         TTLEntry.requestFocus();
                         return false;
                    } else
                         SessionTTL = Number;
               }
          } catch (NumberFormatException NFx) {
               OkDialog.setValues("TeleCanvas - Session Control Dialog", "Images/Normal/Fatal.gif", "Input Error:",
                                  "Illegal TTL value given!\nPlease specify a numeric TTL value in the range 0...127", null);
               Toolkit.getDefaultToolkit().beep();
               OkDialog.show();
               TTLEntry.requestFocus();
               return false;
          }

          // get the Editable Drawing conditions
          SessionEditable = (EditabilityChoice.getSelectedIndex() == 0);
          // get the TelePointer conditions
          SessionMarkable = (MarkerChoice.getSelectedIndex() == 0);

          // assign a title if none is given
          if (SessionTitle.equals("")) {
               // An empty title becomes the address text and the port joined by a colon; with port
               // 5000 it ends in ":5000". The field is refilled so the user sees the title that
               // was chosen.
               SessionTitle = new StringBuffer(String.valueOf(InetAddress.toString(SessionAddress))).append(":").append(SessionPort).toString();
               TitleEntry.setText(SessionTitle);
          }

          // return success
          OkDialog.setVisible(false);
          return true;
     }

     /**
      * Copies every session value into the Session* fields and the widgets, discarding anything
      * typed; a null creator shows as "(unknown)".
      */
     public void loadSession() {
          SessionTitle    = Session.Title;
          SessionCreator  = Session.Creator;
          SessionAddress  = Session.Address;
          SessionPort     = Session.Port;
          SessionTTL      = Session.TTL;
          SessionEditable = Session.isEditable;
          SessionMarkable = Session.isMarkable;

          TitleEntry.setText(SessionTitle);
          CreatorEntry.setText((SessionCreator == null) ? "(unknown)"
                                                        : SessionCreator.Name);
          AddressEntry.setText(InetAddress.toString(SessionAddress));
          PortEntry.setText(String.valueOf(SessionPort));
          TTLEntry.setText(String.valueOf(SessionTTL));
          EditabilityChoice.select(SessionEditable ? 0 : 1);
          MarkerChoice.select(SessionMarkable ? 0 : 1);
     }

     /**
      * Swaps the session shown and refreshes both the field contents and the enabled states; both
      * calls come after the assignment because both read this.Session.
      */
     public void setSession(TCSession Session) {
          this.Session = Session;

          loadSession();

          checkControls();
     }

     // ActionListener Interface Handling
     public void actionPerformed(ActionEvent ActEvt) {
          // Dispatches on the button's action command. Ok, Create and Join run InputIsOk first and
          // keep the dialog open if it fails. Every forwarded event uses ID 1001
          // (ActionEvent.ACTION_PERFORMED) with this dialog as its source.
          String          ActionCommand = ActEvt.getActionCommand();

          // Ok button pressed?
          if (ActionCommand.equals("Ok")) {
               // check input fields
               if (!InputIsOk())
                    return;
               else {
                    // notify observer and hide the dialog
                    Observer.actionPerformed(new ActionEvent(this, 1001, "SessionModify_Ok", 0));
                    // The observer is notified before hiding, while the accepted values are in
                    // this dialog's Session* fields.
                    setVisible(false);
               }

               return;
          }

          // Cancel button pressed?
          if (ActionCommand.equals("Cancel")) {
               // reset input fields
               loadSession();
               // Cancel reloads from Session, so the next opening shows the session's values and
               // not the abandoned edits.
               checkControls();
               // hide the dialog
               OkDialog.setVisible(false);
               setVisible(false);

               return;
          }

          // Identity button pressed?
          if (ActionCommand.equals("Identity")) {
               // notify observer
               Observer.actionPerformed(new ActionEvent(this, 1001, "SessionIdentity", 0));

               // Identity skips validation and leaves the dialog open.
               return;
          }

          // Create button pressed?
          if (ActionCommand.equals("Create")) {
               // check input fields
               if (!InputIsOk())
                    return;
               else {
                    // notify observer and hide the dialog
                    Observer.actionPerformed(new ActionEvent(this, 1001, "SessionCreate_Ok", 0));
                    setVisible(false);
               }

               return;
          }

          // Join button pressed?
          if (ActionCommand.equals("Join")) {
               // check input fields
               if (!InputIsOk())
                    return;
               else {
                    // notify observer and hide the dialog
                    Observer.actionPerformed(new ActionEvent(this, 1001, "SessionJoin_Ok", 0));
                    setVisible(false);
               }

               return;
          }

          // Leave button pressed?
          if (ActionCommand.equals("Leave")) {
               // notify observer and hide the dialog
               Observer.actionPerformed(new ActionEvent(this, 1001, "SessionLeave", 0));
               // Leave skips validation and hides both dialogs after forwarding.
               OkDialog.setVisible(false);
               setVisible(false);

               return;
          }
     }

     // TCSessionListener Interface Handling
     public void handleSessionEvent(TCSessionEvent Event) {
          // Created and Joined swap in the event's session. Left keeps the same session object and
          // only recomputes the enabled states. Moved refreshes just the creator. Renamed and
          // Changed reload every field, overwriting unsaved edits, and the remaining IDs are
          // ignored.
          switch (Event.getID()) {
               case TCSessionEvent.SessionCreated :
                    setSession(Event.getSession());
                    break;

               case TCSessionEvent.SessionJoined :
                    setSession(Event.getSession());
                    break;

               case TCSessionEvent.SessionLeft :
                    checkControls();
                    break;

               case TCSessionEvent.SessionMoved :
                    // Updating SessionCreator here also keeps handleUserEvent comparing against
                    // the current creator.
                    SessionCreator = Session.Creator;
                    CreatorEntry.setText((SessionCreator == null) ? "(unknown)"
                                                                  : SessionCreator.Name);
                    break;

               case TCSessionEvent.SessionRenamed :
               case TCSessionEvent.SessionChanged :
                    loadSession();
                    checkControls();
                    break;

               case TCSessionEvent.PageSwitched :
                    break;

               case TCSessionEvent.UserJoined :
                    break;

               case TCSessionEvent.UserLeft :
                    break;

               case TCSessionEvent.DrawingOpened :
                    break;

               case TCSessionEvent.DrawingClosed :
                    break;

               case TCSessionEvent.ChainChanged :
                    break;
          }
     }

     // TCUserListener Interface Handling
     public void handleUserEvent(TCUserEvent Event) {
          // Only event ID 1 is handled: if the event's user is the same object as SessionCreator,
          // the creator field shows that user's current Name.
          switch (Event.getID()) {
               case 1 :
                    if (Event.getUser() == SessionCreator)
                         CreatorEntry.setText(SessionCreator.Name);
                    break;
          }
     }

     /**
      * Adds to this dialog itself, so the dialog's layout must still be a GridBagLayout.
      */
     public final void addGridItem(Component aComponent, int gridx, int gridy, int gridwidth, int gridheight,
                                   int fill, int ipadx, int ipady, int topInset, int leftInset,
                                   int bottomInset, int rightInset, int anchor, int weightx, int weighty)
     {
          addGridItem(this, aComponent, gridx, gridy, gridwidth, gridheight, fill, ipadx, ipady, topInset, leftInset,
                      bottomInset, rightInset, anchor, weightx, weighty);
     }

     /**
      * Adds aComponent to aBox and registers its constraints. A null box or component throws
      * NullPointerException, and a box without a GridBagLayout throws IllegalArgumentException, so
      * each panel needs setLayout(new GridBagLayout()) before its first item.
      */
     public final void addGridItem(Container aBox, Component aComponent, int gridx, int gridy, int gridwidth,
                                   int gridheight, int fill, int ipadx, int ipady, int topInset, int leftInset,
                                   int bottomInset, int rightInset, int anchor, int weightx, int weighty)
     {
          if (aBox == null)
               throw new NullPointerException("no \"Box\" given");
          if (aComponent == null)
               throw new NullPointerException("no \"Item\" given");

          LayoutManager   Layout = aBox.getLayout();

          if ((Layout == null) || !(Layout instanceof GridBagLayout))
               throw new IllegalArgumentException("\"Box\" doesn't use a \"GridBagLayout\"");
          else {
               GridBagConstraints      Constraints = new GridBagConstraints();

               Constraints.gridx = gridx;
               Constraints.gridy = gridy;
               Constraints.gridwidth = gridwidth;
               Constraints.gridheight = gridheight;
               Constraints.fill = fill;
               Constraints.ipadx = ipadx;
               Constraints.ipady = ipady;
               Constraints.insets = new Insets(topInset,leftInset,bottomInset,rightInset);
               Constraints.anchor = anchor;
               // Weights are clamped to 0..99 and then scaled by 100: 1 gives 100.0, 150 gives
               // 9900.0, and -3 gives 0.0.
               Constraints.weightx = 100 * max(0, min(99, weightx));
               Constraints.weighty = 100 * max(0, min(99, weighty));

               // The component is added first, and its constraints are then set on the same layout
               // object.
               aBox.add(aComponent);

               ((GridBagLayout) Layout).setConstraints(aComponent, Constraints);
          }
     }

     // Convenience Methods
     final int max(int x, int y) {
          // Small int helpers for clamping the grid weights and the dialog position.
          return ((x > y) ? x : y);
     }

     final int min(int x, int y) {
          return ((x < y) ? x : y);
     }
}
