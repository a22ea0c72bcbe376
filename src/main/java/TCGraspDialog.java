/*
 * Dialog that asks which objects to take over: the whole session (optionally with all pages), the
 * current page, or all pages created by a user picked from a list. The list mirrors the session's
 * active users. loadUserList builds it, and session and user events call addUser, removeUser and
 * changeUser to edit single rows. IndexList maps each row to that user's slot in Session.UserList.
 * Pressing Grasp checks that a user is chosen when needed, stores SelectedUser and sends
 * "SessionGrasp_Ok" to the Observer; Cancel and closing the window only hide the dialog.
 */
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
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
import java.awt.List;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

import sunda.lite.BevelHLine;
import sunda.lite.BevelVLine;
import sunda.lite.ImageLabel;
import sunda.lite.TextLabel;
import sunda.lite.TextPushButton;

//*****************************************************************************
// TCGraspDialog
//*****************************************************************************

public class TCGraspDialog extends Dialog
  implements ActionListener, ItemListener, TCSessionListener, TCUserListener {

  TCSession Session;
  ActionListener Observer;

  /**
   * Row j of UserList shows Session.UserList[IndexList[j]]. Entries are kept in ascending slot
   * order, and only the first IndexCount are valid.
   */
  int[] IndexList;
  int IndexCount;
  /**
   * Set only when Grasp is pressed with the user option chosen; the other options leave the
   * previous value in place.
   */
  TCUser SelectedUser;

  /**
   * Session, current Page and the user option are radio buttons in this group; SessionContentCheck
   * is a plain checkbox outside it.
   */
  CheckboxGroup GraspGroup;
  Checkbox SessionCheck;
  Checkbox SessionContentCheck;
  Checkbox PageCheck;
  Checkbox UserCheck;
  List UserList;

  TextPushButton OkButton;
  TextPushButton CancelButton;
  TextPushButton HelpButton;

  /**
   * Shows the input error when no user is chosen; it is hidden whenever this dialog hides.
   */
  TCNoteDialog OkDialog;

//-----------------------------------------------------------------------------
// Item Alignments and Fillings
//-----------------------------------------------------------------------------

  public static final int Align_C  = 10;
  /**
   * These equal the GridBagConstraints anchor values CENTER (10) through NORTHWEST (18), so
   * addGridItem copies them into gbc.anchor unchanged.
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
   * These equal GridBagConstraints NONE, BOTH, HORIZONTAL and VERTICAL, which is why Fill_Both is
   * 1 and Fill_X is 2.
   */
  public static final int Fill_None = 0;
  public static final int Fill_X = 2;
  public static final int Fill_Y = 3;
  public static final int Fill_Both = 1;

//-----------------------------------------------------------------------------
// RESOURCES
//-----------------------------------------------------------------------------

//R Title. The title of the dialog displayed in the titlebar of the dialog. [TCGraspDialog]
  private static final String _TCGraspDialogTitle = "Object Transfer Dialog";


//-----------------------------------------------------------------------------
// Constructor
//-----------------------------------------------------------------------------

  public TCGraspDialog(Frame Parent, ActionListener Observer, TCSession Session) {
    // Session and Parent must not be null: loadUserList reads Session's user table and the
    // centering reads Parent's bounds.
    super(Parent, TCGraspDialog._TCGraspDialogTitle);

    this.Observer = Observer;
    this.Session = Session;
    GraspGroup = new CheckboxGroup();

    // prepareImage starts loading the icon in the background so the label can draw it once it is
    // ready.
    Image Icon = Toolkit.getDefaultToolkit().getImage("TeleCanvas.gif");
    if (Icon!=null) {
      Toolkit.getDefaultToolkit().prepareImage(Icon, -1, -1, null);
    }
    // The dialog grid has the icon across rows 1 and 2, two title lines beside it, a bevel line in
    // row 3 and MainPanel below. MainPanel holds the options, the user list and the button column.
    setLayout(new GridBagLayout());
    addGridItem(new ImageLabel(Icon,32,32,TCGraspDialog.Align_C,0),
      0,1,1,2, TCGraspDialog.Fill_None,0,0,0,2,0,2, TCGraspDialog.Align_W,0,0);
    TextLabel title = new TextLabel("TeleCanvas", TCGraspDialog.Align_E);
    title.setFont(new Font("Helvetica", Font.BOLD + Font.ITALIC, 18));
    addGridItem(title,
      1,1,3,1, TCGraspDialog.Fill_None,0,0,0,2,0,2, TCGraspDialog.Align_E,0,0);
    title = new TextLabel(TCGraspDialog._TCGraspDialogTitle, TCGraspDialog.Align_E);
    title.setFont(new Font("Helvetica", Font.BOLD, 12));
    addGridItem(title,
      1,2,3,1, TCGraspDialog.Fill_None,0,0,0,2,0,2, TCGraspDialog.Align_E,0,0);
    addGridItem(new BevelHLine(100, 4),
      0,3,4,1, TCGraspDialog.Fill_X,0,0,2,0,0,0, TCGraspDialog.Align_N,0,0);
    Panel MainPanel = new Panel();
    MainPanel.setLayout(new GridBagLayout());
    addGridItem(MainPanel, new TextLabel("Grasp:"),
      0,0,2,1, TCGraspDialog.Fill_None,0,0,2,0,0,2, TCGraspDialog.Align_W,0,0);
    addGridItem(MainPanel, SessionCheck = new Checkbox("Session", GraspGroup, false),
      0,1,1,1, TCGraspDialog.Fill_None,0,0,0,2,0,2, TCGraspDialog.Align_W,0,0);
    addGridItem(MainPanel, SessionContentCheck = new Checkbox("with all pages"),
      1,1,1,1, TCGraspDialog.Fill_None,0,0,0,4,0,2, TCGraspDialog.Align_W,0,0);
    SessionContentCheck.addItemListener(this);
    addGridItem(MainPanel, PageCheck = new Checkbox("current Page", GraspGroup, false),
      0,2,2,1, TCGraspDialog.Fill_None,0,0,0,2,0,2, TCGraspDialog.Align_W,0,0);
    addGridItem(MainPanel, UserCheck = new Checkbox("all pages created by", GraspGroup, true),
      0,3,2,1, TCGraspDialog.Fill_None,0,0,0,2,0,2, TCGraspDialog.Align_W,0,0);
    UserList = new List(4);
    UserList.addItemListener(this);
    addGridItem(MainPanel, UserList,
      0,4,2,1, TCGraspDialog.Fill_Both,0,0,2,2,0,2, TCGraspDialog.Align_W,1,1);
    addGridItem(MainPanel, new BevelVLine(4),
      2,0,1,5, TCGraspDialog.Fill_Y,0,0,2,2,2,2, TCGraspDialog.Align_N,0,0);
    Panel ButtonPanel = new Panel();
    ButtonPanel.setLayout(new GridBagLayout());
    addGridItem(ButtonPanel,
      OkButton = new TextPushButton("      Grasp     ", this, "Ok", null, null),
      0,0,1,1, TCGraspDialog.Fill_X,0,0,0,0,2,0, TCGraspDialog.Align_C,0,0);
    addGridItem(ButtonPanel,
      CancelButton = new TextPushButton("  Cancel  ", this, "Cancel", null, null),
      0,1,1,1, TCGraspDialog.Fill_X,0,0,0,0,8,0, TCGraspDialog.Align_C,0,0);
    addGridItem(ButtonPanel,
      HelpButton = new TextPushButton("  Help  ", this, "Help", null, null),
      0,2,1,1, TCGraspDialog.Fill_X,0,0,0,0,0,0, TCGraspDialog.Align_N,0,1);
    // Help stays disabled; its command does nothing in actionPerformed.
    HelpButton.setEnabled(false);
    addGridItem(MainPanel, ButtonPanel,
      3,0,1,5, TCGraspDialog.Fill_Y,0,0,2,0,2,2, TCGraspDialog.Align_N,0,0);
    // This overload adds MainPanel itself to the dialog at row 5, spanning two columns.
    addGridItem(MainPanel,
      0,5,2,1, TCGraspDialog.Fill_Both,0,0,2,2,0,2, TCGraspDialog.Align_W,0,0);
    pack();
    pack();
    // Enabling window events makes processWindowEvent run even when no WindowListener is
    // registered.
    enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
    OkDialog = new TCNoteDialog(Parent, this, "Ok", null, null);
    loadUserList();

    // Centers the dialog over Parent, clamped at 0. For example, a parent at x 100 that is 800
    // wide, with a 300-wide dialog, gives x = 100 + 250 = 350.
    Dimension PSize = Parent.getSize();
    Dimension TSize = getSize();
    setLocation(max(0, Parent.getLocation().x + (PSize.width-TSize.width)/2),
                max(0, Parent.getLocation().y + (PSize.height-TSize.height)/2));
    requestFocus();
  }

//-----------------------------------------------------------------------------
// OBJECT METHODS
//-----------------------------------------------------------------------------

  protected void processWindowEvent(WindowEvent event) {
    super.processWindowEvent(event);
    // Closing hides the dialog and any shown note without disposing them, so the same instance can
    // be shown again.
    if (event.getID() == WindowEvent.WINDOW_CLOSING) {
      OkDialog.setVisible(false);
      setVisible(false);
    }
  }

  public void addUser(TCUser User) {
    // Grows the index table, with 16 spare entries, when the session has more slots than the table
    // holds; only the IndexCount used entries are copied.
    if (Session.UserCount > IndexList.length) {
      int[] NewIndexList = new int[Session.UserCount + 16];
      System.arraycopy(IndexList, 0, NewIndexList, 0, IndexCount);
      IndexList = NewIndexList;
    }
    int Idx = Session.findUser(User);
    if (Idx < 0) {
      return;
    }
    // Inserts before the first larger slot index to keep ascending order; e.g. IndexList {0,2,5}
    // plus a user in slot 3 gives {0,2,3,5} and a new row at position 2.
    for (int j = 0; j < IndexCount; j++) {
      if (IndexList[j] > Idx) {
        System.arraycopy(IndexList, j, IndexList, j + 1, IndexCount - j);
        IndexList[j] = Idx;
        IndexCount++;
        UserList.addItem(User.Name, j);
        return;
      }
    }
    // No larger slot was found, so the user goes at the end of both the table and the list.
    IndexList[IndexCount] = Idx;
    IndexCount++;
    UserList.addItem(User.Name);
    return;
  }

  public void changeUser(TCUser User) {
    // Users missing from the session or from the list are ignored; otherwise only the row's text
    // is replaced.
    int Idx = Session.findUser(User);
    if (Idx < 0) {
      return;
    }
    for (int j = 0; j < IndexCount; j++) {
      if (IndexList[j] == Idx) {
        UserList.replaceItem(User.Name, j);
        return;
      }
    }
    return;
  }

  public void loadUserList() {
    UserList.removeAll();
    // Sized to the slot count; skipped null slots and users who left leave unused entries at the end.
    IndexList = new int[Session.UserCount];
    IndexCount = 0;
    for (int Idx = 0; Idx < Session.UserCount; Idx++) {
      // Only non-null, active users are listed. Scanning slots in order keeps IndexList ascending,
      // as addUser expects.
      if ((Session.UserList[Idx]!=null) && Session.UserList[Idx].isActive) {
        UserList.addItem(Session.UserList[Idx].Name);
        IndexList[IndexCount] = Idx;
        IndexCount++;
      }
    }
    return;
  }

  public void removeUser(TCUser User) {
    int Idx = Session.findUser(User);
    if (Idx < 0) {
      return;
    }
    // Removes the row and closes the gap; e.g. removing slot 3 from {0,2,3,5} copies one entry and
    // leaves {0,2,5}. When the row was last, nothing moves.
    for (int j = 0; j < IndexCount; j++) {
      if (IndexList[j] == Idx) {
        UserList.remove(j);
        IndexCount--;
        if (j < IndexCount) {
          System.arraycopy(IndexList, j + 1, IndexList, j, IndexCount - j);
        }
        return;
      }
    }
    return;
  }

//-----------------------------------------------------------------------------
// INTERFACES
//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
// ActionListener
//-----------------------------------------------------------------------------

  public void actionPerformed(ActionEvent event) {
    String argument = event.getActionCommand();

    if (argument.equals("Ok")) {
      if (UserCheck.getState()) {
        // With exactly two rows, the second row is selected automatically before the check below.
        if (UserList.getItemCount()==2) {
          UserList.select(1);
        }
        // With no selection the dialog stays open: the note explains the error, the toolkit beeps
        // and focus returns to the list.
        if (UserList.getSelectedIndex() == -1) {
//R Message. Displayed when the user clicks the "Grasp" button without selecting a user. [TCGraspDialog]
          OkDialog.setValues(
            "TeleCanvas - Object Transfer Dialog",
            "Images/Normal/Fatal.gif",
            "Input Error:",
            "No User selected\n"
            +"Please specify which user's pages you would\n"
            +"like to grasp",
            null);
          Toolkit.getDefaultToolkit().beep();
          OkDialog.show();
          UserList.requestFocus();
          return;
        }
        // Translates the selected row to its session slot through IndexList.
        SelectedUser = Session.UserList[IndexList[UserList.getSelectedIndex()]];
      }
      // The event carries only the command; the choice itself stays in this dialog's fields and
      // checkboxes.
      Observer.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
        "SessionGrasp_" + "Ok", 0));
      OkDialog.setVisible(false);
      setVisible(false);
      return;
    } else if (argument.equals("Cancel")) {
      OkDialog.setVisible(false);
      setVisible(false);
      return;
    } else if (argument.equals("Help")) {
      return;
    }
  }

