/*
 * Shows an AWT dialog listing the active participants of a TCSession, with the contact details of
 * the selected one. IndexList maps each row of the visible list to that user's index in
 * Session.UserList, and the methods keep the rows and IndexList in step. Session events rebuild,
 * clear, add or remove rows, user events rename a row and refresh the details, and list selection
 * loads or clears them. The layout is built once in the constructor through addGridItem, which
 * wraps GridBagLayout constraints.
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
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

import sunda.lite.BevelHLine;
import sunda.lite.ImageLabel;
import sunda.lite.TextLabel;

public class TCUserListDialog extends Dialog
implements ItemListener, TCSessionListener, TCUserListener {

  TCSession Session;

  /**
   * IndexList[row] is the Session.UserList index shown in that row; only the first IndexCount
   * entries are valid, and IndexCount matches the number of items in UserList.
   */
  int IndexList[];
  int IndexCount;

  String UserName;
  String UserSite;
  String UserPhone;
  String UserFax;
  String UserMail;
  String UserInfo;

  List UserList;
  TextLabel NameDisplay;
  TextLabel SiteDisplay;
  TextLabel PhoneDisplay;
  TextLabel FaxDisplay;
  TextLabel EMailDisplay;
  TextArea InfoDisplay;

  /**
   * These values equal the GridBagConstraints anchor constants, CENTER (10) through NORTHWEST
   * (18), so they are passed straight through as anchors.
   */
  public static final int Align_C  = 10;
  public static final int Align_N  = 11;
  public static final int Align_NE = 12;
  public static final int Align_E  = 13;
  public static final int Align_SE = 14;
  public static final int Align_S  = 15;
  public static final int Align_SW = 16;
  public static final int Align_W  = 17;
  public static final int Align_NW = 18;

  /**
   * These values equal GridBagConstraints NONE, BOTH, HORIZONTAL and VERTICAL.
   */
  public static final int Fill_None = 0;
  public static final int Fill_X    = 2;
  public static final int Fill_Y    = 3;
  public static final int Fill_Both = 1;

  public TCUserListDialog(Frame origin, TCSession session) {
    super(origin, "List of Session Participants");
    Image Banner;
    Panel InfoBox;

    // getImage loads asynchronously, and prepareImage starts loading the banner at full size so it
    // can appear when the dialog is shown.
    Banner = Toolkit.getDefaultToolkit().getImage("TeleCanvas.gif");
    if (Banner != null) {
      Toolkit.getDefaultToolkit().prepareImage(Banner, -1, -1, null);
    };
    setLayout(new GridBagLayout());
    addGridItem((Container)this, (Component)new ImageLabel(Banner, 32, 32, TCUserListDialog.Align_C, TCUserListDialog.Fill_None), 	 0, 1, 1, 2, 0, 0, 0, 0, 2, 0, 2, TCUserListDialog.Align_W, 0, 0);
    NameDisplay = new TextLabel("TeleCanvas", TCUserListDialog.Align_E);
    NameDisplay.setFont(new Font("Helvetica", Font.BOLD | Font.ITALIC, 18));
    addGridItem((Container)this, (Component)NameDisplay, 	 1, 1, 3, 1, 0, 0, 0, 0, 2, 0, 2, TCUserListDialog.Align_E, 0, 0);
    // NameDisplay is used here only as a temporary for the header labels; it is reassigned below
    // to the real name field, so it refers to the header until then.
    NameDisplay = new TextLabel("List of Session Participants", TCUserListDialog.Align_E);
    NameDisplay.setFont(new Font("Helvetica", Font.BOLD, 12));
    addGridItem((Container)this, (Component)NameDisplay, 	 1, 2, 3, 1, 0, 0, 0, 0, 2, 0, 2, TCUserListDialog.Align_E, 0, 0);

    addGridItem((Container)this, (Component)new BevelHLine(100, 4), 0, 3, 4, 1, TCUserListDialog.Fill_X, 0, 0, 2, 0, 0, 0, TCUserListDialog.Align_N, 0, 0);
    addGridItem((Container)this, (Component)new TextLabel("Session Participants"), 0, 4, 2, 1, 0, 0, 0, 2, 2, 0, 2, TCUserListDialog.Align_W, 0, 0);
    UserList = new List(10);
    UserList.addItemListener(this);
    // The list is the only top-level item with nonzero weights, so it takes the extra space when
    // the dialog is resized.
    addGridItem((Container)this, (Component)UserList, 0, 5, 2, 1, TCUserListDialog.Fill_Both, 0, 0, 2, 2, 0, 2, TCUserListDialog.Align_W, 1, 1);
    addGridItem((Container)this, (Component)new TextLabel("Info about selected User:"), 0, 6, 2, 1, 0, 0, 0, 2, 2, 0, 2, TCUserListDialog.Align_W, 0, 0);
    InfoBox = new Panel();
    InfoBox.setLayout(new GridBagLayout());
    addGridItem((Container)InfoBox, (Component)new TextLabel("User Name:"),      0, 0, 1, 1, 0, 0, 0, 4, 2, 0, 2, TCUserListDialog.Align_W, 0, 0);
    NameDisplay = new TextLabel("");
    addGridItem((Container)InfoBox, (Component)NameDisplay, 			1, 0, 1, 1, TCUserListDialog.Fill_X, 0, 0, 4, 2, 0, 2, TCUserListDialog.Align_W, 1, 0);
    addGridItem((Container)InfoBox, (Component)new TextLabel("Postal Address:"), 0, 1, 1, 1, 0, 0, 0, 2, 2, 0, 2, TCUserListDialog.Align_W, 0, 0);
    SiteDisplay = new TextLabel("");
    addGridItem((Container)InfoBox, (Component)SiteDisplay, 			1, 1, 1, 1, TCUserListDialog.Fill_X, 0, 0, 2, 2, 0, 2, TCUserListDialog.Align_W, 1, 0);
    addGridItem((Container)InfoBox, (Component)new TextLabel("Phone Number:"),   0, 2, 1, 1, 0, 0, 0, 2, 2, 0, 2, TCUserListDialog.Align_W, 0, 0);
    PhoneDisplay = new TextLabel("");
    addGridItem((Container)InfoBox, (Component)PhoneDisplay, 			1, 2, 1, 1, TCUserListDialog.Fill_X, 0, 0, 2, 2, 0, 2, TCUserListDialog.Align_W, 1, 0);
    addGridItem((Container)InfoBox, (Component)new TextLabel("Fax Number:"),     0, 3, 1, 1, 0, 0, 0, 2, 2, 0, 2, TCUserListDialog.Align_W, 0, 0);
    FaxDisplay = new TextLabel("");
    addGridItem((Container)InfoBox, (Component)FaxDisplay, 			  1, 3, 1, 1, TCUserListDialog.Fill_X, 0, 0, 2, 2, 0, 2, TCUserListDialog.Align_W, 1, 0);
    addGridItem((Container)InfoBox, (Component)new TextLabel("EMail Address:"),  0, 4, 1, 1, 0, 0, 0, 2, 2, 0, 2, TCUserListDialog.Align_W, 0, 0);
    EMailDisplay = new TextLabel("");
    addGridItem((Container)InfoBox, (Component)EMailDisplay, 			  1, 4, 1, 1, TCUserListDialog.Fill_X, 0, 0, 2, 2, 0, 2, TCUserListDialog.Align_W, 1, 0);
    addGridItem((Container)InfoBox, (Component)new TextLabel("optional Info:"),   0, 5, 1, 1, 0, 0, 0, 4, 2, 0, 2, TCUserListDialog.Align_NW,  0, 0);
    InfoDisplay = new TextArea(4, 30);
    InfoDisplay.setEditable(false);
    addGridItem((Container)InfoBox, (Component)InfoDisplay, 			  1, 5, 1, 1, TCUserListDialog.Fill_X, 0, 0, 2, 2, 0, 2, TCUserListDialog.Align_W, 1, 0);
    addGridItem((Container)this, (Component)InfoBox, 		 0, 7, 2, 1, TCUserListDialog.Fill_Both, 0, 0, 2, 2, 0, 2, TCUserListDialog.Align_W, 0, 0);
    pack();
    pack();
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // setSession fills UserList and clears the detail fields, so it has to come after all the
    // components exist.
    setSession(session);
    Dimension OriginSize = origin.getSize();
    Dimension LocalSize = getSize();
    // Centers the dialog over its owner and clamps at 0, for example owner x 100 and width 400
    // with dialog width 600 gives 100 + (400 - 600) / 2 = 0.
    setLocation(max(0, (origin.getLocation().x + ((OriginSize.width - LocalSize.width) / 2))),
		max(0, (origin.getLocation().y + ((OriginSize.height - LocalSize.height) / 2))));
    requestFocus();
  }

  /**
   * Closing only hides the dialog, so the same instance and its listener registrations stay in
   * place for reuse.
   */
  protected void processWindowEvent(WindowEvent EventRecord) {
    super.processWindowEvent(EventRecord);
    if (EventRecord.getID() == WindowEvent.WINDOW_CLOSING) {
      setVisible(false);
    };
  }

  /**
   * Grows IndexList once Session.UserCount exceeds its length, keeping the first IndexCount
   * entries. The new row goes before the first row whose session index is smaller than the user's;
   * if none is smaller, it is appended. IndexList and UserList are changed at the same position so
   * that rows stay aligned.
   */
  public void addUser(TCUser user) {
    int[] NewIndexList;
    int Insertion;
    int i;

    if (Session.UserCount > IndexList.length) {
      NewIndexList = new int[Session.UserCount + 16];
      System.arraycopy(IndexList, 0, NewIndexList, 0, IndexCount);
      IndexList = NewIndexList;
    };
    Insertion = Session.findUser(user);
    // A negative result means the session does not hold this user, so no row is added.
    if (Insertion < 0) {
      return;
    };
    for (i = 0; (i < IndexCount); i = (i + 1)) {
      if (IndexList[i] < Insertion) {
        System.arraycopy(IndexList, i, IndexList, (i + 1), (IndexCount - i));
        IndexList[i] = Insertion;
        IndexCount = (IndexCount + 1);
        UserList.addItem(user.Name, i);
        return;
      };
    };
    IndexList[IndexCount] = Insertion;
    IndexCount = (IndexCount + 1);
    UserList.addItem(user.Name);
  }

  /**
   * Finds the row by the user's session index, replaces its text, and reloads the details only
   * when that row is the selected one. A user with no row is ignored.
   */
  public void changeUser(TCUser user) {
    int UserIndex;
    int i;

    UserIndex = Session.findUser(user);
    if (UserIndex < 0) {
      return;
    };
    for (i = 0; (i < IndexCount); i = (i + 1)) {
      if (IndexList[i] == UserIndex) {
        UserList.replaceItem(user.Name, i);
        if (UserList.getSelectedIndex() == i) {
          loadInfo(user);
        };
        return;
      };
    };
  }

  public void clearInfo() {
    NameDisplay.setText("");
    SiteDisplay.setText("");
    PhoneDisplay.setText("");
    FaxDisplay.setText("");
    EMailDisplay.setText("");
    InfoDisplay.setText("");
  }

  public void handleUserDeselection() {
    clearInfo();
  }

  /**
   * Maps the selected row through IndexList to the session user; a valid selection is needed, as
   * getSelectedIndex gives -1 when nothing is selected.
   */
  public void handleUserSelection() {
    loadInfo(Session.UserList[IndexList[UserList.getSelectedIndex()]]);
  }

  /**
   * A null user empties every detail field instead of reading from it.
   */
  public void loadInfo(TCUser user) {
    if (user == null) {
      clearInfo();
    } else {
      NameDisplay.setText(user.Name);
      SiteDisplay.setText(user.Site);
      PhoneDisplay.setText(user.Phone);
      FaxDisplay.setText(user.Fax);
      EMailDisplay.setText(user.EMail);
      InfoDisplay.setText(user.Info);
    };
  }

  /**
   * Rebuilds both the rows and IndexList from scratch, so any earlier row order is replaced by
   * ascending session order.
   */
  public void loadUserList() {
    UserList.removeAll();
    // Sized to exactly UserCount. Null slots and users who left are skipped, so IndexCount can end
    // up below the array length.
    IndexList = new int[Session.UserCount];
    IndexCount = 0;
    for (int i = 0; (i < Session.UserCount); i = (i + 1)) {
      if ((Session.UserList[i] != null) && Session.UserList[i].isActive) {
        UserList.addItem(Session.UserList[i].Name);
        IndexList[IndexCount] = i;
        IndexCount = (IndexCount + 1);
      };
    };
  }

  /**
   * Clears the details first when the removed row is selected, then drops the row from UserList
   * and closes the gap in IndexList.
   */
  public void removeUser(TCUser user) {
    int UserIndex;
    int i;

    UserIndex = Session.findUser(user);
    if (UserIndex < 0) {
      return;
    };
    for (i = 0; (i < IndexCount); i = (i + 1)) {
      if (IndexList[i] == UserIndex) {
        if (UserList.getSelectedIndex() == i) {
          clearInfo();
        };
        UserList.remove(i);
        IndexCount = (IndexCount - 1);
        // Shifts the entries after the removed one down by one, for example with 4 rows and i = 1,
        // IndexCount becomes 3 and entries 2 and 3 move to 1 and 2; removing the last row needs no
        // copy.
        if (i < IndexCount) {
          System.arraycopy(IndexList, (i + 1), IndexList, i, (IndexCount - i));
        };
        return;
      };
    };
  }

  /**
   * Replaces the session reference and rebuilds the list from it, with empty details.
   */
  public void setSession(TCSession session) {
    Session = session;
    loadUserList();
    clearInfo();
  }

  /**
   * Ids 0 and 1 rebind to the event's session, 2 empties the list and details but keeps the
   * current Session, 7 adds and 8 removes the event's user; any other id is ignored.
   */
  public void handleSessionEvent(TCSessionEvent event) {
    switch (event.getID()) {
    case 0:
      setSession(event.getSession());
      break;
    case 1:
      setSession(event.getSession());
      break;
    case 2:
      UserList.removeAll();
      IndexCount = 0;
      clearInfo();
      break;
    case 7:
      addUser(event.getUser());
      break;
    case 8:
      removeUser(event.getUser());
      break;
    }
  }

  /**
   * Only kinds that change shown text update the dialog; SSRC, marker and activity changes leave
   * it untouched.
   */
  public void handleUserEvent(TCUserEvent event) {
    switch (event.getID()) {
    case TCUserEvent.NameChanged:
    case TCUserEvent.SiteChanged:
    case TCUserEvent.PhoneChanged:
    case TCUserEvent.FaxChanged:
    case TCUserEvent.EMailChanged:
    case TCUserEvent.InfoChanged:
      changeUser(event.getUser());
      break;
    }
  }

  /**
   * Selecting a row loads that user's details, and deselecting clears them.
   */
  public void itemStateChanged(ItemEvent ChoiceEvent) {
    switch (ChoiceEvent.getStateChange()) {
    case ItemEvent.SELECTED:
      handleUserSelection();
      break;
    case ItemEvent.DESELECTED:
      handleUserDeselection();
      break;
    }
  }

  /* ////  standard grid item handler  //// */

  public final void addGridItem(Component item, int x, int y, int w, int h,
                                int fill, int padx, int pady,
                                int top, int left, int bottom, int right,
                                int anchor, int percent_x, int percent_y) {
    // Shortcut that places the item in the dialog itself.
    addGridItem((Container)this, item, x, y, w, h, fill, padx, pady, top, left, bottom, right, anchor, percent_x, percent_y);
  }

  /**
   * Rejects a null box or item and a box without a GridBagLayout. Percent values are clamped to 0
   * through 99 and multiplied by 100 for the weights, for example 1 gives 100.0 and 150 gives
   * 9900.0. The item is added before its constraints are set, and both go through the same layout.
   */
  public final void addGridItem(Container box, Component item, int x, int y, int w, int h,
                                int fill, int padx, int pady,
                                int top, int left, int bottom, int right,
                                int anchor, int percent_x, int percent_y) {
    GridBagConstraints Settings;
    LayoutManager Manager;

    if (box == null) {
        throw new NullPointerException("no \"Box\" given");
    };
    if (item == null) {
        throw new NullPointerException("no \"Item\" given");
    };
    Manager = box.getLayout();
    if ((Manager != null) && (Manager instanceof GridBagLayout)) {
      Settings = new GridBagConstraints();
      Settings.gridx = x;
      Settings.gridy = y;
      Settings.gridwidth = w;
      Settings.gridheight = h;
      Settings.fill = fill;
      Settings.ipadx = padx;
      Settings.ipady = pady;
      Settings.insets = new Insets(top, left, bottom, right);
      Settings.anchor = anchor;
      Settings.weightx = (((double)max(0, min(99, percent_x))) * 100.0);
      Settings.weighty = (((double)max(0, min(99, percent_y))) * 100.0);
      box.add(item);
      ((GridBagLayout)Manager).setConstraints(item, Settings);
    } else {
        throw new IllegalArgumentException("\"Box\" doesn't use a \"GridBagLayout\"");
    };
  }

  /**
   * Local integer helpers used for the clamping in addGridItem and for the dialog placement.
   */
  final int max(int v1, int v2) {
    if (v1 > v2) {
      return v1;
    } else {
      return v2;
    }
  }

  final int min(int v1, int v2) {
    if (v1 < v2) {
      return v1;
    } else {
      return v2;
    }
  }
}
