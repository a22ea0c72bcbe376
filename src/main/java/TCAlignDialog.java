/*
 * Builds an AWT dialog in which the user picks one horizontal and one vertical alignment from two
 * groups of radio-style checkboxes, and keeps the confirmed choice in the HAlign and VAlign
 * fields. loadControls copies those fields into the checkboxes, and parseInput copies the checked
 * boxes back into the fields. Ok runs parseInput, sends a "ToolAlign_Ok" action event to the
 * Observer and hides the dialog; Cancel runs loadControls so unconfirmed clicks are undone. Core
 * events with ID 1 enable or disable all eight checkboxes according to whether anything is
 * selected. The layout is assembled through addGridItem, a wrapper that fills in
 * GridBagConstraints and adds the component to its container.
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

/*******************************************************************************
TCAlignDialog

Interface components
********************************************************************************/
  public class TCAlignDialog 
  extends      Dialog 
  implements   ActionListener,
               TCCoreListener
{ 
   // Constants  
   public static final int HAlignN = 0;
   /**
    * Horizontal codes 0 to 3 are the values HAlign may hold, and loadControls and parseInput map
    * each one to one of the four horizontal checkboxes, in the order As Is, Left, Centered, Right.
    */
   public static final int HAlignL = 1;
   public static final int HAlignC = 2;
   public static final int HAlignR = 3;
   /**
    * Vertical codes reuse the same 0 to 3 range, which is harmless because they are kept in the
    * separate VAlign field.
    */
   public static final int VAlignN = 0;
   public static final int VAlignT = 1;
   public static final int VAlignC = 2;
   public static final int VAlignB = 3;
    
   // State   
   ActionListener Observer;
   /**
    * After construction only parseInput, run on Ok, writes these two fields; loadControls reads
    * them to reset the checkboxes, which is how Cancel throws away unconfirmed clicks.
    */
   int            HAlign;
   int            VAlign;

   // Interface
   Checkbox       
   HAlignNCheck,
   HAlignLCheck,
   HAlignCCheck,
   HAlignRCheck,
   VAlignNCheck,
   VAlignTCheck,
   VAlignCCheck,
   VAlignBCheck; 
   /**
    * Each button is created with this dialog as its listener and with the command string "Ok",
    * "Cancel" or "Help", which actionPerformed compares against.
    */
   TextPushButton
   OkButton,
   CancelButton,
   HelpButton;
   
/*******************************************************************************
TCAlignDialog
********************************************************************************/
  public TCAlignDialog(Frame Owner, ActionListener Observer) 
    { // Const
      // The two-argument Dialog constructor creates a non-modal dialog, so the owner frame keeps
      // accepting input while this one is open.
      super(Owner, "Alignment of Selected Object(s)"); 
      
      // The Observer is called on Ok without a null check, so callers must pass a non-null
      // listener.
      this.Observer = Observer;
      
      // Icon
      Image TileImage;
      // getImage with a file name resolves it relative to the working directory and loads lazily;
      // prepareImage with -1 sizes starts loading at the natural size, without an observer, so the
      // icon may appear only after loading completes.
      TileImage = 
        Toolkit.getDefaultToolkit().getImage("TeleCanvas.gif");
      if(TileImage!=null)
      Toolkit.getDefaultToolkit().prepareImage(TileImage, -1, -1, null);

      // Grid plan: icon at column 0 rows 1 to 2, titles in columns 1 to 3, separator on row 3,
      // prompt on row 4, Horizontal box at column 0 row 5, Vertical box at column 1 row 5,
      // vertical bevel in column 2 and buttons in column 3, both spanning rows 4 to 5.
      this.setLayout(new GridBagLayout());  
      addGridItem(this,
                new ImageLabel(TileImage, 32, 32, 10, 0), 
                0, 1, 1, 2, 
                GridBagConstraints.NONE, 
                0, 0, 0, 2, 0, 2, 
                GridBagConstraints.WEST, 0, 0);

      // Title
      TextLabel TitleText = new TextLabel("TeleCanvas",
        GridBagConstraints.EAST);
      TitleText.setFont(new Font("Helvetica", Font.BOLD | Font.ITALIC, 18));
      addGridItem(this, TitleText,
        1, 1, 3, 1,
        GridBagConstraints.NONE,
        0, 0, 0, 2, 0, 2,
        GridBagConstraints.EAST, 0, 0);
      TitleText = new TextLabel("Object Alignment Dialog",
        GridBagConstraints.EAST);                   
      TitleText.setFont(new Font("Helvetica", Font.BOLD, 12));
      addGridItem(this, TitleText, 1, 2, 3, 1,
        GridBagConstraints.NONE,
        0, 0, 0, 2, 0, 2,
        GridBagConstraints.EAST, 0, 0);
      // HORIZONTAL fill stretches the separator across all four columns, whatever its preferred
      // width of 100.
      addGridItem(this, new BevelHLine(100, 4),
        0, 3, 4, 1,
        GridBagConstraints.HORIZONTAL, 0, 0, 2, 0, 0, 0,
        GridBagConstraints.NORTH, 0, 0);

      // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
      addGridItem(this,    
        new TextLabel("Choose how to align the selected object(s):"),
        0, 4, 2, 1,
        GridBagConstraints.NONE, 0, 0, 4, 4, 4, 0,
        GridBagConstraints.WEST, 0, 0);
      
      // Horizontal
      Container c;
      // The TextBox is given its own GridBagLayout before any child is added, because addGridItem
      // throws IllegalArgumentException for a container without one.
      c = new TextBox("Horizontal");
      c.setLayout(new GridBagLayout());
      // Checkboxes that share a CheckboxGroup are mutually exclusive; all four start unchecked,
      // and loadControls checks one of them later.
      CheckboxGroup TheGroup = new CheckboxGroup();
      HAlignNCheck = new Checkbox("As Is", TheGroup, false);
      addGridItem(c, HAlignNCheck, 0, 0, 1, 1,
        GridBagConstraints.HORIZONTAL, 0, 0, 2, 2, 0, 2,
        GridBagConstraints.WEST, 0, 0);   
      HAlignLCheck = new Checkbox("Left Aligned", TheGroup, false);
      addGridItem(c, HAlignLCheck, 0, 1, 1, 1,
        GridBagConstraints.HORIZONTAL, 0, 0, 2, 2, 0, 2,
        GridBagConstraints.WEST, 0, 0);     
      HAlignCCheck = new Checkbox("Centered", TheGroup, false);
      addGridItem(c, HAlignCCheck, 0, 2, 1, 1,
        GridBagConstraints.HORIZONTAL, 0, 0, 2, 2, 0, 2,
        GridBagConstraints.WEST, 0, 0);  
      HAlignRCheck = new Checkbox("Right Aligned", TheGroup, false);
      // The last row gets a bottom inset of 2 where the rows above use 0, leaving a small gap
      // before the box border.
      addGridItem(c, HAlignRCheck, 0, 3, 1, 1,
        GridBagConstraints.HORIZONTAL, 0, 0, 2, 2, 2, 2,
        GridBagConstraints.WEST, 0, 0);     
      // Weights of 1 and 1 become 100.0 in addGridItem, so this box and the Vertical box share the
      // dialog's extra space equally.
      addGridItem(this, c, 0, 5, 1, 1,
        GridBagConstraints.BOTH, 0, 0, 2, 2, 2, 2,
        GridBagConstraints.NORTH, 1, 1);
        
      // Vertical
      c = new TextBox("Vertical");
      c.setLayout(new GridBagLayout());
      // A new group keeps the vertical choice independent of the horizontal one.
      TheGroup = new CheckboxGroup();
      VAlignNCheck = new Checkbox("As Is", TheGroup, false);
      addGridItem(c, VAlignNCheck, 0, 0, 1, 1,
        GridBagConstraints.HORIZONTAL, 0, 0, 2, 2, 0, 2,
        GridBagConstraints.WEST, 0, 0);                
      VAlignTCheck = new Checkbox("Top Aligned", TheGroup, false);
      addGridItem(c, VAlignTCheck, 0, 1, 1, 1,
        GridBagConstraints.HORIZONTAL, 0, 0, 2, 2, 0, 2,
        GridBagConstraints.WEST, 0, 0);              
      VAlignCCheck = new Checkbox("Centered", TheGroup, false);
      addGridItem(c, VAlignCCheck, 0, 2, 1, 1,
        GridBagConstraints.HORIZONTAL, 0, 0, 2, 2, 0, 2,
        GridBagConstraints.WEST, 0, 0);               
      VAlignBCheck = new Checkbox("Bottom Aligned", TheGroup, false);
      addGridItem(c, VAlignBCheck, 0, 3, 1, 1,
        GridBagConstraints.HORIZONTAL, 0, 0, 2, 2, 2, 2,
        GridBagConstraints.WEST, 0, 0);               
      addGridItem(this, c, 1, 5, 1, 1,
        GridBagConstraints.BOTH, 0, 0, 2, 2, 2, 2,
        GridBagConstraints.NORTH, 1, 1);    
          
      addGridItem(this, new BevelVLine(4), 
        2, 4, 1, 2, GridBagConstraints.VERTICAL, 
        0, 0, 2, 2, 2, 2,
        GridBagConstraints.NORTH, 0, 0);  
        
      // Buttons
      c = new Panel();
      c.setLayout(new GridBagLayout());
      // The spaces around the labels widen the buttons; HORIZONTAL fill then gives all three the
      // width of the widest.
      OkButton = new TextPushButton("       Ok       ", this, "Ok", null, null);           
      addGridItem(c, OkButton,
        0, 0, 1, 1,
        GridBagConstraints.HORIZONTAL, 
        0, 0, 0, 0, 2, 0,
        GridBagConstraints.CENTER, 0, 0);                 
      CancelButton = new TextPushButton("  Cancel  ", this, "Cancel", null, null);                                              
      addGridItem(c, CancelButton,
        0, 1, 1, 1,
        GridBagConstraints.HORIZONTAL, 
        0, 0, 0, 0, 8, 0,
        GridBagConstraints.CENTER, 0, 0);
      HelpButton = new TextPushButton("  Help  ", this, "Help", null, null); 
      // Help stays disabled, and its branch in actionPerformed does nothing.
      HelpButton.setEnabled(false);
      // WeightY of 1 gives the Help row all of the panel's spare height, and with the NORTH anchor
      // Ok, Cancel and Help stay packed at the top.
      addGridItem(c, HelpButton,
        0, 2, 1, 1,   
        GridBagConstraints.HORIZONTAL, 
        0, 0, 0, 0, 0, 0, GridBagConstraints.NORTH, 0, 1);
      addGridItem(this, c,
        3, 4, 1, 2,   
        GridBagConstraints.BOTH, 
        0, 0, 2, 0, 2, 2, 
        GridBagConstraints.NORTH, 0, 0);
        
      // Pack now
      pack();
      pack();

      // Enabling window events makes AWT call processWindowEvent even though no WindowListener is
      // registered.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      
      // Both axes start as "As Is", so the following loadControls checks the two "As Is" boxes.
      HAlign = HAlignN;
      VAlign = VAlignN;
      
      loadControls();
      
      // Centre myself on parent:
      Dimension DS = Owner.getSize();
      // Centring: x = owner x + (owner width - dialog width) / 2, clamped at 0; for example, an
      // owner at x 0 with width 400 and a dialog 500 wide gives -50, so x becomes 0.
      Dimension DT = this.getSize();
      setLocation(
        max(0, (Owner.getLocation().x+(DS.width-DT.width)/2)),
        max(0, (Owner.getLocation().y+(DS.height-DT.height)/2)));
    
      // Grab focus and GO!
      requestFocus();
    } // Const
       
/*******************************************************************************
processWindowEvent
********************************************************************************/
  protected void processWindowEvent(WindowEvent e)
    { // processWindowEvent
      // The superclass runs first so any registered listeners still receive the event; closing
      // only hides the dialog, so it can be shown again with its state intact.
      super.processWindowEvent(e);
    
      if(e.getID()==WindowEvent.WINDOW_CLOSING)
        setVisible(false);
    } // processWindowEvent

/*******************************************************************************
loadControls
********************************************************************************/
  public void loadControls()
    { // loadControls
      // A value outside 0 to 3 matches no case and leaves the boxes as they were; checking one box
      // of a group clears the others.
      switch(HAlign)
        { // sw
          case HAlignN:
            HAlignNCheck.setState(true);
          break;
          case HAlignL:
            HAlignLCheck.setState(true);
          break;
          case HAlignC:
            HAlignCCheck.setState(true);
          break;
          case HAlignR:
            HAlignRCheck.setState(true);
          break;
        } // sw
      switch(VAlign)
        { // sw
          case VAlignN:
            VAlignNCheck.setState(true);
          break;
          case VAlignT:
            VAlignTCheck.setState(true);
          break;
          case VAlignC:
            VAlignCCheck.setState(true);
          break;
          case VAlignB:
            VAlignBCheck.setState(true);
          break;
        } // sw
    } // loadControls
    
/*******************************************************************************
parseInput
********************************************************************************/
  public void parseInput()
    { // parseInput
      // At most one box per group can be checked, so at most one assignment per axis takes effect;
      // if none is checked, the field keeps its previous value.
      if(HAlignNCheck.getState())
        HAlign = HAlignN;
      if(HAlignLCheck.getState())
        HAlign = HAlignL;
      if(HAlignCCheck.getState())
        HAlign = HAlignC;
      if(HAlignRCheck.getState())
        HAlign = HAlignR;
      if(VAlignNCheck.getState())
        VAlign = VAlignN;
      if(VAlignTCheck.getState())
        VAlign = VAlignT;
      if(VAlignCCheck.getState())
        VAlign = VAlignC;
      if(VAlignBCheck.getState())
        VAlign = VAlignB;
    } // parseInput
    
/*******************************************************************************
actionPerformed
********************************************************************************/
  public void actionPerformed(ActionEvent e)
    { // actionPerformed
      // The command strings come from the buttons built in the constructor.
      if(e.getActionCommand().equals("Ok"))
        { // Ok
          parseInput();
          // The source is this dialog and the command is "ToolAlign_Ok", which lets the Observer
          // tell this confirmation apart from its other actions before it reads the chosen
          // alignment.
          Observer.actionPerformed(new ActionEvent(this,
            ActionEvent.ACTION_PERFORMED, "ToolAlign_Ok", 0));
          setVisible(false);
        } // Ok
      else if(e.getActionCommand().equals("Cancel"))
        { // Cancel
          // Restoring the checkboxes from the unchanged fields undoes any clicks made since the
          // last Ok.
          loadControls();
          setVisible(false);
        } // Cancel
      else if(e.getActionCommand().equals("Help"))
        { // Help
        
        } // Help
    } // actionPerformed
    
/*******************************************************************************
handleCoreEvent
********************************************************************************/
  public void handleCoreEvent(TCCoreEvent e)
    { // handleCoreEvent
      // Only ID 1 is handled; any other ID is ignored.
      switch(e.getID())
        { // sw
          case 1:
            // With nothing selected, all eight checkboxes are disabled, but the buttons stay
            // enabled, so Ok still parses the boxes and notifies the Observer.
            boolean B = e.getCore().hasSelectedItems();
            HAlignNCheck.setEnabled(B);
            HAlignLCheck.setEnabled(B);
            HAlignCCheck.setEnabled(B);
            HAlignRCheck.setEnabled(B);
            VAlignNCheck.setEnabled(B);
            VAlignTCheck.setEnabled(B);
            VAlignCCheck.setEnabled(B);
            VAlignBCheck.setEnabled(B);
          break;
        } // sw
    } // handleCoreEvent
    		   
		
// Alignment
  public static final int Align_C  = 10;
  /**
   * These values equal the GridBagConstraints anchor constants, from CENTER (10) through NORTHWEST
   * (18) in clockwise order.
   */
  public static final int Align_N  = 11;
  public static final int Align_NE = 12;
  public static final int Align_E  = 13;
  public static final int Align_SE = 14;
  public static final int Align_S  = 15;
  public static final int Align_SW = 16;
  public static final int Align_W  = 17;
  public static final int Align_NW = 18;
  
// Filling (expanding item to fill any left over empty space in box (cells))
  public static final int Fill_None = 0;
  /**
   * These values equal GridBagConstraints NONE (0), BOTH (1), HORIZONTAL (2) and VERTICAL (3), so
   * they can be passed as Fill directly.
   */
  public static final int Fill_X    = 2;
  public static final int Fill_Y    = 3;
  public static final int Fill_Both = 1;  

/*******************************************************************************
addGridItem (a "smart little helper" for GridBagLayout)
- this method adds an item to the "Box" using "GridBagLayout"
- but only if the "Box":
  (a) is in fact of type "Container"
  (b) has a "GridBagLayout" layout manager assigned
********************************************************************************/
    // Controlling placement of "Item" with 2-dim "grid" ("Box" cell) inside "Box":
  public final void addGridItem(Component Item,
    int GridX, int GridY, int GridWidth, int GridHeight, int Fill,
    int PadX, int PadY, int InsetTop, int InsetLeft, int InsetBottom,
    int InsetRight, int Anchor, int WeightX, int WeightY)        
    { // addGridItem
      // This overload always targets the dialog itself, which therefore needs a GridBagLayout
      // before it is used.
      addGridItem(this, Item,
        GridX, GridY, GridWidth, GridHeight, Fill,
        PadX, PadY, InsetTop, InsetLeft, InsetBottom,
        InsetRight, Anchor, WeightX, WeightY);
    } // addGridItem

  /**
   * Null arguments raise a NullPointerException with a message naming the missing argument, before
   * the layout is checked.
   */
  public final void addGridItem(Container Box, Component Item,
    int GridX, int GridY, int GridWidth, int GridHeight, int Fill,
    int PadX, int PadY, int InsetTop, int InsetLeft, int InsetBottom,
    int InsetRight, int Anchor, int WeightX, int WeightY)        
    { // addGridItem
      if(Box==null)
        throw new NullPointerException("no \"Box\" given");
      if(Item==null)
        throw new NullPointerException("no \"Item\" given");
      java.awt.LayoutManager L = Box.getLayout();
      if((L!=null)&&(L instanceof GridBagLayout))
        { // constraints
          // Prepare the information
          java.awt.GridBagConstraints GridBag = new java.awt.GridBagConstraints();
          // Grid cells are zero-based, so gridx 0 and gridy 5 mean the first column of the sixth
          // row.
          GridBag.gridx      = GridX; // item cell (zero based!)
          GridBag.gridy      = GridY;
          GridBag.gridwidth  = GridWidth; // usually "1" but cell may spans over (see "Fill")
          GridBag.gridheight = GridHeight;
          GridBag.fill       = Fill; // direction if expansion needed
          GridBag.ipadx      = PadX; // internal expansion (both sides)
          GridBag.ipady      = PadY;
          GridBag.insets     = new Insets(InsetTop, InsetLeft, InsetBottom, InsetRight); // external expansion
          GridBag.anchor     = Anchor; // placement of "Item" inside cell

          // Weighting cells with respect to size/total of "Box" [0..99]
          if(WeightX>99) { WeightX = 99; };
          // Weights are clamped to 0 to 99 and then multiplied by 100: for example, 1 becomes
          // 100.0, 150 becomes 9900.0 and -3 becomes 0.0. GridBagLayout only compares weights with
          // one another, so the scaling leaves the split of extra space unchanged.
          if(WeightX<0) { WeightX = 0; };
          GridBag.weightx = (double)(WeightX * 100);
          if(WeightY>99) { WeightY = 99; };
          if(WeightY<0) { WeightY = 0; };
          GridBag.weighty = (double)(WeightY * 100);

          // Install
          Box.add(Item); // must be added (not just assigned)
          ((java.awt.GridBagLayout)L).setConstraints(Item, GridBag);
        } // constraints
      else
        throw new IllegalArgumentException("\"Box\" doesn't use a \"GridBagLayout\"");
    } // addGridItem

// Int helpers
final int max(int Value1, int Value2)
    {
      // Used to clamp the centred position at 0; on a tie the second argument is returned, which
      // holds the same value.
      if(Value1>Value2)
        return Value1;
      else
        return Value2;
    }
/**
 * Returns the smaller value; on a tie the second argument is returned.
 */
final int min(int Value1, int Value2)
    {
      if(Value1<Value2)
        return Value1;
      else
        return Value2;
    }

 } // TCAlignDialog