//-----------------------------------------------------------------------------
// TCSessionListener
//-----------------------------------------------------------------------------

  public void handleSessionEvent(TCSessionEvent event) {
    // A created or joined session replaces Session, so the list is rebuilt from scratch; IDs
    // without a case are ignored.
    switch(event.getID()) {
      case 0: // session created
      case 1: // session joined
        Session = event.getSession();
        loadUserList();
        return;
      case 2: // session closed
        UserList.removeAll();
        setVisible(false);
        return;
      case 7: // user joined
        addUser(event.getUser());
        return;
      case 8: // user left
        removeUser(event.getUser());
        return;
    }
  }

//-----------------------------------------------------------------------------
// TCUserListener
//-----------------------------------------------------------------------------

  public void handleUserEvent(TCUserEvent event) {
    // Only name changes touch the list; other user events are ignored.
    switch (event.getID()) {
      case 1: // user name changed
        changeUser(event.getUser());
        return;
    }
  }

//-----------------------------------------------------------------------------
// ItemListener
//-----------------------------------------------------------------------------

  public void itemStateChanged(ItemEvent event) {
    Object Source = event.getSource();
    // Ticking or unticking "with all pages" selects the Session option, because that checkbox is
    // outside GraspGroup.
    if (Source == SessionContentCheck) {
      SessionCheck.setState(true);
      return;
    }
    // Choosing a user selects the user option; deselect events leave the options unchanged.
    if (Source == UserList && (event.getStateChange() == ItemEvent.SELECTED)) {
      UserCheck.setState(true);
      return;
    }
  }

