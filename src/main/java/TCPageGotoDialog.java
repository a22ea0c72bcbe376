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

public class TCPageGotoDialog extends Dialog
                              implements ActionListener,
                                         ItemListener,
                                         TCDrawingListener,
                                         TCPageListener
{
 ActionListener Observer;
 TCCore         Core;

 List PageList;

 TextPushButton OkButton;
 TextPushButton CancelButton;
 TextPushButton HelpButton;

 /**
  * These values equal the GridBagConstraints anchor constants (CENTER 10 through NORTHWEST 18),
  * because addGridItem stores them unchanged in the anchor field.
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
  * These values equal GridBagConstraints NONE 0, BOTH 1, HORIZONTAL 2 and VERTICAL 3, because
  * addGridItem stores them unchanged in the fill field.
  */
 public static final int Fill_None = 0;
 public static final int Fill_X    = 2;
 public static final int Fill_Y    = 3;
 public static final int Fill_Both = 1;


 /**
  * Builds the dialog layout, fills the page list and centres the dialog over the frame. The frame
  * must not be null, since its size and location are read.
  */
 public TCPageGotoDialog(Frame frame, ActionListener observer, TCCore core)
 {
  super(frame, "Page Selection Dialog");
  Observer = observer;
  Core     = core;

  Image image = Toolkit.getDefaultToolkit().getImage("TeleCanvas.gif");
  if (image != null)
     Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, null);

  // Set main Box properties
  setLayout(new GridBagLayout());

  addGridItem(this, new ImageLabel(image, 32, 32, Align_C, 0),
              0, 1, 1, 2, Fill_None, 0, 0, 0, 2, 0, 2, Align_W, 0, 0);

  TextLabel titleLabel = new TextLabel("TeleCanvas", Align_E);
  titleLabel.setFont(new Font("Helvetica", Font.BOLD+Font.ITALIC, 18));
  addGridItem(this, titleLabel,
              1, 1, 3, 1, Fill_None, 0, 0, 0, 2, 0, 2, Align_E, 0, 0);

  TextLabel subTitleLabel = new TextLabel("Page Selection Dialog", Align_E);
  subTitleLabel.setFont(new Font("Helvetica", Font.BOLD, 12));
  addGridItem(this, subTitleLabel,
              1, 2, 3, 1, Fill_None, 0, 0, 0, 2, 0, 2, Align_E, 0, 0);

  addGridItem(this, new BevelHLine(100, 4),
              0, 3, 4, 1, Fill_X, 0, 0, 2, 0, 0, 0, Align_N, 0, 0);

  TextLabel gotoLabel = new TextLabel("Goto Page:");
  gotoLabel.setPattern("##############################");
  addGridItem(this, gotoLabel,
              0, 4, 2, 1, Fill_None, 0, 0, 4, 4, 4, 0, Align_W, 0, 0);

  PageList = new List(10, false);
  PageList.addActionListener(this);
  PageList.addItemListener(this);
  addGridItem(this, PageList,
              0, 5, 2, 1, Fill_Both, 0, 0, 4, 4, 2, 0, Align_W, 1, 1);

  addGridItem(this, new BevelVLine(4),
              2, 4, 1, 2, Fill_Y, 0, 0, 2, 2, 2, 2, Align_N, 0, 0);

  Panel buttonsBox = new Panel();
  buttonsBox.setLayout(new GridBagLayout());
  OkButton = new TextPushButton("      Goto      ", this, "Goto", null, null);
  addGridItem(buttonsBox, OkButton,
              0, 0, 1, 1, Fill_X, 0, 0, 0, 0, 2, 0, Align_C, 0, 0);

  CancelButton = new TextPushButton("  Cancel  ", this, "Cancel", null, null);
  addGridItem(buttonsBox, CancelButton,
              0, 1, 1, 1, Fill_X, 0, 0, 0, 0, 8, 0, Align_C, 0, 0);

  HelpButton = new TextPushButton("  Help  ", this, "Help", null, null);
  HelpButton.setEnabled(false);
  addGridItem(buttonsBox, HelpButton,
              0, 2, 1, 1, Fill_X, 0, 0, 0, 0, 0, 0, Align_N, 0, 1);

  addGridItem(this, buttonsBox,
              3, 4, 1, 2, Fill_Y, 0, 0, 2, 0, 2, 2, Align_N, 0, 0);

  // Finalize setup
  pack();
  pack();
  // This is needed so that processWindowEvent receives window events without a registered
  // WindowListener.
  enableEvents(AWTEvent.WINDOW_EVENT_MASK);
  loadPageList();
  // Nothing is selected right after loading, so Goto starts disabled until a row is picked.
  OkButton.setEnabled(PageList.getSelectedIndex() > -1);

  // Center over parent
  Dimension dim = frame.getSize();
  Dimension dlg = getSize();
  // For example, a frame at x=100 with width 800 and a dialog 300 wide gives x=100+250=350. A
  // dialog larger than its frame is clamped to 0, so it never starts off-screen.
  setLocation(max(0, frame.getLocation().x+(dim.width-dlg.width)/2),
              max(0, frame.getLocation().y+(dim.height-dlg.height)/2));
  requestFocus();
 }


 protected void processWindowEvent(WindowEvent event)
 {
  super.processWindowEvent(event);
  // Closing only hides the dialog, so the same instance and its list can be shown again.
  if (event.getID() == WindowEvent.WINDOW_CLOSING)
     setVisible(false);
 }

 // Our Methods
 public void loadPageList()
 {
  // The list is cleared first, so its rows always match DisplayList positions 0..DisplayCount-1.
  PageList.removeAll();

  TCDrawing drawing = Core.getDrawing();
  for (int i=0; i<drawing.DisplayCount; i++)
      PageList.add(drawing.DisplayList[i].Title);
 }

 public void selectPage(TCPage page)
 {
  // A negative index from getIndexOf falls back to the first row.
  int index = max(0, Core.getDrawing().getIndexOf(page));
  PageList.makeVisible(index);
  PageList.select(index);
  OkButton.setEnabled(true);
 }

 // Override Dialog method
 public void show()
 {
  // Each time it is shown, the current page is selected and Goto is enabled.
  PageList.makeVisible(Core.getCurrentPosition());
  PageList.select(Core.getCurrentPosition());
  OkButton.setEnabled(true);

  super.show();
 }

 // Interface ActionListener
 public void actionPerformed(ActionEvent event)
 {
  // The source is tested first, so a double-click on a row always means Goto, whatever the row's
  // title is. With no selection, the command becomes "PageGoto_0".
  if ((event.getSource() == PageList) ||
      (event.getActionCommand().equals("Goto")))
  {
   Observer.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                             "PageGoto_"+max(0, PageList.getSelectedIndex()))
                           );
   setVisible(false);

  } else if (event.getActionCommand().equals("Cancel"))
  {
   setVisible(false);

  } else if (event.getActionCommand().equals("Help"))
  {

  }
 }

 // Interface TCDrawingListener
 public void handleDrawingEvent(TCDrawingEvent event)
 {
  switch (event.getID())
  {
   case 2:
        // The selected page is taken before the reload, because loadPageList clears the selection.
        // It is then selected again at its new index.
        TCPage page = Core.getDrawing().DisplayList[max(0, PageList.getSelectedIndex())];
        loadPageList();
        selectPage(page);
        break;

   case 3:
        // The row is inserted at the event's position, so the rows keep their one-to-one match
        // with page positions.
        PageList.add(event.getPage().Title, event.getPagePosition());
        break;

   case 4:
        // A selected row that is about to go is deselected first, and Goto is disabled, so it
        // cannot send a stale index.
        if (PageList.getSelectedIndex() == event.getPagePosition())
        {
         PageList.deselect(PageList.getSelectedIndex());
         OkButton.setEnabled(false);
        }
        PageList.remove(event.getPagePosition());
        // The dialog hides once no pages remain.
        if (Core.getDrawing().DisplayCount == 0)
           setVisible(false);
        break;
  }
 }


 // Interface TCPageListener
 public void handlePageEvent(TCPageEvent event)
 {
  switch (event.getID())
  {
   case PageRenamed:
        // The row at the page's position is replaced in place, which keeps the selection and row
        // order.
        PageList.replaceItem(event.getPage().Title, event.getPagePosition());
        break;
  }
 }

 // Interface ItemListener
 public void itemStateChanged(ItemEvent event)
 {
  switch (event.getStateChange())
  {
   case ItemEvent.DESELECTED:
   case  ItemEvent.SELECTED:
        // Goto is kept enabled exactly while a row is selected.
        OkButton.setEnabled(PageList.getSelectedIndex() > -1);
        break;
  }
 }

