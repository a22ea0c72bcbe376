/*
 * A dialog where the user picks a horizontal and a vertical distribution mode for the selected
 * objects: as is, equidistant centers or equidistant edges. Ok copies the checkbox state into
 * HDistribute and VDistribute, then notifies the Observer with the command "ToolDistribute_Ok".
 * Cancel reloads the checkboxes from those fields, throwing away unconfirmed clicks. A core event
 * with ID 1 enables or disables both groups depending on whether anything is selected. The whole
 * window is laid out through the addGridItem helpers on GridBagLayouts.
 */
import java.awt.AWTEvent;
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
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import sunda.lite.BevelHLine;
import sunda.lite.BevelVLine;
import sunda.lite.ImageLabel;
import sunda.lite.TextBox;
import sunda.lite.TextLabel;
import sunda.lite.TextPushButton;

public class  TCDistributeDialog
  extends Dialog
  implements ActionListener, TCCoreListener
{

  /**
   * The horizontal and vertical constants share the values 0..2; loadControls uses them to pick
   * which checkbox to tick.
   */
  public static final int HDistributeN = 0;
  public static final int HDistributeC = 1;
  public static final int HDistributeE = 2;
  public static final int VDistributeN = 0;
  public static final int VDistributeC = 1;
  public static final int VDistributeE = 2;

  /**
   * Receives the Ok notification. It is not null-checked, so pressing Ok with a null Observer
   * throws.
   */
  ActionListener Observer;

  /**
   * These are the committed choices. Only parseInput changes them, and loadControls pushes them
   * back into the checkboxes.
   */
  int HDistribute;
  int VDistribute;

  /**
   * Each group of three sits in one CheckboxGroup, so at most one per direction is ticked.
   */
  Checkbox HDistributeNCheck;
  Checkbox HDistributeCCheck;
  Checkbox HDistributeECheck;
  Checkbox VDistributeNCheck;
  Checkbox VDistributeCCheck;
  Checkbox VDistributeECheck;

  TextPushButton OkButton;
  TextPushButton CancelButton;
  TextPushButton HelpButton;

  // GridBagLayout alignment (= anchor) stuff
  public final static int Align_C  = GridBagConstraints.CENTER;
  /**
   * Aliases for the Align argument of addGridItem.
   */
  public final static int Align_N  = GridBagConstraints.NORTH;
  public final static int Align_NE = GridBagConstraints.NORTHEAST;
  public final static int Align_E  = GridBagConstraints.EAST;
  public final static int Align_SE = GridBagConstraints.SOUTHEAST;
  public final static int Align_S  = GridBagConstraints.SOUTH;
  public final static int Align_SW = GridBagConstraints.SOUTHWEST;
  public final static int Align_W  = GridBagConstraints.WEST;
  public final static int Align_NW = GridBagConstraints.NORTHWEST;

  // GridBagLayout fill stuff
  public final static int Fill_None = GridBagConstraints.NONE;
  /**
   * Aliases for the Fill argument of addGridItem.
   */
  public final static int Fill_X = GridBagConstraints.HORIZONTAL;
  public final static int Fill_Y = GridBagConstraints.VERTICAL;
  public final static int Fill_Both = GridBagConstraints.BOTH;

  /**
   * Father must not be null; its size and location are read to centre the dialog.
   */
  public TCDistributeDialog(Frame Father, ActionListener Observer)
  {
    super(Father, "Distribution of Selected Object(s)");
    // parameters
    this.Observer = Observer;
    // intermediate
    Image TelecanvasImage
      = Toolkit.getDefaultToolkit().getImage("TeleCanvas.gif");
    // prepareImage starts loading at the image's own size (-1, -1) so the icon can show when the
    // dialog first appears.
    if(TelecanvasImage != null) // show immediately
      Toolkit.getDefaultToolkit().prepareImage(TelecanvasImage, -1, -1, null);
    // Must come before any addGridItem call on this, which throws IllegalArgumentException for any
    // other layout.
    setLayout(new GridBagLayout());
    // 1st line
    addGridItem(this, new ImageLabel(TelecanvasImage,32,32, 10,0),
      0,1,1,2, Fill_None, 0,0, 0,2,0,2, Align_W, 0,0);
    // The grid uses columns 0..3 and rows 1..5; the icon spans rows 1 and 2 in column 0, and the
    // texts span columns 1..3.
    TextLabel HeadlineText = new TextLabel("TeleCanvas",13);
    HeadlineText.setFont(new Font("Helvetica",Font.BOLD|Font.ITALIC,18));
    addGridItem(this, HeadlineText, 1,1, 3,1, Fill_None, 0,0, 0,2,0,2, Align_E, 0,0);
    // 2nd line
    TextLabel InfoLabel = new TextLabel("Object Distribution Dialog",13);
    InfoLabel.setFont(new Font("Helvetica",Font.BOLD,12));
    addGridItem(this, InfoLabel, 1,2, 3,1, Fill_None, 0,0, 0,2,0,2, Align_E, 0,0);
    // 3rd line
    addGridItem(this, new BevelHLine(100,4), 0,3, 4,1, Fill_X, 0,0, 2,0,0,0, Align_N, 0,0);
    // 4th line
    TextLabel HDistributeLabel = new TextLabel("Choose how to distribute the selected object(s):");
    addGridItem(this, HDistributeLabel, 0,4, 2,1, Fill_None, 0,0, 4,4,4,0, Align_W, 0,0);
    // 5th line
    TextBox HDistributePanel = new TextBox("Horizontal");
    HDistributePanel.setLayout(new GridBagLayout());
    CheckboxGroup HDistributeLogic = new CheckboxGroup();
    HDistributeNCheck = new Checkbox("As Is",HDistributeLogic,false);
    // Argument order example: cell (0,0), 1x1 span, fill X, no internal padding, insets top 2 left
    // 2 bottom 0 right 2, anchor west, weights 0.
    addGridItem(HDistributePanel, HDistributeNCheck, 0,0, 1,1, Fill_X, 0,0, 2,2,0,2, Align_W, 0,0);
    HDistributeCCheck = new Checkbox("Equidistant Centers",HDistributeLogic,false);
    addGridItem(HDistributePanel, HDistributeCCheck, 0,1, 1,1, Fill_X, 0,0, 2,2,0,2, Align_W, 0,0);
    HDistributeECheck = new Checkbox("Equidistant Edges",HDistributeLogic,false);
    addGridItem(HDistributePanel, HDistributeECheck, 0,2, 1,1, Fill_X, 0,0, 2,2,0,2, Align_W, 0,0);
    // Power 1 and Square 1 become weights of 100.0, so the two option panels absorb extra space on
    // resize while the other cells (weight 0) stay packed.
    addGridItem(this, HDistributePanel, 0,5, 1,1, Fill_Both, 0,0, 2,2,2,2, Align_N, 1,1);
    // 6th column
    TextBox VDistributePanel = new TextBox("Vertical");
    VDistributePanel.setLayout(new GridBagLayout());
    CheckboxGroup VDistributeLogic = new CheckboxGroup();
    VDistributeNCheck = new Checkbox("As Is",VDistributeLogic,false);
    addGridItem(VDistributePanel, VDistributeNCheck, 0,0, 1,1, Fill_X, 0,0, 2,2,0,2, Align_W, 0,0);
    VDistributeCCheck = new Checkbox("Equidistant Centers",VDistributeLogic,false);
    addGridItem(VDistributePanel, VDistributeCCheck, 0,1, 1,1, Fill_X, 0,0, 2,2,0,2, Align_W, 0,0);
    VDistributeECheck = new Checkbox("Equidistant Edges",VDistributeLogic,false);
    addGridItem(VDistributePanel, VDistributeECheck, 0,2, 1,1, Fill_X, 0,0, 2,2,0,2, Align_W, 0,0);
    addGridItem(this, VDistributePanel, 1,5, 1,1, Fill_Both, 0,0, 2,2,2,2, Align_N, 1,1);
    // 7th column
    addGridItem(this, new BevelVLine(4), 2,4, 1,2, Fill_Y, 0,0, 2,2,2,2, Align_N, 0,0);
    Panel ButtonPanel = new Panel();
    ButtonPanel.setLayout(new GridBagLayout());
    // The third argument is the action command that actionPerformed compares against.
    OkButton = new TextPushButton("       Ok       ",this,"Ok",null,null);
    addGridItem(ButtonPanel, OkButton, 0,0, 1,1, Fill_X, 0,0, 0,0,2,0, Align_C, 0,0);
    CancelButton = new TextPushButton("  Cancel  ",this,"Cancel",null,null);
    addGridItem(ButtonPanel, CancelButton, 0,1, 1,1, Fill_X, 0,0, 0,0,8,0, Align_C, 0,0);
    HelpButton = new TextPushButton("  Help  ",this,"Help",null,null);
    // Help stays disabled, and its branch in actionPerformed does nothing.
    HelpButton.setEnabled(false);
    // The weight of 100.0 on the Help row takes the button panel's vertical slack, keeping Ok and
    // Cancel together at the top.
    addGridItem(ButtonPanel, HelpButton, 0,2, 1,1, Fill_X, 0,0, 0,0,0,0, Align_N, 0,1);
    addGridItem(this, ButtonPanel, 3,4, 1,2, Fill_Both, 0,0, 2,0,2,2, Align_N, 0,0);
    // last operations
    this.pack();
    this.pack();
    // Lets processWindowEvent receive the close request without a separate WindowListener.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // initialization
    HDistribute = HDistributeN;
    VDistribute = VDistributeN;
    loadControls();
    // center over the parent frame
    Dimension FatherSize = Father.getSize();
    Dimension MySize = this.getSize();
    // Clamping with max(0, …) keeps the dialog on screen; for example, a frame at x 10 and 200
    // wide with a 400 wide dialog gives 10 + (-100) = -90, which becomes 0.
    setLocation(
      max(0,Father.getLocation().x+(FatherSize.width -MySize.width )/2),
      max(0,Father.getLocation().y+(FatherSize.height-MySize.height)/2));
    requestFocus(); // 1st guess to get a focus
  }

  protected void processWindowEvent(WindowEvent e)
  {
    super.processWindowEvent(e);
    // Closing only hides the dialog; unlike Cancel, it does not reload the controls, so clicked
    // but uncommitted choices stay ticked and a later Ok commits them.
    if(e.getID() == WindowEvent.WINDOW_CLOSING)
      this.setVisible(false);
  }

  /**
   * setState(true) within a CheckboxGroup unticks the other boxes of that group. A value outside
   * 0..2 ticks nothing and leaves the previous state.
   */
  public void loadControls()
  {
    switch(HDistribute)
    {
      case HDistributeN: HDistributeNCheck.setState(true); break;
      case HDistributeC: HDistributeCCheck.setState(true); break;
      case HDistributeE: HDistributeECheck.setState(true); break;
    }
    switch(VDistribute)
    {
      case VDistributeN: VDistributeNCheck.setState(true); break;
      case VDistributeC: VDistributeCCheck.setState(true); break;
      case VDistributeE: VDistributeECheck.setState(true); break;
    }
  }

  /**
   * If no box in a group is ticked, the matching field keeps its previous value.
   */
  public void parseInput()
  {
    if(HDistributeNCheck.getState()) HDistribute = HDistributeN;
    if(HDistributeCCheck.getState()) HDistribute = HDistributeC;
    if(HDistributeECheck.getState()) HDistribute = HDistributeE;
    if(VDistributeNCheck.getState()) VDistribute = VDistributeN;
    if(VDistributeCCheck.getState()) VDistribute = VDistributeC;
    if(VDistributeECheck.getState()) VDistribute = VDistributeE;
  }

  public void actionPerformed(ActionEvent ev)
  {
    if(ev.getActionCommand().equals("Ok"))
    {
      // parseInput runs before the notification so the Observer sees the new values.
      parseInput();
      Observer.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,
        "ToolDistribute_Ok",0));
      setVisible(false);
    }
    else
    if(ev.getActionCommand().equals("Cancel"))
    {
      // Reverts the checkboxes to the committed values so the next opening shows them.
      loadControls();
      setVisible(false);
    }
    else
    if(ev.getActionCommand().equals("Help"))
    {
    }
  }

  public void handleCoreEvent(TCCoreEvent ev)
  {
    // Only ID 1 is handled; all other core events are ignored.
    switch(ev.getID())
    {
      case 1 :
      {
        TCCore Core = ev.getCore();
        // With nothing selected, all six checkboxes are disabled, but Ok stays enabled and would
        // resend the stored choices.
        boolean isSelection = Core.hasSelectedItems();
        HDistributeNCheck.setEnabled(isSelection);
        HDistributeCCheck.setEnabled(isSelection);
        HDistributeECheck.setEnabled(isSelection);
        VDistributeNCheck.setEnabled(isSelection);
        VDistributeCCheck.setEnabled(isSelection);
        VDistributeECheck.setEnabled(isSelection);
        break;
      }
      default:
      {
        break;
      }
    }
  }

  // GridBagLayout stuff
  public final void addGridItem(Component Item,
    int x, int y, int Width, int Length, int Fill,
    int InnerX, int InnerY, int Top, int Left, int Bottom, int Right,
    int Align, int Power, int Square)
  {
    // Shortcut that uses the dialog itself as the container.
    addGridItem(this,Item,x,y,Width,Length,Fill,InnerX,InnerY,
    Top,Left,Bottom,Right,Align,Power,Square);
  }
  public final void addGridItem(Container Box, Component Item,
    int x, int y, int Width, int Length, int Fill,
    int InnerX, int InnerY, int Top, int Left, int Bottom, int Right,
    int Align, int Power, int Square)
  {
    // check of the parameter
    if(Box == null)
      throw new NullPointerException("no \"Box\" given");
    if(Item == null)
      throw new NullPointerException("no \"Item\" given");
    // the real business
    LayoutManager Layout = Box.getLayout();
    // Any container whose layout is not a GridBagLayout, including a null layout, is rejected by
    // the else branch.
    if(Layout != null && Layout instanceof GridBagLayout)
    {
      GridBagConstraints Constraints = new GridBagConstraints();
      Constraints.gridx = x;
      Constraints.gridy = y;
      Constraints.gridwidth = Width;
      Constraints.gridheight = Length;
      Constraints.fill = Fill;
      Constraints.ipadx = InnerX;
      Constraints.ipady = InnerY;
      Constraints.insets = new Insets(Top,Left,Bottom,Right);
      Constraints.anchor = Align;
      // weights clamped to 0..99
      Constraints.weightx = 100.0 * max(0,min(99,Power));
      Constraints.weighty = 100.0 * max(0,min(99,Square));
      // The item is added first and its constraints are registered afterwards; GridBagLayout keeps
      // its own copy of them, so a fresh Constraints object per call is enough.
      Box.add(Item);
      ((GridBagLayout)Layout).setConstraints(Item,Constraints);
    }
    else
      throw new IllegalArgumentException("\"Box\" doesn't use a \"GridBagLayout\"");
  }

  /**
   * Small int helpers used for clamping weights and the dialog position.
   */
  final int max(int a, int b)
  {
    if(a > b)
      return(a);
    else
      return(b);
  }

  final int min(int a, int b)
  {
    if(a < b)
      return(a);
    else
      return(b);
  }

} // class TCDistributeDialog