//-----------------------------------------------------------------------------
// Helper Functions
//-----------------------------------------------------------------------------

  public final void addGridItem(
    Component item,
    int gridx,
    int gridy,
    int gridwidth,
    int gridheight,
    int fill,
    int ipadx,
    int ipady,
    int top,
    int left,
    int bottom,
    int right,
    int anchor,
    int weightx,
    int weighty) {
    // Shorthand for the overload below, with the dialog itself as the container.
    addGridItem(this, item, gridx, gridy, gridwidth, gridheight, fill, ipadx,
      ipady, top, left, bottom, right, anchor, weightx, weighty);
  }

  public final void addGridItem(
    Container Box,
    Component Item,
    int gridx,
    int gridy,
    int gridwidth,
    int gridheight,
    int fill,
    int ipadx,
    int ipady,
    int top,
    int left,
    int bottom,
    int right,
    int anchor,
    int weightx,
    int weighty) {
    // Both components are required and Box must already use GridBagLayout; otherwise an exception
    // is thrown before anything is added.
    if (Box == null) {
      throw new NullPointerException("no \"Box\" given");
    }
    if (Item == null) {
      throw new NullPointerException("no \"Item\" given");
    }
    LayoutManager lm = Box.getLayout();
    if (lm == null || !(lm instanceof GridBagLayout)) {
      throw new IllegalArgumentException("\"Box\" doesn't use a \"GridBagLayout\"");
    }
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = gridx;
    gbc.gridy = gridy;
    gbc.gridwidth = gridwidth;
    gbc.gridheight = gridheight;
    gbc.fill = fill;
    gbc.ipadx = ipadx; gbc.ipady = ipady;
    gbc.insets = new Insets(top, left , bottom, right);
    gbc.anchor = anchor;
    // Weights are clamped to 0..99 and scaled by 100, e.g. 1 gives 100.0 and 150 gives 9900.0;
    // GridBagLayout only compares weights with one another.
    gbc.weightx = max(0,min(99,weightx)) * 100.0;
    gbc.weighty = max(0,min(99,weighty)) * 100.0;
    // GridBagLayout keeps its own copy of gbc, and layout runs later at pack or validate, so
    // constraints set right after add still take effect.
    Box.add(Item);
    ((GridBagLayout) lm).setConstraints(Item, gbc);
  }

  /**
   * Integer helpers used for weight clamping and for keeping the dialog position non-negative.
   */
  final int max(int a, int b) {
    return (a > b ? a : b);
  }

  final int min(int a, int b) {
    return (a < b ? a : b);
  }
}