/**
 * Add an item to a box that uses a GridBagLayout.
 *
 * @param      box     The box to contain the item
 * @param      item    The item to be added to the box
 * @param      gridx   The cell of the grid to place the component in,
 *                     starting from (0, 0) at the upper left.
 * @param      gridy   The cell of the grid to place the component in,
 *                     starting from (0, 0) at the upper left.
 * @param      gridwidth  The number of cells of the grid to extend
 *                        the component horizontally
 * @param      gridheight  The number of cells of the grid to extend
 *                        the component vertically
 * @param      fill    Determines if the component is to grow to occupy
 *                     all space left available, or left unchanged beyond
 *                     minimal needs
 * @param      ipadx   Additional horizontal space associated with the component
 * @param      ipady   Additional vertical space associated with the component
 * @param      top     The number of pixels to be reserved as free
 * @param      left    space at the top, left, bottom,
 * @param      bottom  and right side of the component
 * @param      right
 * @param      anchor  Alignment of component within the cell (of the grid)
 *                     that it is occupying
 * @param      weightx The weight associated with the column that the component
 *                     is occuping, clamped to 0..99 and multiplied by 100
 * @param      weighty The weight associated with the row that the component
 *                     is occuping, clamped to 0..99 and multiplied by 100
 *
 * @exception  NullPointerException  if either the <code>box</code> or the
 *                                   <code>item</code> parameters do not
 *                                   refer to some valid object
 * @exception  IllegalArgumentException  if the Box (i.e. the <code>box</code>
 *                                       object) does not use a GridBagLayout
 */
