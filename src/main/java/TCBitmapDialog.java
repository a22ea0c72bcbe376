/*
 * A dialog lists the names of the drawing's bitmaps, shows the name, size, encoding and usage
 * count of the selected one, and lets the user load a bitmap from a file, remove an unused one, or
 * confirm a choice. Item events from the list fill or clear the detail labels. Ok, or a double
 * click in the list, passes the chosen index to the observer as an action command. Drawing events
 * keep the list in step with the drawing's bitmap array, so list positions and array indexes must
 * stay equal. One reused note dialog reports every error.
 */
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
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
import java.io.File;

import sunda.lite.BevelHLine;
import sunda.lite.BevelVLine;
import sunda.lite.ImageLabel;
import sunda.lite.TextLabel;
import sunda.lite.TextPushButton;

public class TCBitmapDialog extends Dialog
  implements ActionListener, ItemListener, TCDrawingListener
{
  /**
   * Owner of this dialog, the file dialog and the note dialog, and the frame the dialog is
   * centered on.
   */
  Frame ApplFrame;
  /**
   * Receives the result of Ok as a new ActionEvent whose source is this dialog.
   */
  ActionListener Observer;
  /**
   * Start of the action command sent on Ok; when null, no result is sent and Cancel stays
   * disabled.
   */
  String Prefix;
  /**
   * Supplies the drawing whose bitmap array the list mirrors, and takes the load and delete
   * requests.
   */
  TCCore Core;

  /**
   * Holds one entry per bitmap, in the same order as the drawing's bitmap array, so a selected
   * list index is used directly as an array index.
   */
  List BitmapList;
  TextLabel NameDisplay;
  TextLabel SizeDisplay;
  TextLabel EncodingDisplay;
  TextLabel UsageDisplay;
  TextPushButton OkButton;
  TextPushButton CancelButton;
  TextPushButton LoadButton;
  TextPushButton RemoveButton;
  TextPushButton HelpButton;

  /**
   * Created on the first Load and reused afterwards.
   */
  FileDialog   FileLoadDialog;
  /**
   * One note dialog serves every error message; setValues replaces its text before each show.
   */
  TCNoteDialog OkDialog;

  /**
   * These values equal the anchor constants of GridBagConstraints, from CENTER at 10 to NORTHWEST
   * at 18, and are passed to it unchanged.
   */
  public final static  int Align_C           = 10;
  public final static  int Align_N           = 11;
  public final static  int Align_NE          = 12;
  public final static  int Align_E           = 13;
  public final static  int Align_SE          = 14;
  public final static  int Align_S           = 15;
  public final static  int Align_SW          = 16;
  public final static  int Align_W           = 17;
  public final static  int Align_NW          = 18;
  /**
   * These equal GridBagConstraints NONE, BOTH, HORIZONTAL and VERTICAL, which is why Fill_Both is
   * 1 and Fill_X is 2.
   */
  public final static  int Fill_None         = 0;
  public final static  int Fill_X            = 2;
  public final static  int Fill_Y            = 3;
  public final static  int Fill_Both         = 1;
// ---------------------------------------------------------------------
  public TCBitmapDialog(Frame ApplFrame, ActionListener Listener,
    String Title, String Prefix, TCCore Core)
  {
    // Builds the layout first, then fills the list from the drawing and places the dialog; Ok and
    // Remove stay disabled until a bitmap is selected.
    super(ApplFrame, Title);
    this.ApplFrame = ApplFrame;
    this.Observer = Listener;
    this.Prefix = Prefix;
    this.Core = Core;
// Component setup:
    TextLabel     TmpTextLabel;
    Image         TmpImage;
    Container 	  TmpContainer;
// Load image:
    TmpImage = Toolkit.getDefaultToolkit().getImage("TeleCanvas.gif");
    // prepareImage with -1, -1 starts loading the image at its own size in the background, with no
    // observer to notify.
    if (TmpImage != null)
      Toolkit.getDefaultToolkit().prepareImage(TmpImage, -1, -1, null);
// Setup the grid bag layout and the header:
    setLayout(new GridBagLayout());
    // The icon spans rows 1 and 2 of column 0, beside the two header labels that span columns 1 to
    // 3.
    addGridItem(this, new ImageLabel(TmpImage, 32, 32, Align_C, 0),
      0, 1, 1, 2,
      Fill_None, 0, 0, 0, 2, 0, 2, Align_W, 0, 0);
    TmpTextLabel = new TextLabel("TeleCanvas", Align_E);
    TmpTextLabel.setFont(new Font("Helvetica", Font.BOLD | Font.ITALIC, 18));
    addGridItem(this, TmpTextLabel,
      1, 1, 3, 1,
      Fill_None, 0, 0, 0, 2, 0, 2, Align_E, 0, 0);
    TmpTextLabel = new TextLabel(Title, Align_E);
    TmpTextLabel.setFont(new Font("Helvetica", Font.BOLD, 12));
    addGridItem(this, TmpTextLabel,
      1, 2, 3, 1,
      Fill_None, 0, 0, 0, 2, 0, 2, Align_E, 0, 0);
    // The separator in row 3 spans all four columns, under the whole header.
    addGridItem(this, new BevelHLine(100, 4),
      0, 3, 4, 1,
      Fill_X, 0, 0, 2, 0, 0, 0, Align_N, 0, 0);
// Setup the bitmap list and data panel:
    TmpContainer = new Panel();
    TmpContainer.setLayout(new GridBagLayout());
    addGridItem(TmpContainer, new TextLabel("Available Bitmaps:"),
      0, 0, 3, 1,
      Fill_X, 0, 0, 2, 0, 0, 0, Align_W, 0, 0);
    // Ten visible rows with single selection; action events, from a double click or Enter, act as
    // Ok, and item events fill or clear the detail labels.
    BitmapList = new List(10, false);
    BitmapList.addActionListener(this);
    BitmapList.addItemListener(this);
    // The list is the only weighted cell of the panel, so it takes all extra space when the panel
    // grows.
    addGridItem(TmpContainer, BitmapList,
      0, 1, 3, 1,
      Fill_Both, 0, 0, 2, 0, 0, 0, Align_W, 1, 1);
    addGridItem(TmpContainer, new TextLabel("Selected Bitmap:"),
      0, 2, 3, 1,
      Fill_X, 0, 0, 2, 0, 0, 0, Align_W, 0, 0);
    addGridItem(TmpContainer, new TextLabel("Name:"),
      0, 3, 1, 1,
      Fill_X, 0, 0, 2, 0, 0, 0, Align_W, 0, 0);
    NameDisplay = new TextLabel("");
    NameDisplay.setPattern("####################");
    addGridItem(TmpContainer, NameDisplay,
      1, 3, 2, 1,
      Fill_X, 0, 0, 2, 4, 0, 0, Align_W, 0, 0);
    addGridItem(TmpContainer, new TextLabel("Size (WxH):"),
      0, 4, 1, 1,
      Fill_X, 0, 0, 2, 0, 0, 0, Align_W, 0, 0);
    SizeDisplay = new TextLabel("");
    SizeDisplay.setPattern("####################");
    addGridItem(TmpContainer, SizeDisplay,
      1, 4, 1, 1,
      Fill_X, 0, 0, 2, 4, 0, 0, Align_W, 0, 0);
    addGridItem(TmpContainer, new TextLabel("[Pixel]"),
      2, 4, 1, 1,
      Fill_X, 0, 0, 2, 4, 0, 0, Align_W, 0, 0);
    addGridItem(TmpContainer, new TextLabel("Encoding:"),
      0, 5, 1, 1,
      Fill_X, 0, 0, 2, 0, 0, 0, Align_W, 0, 0);
    EncodingDisplay = new TextLabel("");
    EncodingDisplay.setPattern("####################");
    addGridItem(TmpContainer, EncodingDisplay,
      1, 5, 2, 1,
      Fill_X, 0, 0, 2, 4, 0, 0, Align_W, 0, 0);
    addGridItem(TmpContainer, new TextLabel("Usage:"),
      0, 6, 1, 1,
      Fill_X, 0, 0, 2, 0, 0, 0, Align_W, 0, 0);
    UsageDisplay = new TextLabel("");
    UsageDisplay.setPattern("####################");
    addGridItem(TmpContainer, UsageDisplay,
      1, 6, 2, 1,
      Fill_X, 0, 0, 2, 4, 0, 0, Align_W, 0, 0);
    // The data panel takes columns 0 and 1 of row 4 and is the only weighted cell of the dialog,
    // so resizing goes to it; the vertical line sits in column 2 and the button panel in column 3.
    addGridItem(this, TmpContainer,
      0, 4, 2, 1,
      Fill_Both, 0, 0, 2, 2, 0, 0, Align_N, 1, 1);
    addGridItem(this, new BevelVLine(4),
      2, 4, 1, 1,
      Fill_Y, 0, 0, 2, 2, 2, 2, Align_N, 0, 0);
// Setup button panel:
    TmpContainer = new Panel();
    TmpContainer.setLayout(new GridBagLayout());

    // The third argument of each button is the action command that actionPerformed compares
    // against.
    OkButton = new TextPushButton("       Ok       ", this, "Ok", null, null);
    addGridItem(TmpContainer, OkButton,
      0, 0, 1, 1,
      Fill_X, 0, 0, 0, 0, 2, 0, Align_C, 0, 0);
    CancelButton = new TextPushButton("  Cancel  ", this, "Cancel", null, null);
    addGridItem(TmpContainer, CancelButton,
      0, 1, 1, 1,
      Fill_X, 0, 0, 0, 0, 8, 0, Align_C, 0, 0);

    LoadButton   = new TextPushButton("  Load  ", this, "Load", null, null);
    addGridItem(TmpContainer, LoadButton,
      0, 2, 1, 1,
      Fill_X, 0, 0, 0, 0, 2, 0, Align_C, 0, 0);
    RemoveButton = new TextPushButton("  Remove  ", this, "Remove", null, null);
    addGridItem(TmpContainer, RemoveButton,
      0, 3, 1, 1,
      Fill_X, 0, 0, 0, 0, 8, 0, Align_C, 0, 0);

    HelpButton   = new TextPushButton("  Help  ", this, "Help", null, null);
    HelpButton.setEnabled(false);
    addGridItem(TmpContainer, HelpButton,
      0, 4, 1, 1,
      Fill_X, 0, 0, 0, 0, 0, 0, Align_N, 0, 1);
    addGridItem(this, TmpContainer,
      3, 4, 1, 1,
      Fill_Y, 0, 0, 2, 0, 2, 2, Align_N, 0, 0);
// Pack the frame, enable window events and load bitmap list:
    pack();
    pack();
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    FileLoadDialog = null;
    // The note dialog must exist before loadBitmapList and any list event, because selection
    // handling can show an error through it.
    OkDialog = new TCNoteDialog(ApplFrame, this, "Ok", null, null);
    loadBitmapList();
    // Nothing is selected after the list is filled, so Ok and Remove start disabled; Cancel works
    // only when a result prefix is given.
    OkButton.setEnabled(false);
    RemoveButton.setEnabled(false);
    CancelButton.setEnabled(Prefix != null);
// Position the dialog relative to the application's frame:
    Dimension AppSize   = ApplFrame.getSize();
    Dimension LocalSize = getSize();
    setLocation(
      max(0, ApplFrame.getLocation().x + (AppSize.width - LocalSize.width)/2),
      max(0, ApplFrame.getLocation().y + (AppSize.height - LocalSize.height)/2));
    requestFocus();
  }
// =====================================================================
  protected void processWindowEvent(WindowEvent Event)
  {
    // super runs first so that registered window listeners still get the event; closing only hides
    // this dialog and any open note, so both can be shown again.
    super.processWindowEvent(Event);
    if (Event.getID() == WindowEvent.WINDOW_CLOSING)
    {
      OkDialog.setVisible(false);
      setVisible(false);
    }
  }
// =====================================================================
  public void handleBitmapDeselection()
  {
    // Clears every detail label and disables Ok and Remove, since neither has a bitmap to act on.
    NameDisplay.setText("");
    SizeDisplay.setText("");
    EncodingDisplay.setText("");
    UsageDisplay.setText("");
    OkButton.setEnabled(false);
    RemoveButton.setEnabled(false);
  }
// ---------------------------------------------------------------------
  public void handleBitmapSelection()
  {
    // The index is checked against the drawing's count because the list may name a bitmap that the
    // drawing no longer holds.
    int Index = BitmapList.getSelectedIndex();
    TCBitmap Bmap;
    TCDrawing Draw = Core.getDrawing();

    if (Draw.BitmapCount > Index)
    {
      Bmap = Draw.BitmapList[Index];
      NameDisplay.setText(Bmap.Name);
      // The size is shown as width, "x", height; for example, 640 and 480 become "640x480".
      SizeDisplay.setText(new StringBuffer(String.valueOf(Bmap.Width)).
        append("x").append(Bmap.Height).toString());
      EncodingDisplay.setText(Bmap.getEncoding());
      UsageDisplay.setText(String.valueOf(Bmap.ClientCount));
      OkButton.setEnabled(true);
      // Only a bitmap with no clients may be removed; a ClientCount of 2, for example, leaves
      // Remove disabled.
      RemoveButton.setEnabled(Bmap.ClientCount == 0);
    }
    else
    {
      // Deselects the stale entry and clears the labels before the error is shown.
      BitmapList.deselect(Index);
      handleBitmapDeselection();
      OkDialog.setValues("TeleCanvas - Bitmap Error",
        "Images/Normal/Fatal.gif",
        "Bitmap Error:",
        "Selected bitmap does no longer exist.", null);
      Toolkit.getDefaultToolkit().beep();
      OkDialog.show();
    }
  }
// ---------------------------------------------------------------------
  public void loadBitmapList()
  {
    // Rebuilds the list from scratch so that its positions match the array from index 0 up to
    // BitmapCount - 1.
    BitmapList.removeAll();
    TCDrawing Draw = Core.getDrawing();
    for (int Index = 0; Index < Draw.BitmapCount; Index ++)
      BitmapList.add(Draw.BitmapList[Index].Name);
  }
// =====================================================================
  public void actionPerformed(ActionEvent Event)
  {
    // The source test comes first because the action command of a list action is the item text,
    // not a button command; a double click thus acts as Ok.
    if ((Event.getSource() == BitmapList) ||
        Event.getActionCommand().equals("Ok"))
    {
      // The command is Prefix followed by the selected index; for example, "Bmp" and index 3 give
      // "Bmp3".
      if (Prefix != null)
        Observer.actionPerformed(new ActionEvent(
          this, ActionEvent.ACTION_PERFORMED,
          new StringBuffer(Prefix).
            append(BitmapList.getSelectedIndex()).toString(), 0));
      OkDialog.setVisible(false);
      setVisible(false);
    }
    else if (Event.getActionCommand().equals("Cancel"))
    {
      OkDialog.setVisible(false);
      setVisible(false);
    }
    else if (Event.getActionCommand().equals("Load"))
    {
      // A FileDialog in LOAD mode is modal, so show blocks until the user picks a file or cancels;
      // getFile returns null on cancel, which ends the action.
      if (FileLoadDialog == null)
        FileLoadDialog = new FileDialog(ApplFrame,
          "TeleCanvas - load a bitmap", FileDialog.LOAD);
      FileLoadDialog.show();
      String FileName = FileLoadDialog.getFile();
      if (FileName == null) return;
      // Directory and file name are joined with no separator added, so the directory string must
      // carry its own.
      FileName = new StringBuffer(String.valueOf(FileLoadDialog.getDirectory())).
        append(FileName).toString();
      File BmapFile = new File(FileName);
      // Existence is checked first so that a missing file gets its own message instead of a load
      // failure.
      if (BmapFile.exists())
      {
        // loadBitmap gets both the File and the full path string; the message of any
        // TCFailureException is shown below the file name.
        try { Core.loadBitmap(BmapFile, FileName); }
        catch (TCFailureException e)
        {
          OkDialog.setValues("TeleCanvas - Bitmap Loading Error",
            "Images/Normal/Fatal.gif",
            "Bitmap Loading Error:",
            new StringBuffer("Unable to load bitmap from file\n  \"").
              append(FileName).append("\"\n").
              append(e.getMessage()).toString(), null);
          Toolkit.getDefaultToolkit().beep();
          OkDialog.show();
        }
      }
      else
      {
        OkDialog.setValues("TeleCanvas - File Error",
          "Images/Normal/Fatal.gif",
          "File Error:",
          new StringBuffer("Unable to load bitmap from file\n  \"").
            append(FileName).append("\"\n").
            append("File does not exist.").toString(), null);
          Toolkit.getDefaultToolkit().beep();
          OkDialog.show();
      }
    }
    else if (Event.getActionCommand().equals("Remove"))
    {
      // Uses the same stale-index check as handleBitmapSelection, reading Core.Drawing directly.
      int Index = BitmapList.getSelectedIndex();
      if (Core.Drawing.BitmapCount > Index)
      {
        // The client count is read again at click time rather than relying on the state of the
        // Remove button.
        if (Core.Drawing.BitmapList[Index].ClientCount == 0)
          Core.deleteBitmap(Index);
        else
        {
          OkDialog.setValues("TeleCanvas - Bitmap Error",
            "Images/Normal/Fatal.gif",
            "Bitmap Error:",
            "Bitmap is used within the drawing and can't be removed.",
            null);
          Toolkit.getDefaultToolkit().beep();
          OkDialog.show();
        }
      }
      else
      {
        OkDialog.setValues("TeleCanvas - Bitmap Error",
          "Images/Normal/Fatal.gif",
          "Bitmap Error:",
          "Selected bitmap does no longer exist.", null);
        Toolkit.getDefaultToolkit().beep();
        OkDialog.show();
      }
    }
    else if (Event.getActionCommand().equals("Help"))
    {
    }
  }
// =====================================================================
  public void handleDrawingEvent(TCDrawingEvent Event)
  {
    // For ID 5, the name of the bitmap at the event's position is inserted at that same list
    // index; for ID 6, that entry is removed, after the labels are cleared if it was selected.
    // Both cases keep list and array indexes equal.
    int BitmapIndex = Event.getBitmapPosition();

    switch (Event.getID())
    {
      case 5:
        BitmapList.add(Core.getDrawing().BitmapList[BitmapIndex].Name, BitmapIndex);
        break;
      case 6:
        if (BitmapList.getSelectedIndex() == BitmapIndex)
          handleBitmapDeselection();
        BitmapList.remove(BitmapIndex);
        break;
    }
  }
// =====================================================================
  public void itemStateChanged(ItemEvent Event)
  {
    // Routes each item event by its state change to selection or deselection handling.
    switch (Event.getStateChange())
    {
      case ItemEvent.SELECTED:
        handleBitmapSelection();
        break;
      case ItemEvent.DESELECTED:
        handleBitmapDeselection();
        break;
    }
  }
// ---------------------------------------------------------------------
  public final void addGridItem(Component Item,
    int GridX, int GridY, int GridWidth, int GridHeight,
    int Fill, int PadX, int PadY, int InsetsT, int InsetsL,
    int InsetsB, int InsetsR, int Anchor, int CellWidth,
    int CellHeight)
  { addGridItem(this, Item, GridX, GridY, GridWidth, GridHeight,
      Fill, PadX, PadY, InsetsT, InsetsL, InsetsB, InsetsR, Anchor,
      CellWidth, CellHeight);
  }
// ---------------------------------------------------------------------
  public final void addGridItem(Container Box, Component Item,
    int GridX, int GridY, int GridWidth, int GridHeight,
    int Fill, int PadX, int PadY, int InsetsT, int InsetsL,
    int InsetsB, int InsetsR, int Anchor, int CellWidth,
    int CellHeight)
  {
    // Checks the box, the item and the layout before anything is added, so a failing call leaves
    // the container unchanged.
    if (Box  == null)
      throw new NullPointerException("no \"Box\" given");
    if (Item == null)
      throw new NullPointerException("no \"Item\" given");
    LayoutManager LayMan = Box.getLayout();
    if ((LayMan == null) || !(LayMan instanceof GridBagLayout))
      throw new IllegalArgumentException("\"Box\" doesn't use a \"GridBagLayout\"");

    GridBagConstraints Const = new GridBagConstraints();
    Const.gridx      = GridX;
    Const.gridy      = GridY;
    Const.gridwidth  = GridWidth;
    Const.gridheight = GridHeight;
    Const.fill       = Fill;
    Const.ipadx      = PadX;
    Const.ipady      = PadY;
    Const.insets     = new Insets(InsetsT, InsetsL, InsetsB, InsetsR);
    Const.anchor     = Anchor;
    // The weight clamps the cell value to 0..99 and scales it by 100; for example, 1 gives 100.0,
    // 150 gives 9900.0 and -3 gives 0.0.
    Const.weightx    = max(0, min(99, CellWidth))*100.0;
    Const.weighty    = max(0, min(99, CellHeight))*100.0;
    // The item is added with no constraints first; its constraints are then set on the layout.
    Box.add(Item);
    ((GridBagLayout)LayMan).setConstraints(Item, Const);
  }
// ---------------------------------------------------------------------
// Handy methods:
// ---------------------------------------------------------------------
  final int max(int Value1, int Value2)
  { return (Value1 > Value2) ? Value1 : Value2;
  }
// ---------------------------------------------------------------------
  final int min(int Value1, int Value2)
  { return (Value1 < Value2) ? Value1 : Value2;
  }
}