public final void addGridItem(Component item,
                              int gridx, int gridy,
                              int gridwidth, int gridheight, int fill,
                              int ipadx, int ipady,
                              int top, int left, int bottom, int right,
                              int anchor, int weightx, int weighty
                             )
{
 // This form adds the item to the dialog itself.
 addGridItem(this, item, gridx, gridy,
                         gridwidth, gridheight, fill,
                         ipadx, ipady,
                         top, left, bottom, right,
                         anchor, weightx, weighty
            );
}


/**
 * The item is added to the box, and its constraints are set from the arguments. A null box or
 * item, or a box without a GridBagLayout, is rejected before anything is added.
 */
public final void addGridItem(Container box, Component item,
                              int gridx, int gridy,
                              int gridwidth, int gridheight, int fill,
                              int ipadx, int ipady,
                              int top, int left, int bottom, int right,
                              int anchor, int weightx, int weighty
                             )
{
 if (box == null)
    throw new NullPointerException("no \"Box\" given");
 if (item == null)
    throw new NullPointerException("no \"Item\" given");

 LayoutManager layoutMgr = box.getLayout();
 if ((layoutMgr == null) || !(layoutMgr instanceof GridBagLayout))
    throw new IllegalArgumentException("\"Box\" doesn't use a \"GridBagLayout\"");

 GridBagConstraints params = new GridBagConstraints();
 params.gridx       = gridx;
 params.gridy       = gridy;
 params.gridwidth   = gridwidth;
 params.gridheight  = gridheight;
 params.fill        = fill;
 params.ipadx       = ipadx;
 params.ipady       = ipady;
 params.insets      = new Insets(top, left, bottom, right);
 params.anchor      = anchor;
 // Weights are clamped to 0..99 and then scaled. For example, 1 gives 100.0, 150 gives 9900.0 and
 // -5 gives 0.0.
 params.weightx     = max(0,min(99,weightx))*100.0;
 params.weighty     = max(0,min(99,weighty))*100.0;

 box.add(item);
 ((GridBagLayout)layoutMgr).setConstraints(item, params);
}


final int max(int a, int b)
{ return (a > b) ? a : b; }

final int min(int a, int b)
{ return (a < b) ? a : b; }

}
