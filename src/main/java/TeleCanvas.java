/*
 * Runs a shared whiteboard editor, either as an AWT application started through main or as an
 * applet. Start-up settings come from a configuration resource, the command line or applet
 * parameters, and land in static fields. init then builds the menus, a button bar, a scrolling
 * drawing view and a colour and font bar around a TCCore backend. Every menu item and button
 * carries a command string that actionPerformed routes to a handle method, and that method calls
 * into the core. The core, drawing, page and session classes report changes back through the four
 * handle...Event methods, which enable, disable and tick the controls to match. Dialogs answer
 * with a command that starts with the name that opened them, so several handlers run twice: once
 * with an empty name to show the dialog, and once with the dialog's command to act on its values.
 */
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;

import rus.net.IPAddress;
import rus.net.InetService;

import sunda.Janus;
import sunda.JanusException;
import sunda.lite.BevelHLine;
import sunda.lite.CheckButtonGroup;
import sunda.lite.ImageCheckButton;
import sunda.lite.ImageCommandButton;
import sunda.lite.QuickInfo;
import sunda.lite.QuickInfoManager;
import sunda.lite.TextLabel;

/**
 * Serves as the listener for every menu item, button and choice it creates. Once init registers
 * it, it also observes the core, drawing, page and session classes, so all user input and all
 * model changes pass through this one object.
 */
public class	   TeleCanvas
			extends	Janus
			implements ActionListener,
				   ItemListener,
				   QuickInfoManager,
				   TCCoreListener,
				   TCDefinitions,
				   TCDrawingListener,
				   TCPageListener,
				   TCSessionListener
{

/*** constants ***************************************************************/

/* static information */

static final String AppletInfo =
	"TeleCanvas - preliminary version of a Java-based shared whiteboard\n"+
	"\n"+
	"Jane Doe\n"+
	"Sample Institute\n"+
	"Network Group\n"+
	"Main Street 1\n"+
	"12345 Sampletown\n"+
	"Sampleland\n"+
	"\n"+
	"Phone: +00 (000) 000-0000\n"+
	"Fax: +00 (000) 000-0001\n"+
	"EMail: jane.doe@mail.example";

/**
 * Each row gives a parameter name, its accepted values and a description, and getParameterInfo
 * hands the table to an applet host. init reads these names with getParameter. main instead
 * accepts the lower-case names and uses "drawing" where this table says "File".
 */
static final String[][] ParameterInfo = {
	{"Session",	"String",		"opt. session name"},
	{"Address",	"IP Address",		"unicast or multicast IP address"},
	{"Port",	"1...65535",		"session port number"},
	{"TTL",		"1..127",		"session TTL value"},
	{"User",	"String",		"personal user name"},
	{"Site",	"String",		"personal address"},
	{"Phone",	"String",		"personal phone number"},
	{"Fax",		"String",		"personal fax number"},
	{"EMail",	"String",		"personal EMail address"},
	{"Info",	"String",		"opt. additional information"},
	{"File",	"String",		"opt. file of drawing to be loaded upon program start-up"},
	{"Directory",	"String",		"opt. name of initial working directory"}
};

public	static	final	boolean	Silent =	true;
public	static	final	boolean	Loud =		false;

/* user modes */

public	static	final	int	PointerMode =	1;
/**
 * These mode numbers are what View.setUserMode takes and View.getUserMode returns. handleCoreEvent
 * maps them back onto the check buttons and menu ticks.
 */
public	static	final	int	CreationMode =	2;
public	static	final	int	EditMode =	3;
public	static	final	int	MarkerMode =	4;

/* graphics drawing items */

public	static	final	int	FreeHandItem =	1;
/**
 * The item numbers go with CreationMode as the second argument of View.setUserMode, for example
 * (CreationMode, LineItem). handleCoreEvent reads the item type only while the mode is
 * CreationMode.
 */
public	static	final	int	LineItem =	2;
public	static	final	int	PolyLineItem =	3;
public	static	final	int	RectangleItem =	4;
public	static	final	int	PolygonItem =	5;
public	static	final	int	EllipseItem =	6;
public	static	final	int	TextItem =	7;
public	static	final	int	BitmapItem =	8;

/* dialog answers */

public static final int	isUnknown =	0;
/**
 * These are compared with TCNoteDialog.getAnswer() in handleFileClear and handlePageDelete. isOk
 * shares the value 1 with isYes, so an Ok answer and a Yes answer cannot be told apart by number.
 */
public static final int	isYes	  =	1;
public static final int	isNo	  =	2;
public static final int	isCancel  =	3;

public static final int	isOk	  =	1;

/*** variables ***************************************************************/

/* instructed by the command line parameters (applet mode, where main never runs, keeps these defaults) */

	static	String	SessionTitle = "(unknown)";
	/**
	 * Holds an IPv4 address packed by Address_in, with the first octet in the top byte. It stays 0
	 * unless a parameter, the command line or the configuration sets it.
	 */
	static	int	SessionAddress;
	static	int	SessionPort;
	static	int	SessionTTL = 1;

	/**
	 * Falls back to the system property user.name. main repeats the same default before the
	 * configuration and command line can override it.
	 */
	static	String	UserName = System.getProperty("user.name", "(unknown)");
	static	String	UserSite = "";
	static	String	UserPhone = "";
	static	String	UserFax = "";
	static	String	UserMail = "";
	static	String	UserInfo = "";

	/**
	 * Window position and size come from the configuration file, and main passes them to the
	 * constructor. restoreConfiguration clamps them to the screen. They stay 0 when nothing is
	 * configured.
	 */
	static	int	FrameX;
	static	int	FrameY;
	static	int	FrameW;
	static	int	FrameH;

	/**
	 * FileDirectory followed by FileName forms the start-up drawing path. init rewrites a valid
	 * directory into its absolute form with a trailing separator, so plain concatenation works.
	 */
	static	String	FileName = "";
	static	String	FileDirectory = "";

	/**
	 * The array of four slots is allocated only in main, before restoreConfiguration fills the
	 * first RecentCount entries; preserveConfiguration writes the same entries back. In applet
	 * mode main never runs, so the array stays null and the count stays 0.
	 */
	static	String[] RecentName;
	static	int	RecentCount;

/*** the editor's backend ****************************************************/

TCCore Core;
/**
 * Core owns the drawing, the session and the user records. init gives it this Gate in step 9 and
 * also points Gate.Core back at it.
 */
TCGate Gate;

/*** the menu bar ************************************************************/

Menu   FileMenu;
/**
 * Every menu field is filled once in init. After that the event handlers and updatePageState only
 * enable, disable or tick it.
 */
MenuItem	FileMenu_New,
		FileMenu_Open,
		FileMenu_Close,
		FileMenu_Save,
		FileMenu_SaveAs,
		FileMenu_Revert,
		FileMenu_PrintPreview,
		FileMenu_PrintSetup,
		FileMenu_Exit;
Menu   PrintMenu;
MenuItem	PrintMenu_Page,
		PrintMenu_Drawing;
Menu   EditMenu;
MenuItem	EditMenu_Undo,
		EditMenu_Redo,
		EditMenu_Cut,
		EditMenu_Copy,
		EditMenu_Paste,
		EditMenu_Delete,
		EditMenu_CopyTo,
		EditMenu_PasteFrom,
		EditMenu_All,
		EditMenu_Clear,
		EditMenu_Reverse;
Menu   PageMenu;
MenuItem	PageMenu_New,
		PageMenu_Modify,
		PageMenu_Delete,
		PageMenu_Next,
		PageMenu_Prev,
		PageMenu_Goto,
		PageMenu_Rearrange;
Menu   GrafMenu;
/**
 * The graphics entries are check box items, so the active tool shows a tick. handleCoreEvent sets
 * every tick from the view's mode, leaving at most one item ticked.
 */
CheckboxMenuItem	GrafMenu_Pointer,
		GrafMenu_Detail,
		GrafMenu_FreeHand,
		GrafMenu_Line,
		GrafMenu_PolyLine,
		GrafMenu_Rectangle,
		GrafMenu_Polygon,
		GrafMenu_Ellipse,
		GrafMenu_Text,
		GrafMenu_Bitmap,
		GrafMenu_Marker;
Menu   StyleMenu;
/**
 * These font menus are what handleFontName, handleFontSize and handleFontStyle read.
 * itemStateChanged copies the quick-bar choices into them first, so menu and choice stay in step.
 */
TCFontNameMenu	StyleMenu_FontName;
TCFontStyleMenu	StyleMenu_FontStyle;
TCFontSizeMenu	StyleMenu_FontSize;
Menu   ToolMenu;
MenuItem	ToolMenu_Group,
		ToolMenu_Ungroup,
		ToolMenu_ToFront,
		ToolMenu_ToBack,
		ToolMenu_Align,
		ToolMenu_Distribute,
		ToolMenu_FlipLR,
		ToolMenu_FlipUD;
Menu   SessionMenu;
MenuItem	SessionMenu_Create,
		SessionMenu_Join,
		SessionMenu_Modify,
		SessionMenu_Leave;
/**
 * The Chain tick is set only in handleSessionEvent and handleSessionChain, always as the opposite
 * of ChainButton's state whenever the drawing is not editable.
 */
CheckboxMenuItem   SessionMenu_Chain;
MenuItem        SessionMenu_Grasp;
MenuItem	SessionMenu_Identity,
		SessionMenu_UserList;
Menu   HelpMenu;
MenuItem	HelpMenu_Contents,
		HelpMenu_Search,
		HelpMenu_About;

/*** the user control panel **************************************************/

CheckButtonGroup GrafGroup;
/**
 * GrafGroup joins the tool check buttons from Pointer to Marker. ChainButton is created with a
 * null group, so it toggles on its own.
 */
ImageCommandButton SessionButton;
ImageCommandButton IdentityButton;
ImageCommandButton UserListButton;
ImageCheckButton   ChainButton;
ImageCommandButton FileNewButton;
ImageCommandButton FileOpenButton;
ImageCommandButton FileSaveButton;
ImageCommandButton FileSaveAsButton;
ImageCommandButton PrintPageButton;
ImageCommandButton PageNewButton;
ImageCommandButton PageModifyButton;
ImageCommandButton PageDeleteButton;
ImageCommandButton PagePrevButton;
ImageCommandButton PageNextButton;
ImageCheckButton GrafPointerButton;
ImageCheckButton GrafDetailButton;
ImageCheckButton GrafDrawButton;
ImageCheckButton GrafLineButton;
ImageCheckButton GrafPolyLineButton;
ImageCheckButton GrafRectangleButton;
ImageCheckButton GrafPolygonButton;
ImageCheckButton GrafEllipseButton;
ImageCheckButton GrafTextButton;
ImageCheckButton GrafBitmapButton;
ImageCheckButton GrafMarkerButton;

/*** the drawing area ********************************************************/

TCView  View;

/*** the quick settings ******************************************************/

TextLabel   PenColorLabel;
TCPalette   PenPalette;
TextLabel   FillColorLabel;
TCPalette   FillPalette;
TextLabel   FontLabel;
TCFontNameChoice FontChoice;
TCFontSizeChoice SizeChoice;
TCFontStyleChoice StyleChoice;

/*** modeless dialogs ********************************************************/

FileDialog  FileLoadDialog;
FileDialog  FileSaveDialog;
FileDialog	EditCopyToDialog;
FileDialog	EditPasteFromDialog;
TCPageNewDialog   PageNewDialog;
TCPageEditDialog  PageEditDialog;
TCPageSortDialog  PageSortDialog;
TCPageGotoDialog  PageGotoDialog;
TCBitmapDialog	GrafBitmapDialog;
TCAlignDialog	ToolAlignDialog;
TCDistributeDialog	ToolDistributeDialog;
TCSessionDialog   SessionDialog;
TCNoteDialog	LeaveDialog;
TCIdentityDialog  IdentityDialog;
TCUserListDialog  UserListDialog;
TCGraspDialog       GraspDialog;

/*** internally used "modal" dialogs *****************************************/

TCNoteDialog  InfoDialog;
TCNoteDialog  YNCDialog;
TCNoteDialog  YNDialog;
TCNoteDialog  OkDialog;

/*** some values for quick information ***************************************/

int    InfoMode;
QuickInfo InfoTarget;
String    TargetInfo;

/*** constructors ************************************************************/

public   TeleCanvas ()
{super();}

/**
 * These constructors only pass their arguments on to Janus. main uses the seven-argument form so
 * the restored window size reaches the frame.
 */
public   TeleCanvas (String Title, String[] ArgV,
			       int xPos, int yPos,
			       boolean isApplication)
{super(Title,ArgV,xPos,yPos,isApplication);}

public   TeleCanvas (String  Title, String[] ArgV,
			       int  xPos, int  yPos,
			       int Width, int Height,
			       boolean isApplication)
{super(Title,ArgV,xPos,yPos,Width,Height,isApplication);}

/*** destructor, destroy() ***************************************************/

public   void   destroy ()
{
  // Runs the same path as File > Exit, so a running session is left first and unsaved changes
  // prompt first. When nothing is pending, an application saves its configuration and exits inside
  // handleFileExit before it can reach the throw below.
  handleFileExit();
    
  if (isApplication())
    throw new JanusException();
}

/*** emergency termination if at least one problem was found *****************/

static   final void	exitWith (String ErrorMessage, int ExitCode)
{
  // Prints the program banner and the message to standard error, then ends the process. main uses
  // the codes 2 for a missing name, 3 for an unknown name, 4 for a bad address, 5 for a bad port
  // and 6 for a bad TTL.
  System.err.println();
  System.err.println("TeleCanvas - preliminary version of a Java-based shared whiteboard");
  System.err.println();
  System.err.println("  "+ErrorMessage);
  System.err.println();
  System.exit(ExitCode);
}

/*** overridden methods ******************************************************/

public   String	 getAppletInfo()
{return AppletInfo;}

public   String[][] getParameterInfo()
{return ParameterInfo;}

/**
 * The steps run in a fixed order for these reasons. The core must exist before the palettes and
 * the view, which take it as an argument. The static Core links and the observers must be in place
 * before Core.initialize. The start-up file is loaded only at the very end, once the view is
 * attached.
 */
public   void   init()
{
 /*** STEP #1: look for parameters ****************************************/

  if (isApplet())
    {
	 // Only an applet reads parameters here; for an application, main has already filled the
	 // statics. Each string parameter is trimmed and ignored when blank, so the default or
	 // configured value survives an empty attribute.
	 String SessionString;
	 String AddressString;
	 String PortString;
	 String TTLString;

     int ParsedAddress;
     int ParsedPort;
     int ParsedTTL;

     /*** name of session ***************************************************/

     SessionString = getParameter("Session");

     if (SessionString != null)
       {SessionString = SessionString.trim();
	if (!SessionString.equals(""))
	  SessionTitle = SessionString;}

     /*** session address ***************************************************/

     AddressString = getParameter("Address");

     // Address_in returns -1 for a malformed address. The current value is then kept instead of
     // ending the program as main does. An empty string returns 0, which clears the address.
     if (AddressString != null)
       if ((ParsedAddress = Address_in(AddressString)) != -1)
	 SessionAddress = ParsedAddress;

     /*** port number ********************************************************/

     PortString = getParameter("Port");

     // Port_in yields 0 for an empty string and -1 for text that is not a number from 0 to 65000.
     // Only the negative result is skipped here.
     if (PortString != null)
       if ((ParsedPort = Port_in(PortString)) >= 0)
	 SessionPort = ParsedPort;

     /*** TTL value *********************************************************/

     TTLString = getParameter("TTL");

     // TTL_in accepts 0 to 255, so an applet can set a TTL of 0 here, which restoreConfiguration's
     // clamp to 1 to 255 would not allow.
     if (TTLString != null)
       if ((ParsedTTL = TTL_in(TTLString)) >= 0)
	 SessionTTL = ParsedTTL;

     /*** user name **********************************************************/

     String UserString = getParameter("User");

     if (UserString != null)
       {UserString = UserString.trim();
	if (!UserString.equals(""))
	  UserName = UserString;}

    /*** user site ************************************************************/

     String SiteString = getParameter("Site");

     if (SiteString != null)
       {SiteString = SiteString.trim();
	if (!SiteString.equals(""))
	  UserSite = SiteString;}

    /*** user phone ***********************************************************/

     String PhoneString = getParameter("Phone");

     if (PhoneString != null)
       {PhoneString = PhoneString.trim();
	if (!PhoneString.equals(""))
	  UserPhone = PhoneString;}

    /*** user fax *************************************************************/

     String FaxString = getParameter("Fax");

     if (FaxString != null)
       {FaxString = FaxString.trim();
	if (!FaxString.equals(""))
	  UserFax = FaxString;}

    /*** user EMail ***********************************************************/

     String EMailString = getParameter("EMail");

     if (EMailString != null)
       {EMailString = EMailString.trim();
	if (!EMailString.equals(""))
	  UserMail = EMailString;}

    /*** user info ************************************************************/

     String InfoString = getParameter("Info");

     if (InfoString != null)
       {InfoString = InfoString.trim();
	if (!InfoString.equals(""))
	  UserInfo = InfoString;}

    /*** drawing to be loaded ?************************************************/

     String DrawingString = getParameter("File");

     if (DrawingString != null)
       {DrawingString = DrawingString.trim();
	if (!DrawingString.equals(""))
	  FileName = DrawingString;}

    /*** initial working directory ********************************************/

     String DirectoryString = getParameter("Directory");

     if (DirectoryString != null)
       {DirectoryString = DirectoryString.trim();
	if (!DirectoryString.equals(""))
	  FileDirectory = DirectoryString;}
    }

 /*** STEP #2: create drawing core, set session and user information *****/

  Core = new TCCore(this);
  Gate = new TCGate();

 /*** STEP #3: create the menu *******************************************/

  setFont(new Font("Helvetica",Font.BOLD,12));

  setBackground(Color.lightGray);

  MenuBar MainMenuBar = new MenuBar();
  /*** the "File" menu ****************************************************/

    FileMenu = new Menu("File");

    // The newMenuItem arguments are label, shortcut key (a space means none), shift flag, listener
    // and command. Each command string must match a branch in actionPerformed, or the item does
    // nothing.
    FileMenu.add(FileMenu_New =
			 newMenuItem("New",           'N',false,this,"FileNew"));
    FileMenu.add(FileMenu_Open =
			 newMenuItem("Open...",       'O',false,this,"FileOpen"));
    FileMenu.add(FileMenu_Close =
			 newMenuItem("Close",         ' ',false,this,"FileClose"));
    FileMenu.addSeparator();
    FileMenu.add(FileMenu_Save =
			 newMenuItem("Save",          'S',false,this,"FileSave"));
    FileMenu.add(FileMenu_SaveAs =
			 newMenuItem("Save As...",    ' ',false,this,"FileSaveAs"));
    FileMenu.addSeparator();
    FileMenu.add(FileMenu_Revert =
			 newMenuItem("Revert",        ' ',false,this,"FileRevert"));
    FileMenu.addSeparator();
    // The Print submenu is attached to the File menu while still empty; its two items are added a
    // few lines later through the PrintMenu field.
    FileMenu.add(PrintMenu = new Menu("Print"));
    FileMenu.addSeparator();
    FileMenu.add(FileMenu_Exit =
			 newMenuItem("Exit",          ' ',false,this,"FileExit"));

    MainMenuBar.add(FileMenu);

  /*** the "Print" sub-menu ***********************************************/

    PrintMenu.add(PrintMenu_Page =
			  newMenuItem("Current Page...",'P',false,this,"PrintPage"));
    PrintMenu.add(PrintMenu_Drawing =
			  newMenuItem("All Pages...",   ' ',false,this,"PrintDrawing"));

  /*** the "Edit" menu ****************************************************/

    EditMenu = new Menu("Edit");

    EditMenu.add(EditMenu_Undo =
		    newMenuItem("Undo",      'Z',false,this,"EditUndo"));
    EditMenu.add(EditMenu_Redo =
		    newMenuItem("Redo",      'A',false,this,"EditRedo"));

    EditMenu.addSeparator();

    EditMenu.add(EditMenu_Cut =
		    newMenuItem("Cut",       'X',false,this,"EditCut"));
    EditMenu.add(EditMenu_Copy =
		    newMenuItem("Copy",      'C',false,this,"EditCopy"));
    EditMenu.add(EditMenu_Paste =
		    newMenuItem("Paste",     'V',false,this,"EditPaste"));
    EditMenu.add(EditMenu_Delete =
		    newMenuItem("Delete",    ' ',false,this,"EditDelete"));

    EditMenu.addSeparator();

    EditMenu.add(EditMenu_CopyTo =
		    newMenuItem("Copy To...",      ' ',false,this,"EditCopyTo"));
    EditMenu.add(EditMenu_PasteFrom =
		    newMenuItem("Paste From...",   ' ',false,this,"EditPasteFrom"));

    EditMenu.addSeparator();
    EditMenu.add(EditMenu_All =
		    newMenuItem("Select All",         ' ',false,this,"EditAll"));
    EditMenu.add(EditMenu_Clear =
		    newMenuItem("Clear Selection",    ' ',false,this,"EditClear"));
    EditMenu.add(EditMenu_Reverse =
		    newMenuItem("Reverse Selection",  ' ',false,this,"EditReverse"));

    MainMenuBar.add(EditMenu);

  /*** the "Page" menu ***********************************************/

    PageMenu = new Menu("Page");

    PageMenu.add(PageMenu_New =
			 newMenuItem("New...",        ' ',false,this,"PageNew"));
    PageMenu.add(PageMenu_Modify =
			 newMenuItem("Modify...",     ' ',false,this,"PageModify"));
    PageMenu.add(PageMenu_Delete =
			 newMenuItem("Delete",        ' ',false,this,"PageDelete"));
    PageMenu.addSeparator();
    PageMenu.add(PageMenu_Next =
			 newMenuItem("Next",          ' ',false,this,"PageNext"));
    PageMenu.add(PageMenu_Prev =
			 newMenuItem("Previous",      ' ',false,this,"PagePrev"));
    PageMenu.add(PageMenu_Goto =
			 newMenuItem("Goto...",       ' ',false,this,"PageGoto"));
    PageMenu.addSeparator();
    PageMenu.add(PageMenu_Rearrange =
			 newMenuItem("Rearrange...",    ' ',false,this,"PageRearrange"));

    MainMenuBar.add(PageMenu);

  /*** the "Graphics" menu ************************************************/

    GrafMenu = new Menu("Graphics");

    // The graphics entries go through newCheckboxMenuItem, which also registers this object as
    // their item listener. AWT reports their clicks as ItemEvents, and itemStateChanged turns
    // those into the same commands.
    GrafMenu.add(GrafMenu_Pointer =
	    newCheckboxMenuItem("Pointer",    ' ',false,this,"GrafPointer"));
    GrafMenu.add(GrafMenu_Detail =
	    newCheckboxMenuItem("Detail",     ' ',false,this,"GrafDetail"));

    GrafMenu.addSeparator();
    GrafMenu.add(GrafMenu_FreeHand =
	    newCheckboxMenuItem("Freehand",   ' ',false,this,"GrafFreeHand"));
    GrafMenu.add(GrafMenu_Line =
	    newCheckboxMenuItem("Line",       ' ',false,this,"GrafLine"));
    GrafMenu.add(GrafMenu_PolyLine =
	    newCheckboxMenuItem("Polyline",   ' ',false,this,"GrafPolyLine"));
    GrafMenu.add(GrafMenu_Rectangle =
	    newCheckboxMenuItem("Rectangle",  ' ',false,this,"GrafRectangle"));
    GrafMenu.add(GrafMenu_Polygon =
	    newCheckboxMenuItem("Polygon",    ' ',false,this,"GrafPolygon"));
    GrafMenu.add(GrafMenu_Ellipse =
	    newCheckboxMenuItem("Ellipse",    ' ',false,this,"GrafEllipse"));
    GrafMenu.add(GrafMenu_Text =
	    newCheckboxMenuItem("Text",       ' ',false,this,"GrafText"));

    GrafMenu.addSeparator();
    GrafMenu.add(GrafMenu_Bitmap =
	    newCheckboxMenuItem("Bitmap...",  ' ',false,this,"GrafBitmap"));

    GrafMenu.addSeparator();
    GrafMenu.add(GrafMenu_Marker  =
	    newCheckboxMenuItem("Telepointer",  ' ',false,this,"GrafMarker"));

    MainMenuBar.add(GrafMenu);

  /*** the "Attributes" menu ***********************************************/

    StyleMenu = new Menu("Attributes");

    // These menus receive this object as their listener. actionPerformed matches their commands by
    // the prefixes FontName, FontSize and FontStyle instead of exact names.
    StyleMenu.add(StyleMenu_FontName = new TCFontNameMenu("Font Name", false, true, this));
    StyleMenu.add(StyleMenu_FontSize = new TCFontSizeMenu("Font Size", false, true, this));
    StyleMenu.add(StyleMenu_FontStyle = new TCFontStyleMenu("Font Style", false, true, false, this));


    MainMenuBar.add(StyleMenu);

  /*** the "Operations" menu ***********************************************/

    ToolMenu = new Menu("Operations");

    ToolMenu.add(ToolMenu_Group =
		    newMenuItem("Group",          ' ',false,this,"ToolGroup"));
    ToolMenu.add(ToolMenu_Ungroup =
		    newMenuItem("Ungroup",        ' ',false,this,"ToolUngroup"));

    ToolMenu.addSeparator();
    ToolMenu.add(ToolMenu_ToFront =
		    newMenuItem("To Front",       ' ',false,this,"ToolToFront"));
    ToolMenu.add(ToolMenu_ToBack =
		    newMenuItem("To Back",        ' ',false,this,"ToolToBack"));

    ToolMenu.addSeparator();
    ToolMenu.add(ToolMenu_Align =
		    newMenuItem("Align...",       ' ',false,this,"ToolAlign"));
    ToolMenu.add(ToolMenu_Distribute =
		    newMenuItem("Distribute...",  ' ',false,this,"ToolDistribute"));
    ToolMenu.add(ToolMenu_FlipLR =
		    newMenuItem("Flip Left/Right",' ',false,this,"ToolFlipLR"));
    ToolMenu.add(ToolMenu_FlipUD =
		    newMenuItem("Flip Up/Down",   ' ',false,this,"ToolFlipUD"));

    MainMenuBar.add(ToolMenu);

  /*** the "Session" menu ***************************************************/

    SessionMenu = new Menu("Session");

    SessionMenu.add(SessionMenu_Create =
		    newMenuItem("Create...",   ' ',false,this,"SessionCreate"));
    SessionMenu.add(SessionMenu_Join =
		    newMenuItem("Join...",     ' ',false,this,"SessionJoin"));
    SessionMenu.add(SessionMenu_Modify =
		    newMenuItem("Modify...",   ' ',false,this,"SessionModify"));
    SessionMenu.add(SessionMenu_Leave =
		    newMenuItem("Leave",       ' ',false,this,"SessionLeave"));

    SessionMenu.addSeparator();
    SessionMenu.add(SessionMenu_Chain =
		    newCheckboxMenuItem("Chain",    ' ', false, this, "SessionChain"));

    SessionMenu.addSeparator();
     SessionMenu.add(SessionMenu_Grasp =
		    newMenuItem("Grasp...",    ' ',false,this,"SessionGrasp"));

    SessionMenu.addSeparator();
    SessionMenu.add(SessionMenu_Identity =
		    newMenuItem("Identity...", ' ',false,this,"SessionIdentity"));
    SessionMenu.add(SessionMenu_UserList =
		    newMenuItem("Users...",    ' ',false,this,"SessionUsers"));

    MainMenuBar.add(SessionMenu);

  /*** the "Help" menu ****************************************************/

    HelpMenu = new Menu("Help");

    HelpMenu.add(HelpMenu_About =
		   newMenuItem("About TeleCanvas...", ' ',false,this,"HelpAbout"));

    // setHelpMenu places the Help menu in the platform's help position on the bar. The bar is then
    // attached to the frame that getFrame returns.
    MainMenuBar.setHelpMenu(HelpMenu);

    getFrame().setMenuBar(MainMenuBar);

 /*** STEP #4: layout the program window **********************************/

  setLayout(new GridBagLayout());

  /*** the upper bevel *****************************************************/

  addGridItem(new BevelHLine(560,2),
	      0,0,1,1,
	      GridBagConstraints.HORIZONTAL,
	      0,0,
	      0,0,0,0,
	      GridBagConstraints.NORTH,
	      1,0
       );

  /*** the user control panel **********************************************/

  Container ControlPane;

    // The window stacks rows from top to bottom: a bevel, this button pane, a bevel, the drawing
    // canvas, a bevel, the quick-settings pane and a last bevel. Each pane has its own
    // GridBagLayout, and its buttons sit in columns 0 to 24 of row 0.
    ControlPane = new Panel();
    ControlPane.setLayout(new GridBagLayout());

    // The group must exist before the tool check buttons below, because each of them joins it as
    // it is created.
    GrafGroup =	   new CheckButtonGroup();

    // The image name selects Images/Small/Enabled/<name>.gif and its Disabled counterpart. Each
    // button sends the same command as the matching menu item, so SessionButton's "SessionCreate"
    // runs exactly what Session > Create runs.
    SessionButton = newImageCommandButton("Conference", "SessionCreate",
					"brings up the session control window");
    addGridItem(ControlPane,SessionButton,
		0,0,1,1,
		0,0,0,0,
		0,0,0,
		GridBagConstraints.WEST,
		0,0);
    IdentityButton = newImageCommandButton("Mask", "SessionIdentity",
					   "brings up the identity input window");
    addGridItem(ControlPane,IdentityButton,
		1,0,1,1,
		0,0,0,0,
		0,0,0,
		GridBagConstraints.WEST,
		0,0);
    UserListButton = newImageCommandButton("Users", "SessionUsers",
					   "brings up the session participants window");
    addGridItem(ControlPane,UserListButton,
		2,0,1,1,
		0,0,0,0,
		0,0,0,
		GridBagConstraints.WEST,
		0,0);
    // The Chain button has no group and toggles on its own. Its pressed state runs opposite to the
    // Chain menu tick when the drawing is not editable, as handleSessionEvent and
    // handleSessionChain set it.
    ChainButton = newImageCheckButton("Disconnect", "SessionChain", null,
				      "tightens/loosens page switching");
    addGridItem(ControlPane,ChainButton,
		3,0,1,1,
		0,0,0,0,
		4,0,0,
		GridBagConstraints.WEST,
		0,0);

      FileNewButton = newImageCommandButton("New", "FileNew",
					    "creates a new drawing");
      addGridItem(ControlPane,FileNewButton,
		  4,0,1,1,
		  0,0,0,0,
		  4,0,0,
		  GridBagConstraints.WEST,
		  0,0);
      FileOpenButton = newImageCommandButton("Open", "FileOpen",
					     "opens a drawing file");
      addGridItem(ControlPane,FileOpenButton,
		  5,0,1,1,
		  0,0,0,0,
		  0,0,0,
		  GridBagConstraints.WEST,
		  0,0);
      FileSaveButton = newImageCommandButton("Save", "FileSave",
					     "writes drawing into a file");
      addGridItem(ControlPane,FileSaveButton,
		  6,0,1,1,
		  0,0,0,0,
		  0,0,0,
		  GridBagConstraints.WEST,
		  0,0);
      FileSaveAsButton = newImageCommandButton("SaveAs", "FileSaveAs",
					       "renames drawing and writes it into a file");
      addGridItem(ControlPane,FileSaveAsButton,
		  7,0,1,1,
		  0,0,0,0,
		  0,0,0,
		  GridBagConstraints.WEST,
		  0,0);

      PrintPageButton = newImageCommandButton("Print", "PrintPage",
					    "prints the current page");
      addGridItem(ControlPane,PrintPageButton,
		  8,0,1,1,
		  0,0,0,0,
		  4,0,0,
		  GridBagConstraints.WEST,
		  0,0);

      PageNewButton = newImageCommandButton("NewPage", "PageNew",
					    "creates a new page");
      addGridItem(ControlPane,PageNewButton,
		  9,0,1,1,
		  0,0,0,0,
		  4,0,0,
		  GridBagConstraints.WEST,
		  0,0);   
      PageModifyButton = newImageCommandButton("ModifyPage", "PageModify",
					     "allows to change current page settings");
      addGridItem(ControlPane,PageModifyButton,
		  10,0,1,1,
		  0,0,0,0,
		  0,0,0,
		  GridBagConstraints.WEST,
		  0,0);   
      PageDeleteButton = newImageCommandButton("DeletePage", "PageDelete",
					     "deletes the current page");
      addGridItem(ControlPane,PageDeleteButton,
		  11,0,1,1,
		  0,0,0,0,
		  0,0,0,
		  GridBagConstraints.WEST,
		  0,0);   
      PagePrevButton = newImageCommandButton("Prev", "PagePrev",
					     "goes back to the previous page");
      addGridItem(ControlPane,PagePrevButton,
		  12,0,1,1,
		  0,0,0,0,
		  4,0,0,
		  GridBagConstraints.WEST,
		  0,0);
      PageNextButton = newImageCommandButton("Next", "PageNext",
					     "proceeds to the next page");
      addGridItem(ControlPane,PageNextButton,
		  13,0,1,1,
		  0,0,0,0,
		  0,0,0,
		  GridBagConstraints.WEST,
		  0,0);

      // From here on, every button from Pointer to Marker joins GrafGroup. The group is what the
      // tool mode is kept in step with from handleCoreEvent and the handleGraf methods.
      GrafPointerButton = newImageCheckButton("Pointer", "GrafPointer",GrafGroup,
					      "starts pointer mode");
      addGridItem(ControlPane,GrafPointerButton,
		  14,0,1,1,
		  0,0,0,0,
		  4,0,0,
		  GridBagConstraints.WEST,
		  0,0);
      GrafDetailButton = newImageCheckButton("Detail", "GrafDetail", GrafGroup,
					      "starts detail editing mode");
      addGridItem(ControlPane,GrafDetailButton,
		  15,0,1,1,
		  0,0,0,0,
		  0,0,0,
		  GridBagConstraints.WEST,
		  0,0);
      GrafDrawButton = newImageCheckButton("Draw", "GrafFreeHand", GrafGroup,
					      "starts freehand drawing mode");
      addGridItem(ControlPane,GrafDrawButton,
		  16,0,1,1,
		  0,0,0,0,
		  0,0,0,
		  GridBagConstraints.WEST,
		  0,0);
      GrafLineButton = newImageCheckButton("Line", "GrafLine", GrafGroup,
					      "starts single line drawing mode");
      addGridItem(ControlPane,GrafLineButton,
		  17,0,1,1,
		  0,0,0,0,
		  0,0,0,
		  GridBagConstraints.WEST,
		  0,0);
      GrafPolyLineButton = newImageCheckButton("PolyLine", "GrafPolyLine", GrafGroup,
					      "starts polyline drawing mode");
      addGridItem(ControlPane,GrafPolyLineButton,
		  18,0,1,1,
		  0,0,0,0,
		  0,0,0,
		  GridBagConstraints.WEST,
		  0,0);
      GrafRectangleButton = newImageCheckButton("Rectangle", "GrafRectangle", GrafGroup,
					      "starts rectangle drawing mode");
      addGridItem(ControlPane,GrafRectangleButton,
		  19,0,1,1,
		  0,0,0,0,
		  0,0,0,
		  GridBagConstraints.WEST,
		  0,0);
      GrafPolygonButton = newImageCheckButton("Polygon", "GrafPolygon", GrafGroup,
					      "starts polygon drawing mode");
      addGridItem(ControlPane,GrafPolygonButton,
		  20,0,1,1,
		  0,0,0,0,
		  0,0,0,
		  GridBagConstraints.WEST,
		  0,0);
      GrafEllipseButton = newImageCheckButton("Ellipse", "GrafEllipse", GrafGroup,
					      "starts ellipse drawing mode");
      addGridItem(ControlPane,GrafEllipseButton,
		  21,0,1,1,
		  0,0,0,0,
		  0,0,0,
		  GridBagConstraints.WEST,
		  0,0);
      GrafTextButton = newImageCheckButton("Text", "GrafText", GrafGroup,
					      "starts text entry mode");
      addGridItem(ControlPane,GrafTextButton,
		  22,0,1,1,
		  0,0,0,0,
		  0,0,0,
		  GridBagConstraints.WEST,
		  0,0);
      GrafBitmapButton = newImageCheckButton("Bitmap", "GrafBitmap", GrafGroup,
					     "imports a bitmap file");
      addGridItem(ControlPane,GrafBitmapButton,
		  23,0,1,1,
		  0,0,0,0,
		  4,0,0,
		  GridBagConstraints.WEST,
		  0,0);
      GrafMarkerButton = newImageCheckButton("Marker", "GrafMarker", GrafGroup,
					     "starts telepointer mode");
      addGridItem(ControlPane,GrafMarkerButton,
		  24,0,1,1,
		  0,0,0,0,
		  4,0,0,
		  GridBagConstraints.WEST,
		  1,0);

    // Once all buttons are in place, the pane itself goes into the window's grid under the upper
    // bevel, stretched horizontally.
    addGridItem(ControlPane,0,1,1,1,
		GridBagConstraints.HORIZONTAL,0,0,2,0,2,0,
		GridBagConstraints.WEST,1,0);

    addGridItem(new BevelHLine(560,2),
	      0,2,1,1,
	      GridBagConstraints.HORIZONTAL,
	      0,0,
	      0,0,0,0,
	      GridBagConstraints.NORTH,
	      1,0
       );

  /*** the drawing canvas **************************************************/

  ScrollPane CanvasPane;

    // Scrollbars appear only when the view is larger than the visible area. The pane starts at the
    // same 560 by 420 size as the view.
    CanvasPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
    CanvasPane.setBackground(Color.gray);
    CanvasPane.setSize(560,420);

    // The view is handed the core here, and step 10 links it the other way with
    // Core.setView(View).
    View = new TCView(560,420,Core);
    CanvasPane.add(View);

    // Only the canvas is added with BOTH fill, so it is the component that stretches in both
    // directions within its cell.
    addGridItem(CanvasPane,0,3,1,1,
		GridBagConstraints.BOTH,
		0,0,
		2,0,0,0,
		GridBagConstraints.CENTER,
		1,1
       );

  /*** the lower bevel *****************************************************/

  addGridItem(new BevelHLine(560,2),
	      0,4,1,1,
	      GridBagConstraints.HORIZONTAL,
	      0,0,
	      2,0,0,0,
	      GridBagConstraints.NORTH,
	      1,0
       );

 /*** STEP #5: layout the lower control panel *****************************/

  Container QuickPane;

  QuickPane = new Panel();
  QuickPane.setLayout(new GridBagLayout());

  PenColorLabel = new TextLabel("Pen:");
  addGridItem(QuickPane,PenColorLabel,
	      0,0,1,1,
	      0,0,0,0,
	      2,0,0,
	      GridBagConstraints.WEST,0,0);

  // Both palettes show the core's one shared palette. actionPerformed parses their commands by the
  // prefixes "Pen" and "Fill" followed by a colour id.
  PenPalette = new TCPalette(this, "Pen", Core.getPalette(), false);
  addGridItem(QuickPane,PenPalette,
	      1,0,1,1,
	      0,0,0,0,
	      2,0,0,
	      GridBagConstraints.WEST,0,0);

  FillColorLabel = new TextLabel("Filling:");
  addGridItem(QuickPane,FillColorLabel,
	      2,0,1,1,
	      0,0,0,0,
	      4,0,0,
	      GridBagConstraints.WEST,0,0);

  FillPalette = new TCPalette(this, "Fill", Core.getPalette(), true);
  addGridItem(QuickPane,FillPalette,
		3,0,1,1,
		0,0,0,0,
		2,0,0,
		GridBagConstraints.WEST,0,0);

  FontLabel = new TextLabel("Text:");
  addGridItem(QuickPane,FontLabel,
		4,0,1,1,
		0,0,0,0,
		4,0,2,
		GridBagConstraints.WEST,0,0);

  // These three choices do not go through actionPerformed. itemStateChanged recognises them by
  // source and copies their values into the Attributes menus.
  FontChoice = new TCFontNameChoice(true, this);
  addGridItem(QuickPane,FontChoice,
		5,0,1,1,
		0,0,0,0,
		0,0,0,
		GridBagConstraints.WEST,0,0);

  SizeChoice = new TCFontSizeChoice(true,this);
  addGridItem(QuickPane,SizeChoice,
		6,0,1,1,
		0,0,0,0,
		0,0,0,
		GridBagConstraints.WEST,0,0);

  StyleChoice = new TCFontStyleChoice(true, false, this);
  addGridItem(QuickPane,StyleChoice,
		7,0,1,1,
		0,0,0,0,
		0,0,0,
		GridBagConstraints.WEST,1,0);

  addGridItem(QuickPane,0,5,1,1,
	      0,0,0,2,0,0,0,
	      GridBagConstraints.WEST,0,
	      0);

  addGridItem(new BevelHLine(560,2),
	      0,6,1,1,
	      GridBagConstraints.HORIZONTAL,
	      0,0,
	      2,0,0,0,
	      GridBagConstraints.NORTH,
	      1,0
       );

 /*** STEP #6: initialize conditional dialogs **************************/

  FileLoadDialog	= null;
  FileSaveDialog	= null;
  EditCopyToDialog	= null;
  EditPasteFromDialog	= null;
  PageNewDialog		= null;
  PageEditDialog	= null;
  PageSortDialog	= null;
  PageGotoDialog	= null;
  GrafBitmapDialog	= null;
  ToolAlignDialog	= null;
  ToolDistributeDialog	= null;
  SessionDialog		= null;
  LeaveDialog		= null;
  IdentityDialog	= null;
  UserListDialog	= null;
  GraspDialog		= null;
  InfoDialog		= null;

 /*** STEP #7: initialize internal "modal" dialogs *********************/

  YNCDialog = new TCNoteDialog(getFrame(),this,"Yes","No","Cancel");
  YNDialog  = new TCNoteDialog(getFrame(),this,"Yes","No",null);
  OkDialog  = new TCNoteDialog(getFrame(),this,"Ok",null,null);

 /*** STEP #8: initialize quick info ***********************************/

  InfoMode   = 2;
  InfoTarget = null;
  TargetInfo = null;

 /*** STEP #9: initialize core and show up *****************************/

  Core.Gate = Gate;
  
  // The model classes reach the core through these static fields, so one core serves the whole
  // program. They are set before the user, session and drawing objects below are created or
  // loaded.
  TCSession.Core = Core;
  TCUser.Core = Core;
  Gate.Core = Core;
  TCDrawing.Core = Core;
  TCBitmap.Core = Core;
  TCCommand.Core = Core;
  TCPage.Core = Core;
  TCItem.Core = Core;

  // Observers register on the classes, not on single objects. Events from any core, drawing, page
  // or session therefore reach the four handle...Event methods.
  TCCore.addObserver(this);
  TCDrawing.addObserver(this);
  TCPage.addObserver(this);
  TCSession.addObserver(this);

 /*** STEP #10: initialize session *************************************/

  Core.setMyself(new TCUser(UserName, UserSite, UserPhone, 
			    UserFax, UserMail, UserInfo));
  Core.setSession(new TCSession(SessionTitle, SessionAddress, SessionPort,
				SessionTTL, Core.getMyself()));

  Core.setView(View);

  Core.initialize();

  File   TheFile;

  // A directory that does not exist or is not a directory is dropped. A valid one is made absolute
  // and given a trailing separator, so "drawings" can become "/work/drawings/" and is ready to be
  // joined with FileName.
  if (!FileDirectory.equals(""))
    {
	 TheFile = new File(FileDirectory);

	 if (!TheFile.exists() || !TheFile.isDirectory())
	   FileDirectory = "";
     else
       FileDirectory = TheFile.getAbsolutePath() + File.separator;
    }

 // A start-up drawing that is missing or unreadable only clears FileName. If loading throws
 // TCFailureException, the drawing is closed again without any message, so start-up goes on with
 // no drawing.
 if (!FileName.equals(""))
     {
	  TheFile = new File(FileDirectory + FileName);

      if (   !TheFile.exists()
	       || !TheFile.canRead())
	   {FileName = "";
	    return;
       }

      try {Core.loadFile(TheFile, FileName, FileDirectory);}

      catch(TCFailureException e)
	  {Core.closeDrawing();}
     }
}

/*******************************************************************************
 *									       *
 *  start-up code							       *
 *									       *
 *******************************************************************************/

public   static   void   main (String[] ArgV)
{
 // main resets every static to its default, reads the configuration resource over those defaults,
 // and then applies the command line on top. A command-line value therefore wins over the file.
 SessionTitle   = "(unknown)";
 SessionAddress = 0;
 SessionPort    = 0;
 SessionTTL     = 1;

 UserName = System.getProperty("user.name", "(unknown)");
 UserSite		= "";
 UserPhone		= "";
 UserFax		= "";
 UserMail		= "";
 UserInfo		= "";
 FileName = "";
 FileDirectory = "";
 FrameY = 0;
 FrameX = 0;
 FrameH = 0;
 FrameW = 0;

 // The recent-file array has to exist before restoreConfiguration writes into it.
 RecentName = new String[4];
 RecentCount = 0;

 restoreConfiguration("TeleCanvas.cfg");

 /*** map command line flags onto "name=value" parameters *****************/

 String[] Command = new String[ArgV.length];

 for (int k=0;k<ArgV.length;k++)
   {String Argument;
    String Option;

    Argument = ArgV[k].trim();

    // Only -t, -C and -N are known; they become "ttl=", "session=" and "user=". Any other argument
    // that starts with '-' prints the usage line and exits with code 1.
    if (Flag_in(Argument))
      {if (Argument.equals("-t"))       Argument = "ttl=";
       else if (Argument.equals("-C"))  Argument = "session=";
       else if (Argument.equals("-N"))  Argument = "user=";
       else
	 {System.err.println();
	  System.err.println("TeleCanvas - preliminary version of a Java-based shared whiteboard");
	  System.err.println();
	  System.err.println("  illegal flag \""+Argument+"\"");
	  System.err.println();
	  System.err.println("Usage: TeleCanvas [-t <ttl>] [-C <session_name>] [-N <user_name>] <address/port>");
	  System.exit(1);}

       // The next argument becomes the value only if one exists and does not itself start with
       // '-'. So "-C", "Lab" gives "session=Lab" plus an empty slot, while "-N" followed directly
       // by "-t" gives "user=" with no value.
       if (     (k < ArgV.length -1)
	    && !Flag_in(Option = ArgV[k+1].trim()))
	 {Command[k]   = Argument + Option;
	  Command[++k] = "";}

       else Command[k] = Argument;
       }

    else Command[k] = ArgV[k];}

 /*** evaluate the parameters *********************************************/
 
 String Name = null;

 // Each remaining entry is split at its first '='. Text before it is the case-insensitive name,
 // and text after it, trimmed, is the value.
 for (int k=0;k<Command.length;k++)
   {String	Value;
    int		EPos;

    /* slots consumed by a flag's value are left empty */
    if (Command[k].equals("")) continue;

    EPos = Command[k].indexOf('=');

    // An argument without '=' becomes a name with no value. It must then match one of the names
    // below, or exitWith ends the program with code 3.
    if (EPos == -1)
      {Name  = Command[k].toLowerCase();
       Value = null;}
    
    else   {
    
    if (EPos == 0)
      exitWith("missing parameter name in \""+Command[k]+"\"",2);

    else Name = Command[k].substring(0,EPos).trim().toLowerCase();

    if (EPos == Command[k].length())
      Value = null;

    else   {
    
    Value = Command[k].substring(EPos+1).trim();

    if (Value.equals(""))
      Value = null;

    else   {
	// One pair of surrounding double quotes is removed, so "\"My Lab\"" becomes My Lab. A quoted
	// empty string "\"\"" counts as no value.
	if ((Value.length() >= 2)
	&& Value.startsWith("\"")
		&& Value.endsWith("\""))
		{
	  		Value = Value.substring(1,Value.length()-1);

	  		if (Value.equals("")) 
	    		Value = null;		
	 	}}}}

    // Values go straight into the statics, so a later argument overrides an earlier one, and the
    // command line overrides the configuration file. A null value is stored as an empty string in
    // the string fields. An unknown name ends the program with exit code 3.
    if (Value == null) Value = "";

    if (Name.equals("session"))
      SessionTitle = Value;

    else if (Name.equals("address"))
      {if ((SessionAddress = Address_in(Value)) == -1)
	 exitWith("illegal IP address \""+Value+"\"",4);}

    else if (Name.equals("port"))
      {if ((SessionPort = Port_in(Value)) < 0)
	 exitWith("illegal port number \""+Value+"\"",5);}

    else if (Name.equals("ttl"))
      {if ((SessionTTL = TTL_in(Value)) < 0)
	 exitWith("illegal ttl value \""+Value+"\"",6);}

    else if (Name.equals("user")) UserName = Value;
	
	  else if (Name.equals("site")) UserSite = Value;
	
	  else if (Name.equals("phone")) UserPhone = Value;
	
	  else if (Name.equals("fax")) UserFax = Value;
	
	  else if (Name.equals("email")) UserMail = Value;
	
	  else if (Name.equals("info")) UserInfo = Value;
	
	  else if (Name.equals("drawing")) FileName = Value;
	
	  else if (Name.equals("directory")) FileDirectory = Value;

    else exitWith("unknown parameter name \""+Name+"\"",3);
    
    }

 // The frame geometry restored from the configuration is passed on here. The raw ArgV, not the
 // rewritten Command array, goes to the constructor.
 new TeleCanvas("TeleCanvas - preliminary version of a Java-based shared whiteboard",
		ArgV, FrameX, FrameY, FrameW, FrameH, true).start();
}

/*** preserveConfiguration (resourceName) ************************************/

final void preserveConfiguration (String resourceName)
{
 // Snapshots the live core rather than the startup statics, so identity or session changes made
 // while running are written back. Only handleFileExit calls it, and only in application mode,
 // just before the process exits.
 Properties AppProperties = new Properties();
 TCUser     UserProfile;
 TCSession  SessionRecord;
 Component  ProgramWindow;

 /*** session information *************************************************/

 SessionRecord = Core.getSession();

 // IPAddress.toString turns the packed address back into dotted text, which restoreConfiguration
 // parses again with IPAddress.valueOf.
 AppProperties.put("SessionTitle",   SessionRecord.Title);
 AppProperties.put("SessionAddress",
		  IPAddress.toString(SessionRecord.Address));
 AppProperties.put("SessionPort",    String.valueOf(SessionRecord.Port));
 AppProperties.put("SessionTTL",     String.valueOf(SessionRecord.TTL));

 /*** user profile ********************************************************/

 UserProfile = Core.getMyself();

 AppProperties.put("UserName",  UserProfile.Name);
 AppProperties.put("UserSite",  UserProfile.Site);
 AppProperties.put("UserPhone", UserProfile.Phone);
 AppProperties.put("UserFax",   UserProfile.Fax);
 AppProperties.put("UserMail",  UserProfile.EMail);
 AppProperties.put("UserInfo",  UserProfile.Info);

 /*** current directory and file ******************************************/

 AppProperties.put("Drawing",
	((Core.getFileName() == null)?"":Core.getFileName())
	);
 AppProperties.put("Directory",
	((Core.getFileDirectory() == null)?"":Core.getFileDirectory())
	);

 /*** window positioning **************************************************/

 ProgramWindow = getFrame();

 // Location and size are read from the frame itself, so moving or resizing the window during the
 // session is remembered for the next start.
 AppProperties.put("FrameX", String.valueOf(ProgramWindow.getLocation().x));
 AppProperties.put("FrameY", String.valueOf(ProgramWindow.getLocation().y));

 AppProperties.put("FrameW", String.valueOf(ProgramWindow.getSize().width));
 AppProperties.put("FrameH", String.valueOf(ProgramWindow.getSize().height));

 /*** store recently used files *******************************************/

 for (int k=0;k<RecentCount;k++)
   AppProperties.put("RecentFile"+k, RecentName[k]);

 /*** write the properties into the configuration file ********************/

 try {AppProperties.save(new FileOutputStream(resourceName),
						   "TeleCanvas Configuration File");}

 catch(IOException notSaved) {}
 
 return;
}

/*** restoreConfiguration (resourceName) *************************************/

static final void restoreConfiguration (String resourceName)
{InputStream   RecordSource = null;
 Properties AppProperties = new Properties();

 Dimension ScreenSize;

 try
   {Class       ProgramClass   = Class.forName("TeleCanvas");
	RecordSource   = ProgramClass.getResourceAsStream(resourceName);}

 catch(ClassNotFoundException ignored) {}

 // A missing resource or an unreadable stream leaves every static exactly as main reset it.
 if (RecordSource == null) return;

 try {AppProperties.load(RecordSource);}

 catch(IOException ignored)
   {return;}

 /*** session information *************************************************/

 SessionTitle = AppProperties.getProperty("SessionTitle",
											  SessionTitle);

 try
   {SessionAddress = IPAddress.valueOf(
	 AppProperties.getProperty("SessionAddress", "0.0.0.0"));	}

 catch(IllegalArgumentException e)    {SessionAddress = 0x00000000;}
 catch(UnknownHostException e) {SessionAddress = 0x00000000;}

 // InetService.portOf parses the stored port. An IllegalArgumentException sets the port to 0.
 try
   {SessionPort = InetService.portOf(
			AppProperties.getProperty("SessionPort", "0"));			}

 catch(IllegalArgumentException e)    {SessionPort = 0x00000000;}

 // The TTL is clamped to 1 to 255, so a stored 0 becomes 1 and a stored 300 becomes 255. Text that
 // is not a number also becomes 1.
 try
   {SessionTTL = Integer.parseInt(
			AppProperties.getProperty("SessionTTL", "1"));

    if (SessionTTL < 1)   SessionTTL = 1;
    if (SessionTTL > 255) SessionTTL = 255;}

 catch(NumberFormatException e)    {SessionTTL = 1;}

 /*** user profile ********************************************************/

 UserName = AppProperties.getProperty("UserName", UserName);

 // Each profile field defaults to its current value, so a missing key keeps main's default instead
 // of turning into null.
 UserSite = AppProperties.getProperty("UserSite", UserSite);

 UserPhone = AppProperties.getProperty("UserPhone", UserPhone);

 UserFax = AppProperties.getProperty("UserFax", UserFax);

 UserMail = AppProperties.getProperty("UserMail", UserMail);

 UserInfo = AppProperties.getProperty("UserInfo", UserInfo);

 /*** current directory and file ******************************************/

 FileName = AppProperties.getProperty("Drawing",
	FileName
  );

 FileDirectory = AppProperties.getProperty("Directory",
	FileDirectory
  );

 /*** window positioning **************************************************/

 try
   {FrameX = Integer.parseInt(
	   AppProperties.getProperty("FrameX", "0"));			 }

 catch(NumberFormatException e)  {FrameX = 0;};

 // Each frame value falls back to 0 when its key is missing or not a number. The final checks
 // below then clamp all four to the screen.
 try
   {FrameY = Integer.parseInt(
	   AppProperties.getProperty("FrameY", "0"));			 }

 catch(NumberFormatException e)  {FrameY = 0;};

 try
   {FrameW = Integer.parseInt(
	   AppProperties.getProperty("FrameW", "0"));			 }

 catch(NumberFormatException e)  {FrameW = 0;};

 try
   {FrameH = Integer.parseInt(
	   AppProperties.getProperty("FrameH", "0"));			 }

 catch(NumberFormatException e)  {FrameH = 0;};

 /*** recently used files *************************************************/

 RecentCount = 0;

 // Missing or empty entries are skipped and the list is packed. With RecentFile0 and RecentFile2
 // set and RecentFile1 absent, slots 0 and 1 are filled and RecentCount ends at 2. A skipped slot
 // is simply overwritten by the next key read.
 for (int k=0;k<4;k++)
   {RecentName[RecentCount] = AppProperties.getProperty("RecentFile"+k);

    if ((RecentName[RecentCount] != null) && (RecentName[RecentCount].equals("")))
	  RecentName[RecentCount] = null;

    if (RecentName[RecentCount] != null)
	  RecentCount++;}

 /*** final position checks **********************************************/

 ScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

 // Width and height are limited to the screen first, and the origin is then kept within what is
 // left. On a 1024-pixel-wide screen, a width of 1200 becomes 1024 and X is forced to 0. Width 800
 // with X 500 moves X to 224.
 FrameW = max(0, min(FrameW,ScreenSize.width));
 FrameH = max(0, min(FrameH,ScreenSize.height));

 FrameX = max(0, min(FrameX,ScreenSize.width  - FrameW));
 FrameY = max(0, min(FrameY,ScreenSize.height - FrameH));
}
/*** Address_in (AddressString) **********************************************/

static   final	int	Address_in (String AddressString)
{int	      AddressValue;
 StringTokenizer TheTokenizer;

 // Returns 0 for a null or empty string, meaning no address, and -1 for any malformed text.
 // Callers tell the two apart by that sign.
 if (AddressString == null) 	  return 0;
 if (AddressString.equals("")) return 0;

 // StringTokenizer skips empty tokens between dots, so "10..1.2.3" still counts as four tokens and
 // is accepted as 10.1.2.3.
 TheTokenizer = new StringTokenizer(AddressString, ".", false);

 if (TheTokenizer.countTokens() != 4)	return -1;

 int		Ix;
 int		TheValue;
 byte[]	TheAddress  = new byte[4];

 // Each of the four tokens must parse as a decimal number from 0 to 255. A letter or an
 // out-of-range value such as 256 returns -1 at once.
 for (Ix=0;Ix < 4; Ix++)
   try	{TheValue = Integer.parseInt(TheTokenizer.nextToken());

	 if ((TheValue >= 0) && (TheValue <= 255))
	   TheAddress[Ix] = (byte)TheValue;

	 else   {
	   	return	-1; }}

   catch(NumberFormatException theProblem)
     {return -1;}

 AddressValue =
   ((TheAddress[0] & 0xFF) << 24) |
   ((TheAddress[1] & 0xFF) << 16) |
   ((TheAddress[2] & 0xFF) <<  8) |
    (TheAddress[3] & 0xFF);

 return	AddressValue;
}

/*** Flag_in (SwitchName) ****************************************************/

static   final	boolean Flag_in (String SwitchName)
/*** SwitchName is derived from the command line and might be zero-length */
{if (SwitchName.equals(""))	return false;
 // Any argument that begins with '-' counts as a flag. A negative number given after -t is
 // therefore taken for a new flag rather than a value.
 if (SwitchName.charAt(0) != '-')	return false;

 return true;}

/*** Port_in (PortNumber) ****************************************************/

static   final	int	Port_in (String PortNumber)
{int			Number;

 // Returns 0 for a null or empty string, the number itself for 0 to 65000, and -1 otherwise, for
 // example for "65001" or "80x".
 if (PortNumber == null) 	return 0;
 if (PortNumber.equals(""))	return 0;

 try	{Number = Integer.parseInt(PortNumber);

	 if ((Number >= 0) && (Number <= 65000))
	   return Number;}

 catch(NumberFormatException theProblem)
   {return -1;}

 return -1;
}

/*** TTL_in (TTLValue) *******************************************************/

static   final	int	TTL_in (String TTLValue)
{int			Value;

 // Returns 0 for a null or empty string, the number for 0 to 255, and -1 for anything else such as
 // "256" or "abc".
 if (TTLValue == null)		return 0;
 if (TTLValue.equals("")) return 0;

 try	{Value = Integer.parseInt(TTLValue);

	 if ((Value >= 0) && (Value < 256))
	   return Value;}

 catch(NumberFormatException theProblem)
   {return -1;}

 return -1;
}




/*** handleCoreEvent (Event) *************************************************/

public   void   handleCoreEvent (TCCoreEvent Event)
{
	// Event ids 0 to 7 each name one kind of core change. An id not listed falls out of the switch
	// and changes nothing.
	switch (Event.getID()) {
		case 0: /* clipboard changed */
		{
			// Paste needs both something in the clipboard and a page that may be edited.
			boolean	isEditable	= Core.hasClipboard() && Core.hasEditablePage();

			EditMenu_Paste.setEnabled(isEditable);
			EditMenu_Delete.setEnabled(isEditable);

			return;
		}

	  	case 1: /* selection changed */
		{
			boolean	hasSelection	= Core.hasSelection();
			// Cut and Delete also need an editable page, while Copy and Copy To need only a
			// selection, so items on a protected page can still be copied out.
			boolean	isEditable		= hasSelection && Core.hasEditablePage();
			boolean	hasSelectedItems	= Core.hasSelectedItems();

			EditMenu_Cut.setEnabled(isEditable);
			EditMenu_Copy.setEnabled(hasSelection);
			EditMenu_Delete.setEnabled(isEditable);
			EditMenu_CopyTo.setEnabled(hasSelection);
			EditMenu_Clear.setEnabled(hasSelection);

			// Grouping needs at least two selected entries on an editable page. The remaining
			// tools need Core.hasSelectedItems() to be true.
			ToolMenu_Group.setEnabled(Core.getSelectionCount() > 1 && Core.hasEditablePage());
			ToolMenu_Ungroup.setEnabled(hasSelectedItems);

			ToolMenu_ToFront.setEnabled(hasSelectedItems);
			ToolMenu_ToBack.setEnabled(hasSelectedItems);

			ToolMenu_Align.setEnabled(hasSelectedItems);
			ToolMenu_Distribute.setEnabled(hasSelectedItems);
			ToolMenu_FlipLR.setEnabled(hasSelectedItems);
			ToolMenu_FlipUD.setEnabled(hasSelectedItems);

			return;
		}

		case 2: /* user mode changed */
		{
			// Mode and item type are read back from the view, so the controls follow the view even
			// when something other than this window changed the mode.
			int newUserMode = View.getUserMode();
			int newUserType = View.getUserType();

			switch (newUserMode) {
		  		case TeleCanvas.PointerMode: 
		  		{
					GrafPointerButton.setState(true);
					break;
		  		}

		  		case TeleCanvas.EditMode:    
		  		{
					GrafDetailButton.setState(true);
					break;
		  		}

		  		case TeleCanvas.MarkerMode: 
		  		{
					GrafMarkerButton.setState(true);
					break;
		  		}

		  		// Only in CreationMode does the item type pick the button. An item type not listed
		  		// here leaves every button as it was, and the break that follows ends the outer
		  		// case.
		  		case TeleCanvas.CreationMode:
				switch (newUserType) {
		  			case TeleCanvas.FreeHandItem:	
		  			{
						GrafDrawButton.setState(true);
						break;
					}

					case TeleCanvas.LineItem:		
					{
						GrafLineButton.setState(true);
						break;
					}

					case TeleCanvas.PolyLineItem:	
					{
						GrafPolyLineButton.setState(true);
						break;
					}

					case TeleCanvas.RectangleItem: 
					{
						GrafRectangleButton.setState(true);
						break;
					}

					case TeleCanvas.PolygonItem: 
					{
						GrafPolygonButton.setState(true);
						break;
					}

					case TeleCanvas.EllipseItem: 
					{
						GrafEllipseButton.setState(true);
						break;
					}

					case TeleCanvas.TextItem: 
					{
						GrafTextButton.setState(true);
						break;
					}

					case TeleCanvas.BitmapItem:
					{
						GrafBitmapButton.setState(true);
						break;
					}

		  		}

				break;
			}

			// Every tool tick is set on each pass, true for at most one item, so a tick left from
			// the previous mode is cleared.
			GrafMenu_Pointer.setState(newUserMode == TeleCanvas.PointerMode);
			GrafMenu_Detail.setState(newUserMode  == TeleCanvas.EditMode);
			GrafMenu_FreeHand.setState(newUserMode == 
					TeleCanvas.CreationMode && newUserType == TeleCanvas.FreeHandItem);
			GrafMenu_Line.setState(newUserMode	  == 
					TeleCanvas.CreationMode && newUserType == TeleCanvas.LineItem);
			GrafMenu_PolyLine.setState(newUserMode == 
					TeleCanvas.CreationMode && newUserType == TeleCanvas.PolyLineItem);
			GrafMenu_Rectangle.setState(newUserMode == 
					TeleCanvas.CreationMode && newUserType == TeleCanvas.RectangleItem);
			GrafMenu_Polygon.setState(newUserMode == 
					TeleCanvas.CreationMode && newUserType == TeleCanvas.PolygonItem);
			GrafMenu_Ellipse.setState(newUserMode == 
					TeleCanvas.CreationMode && newUserType == TeleCanvas.EllipseItem);
			GrafMenu_Text.setState(newUserMode	  == 
					TeleCanvas.CreationMode && newUserType == TeleCanvas.TextItem);
			GrafMenu_Bitmap.setState(newUserMode  == 
					TeleCanvas.CreationMode && newUserType == TeleCanvas.BitmapItem);
		  
		  	GrafMenu_Marker.setState(newUserMode  == TeleCanvas.MarkerMode);

		  	return;
		}

		// Each case copies the core's current value into both the menu and the quick-bar control,
		// or into the one palette, that shows it.
		case 3: /* fill color changed */
		  FillPalette.setColorId(Core.getFillColorId());
		  return;

		case 4: /* font name changed */
		  StyleMenu_FontName.setFontNameId(Core.getFontNameId());
		  FontChoice.setFontNameId(Core.getFontNameId());
		  return;

		case 5: /* font size changed */
		  StyleMenu_FontSize.setFontSize(Core.getFontSize());
		  SizeChoice.setFontSize(Core.getFontSize());
		  return;

		case 6: /* font style changed */
		  StyleMenu_FontStyle.setFontStyleId(Core.getFontStyleId());
		  StyleChoice.setFontStyleId(Core.getFontStyleId());
		  return;

		case 7: /* pen color changed */
		  PenPalette.setColorId(Core.getPenColorId());
		  return;
	}


}

/*** handleDrawingEvent (Event) **********************************************/

public   void   handleDrawingEvent (TCDrawingEvent Event)
{
    // Every drawing event refreshes the window title in application mode, before the switch,
    // because the full title may contain drawing state.
    if (isApplication())
      getFrame().setTitle("TeleCanvas - "+Core.getFullTitle());

	switch (Event.getID()) {
		// After pages are rearranged, the core's current page is refreshed and the page controls
		// are recomputed, since next and previous may have changed.
		case 2: /* pages rearranged */
			TCDebug.printInfo("pages rearranged");
			Core.updatePage();
			updatePageState();
		break;

		case 3: 
		{
			/*** a new page has been added to the drawing ***************/

			if (Event.getPage().Creator == Core.getMyself()) {
				// A page that this user created is shown at once. getIndexOf returning -1 is
				// raised to 0, so the first page is shown in that case.
				int pos = max(0,Core.Drawing.getIndexOf(Event.getPage()));
				
				Core.gotoPage(pos);
			}

			else if (Core.getCurrentPage() != null) {
				/*** a new page advertised by someone else ******************/

				Core.updatePage();
		      	updatePageState();
			}

		  	return;
		}

		case 4: /* a page has been removed */
		// If the removed page was the current one, the view moves to the same position clamped to
		// the pages left. Removing page 3 of four pages (positions 0 to 3) while on it goes to
		// position 2.
		if (Core.getCurrentPosition() == Event.getPagePosition())
		  Core.gotoPage(max(0,min(Core.getCurrentPosition(),Core.getPageCount() -1)));
		else   {
		  Core.updatePage();
		  updatePageState();}
		return;
	}
}

/*** handlePageEvent (Event) *************************************************/

public   void   handlePageEvent (TCPageEvent Event)
{
	// Id 1 refreshes the title, id 4 recomputes the page controls, and id 5 re-enables Undo and
	// Redo from the core's command lists. Other ids are ignored.
	switch (Event.getID()) {
		case 1:
			if (isApplication())
				getFrame().setTitle("TeleCanvas - "+Core.getFullTitle());
		break;

		case 4:
			updatePageState();
		break;

		case 5: /* undo/redo state changed */
		EditMenu_Undo.setEnabled(Core.hasUndoCommands());
		EditMenu_Redo.setEnabled(Core.hasRedoCommands());
		break;
  	}}

/*** handleSessionEvent (Event) **********************************************/

public   void   handleSessionEvent (TCSessionEvent Event)
{
 // These states are computed once on entry and shared by the cases below, so each case reflects
 // the core at the moment the event arrived.
 boolean isOpened    = Core.hasDrawing();
 boolean isEditable  = Core.hasEditableDrawing();
	     Core.hasEditablePage();
 boolean isModified  = Core.hasDirtyDrawing();
 boolean takesPart   = Core.hasRunningSession();
 boolean isTight     = Core.hasTightCoupling();
 
 switch (Event.getID()) {
	case 4:

		if (isApplication())
	  		getFrame().setTitle("TeleCanvas - "+Core.getFullTitle());

	break;

 	// Session Modify is enabled only when the running session belongs to this user.
 	case 3:
 	  	SessionMenu_Modify.setEnabled(Core.hasOwnSession());
	 	break;

 	case 0:
 	case 1:
 	case 2: 
 	{
	 	// A session change closes the leaving notice shown by handleSessionLeave, which stays open
	 	// while objects are transferred.
	 	if (LeaveDialog != null)
		  LeaveDialog.setVisible(false);

		UserListButton.setEnabled(takesPart);
		// For a drawing that is not editable, the button is pressed when coupling is loose and the
		// menu is ticked when it is tight; both are enabled only inside a session. An editable
		// drawing shows the button pressed, the tick cleared and both controls disabled.
		ChainButton.setState(!isEditable ? !isTight	: true);
		ChainButton.setEnabled(!isEditable && takesPart);
		GrafMarkerButton.setEnabled(Core.hasMarkableSession());
		GrafMenu_Marker.setEnabled(Core.hasMarkableSession());
		SessionMenu_Create.setEnabled(!takesPart);
		SessionMenu_Join.setEnabled(!takesPart);
		SessionMenu_Modify.setEnabled(takesPart && Core.hasOwnSession());
		SessionMenu_Leave.setEnabled(takesPart);
		SessionMenu_UserList.setEnabled(takesPart);
		SessionMenu_Chain.setState(!isEditable ? isTight : false);
		SessionMenu_Chain.setEnabled(!isEditable && takesPart);

		if (isApplication())
		  getFrame().setTitle("TeleCanvas - "+Core.getFullTitle());

		return;
	}

	case 9:
	case 10: 
	{
	  	if (isApplication())
		  getFrame().setTitle("TeleCanvas - "+Core.getFullTitle());
	
	  	// Save and Revert need unsaved changes, while Save As, Close, selection and new pages only
	  	// need an open drawing.
	  	FileSaveButton.setEnabled(isModified);
	  	FileSaveAsButton.setEnabled(isOpened);
	
	  	PageNewButton.setEnabled(isOpened);
	
	  	// The telepointer needs both an open drawing and a running session that allows it.
	  	GrafMarkerButton.setEnabled(isOpened && Core.hasMarkableSession());
	
	  	FileMenu_Close.setEnabled(isOpened);
	  	FileMenu_Save.setEnabled(isModified);
	  	FileMenu_SaveAs.setEnabled(isOpened);
	  	FileMenu_Revert.setEnabled(isModified);
		
	  	EditMenu_All.setEnabled(isOpened);
	  	EditMenu_Reverse.setEnabled(isOpened);
	   
		PageMenu_New.setEnabled(isOpened);
    
	  	GrafMenu_Marker.setEnabled(isOpened && Core.hasMarkableSession());

        updatePageState();
	  	return;
	}
 
	// Id 6 refreshes the title and then the page-dependent controls.
	case 6: 
	{
		if (isApplication())
		  getFrame().setTitle("TeleCanvas - "+Core.getFullTitle());
 
		updatePageState();
		return;
	}

	// Id 5 repeats only the coupling and telepointer part of the session update, without touching
	// the file or session menu entries.
	case 5:

	ChainButton.setState(!isEditable ? !isTight	: true);
	ChainButton.setEnabled(!isEditable && takesPart);
	SessionMenu_Chain.setState(!isEditable ? isTight :	false);
	SessionMenu_Chain.setEnabled(!isEditable && takesPart);
	GrafMarkerButton.setEnabled(Core.hasMarkableSession());
	GrafMenu_Marker.setEnabled(Core.hasMarkableSession());

	return;
 }
}


/**
 * Recomputes every page-dependent control from three core queries. An open drawing allows
 * printing, an editable page allows drawing and the style controls, and a page that may be changed
 * allows Modify and Delete. Goto needs more than one page, and Rearrange additionally needs an
 * editable drawing.
 */
public   void   updatePageState ()
{
 boolean isOpened = Core.hasDrawing();
 boolean isPaged  = Core.hasEditablePage();
 boolean canMod   = Core.hasModifyablePage();

 PrintPageButton.setEnabled(isOpened);

 PageModifyButton.setEnabled(canMod);
 PageDeleteButton.setEnabled(canMod);

 PagePrevButton.setEnabled(Core.hasPagePreds());
 PageNextButton.setEnabled(Core.hasPageSuccs());

 GrafPointerButton.setEnabled(isPaged);
 GrafDetailButton.setEnabled(isPaged);
 GrafDrawButton.setEnabled(isPaged);
 GrafLineButton.setEnabled(isPaged);
 GrafPolyLineButton.setEnabled(isPaged);
 GrafRectangleButton.setEnabled(isPaged);
 GrafPolygonButton.setEnabled(isPaged);
 GrafEllipseButton.setEnabled(isPaged);
 GrafTextButton.setEnabled(isPaged);
 GrafBitmapButton.setEnabled(isPaged);

 PenColorLabel.setEnabled(isPaged);
 PenPalette.setEnabled(isPaged);
 FillColorLabel.setEnabled(isPaged);
 FillPalette.setEnabled(isPaged);

 FontLabel.setEnabled(isPaged);
 FontChoice.setEnabled(isPaged);
 SizeChoice.setEnabled(isPaged);
 StyleChoice.setEnabled(isPaged);


 PrintMenu_Page.setEnabled(isOpened);
 PrintMenu_Drawing.setEnabled(isOpened);

 EditMenu_PasteFrom.setEnabled(isPaged);
 EditMenu_Paste.setEnabled(isPaged && Core.hasClipboard());
 EditMenu_Undo.setEnabled(Core.hasUndoCommands());
 EditMenu_Redo.setEnabled(Core.hasRedoCommands());

 PageMenu_Modify.setEnabled(canMod);
 PageMenu_Delete.setEnabled(canMod);
 PageMenu_Next.setEnabled(Core.hasPageSuccs());
 PageMenu_Prev.setEnabled(Core.hasPagePreds());
 PageMenu_Goto.setEnabled(Core.getPageCount() > 1);
 PageMenu_Rearrange.setEnabled(Core.getPageCount() > 1 && Core.hasEditableDrawing());

 GrafMenu_Pointer.setEnabled(isPaged);
 GrafMenu_Detail.setEnabled(isPaged);
 GrafMenu_FreeHand.setEnabled(isPaged);
 GrafMenu_Line.setEnabled(isPaged);
 GrafMenu_PolyLine.setEnabled(isPaged);
 GrafMenu_Rectangle.setEnabled(isPaged);
 GrafMenu_Polygon.setEnabled(isPaged);
 GrafMenu_Ellipse.setEnabled(isPaged);
 GrafMenu_Text.setEnabled(isPaged);
 GrafMenu_Bitmap.setEnabled(isPaged);

 StyleMenu_FontName.setEnabled(isPaged);
 StyleMenu_FontSize.setEnabled(isPaged);
 StyleMenu_FontStyle.setEnabled(isPaged);
}

/*******************************************************************************
 *									       *
 *  event handling							       *
 *									       *
 *******************************************************************************/

/*** public void actionPerformed (Event) *************************************/

public   void actionPerformed (ActionEvent Event)
{String CommandName;

 // Exact names are tried before prefixes, so a bare "PageDelete" from the menu reaches
 // handlePageDelete(""), while a dialog's "PageDelete_Ok" fails every equals and reaches the
 // prefix branch. A command that matches nothing is ignored.
 CommandName = Event.getActionCommand();

 if	(CommandName.equals("FileNew"))		handleFileNew();
 else if (CommandName.equals("FileOpen"))		handleFileOpen();
 else if (CommandName.equals("FileClose"))		handleFileClose("FileClose");
 else if (CommandName.equals("FileSave"))		handleFileSave("FileSave");
 else if (CommandName.equals("FileSaveAs"))		handleFileSaveAs("FileSaveAs");
 else if (CommandName.equals("FileRevert"))		handleFileRevert();
 else if (CommandName.equals("FilePrintPreview"))	handleFilePrintPreview();
 else if (CommandName.equals("FilePrintSetup")) 		handleFilePrintSetup();
 else if (CommandName.equals("FileExit"))		handleFileExit();
 else if (CommandName.equals("PrintPage"))		handlePrintPage();
 else if (CommandName.equals("PrintDrawing"))	handlePrintDrawing();
 else if (CommandName.equals("EditUndo"))		handleEditUndo();
 else if (CommandName.equals("EditRedo"))		handleEditRedo();
 else if (CommandName.equals("EditCut"))			handleEditCut();
 else if (CommandName.equals("EditCopy"))		handleEditCopy();
 else if (CommandName.equals("EditPaste"))		handleEditPaste();
 else if (CommandName.equals("EditDelete"))		handleEditDelete();
 else if (CommandName.equals("EditCopyTo"))		handleEditCopyTo();
 else if (CommandName.equals("EditPasteFrom"))       handleEditPasteFrom();
 else if (CommandName.equals("EditAll"))			handleEditAll();
 else if (CommandName.equals("EditClear"))		handleEditClear();
 else if (CommandName.equals("EditReverse"))		handleEditReverse();
 else if (CommandName.equals("PageNew"))			handlePageNew("");
 else if (CommandName.equals("PageModify"))		handlePageModify("");
 else if (CommandName.equals("PageDelete"))		handlePageDelete("");
 else if (CommandName.equals("PageNext"))		handlePageNext();
 else if (CommandName.equals("PagePrev"))		handlePagePrev();
 else if (CommandName.equals("PageGoto"))		handlePageGoto("");
 else if (CommandName.equals("PageRearrange"))	        handlePageRearrange("");
 else if (CommandName.equals("GrafPointer"))             handleGrafPointer();
 else if (CommandName.equals("GrafDetail")) 		handleGrafDetail();
 else if (CommandName.equals("GrafFreeHand")) 		handleGrafFreeHand();
 else if (CommandName.equals("GrafLine")) 		handleGrafLine();
 else if (CommandName.equals("GrafPolyLine"))  	handleGrafPolyLine();
 else if (CommandName.equals("GrafRectangle")) 	handleGrafRectangle();
 else if (CommandName.equals("GrafPolygon")) 	handleGrafPolygon();
 else if (CommandName.equals("GrafEllipse")) 	handleGrafEllipse();
 else if (CommandName.equals("GrafText")) 		handleGrafText();
 else if (CommandName.equals("GrafBitmap")) 		handleGrafBitmap("");
 else if (CommandName.equals("GrafMarker")) 		handleGrafMarker();
 else if (CommandName.startsWith("FontName"))     handleFontName();
 else if (CommandName.startsWith("FontSize"))     handleFontSize();
 else if (CommandName.startsWith("FontStyle"))    handleFontStyle();
 else if (CommandName.equals("ToolGroup"))		handleToolGroup();
 else if (CommandName.equals("ToolUngroup"))		handleToolUngroup();
 else if (CommandName.equals("ToolToFront"))		handleToolToFront();
 else if (CommandName.equals("ToolToBack"))		handleToolToBack();
 else if (CommandName.equals("ToolAlign"))		handleToolAlign("");
 else if (CommandName.equals("ToolDistribute"))	handleToolDistribute("");
 else if (CommandName.equals("ToolFlipLR"))		handleToolFlipLR();
 else if (CommandName.equals("ToolFlipUD"))              handleToolFlipUD();
 else if (CommandName.equals("SessionCreate"))           handleSessionCreate("");
 else if (CommandName.equals("SessionJoin"))             handleSessionJoin("");
 else if (CommandName.equals("SessionModify"))           handleSessionModify("");
 else if (CommandName.equals("SessionLeave"))            handleSessionLeave("");
 else if (CommandName.equals("SessionChain"))            handleSessionChain();
 else if (CommandName.equals("SessionGrasp"))            handleSessionGrasp("");
 else if (CommandName.equals("SessionIdentity"))         handleSessionIdentity("");
 else if (CommandName.equals("SessionUsers"))            handleSessionUsers();
 else if (CommandName.equals("HelpContents"))            handleHelpContents();
 else if (CommandName.equals("HelpSearch"))              handleHelpSearch();
 else if (CommandName.equals("HelpAbout"))               handleHelpAbout();
 else if (CommandName.startsWith("FileClear"))           handleFileClear(CommandName);
 else if (CommandName.startsWith("PageDelete"))          handlePageDelete(CommandName);
 else if (CommandName.startsWith("PageGoto"))            handlePageGoto(CommandName);
 else if (CommandName.startsWith("PageModify"))          handlePageModify(CommandName);
 else if (CommandName.startsWith("PageNew"))             handlePageNew(CommandName);
 else if (CommandName.startsWith("PageRearrange"))       handlePageRearrange(CommandName);
 else if (CommandName.startsWith("GrafBitmap"))	        handleGrafBitmap(CommandName);
 else if (CommandName.startsWith("ToolAlign"))	        handleToolAlign(CommandName);
 else if (CommandName.startsWith("ToolDistribute"))     handleToolDistribute(CommandName);
 else if (CommandName.startsWith("SessionCreate"))       handleSessionCreate(CommandName);
 else if (CommandName.startsWith("SessionGrasp"))        handleSessionGrasp(CommandName);
 else if (CommandName.startsWith("SessionIdentity"))     handleSessionIdentity(CommandName);
 else if (CommandName.startsWith("SessionJoin"))         handleSessionJoin(CommandName);
 else if (CommandName.startsWith("SessionLeave"))        handleSessionLeave(CommandName);
 else if (CommandName.startsWith("SessionModify"))       handleSessionModify(CommandName);
 else if (CommandName.startsWith("Pen")) {
 	// The text after "Pen" is the colour id, so "Pen5" sets pen colour 5. A suffix that is not a
 	// number is ignored, and a core refusal is shown through showFatal.
 	try {
		int colorId = Integer.parseInt(CommandName.substring(3));

		Core.setPenColorId(colorId);
 	}

 	catch(NumberFormatException nfEx)
	  {}

 	catch(TCFailureException failure)
 	  { showFatal("Sorry...", failure.getMessage());}
 }

 else if (CommandName.startsWith("Fill")) {
 	try {
		// Same as the pen branch, with the four-character prefix "Fill" removed before parsing.
		int colorId = Integer.parseInt(CommandName.substring(4));

		Core.setFillColorId(colorId);
 	}

 	catch(NumberFormatException nfEx)
	  {}

 	catch(TCFailureException failure)
 	  { showFatal("Sorry...", failure.getMessage());}
  }

 return;
}

/*** public void itemStateChanged (Event) ************************************/

public   void itemStateChanged (ItemEvent Event)
{

	// AWT sends check box menu items only ItemEvents: they run their command as a click would.
	if (Event.getSource() instanceof CheckboxMenuItem) {
		CheckboxMenuItem theItem = (CheckboxMenuItem) Event.getSource();
		// The item's command runs whether it was ticked or unticked. Unticking the active tool
		// therefore selects that tool again rather than leaving no tool.
		actionPerformed(new ActionEvent(theItem, ActionEvent.ACTION_PERFORMED, theItem.getActionCommand()));

		return;
	}

	if (Event.getSource() == FontChoice) {
		// The choice's value is first copied into the menu, because handleFontName, handleFontSize
		// and handleFontStyle read only the menus.
		StyleMenu_FontName.setFontNameId(FontChoice.getFontNameId());
		handleFontName();

		return;
	}

	if (Event.getSource() == SizeChoice) {
		StyleMenu_FontSize.setFontSizeId(SizeChoice.getFontSizeId());
		handleFontSize();

		return;
	}

	if (Event.getSource() == StyleChoice) {
		StyleMenu_FontStyle.setFontStyleId(StyleChoice.getFontStyleId());
		handleFontStyle();

		return;
	}

  return;
}





/*** Edit menu ***************************************************************/

public	void   handleEditAll ()
{
  TCDebug.printInfo("handleEditAll");

  // Selecting all happens through the core, which reports the new selection with core event 1 so
  // the Edit and Operations menus update.
  try {Core.selectAll();}
  catch(TCFailureException e)
    {showFatal("Sorry...",e.getMessage());}
}

public	void   handleEditClear ()
{
  TCDebug.printInfo("handleEditClear");

  if (Core.hasSelection())
    try           {Core.deselectAll();}
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}}

public	void handleEditCopy ()
{
  TCDebug.printInfo("handleEditCopy");

  // Copy needs only a selection and never changes the page, so no failure path is handled here.
  if (Core.hasSelection())
    Core.copySelection();

  else   {
  
  showStatus("no object(s) selected");
  Toolkit.getDefaultToolkit().beep();}
}

public	void handleEditCopyTo ()
{
  File TheFile;

  TCDebug.printInfo("handleEditCopyTo");

  // The dialog is created once and reused. FileDialog.show blocks until the user picks a file or
  // cancels, and a null file name means cancel.
  if (Core.hasSelection())
    {if (EditCopyToDialog == null)
       EditCopyToDialog = new FileDialog(getFrame(),
		 "TeleCanvas - write selected object(s) to file",FileDialog.SAVE);

     EditCopyToDialog.show();

     String fileName = EditCopyToDialog.getFile();
     if(fileName == null) return;
     String fullName = new StringBuffer(String.valueOf(EditCopyToDialog.getDirectory())).append(fileName).toString();

     /*** just in case that we just lost all selected items ******************/

     if (!Core.hasSelection())
       {showFatal(null,
		   "All selected objects have been deselected or removed\n"
		  +"while you were looking for a destination file.");
	return;
       }

     /*** now write selected files, if possible ******************************/

     TheFile = new File(fullName);

     // Only an existing read-only file is refused here. Writing a new file is left to exportItems,
     // whose failure is reported through showFatal.
     if (   TheFile.exists() && !TheFile.canWrite())
       {showFatal("TeleCanvas - File IO Error",
		 "Unable to write selected object(s) onto file\n"
		+"  \""+fullName+"\"");
	return;
       }

     try {Core.exportItems(TheFile);}

     catch(TCFailureException e)
       {showFatal("Sorry...",e.getMessage());}}

  else   {
  
  showStatus("no object(s) selected");
  Toolkit.getDefaultToolkit().beep();}
}

public	void	handleEditCut ()
{
  TCDebug.printInfo("handleEditCut");

  // The selection is copied to the clipboard before it is deleted. If the deletion fails, the
  // clipboard still holds the items.
  if (Core.hasSelection())
    {Core.copySelection();

     try           {Core.deleteItems();}
     catch(TCFailureException e)
	 {showFatal("Sorry...",e.getMessage());}
    }

  else   {
  
  showStatus("no object(s) selected");
  Toolkit.getDefaultToolkit().beep();}
}

public	void handleEditDelete ()
{
  TCDebug.printInfo("handleEditDelete");

  if (Core.hasSelection())
    {try           {Core.deleteItems();}
     catch(TCFailureException e)
       {showFatal("Sorry...",e.getMessage());}
    }

  else   {
  
  showStatus("no object(s) selected");
  Toolkit.getDefaultToolkit().beep();}
}

public	void	handleEditPaste ()
{
  TCDebug.printInfo("handleEditPaste");

  if (Core.hasClipboard())
    try           {if (Core.hasSelection()) Core.deleteItems();
		   Core.addItems();
		   }
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}

  else   {
  
  showStatus("no object(s) in the clipboard");
  Toolkit.getDefaultToolkit().beep();}
}

public	void	handleEditPasteFrom ()
{
  TCDebug.printInfo("handleEditPasteFrom");

  // The file dialog blocks. The drawing and page are checked again after it, since the session may
  // have changed them while it was open.
  if (EditPasteFromDialog == null)
     EditPasteFromDialog = new FileDialog(getFrame(),
		 "TeleCanvas - load object(s) from file",FileDialog.LOAD);

  EditPasteFromDialog.show();

  String fileName = EditPasteFromDialog.getFile();

  if(fileName == null) return;
  String fullName = new StringBuffer(String.valueOf(EditPasteFromDialog.getDirectory())).append(fileName).toString();

      /*** just in case the drawing or page changed meanwhile ****************/

      if (!Core.hasDrawing())
	{showFatal(null,
		    "The drawing was closed while you were looking\n"
		   +"for a file to be loaded.");
	 return;
	}

      if (!Core.hasEditablePage())
	{showFatal(null,
		    "The page has been write protected while you were\n"
		   +"looking for a file to be loaded.");
	 return;
	}

      /*** check if file is readable ******************************************/

      File infile = new File(fullName);

      // canRead is also false for a file that does not exist, so this single check covers a
      // missing file too.
      if (!infile.canRead())
	    {showFatal("TeleCanvas - File IO Error",
		 "Unable to load file\n"
		+"  \""+fullName+"\"");
	 return;
       }

      /*** now import the file ************************************************/

      try           {if (Core.hasSelection()) Core.deleteItems();
		     Core.importItems(infile);
		    }

      catch(TCFailureException e)
	    {showFatal("Sorry...",e.getMessage());}
}

public	void   handleEditRedo ()
{
  TCDebug.printInfo("handleEditRedo");
  // View.finishTyping() ends any text entry still in progress before the command history is
  // consulted.
  View.finishTyping();

  if (Core.hasRedoCommands())
    try           {Core.redo();}
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}
  else   {showStatus("no command to be redone");
	  Toolkit.getDefaultToolkit().beep();}
}

public	void	handleEditReverse ()
{
  TCDebug.printInfo("handleEditReverse");

  try {Core.selectOthers();}
  catch(TCFailureException e)
    {showFatal("Sorry...",e.getMessage());}
}

public	void 	handleEditUndo ()
{
  TCDebug.printInfo("handleEditUndo");
  View.finishTyping();

  if (Core.hasUndoCommands())
    try           {Core.undo();}
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}
  else   {showStatus("no command to be undone");
	  Toolkit.getDefaultToolkit().beep();}
}


/*** File Menu ***************************************************************/

public   void handleFileClear (String CommandName)
{
 TCDebug.printInfo("handleFileClear");

 // Removes the ten characters "FileClear_", leaving the command that started the prompt, for
 // example "FileExit".
 String nextCommand = CommandName.substring(10);

 int Answer = YNCDialog.getAnswer();

 // Revert asks whether to withdraw the changes, so there Yes discards them and No keeps them.
 if (nextCommand.equals("FileRevert"))
   Answer = (Answer == isYes) ? isNo : isCancel;

 switch (Answer) {
 	case isYes:
	 	// Yes saves and passes the pending command on, so handleFileSave continues with it. If the
	 	// save dialog is cancelled, handleFileSaveAs returns without running the pending command.
	 	handleFileSave(nextCommand);
	 	return;

 	case isNo:
	 	// No discards the drawing and then reruns the pending command. The drawing is no longer
	 	// dirty, so the command goes ahead without a second prompt.
	 	Core.closeDrawing();

	 	if (nextCommand.equals("FileNew"))     
		  	handleFileNew();
	
     	else if (nextCommand.equals("FileOpen"))    
	    	handleFileOpen();
	
     	else if (nextCommand.equals("FileClose"))   
       		handleFileClose("FileClose");
	
     	else if (nextCommand.equals("FileRevert")) 
       		handleFileRevert();
	
     	else if (nextCommand.equals("FileExit"))    
	  		handleFileExit();

 		return;

	// Cancel, or No to the revert question, only clears the busy state of the New or Open button.
	// The drawing is kept as it is.
	default:
	 	if	     (nextCommand.equals("FileNew"))  
		  	FileNewButton.setBusy(false);
	
     	else if (nextCommand.equals("FileOpen")) 
	    	FileOpenButton.setBusy(false);
 	}

 	return;
}

public   void handleFileClose (String CommandName)
{

  TCDebug.printInfo("handleFileClose");
  View.finishTyping();

  // A dirty drawing raises the Yes/No/Cancel prompt with the command "FileClear_" plus the
  // caller's command. handleFileClear, reached through the "FileClear" prefix in actionPerformed,
  // reads the answer and continues.
  if (Core.hasDirtyDrawing()) {
	    YNCDialog.setValues("TeleCanvas - file close warning",
			  this, "FileClear_"+CommandName,
			  "Images/Normal/Error.gif",
			  "Warning:",
			  "Do you want to save pending changes?",
			  null);
	    YNCDialog.show();
  }

  else
	  {Core.FileName = "";
	   Core.closeDrawing();}
}

public   void handleFileExit ()
{

  TCDebug.printInfo("handleFileExit");
  View.finishTyping();

  // Exit works through a fixed chain. A running session is left first, and handleSessionLeave
  // calls this method again with "FileExit". Then a dirty drawing prompts to save, and
  // handleFileClear or handleFileSave calls this method again. Only when neither is pending does
  // an application save its configuration and exit.
  if (Core.Session.isRunning) {
  		handleSessionLeave("FileExit");
  		return;
  }

  if (Core.hasDirtyDrawing()) {
	  handleFileClose("FileExit");
	  return;
  }

  // An applet only returns here; its drawing and session checks above still apply.
  if (isApplication()) {	
  		preserveConfiguration("TeleCanvas.cfg");
  
  		System.exit(0);
  }

  return;
}

public   void handleFileNew ()
{
  TCDebug.printInfo("handleFileNew");
  View.finishTyping();

  // A dirty drawing is routed through the close prompt with "FileNew", which reruns this method
  // once the drawing is saved or discarded.
  if (Core.hasDirtyDrawing()) {
	   handleFileClose("FileNew");
	   return;
  }

  try
	{Core.closeDrawing();

     Core.createDrawing();

     // The first page is 640 by 480 with a white background. In the user's own session, or with no
     // session, it is titled "Page " plus DisplayCount+1. In a session created by someone else it
     // is titled with this user's name and "#1". Inside a running session it follows the session's
     // isEditable; otherwise it is editable.
     TCPage pg = Core.createPage(Core.Session.Creator == Core.myself
			   ? "Page "+(Core.Drawing.DisplayCount +1)
			   : Core.myself.Name+"#1",										
			   640,480,
			   Core.Session.isRunning ? Core.Session.isEditable : true,
			   0x00000000, Color.white, null);

     // The empty first page is no change of its own, so a new drawing starts unmodified.
     Core.Drawing.clearDirty();

     // When more than one page is already shown, the view moves to the new page instead of staying
     // where it was.
     if (Core.Drawing.DisplayCount > 1) {
         int index = Core.Drawing.getIndexOf(pg);

         Core.gotoPage(index);
     } 
	}

  catch (TCFailureException e)
	{showFatal("Sorry...",e.getMessage());}

  // The busy state of the New button is cleared on every path that ends here, including failure.
  FileNewButton.setBusy(false);
}


public   void handleFileOpen ()
{
  TCDebug.printInfo("handleFileOpen");
  View.finishTyping();

  // As with New, a dirty drawing goes through the close prompt, which reruns Open afterwards.
  if (Core.hasDirtyDrawing()) {

	  handleFileClose("FileOpen");
	  return;
  }

  if (FileLoadDialog == null)
		FileLoadDialog = new FileDialog(getFrame(),
		 "TeleCanvas - load drawing from disk",FileDialog.LOAD);

  FileLoadDialog.show();

  if(FileLoadDialog.getFile() == null)
    {
 	  FileOpenButton.setBusy(false);
 	  return;
  }

  String fullName = new StringBuffer(String.valueOf(FileLoadDialog.getDirectory())).
		append(FileLoadDialog.getFile()).toString();

   /*** try to open the file ***********************************************/

  File infile = new File(fullName);

  // A missing file is reported in OkDialog, and the current drawing is kept because closeDrawing
  // has not run yet.
  if (!infile.exists()) {	   
	   OkDialog.setValues("TeleCanvas - File Error",
			   "Images/Normal/Fatal.gif",
			   "File Error:",
			   "Unable to open file\n  \""+fullName+"\"\n"
			   +"File does not exist.",
			   null);
	   Toolkit.getDefaultToolkit().beep();
	   OkDialog.show();
	
	   FileOpenButton.setBusy(false);
	   return;
  }

  /*** now read the file **************************************************/

  try
	{Core.closeDrawing();
     // The core gets the file name and directory separately, and Save and Revert later rebuild the
     // path from them.
     Core.loadFile(infile,FileLoadDialog.getFile(),
				 FileLoadDialog.getDirectory());}

  catch(TCFailureException e)
	{showFatal("Sorry...",e.getMessage());}

  FileOpenButton.setBusy(false);
}

public   void handleFilePrintPreview ()
{
}

public   void handleFilePrintSetup ()
{
}

public   void handleFileRevert ()

{
 File TheFile;

 TCDebug.printInfo("handleFileRevert");

 // The path is rebuilt from the core's stored directory and name. The existence check comes before
 // the dirty check, so a vanished file is reported before any prompt.
 TheFile = new File(new StringBuffer(String.valueOf(Core.getFileDirectory())).
					  append(
					  Core.getFileName()).toString());

 if (!TheFile.exists())
       {OkDialog.setValues("TeleCanvas - File Error",
			   "Images/Normal/Fatal.gif",
			   "File Error:",
			   "Unable to reload file\n  \""
			   +Core.getFileDirectory()
			   +Core.getFileName()+"\"\n"
			   +"File does not exist any more.",
			   null);
	Toolkit.getDefaultToolkit().beep();
	OkDialog.show();
	return;
       }

     View.finishTyping();
     // A dirty drawing asks whether to withdraw the changes. In handleFileClear, Yes becomes the
     // No path, which closes the drawing and calls this method again on a clean drawing.
     if (Core.hasDirtyDrawing())
       {
	    YNCDialog.setValues("TeleCanvas - file reversion warning",
			  this, "FileClear_FileRevert",
			  "Images/Normal/Error.gif",
			  "Warning:",
			  "Do you really want to withdraw pending changes?",
			  null);
	YNCDialog.show();
	return;
       }

 try                     {Core.closeDrawing();
			 Core.loadFile(TheFile,
				       Core.getFileName(),
				       Core.getFileDirectory());}
 catch(TCFailureException e)
   {showFatal("Sorry...",e.getMessage());}
}

public   void handleFileSave (String CommandName)
{
 TCDebug.printInfo("handleFileSave");

  // A drawing without a file name is sent to Save As, which carries the same follow-up command.
  if ((Core.getFileName() == null) || (Core.getFileName().equals("")))
    {handleFileSaveAs(CommandName);
     return;
    }

  File    TheFile;

  TheFile = new File(new StringBuffer(String.valueOf(Core.getFileDirectory())).
					  append(
					  Core.getFileName()).toString());

  // The follow-up command runs even after a failed save. If the core still reports the drawing
  // dirty, that command leads back to the save prompt.
  try                     {Core.saveFile(TheFile);}
  catch(TCFailureException e)
    {showFatal("Sorry...",e.getMessage());}

  FileSaveButton.setBusy(false);

  // Each follow-up command reruns its handler, which now finds a saved drawing and goes ahead.
  if (CommandName.equals("FileNew"))          handleFileNew();
    else if (CommandName.equals("FileOpen"))       handleFileOpen();
    else if (CommandName.equals("FileClose"))      handleFileClose("FileClose");
    else if (CommandName.equals("FileRevert"))     handleFileRevert();
    else if (CommandName.equals("FileExit"))       handleFileExit();
}

public   void handleFileSaveAs (String CommandName)
{

  TCDebug.printInfo("handleFileSaveAs");

  if (FileSaveDialog == null)
     FileSaveDialog = new FileDialog(getFrame(),
		 "TeleCanvas - save drawing on disk",FileDialog.SAVE);

  FileSaveDialog.show();

  // Cancelling the save dialog clears both save buttons and drops any follow-up command, so Exit
  // or Open is abandoned.
  if(FileSaveDialog.getFile() == null)
    {FileSaveButton.setBusy(false);
     FileSaveAsButton.setBusy(false);
     return;
    }

  String newName = FileSaveDialog.getFile();
  String newPath = FileSaveDialog.getDirectory();

  File TheFile = new File(new StringBuffer(String.valueOf(newPath)).append(newName).toString());

  /*** now write the file and check if it was impossible to do so *********/

  try         {Core.saveFile(TheFile,newName,newPath);}
  catch(TCFailureException e)
    {showFatal("Sorry...",e.getMessage());}

  FileSaveButton.setBusy(false);
  FileSaveAsButton.setBusy(false);

  if (CommandName.equals("FileNew"))          handleFileNew();
    else if (CommandName.equals("FileOpen"))       handleFileOpen();
    else if (CommandName.equals("FileClose"))      handleFileClose("FileClose");
    else if (CommandName.equals("FileRevert"))     handleFileRevert();
    else if (CommandName.equals("FileExit"))       handleFileExit();
}

/*** Attributes menu *********************************************************/

public	void   handleFontName ()
{
  int FontNameId;

  TCDebug.printInfo("handleFontName");

  // Only a non-zero font name id reaches the core. Zero is still mirrored into the quick-bar
  // choice, so both controls show the same state.
  if ((FontNameId = StyleMenu_FontName.getFontNameId()) != 0)
    {FontChoice.setFontNameId(FontNameId);

  try           {Core.setFontNameId(FontNameId);}
  catch(TCFailureException e)
    {showFatal("Sorry...",e.getMessage());}}

  else FontChoice.setFontNameId(FontNameId);
}

public	void   handleFontSize ()
{
  int FontSize;

  TCDebug.printInfo("handleFontSize");

  // The size is mirrored into the quick-bar choice in every case, but a size of 0 is not sent to
  // the core.
  FontSize = StyleMenu_FontSize.getFontSize();
  SizeChoice.setFontSize(FontSize);

  if (FontSize != 0)
    try           {Core.setFontSize(FontSize);}
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}
}

public	void   handleFontStyle ()
{
  int FontStyleId;

  TCDebug.printInfo("handleFontStyle");

  // For font styles the value meaning none is FontStyleAsIs (8) rather than 0.
  if ((FontStyleId = StyleMenu_FontStyle.getFontStyleId()) != TCFontStyleMenu.FontStyleAsIs)
    {StyleChoice.setFontStyleId(FontStyleId);

     try           {Core.setFontStyleId(FontStyleId);}
     catch(TCFailureException e)
       {showFatal("Sorry...",e.getMessage());}
    }

  else StyleChoice.setFontStyleId(FontStyleId);
}

/*** Graphics menu ***********************************************************/

public	void   handleGrafBitmap (String CommandName)
{

 TCDebug.printInfo("handleGrafBitmap");

 // An empty command opens the bitmap dialog, created once and registered as a drawing observer.
 // The dialog later sends "GrafBitmap_" plus an index, which the code below handles.
 if (CommandName.equals(""))
   {if (GrafBitmapDialog == null)
      {
       GrafBitmapDialog = new TCBitmapDialog(getFrame(), this,"Bitmap Import Dialog","GrafBitmap_",Core);

       TCDrawing.addObserver(GrafBitmapDialog);
      }

    // Opening the dialog does not change the mode, so the buttons and menu ticks are set back to
    // the current mode to undo the Bitmap button's (or menu item's) selection.
    GrafBitmapDialog.show();

    /*** switch back to the current mode's button ****************************/

    TCCore.notifyObservers(TCCore.newCoreEvent().preparedFor(2, Core));
    return;
   }

  // Strips the 11-character "GrafBitmap_" prefix, so "GrafBitmap_3" creates an item of the
  // drawing's bitmap 3, the dialog's list index. Any other suffix is ignored.
  try {Core.createBitmapItem(Integer.parseInt(CommandName.substring(11)));}
  catch(NumberFormatException ignore) {}
  catch(TCFailureException e)
    {showFatal("Sorry...",e.getMessage());}
}

/**
 * Each Graf handler presses its button in GrafGroup and switches the view. The second argument to
 * setUserMode is the item type, or 0 for modes that create nothing, and the menu ticks are left to
 * handleCoreEvent.
 */
public	void   handleGrafDetail ()
{
  GrafDetailButton.setState(true);

  TCDebug.printInfo("handleGrafDetail");

  View.setUserMode(EditMode,0);
}

public	void   handleGrafEllipse ()
{
  GrafEllipseButton.setState(true);

  TCDebug.printInfo("handleGrafEllipse");

  View.setUserMode(CreationMode,EllipseItem);
}

public	void   handleGrafFreeHand ()
{
  GrafDrawButton.setState(true);

  TCDebug.printInfo("handleGrafFreehand");

  View.setUserMode(CreationMode,FreeHandItem);
}

public	void   handleGrafLine ()
{
  GrafLineButton.setState(true);

  TCDebug.printInfo("handleGrafLine");

  View.setUserMode(CreationMode,LineItem);
}

public	void   handleGrafMarker ()
{
  GrafMarkerButton.setState(true);

  TCDebug.printInfo("handleGrafMarker");

  View.setUserMode(MarkerMode,0);
}

public	void   handleGrafPointer ()
{
  GrafPointerButton.setState(true);

  TCDebug.printInfo("handleGrafPointer");

  View.setUserMode(PointerMode,0);
}

public	void   handleGrafPolygon ()
{
  GrafPolygonButton.setState(true);

  TCDebug.printInfo("handleGrafPolygon");

  View.setUserMode(CreationMode,PolygonItem);
}

public	void   handleGrafPolyLine ()
{
  GrafPolyLineButton.setState(true);

  TCDebug.printInfo("handleGrafPolyLine");

  View.setUserMode(CreationMode,PolyLineItem);
}

public	void   handleGrafRectangle ()
{
   GrafRectangleButton.setState(true);

   TCDebug.printInfo("handleGrafRectangle");

   View.setUserMode(CreationMode,RectangleItem);
}

public	void   handleGrafText ()
{
  GrafTextButton.setState(true);

  TCDebug.printInfo("handleGrafText");

  View.setUserMode(CreationMode,TextItem);
}

/*** Help menu ***************************************************************/

public	void   handleHelpAbout ()
{

  TCDebug.printInfo("handleHelpAbout");

  // The About dialog is built once on first use and reused after that.
  if (InfoDialog == null) {	        
	    InfoDialog = new TCNoteDialog(getFrame(),
				"TeleCanvas Program Information",
				false,
				null,
				null,
				"TeleCanvas_Info.gif",
				"TeleCanvas",
				"\"TeleCanvas\" is the preliminary version of a Java-based shared\n"+
				 "whiteboard. It will soon be replaced by \"TeleDraw\", which offers\n"+
				 "multiple planes per page and additional drawing features, but\n"+
				 "uses a different (then RTPv2/RTCPv2-compliant) protocol.\n\n"+

				 "Additional information and updates are available at:\n"+
				 "\n"+
				 "  http://whiteboard.example/TeleDraw\n"+
				 "\n"+
				 "Author:\n"+
				 "  Jane Doe\n"+
				 "  Sample Institute\n"+
				 "  Network Group\n"+
				 "  Main Street 1\n"+
				 "  12345 Sampletown\n"+
				 "\n"+
				 "  Phone: +00 (000) 000-0000\n"+
				 "  Fax:       +00 (000) 000-0001\n"+
				 "  EMail:   jane.doe@mail.example",
				 17,
				null,
				"Ok",
				null,
				null
				);
  }

  InfoDialog.show();
}

public	void   handleHelpContents ()
{
}

public	void   handleHelpSearch ()
{
}

/*** Page menu ***************************************************************/

public	void    handlePageDelete (String CommandName)
{

 TCDebug.printInfo("handlePageDelete");

 // When redo commands exist, deleting a page first asks for confirmation. The answer returns as
 // "PageDelete_Ok" and brings this method back to the branch below.
 if (CommandName.equals(""))
   {if (Core.hasRedoCommands())
      {
       YNDialog.setValues("TeleCanvas - Page Delete Warning",
		    this, "PageDelete_Ok",
		    "Images/Normal/Error.gif",
		    "Warning:",
		    "Deleting a page cannot be undone!\nDo you want to continue?",
		    null);
       YNDialog.show();
       return;
      }

    try           {Core.deletePage();}
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}

    PageDeleteButton.setBusy(false);
    return;
   }

  // On the reply path, the page is deleted only for Yes. Every path clears the Delete button's
  // busy state.
  if (YNDialog.getAnswer() == isYes)
    try           {Core.deletePage();}
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}

  PageDeleteButton.setBusy(false);
}

public	void   handlePageGoto (String CommandName)
{
 int Position;

 TCDebug.printInfo("handlePageGoto");

 // The Goto dialog is created once and observes both drawing and page changes, so its list stays
 // current while it is open.
 if (CommandName.equals(""))
   {if (PageGotoDialog == null)
      {
       PageGotoDialog = new TCPageGotoDialog(getFrame(), this,Core);

       TCDrawing.addObserver(PageGotoDialog);
       TCPage.addObserver(PageGotoDialog);
      }

    PageGotoDialog.show();

    return;
   }

  // The first nine characters, such as "PageGoto_", are removed and the rest is read as a page
  // position. A suffix that is not a number is ignored.
  try
     {Position = Integer.parseInt(CommandName.substring(9));

      // Asking for the page already shown does nothing.
      if (Position == Core.getCurrentPosition()) return;

      Core.gotoPage(Position);
     }

  catch(NumberFormatException ignore) {}
}

public	void   handlePageModify (String CommandName)
{

 TCDebug.printInfo("handlePageModify");

 // The edit dialog is reused and pointed at the page current at the time of opening. Its busy
 // button is cleared at once, because the dialog stays open without blocking.
 if (CommandName.equals(""))
   {if (PageEditDialog == null)
      {PageEditDialog =
	 new TCPageEditDialog(getFrame(), this,
					  Core, Core.getCurrentPage());

       TCDrawing.addObserver(PageEditDialog);
       TCPage.addObserver(PageEditDialog);
      }

    else PageEditDialog.setPage(Core.getCurrentPage());

    PageEditDialog.show();
    PageModifyButton.setBusy(false);

    return;
   }

  // The page edited in the dialog may have been removed since it opened. getIndexOf returning -1
  // stops the change with an error message.
  TCPage EditedPage = PageEditDialog.Page;

  if ( Core.getIndexOf(EditedPage)	== -1) {	       
	OkDialog.setValues(
			"TeleCanvas - Page Modification Error",
			"Images/Normal/Fatal.gif",
			"Page Modification Error:",
			"Unable to modify the desired page - it does no longer exist!",
			null);
    Toolkit.getDefaultToolkit().beep();
    OkDialog.show();
    return;
  }
  
  // Title, size, protection and background are applied to the dialog's page one after another,
  // and a refusal (3) skips the steps that follow.
  int Result;

  // A step that returns 3 skips the steps after it and leaves Result at 3. If setPageTitle is
  // refused, neither size, protection nor background is applied.
  if ((Result = Core.setPageTitle(EditedPage, Core.getMyself(), 0, PageEditDialog.Title)) != 3
   && (Result = Core.setPageSize(EditedPage, Core.getMyself(), 0,
			PageEditDialog.Width,
			PageEditDialog.Height)) != 3
   && (Result = Core.setPageProtection(EditedPage, Core.getMyself(), 0,
				PageEditDialog.isEditable)) != 3)
     Result = Core.setPageBackground(EditedPage, Core.getMyself(), 0,
					 PageEditDialog.BackgroundMode,
					 PageEditDialog.BackgroundColor,
					 PageEditDialog.BackgroundPattern);

  if (Result == 3)
    showFatal("Sorry...","could not modify the page - it has been write-protected");
}

public	void   handlePageNew (String CommandName)
{

 TCDebug.printInfo("handlePageNew");

 // The new-page dialog is reused and seeded with the current page, so a new page can start from
 // its settings.
 if (CommandName.equals(""))
   {if (PageNewDialog == null)
      {PageNewDialog =
	 new TCPageNewDialog(getFrame(), this,
					 Core, Core.getCurrentPage());

       TCDrawing.addObserver(PageNewDialog);
      }

    else PageNewDialog.setPage(Core.getCurrentPage());

    PageNewDialog.show();
    PageNewButton.setBusy(false);

    return;
   }

 try
   {TCPage pg = Core.createPage(PageNewDialog.Title,
				PageNewDialog.Width,PageNewDialog.Height,
				PageNewDialog.isEditable,PageNewDialog.BackgroundMode,
				PageNewDialog.BackgroundColor,
				PageNewDialog.BackgroundPattern);
    // The view moves to the page just created, found by its index in the drawing.
    Core.gotoPage(Core.Drawing.getIndexOf(pg));
   }

 catch(TCFailureException e)
   {showFatal("Sorry...",e.getMessage());}
}

public	void   handlePageNext ()
{

 TCDebug.printInfo("handlePageNext");

 // Next and Previous assume a neighbouring page exists; updatePageState enables their buttons and
 // menu items only when the core reports one.
 Core.gotoPage(Core.getCurrentPosition() +1);

 PageNextButton.setBusy(false);
}

public	void   handlePagePrev ()
{

 TCDebug.printInfo("handlePagePrev");

 Core.gotoPage(Core.getCurrentPosition() -1);

 PagePrevButton.setBusy(false);
}

public	void   handlePageRearrange (String CommandName)
{
 TCDebug.printInfo("handlePageRearrange");

 // On the reply path, the dialog's IndexList and its count give the new page order to the core.
 if (CommandName.equals(""))
   {if (PageSortDialog == null)
      {PageSortDialog = new TCPageSortDialog(getFrame(), this,Core);

       TCDrawing.addObserver(PageSortDialog);
       TCPage.addObserver(PageSortDialog);
      }

    PageSortDialog.show();

    return;
   }

 try           {Core.arrangePages(PageSortDialog.IndexList,PageSortDialog.IndexCount);}
 catch(TCFailureException e)
   {showFatal("Sorry...",e.getMessage());}
}

/*** Print menu **************************************************************/

public	void   handlePrintDrawing ()
{
 TCDebug.printInfo("handlePrintDrawing");

  Properties				PrintProps;
		 
  // The print dialog may fill the properties with the user's choices, and the same object goes on
  // to the core. getPrintJob returns null when the user cancels, and then nothing is printed.
  PrintProps = new Properties();

  PrintJob PrintControl = 
		   Toolkit.getDefaultToolkit().getPrintJob(getFrame(),"", PrintProps);

  if (PrintControl != null) {
		Core.printDrawing(PrintControl, PrintProps);
		PrintControl.end();
  }
}

public	void   handlePrintPage ()
{
 TCDebug.printInfo("handlePrintPage");

 Properties				PrintProps;
		 
 PrintProps = new Properties();

 PrintJob PrintControl = 		
	Toolkit.getDefaultToolkit().getPrintJob(getFrame(),"", PrintProps);

 if (PrintControl != null) {
		Core.printPage(PrintControl, PrintProps);
		PrintControl.end();
 }

 PrintPageButton.setBusy(false);
}

/*** Session menu ***************************************************************/

public	void   handleSessionChain ()
{
 TCDebug.printInfo("handleSessionChain");


 // Coupling is flipped, and both controls are then set from its new value. Loose coupling shows
 // the button pressed and the tick cleared. Tight coupling shows the button pressed and the tick
 // cleared for an editable drawing, and the reverse otherwise.
 Core.setPageCoupling(!Core.getPageCoupling());

 ChainButton.setState(!Core.getPageCoupling() ? true
							  : Core.hasEditableDrawing());

 SessionMenu_Chain.setState(!Core.getPageCoupling() ? false
							  : !Core.hasEditableDrawing());
}

public	void   handleSessionCreate (String CommandName)
{
 TCSession NewSession;

 TCDebug.printInfo("handleSessionCreate");

 // Create, Join and Modify share one session dialog. It observes sessions and users so its fields
 // follow changes while it is open.
 if (CommandName.equals(""))
   {if (SessionDialog == null)
      {
       SessionDialog = new TCSessionDialog(getFrame(), this,Core);

       TCSession.addObserver(SessionDialog);
       TCUser.addObserver(SessionDialog);
      }

    SessionDialog.show();
    SessionButton.setBusy(false);

    return;
   }

 // The new session gets this user as its second party and the dialog's edit and telepointer
 // permissions, which are set before createSession runs.
 NewSession = new TCSession(
				SessionDialog.SessionTitle,
				SessionDialog.SessionAddress,
				SessionDialog.SessionPort,
				SessionDialog.SessionTTL,
				Core.getMyself());
 NewSession.isEditable = SessionDialog.SessionEditable;
 NewSession.isMarkable = SessionDialog.SessionMarkable;

 // A failure is shown in OkDialog with the core's reason, not through showFatal.
 try
     {Core.createSession(NewSession);}
  
 catch(TCFailureException e)
     {OkDialog.setValues(
			"TeleCanvas - Session Error",
			"Images/Normal/Fatal.gif",
			"Session Error:",
			"Unable to create a new session\n"
			+"Reason: "+e.getMessage(),
			null);
    Toolkit.getDefaultToolkit().beep();
    OkDialog.show();}
}

public	void   handleSessionGrasp (String CommandName)
{
 TCDebug.printInfo("handleSessionGrasp");

 if (CommandName.equals(""))
   {if (GraspDialog == null)
      {
       // The grasp dialog is bound to the session current when it is first opened.
       GraspDialog =
	      new TCGraspDialog(getFrame(), this,Core.Session);

       TCSession.addObserver(GraspDialog);
       TCUser.addObserver(GraspDialog);
      }

    GraspDialog.show();
    return;
   }

 // The first ticked option wins: whole session (with or without content), then current page, then
 // the selected user.
 if (GraspDialog.SessionCheck.getState())
    Core.graspSession(GraspDialog.SessionContentCheck.getState());
 else if (GraspDialog.PageCheck.getState())
      Core.graspPage();
 else if (GraspDialog.UserCheck.getState())
    Core.graspUser(GraspDialog.SelectedUser);
}

public	void   handleSessionIdentity (String CommandName)
{
  TCDebug.printInfo("handleSessionIdentity");

  if (CommandName.equals(""))
    {if (IdentityDialog == null)
       {
	    IdentityDialog =
	      new TCIdentityDialog(getFrame(), this, Core.getMyself());
       }

	IdentityDialog.show();
	IdentityButton.setBusy(false);

	return;
    }

  // Each identity field is sent to the core by a separate call, with this user as the record to
  // change.
  Core.updateUserName(Core.getMyself(),0,IdentityDialog.UserName);
  Core.updateUserSite(Core.getMyself(),0,IdentityDialog.UserSite);
  Core.updateUserPhone(Core.getMyself(),0,IdentityDialog.UserPhone);
  Core.updateUserFax(Core.getMyself(),0,IdentityDialog.UserFax);
  Core.updateUserEMail(Core.getMyself(),0,IdentityDialog.UserMail);
  Core.updateUserInfo(Core.getMyself(),0,IdentityDialog.UserInfo);	
}
 
public	void   handleSessionJoin (String CommandName)
{
 TCSession NewSession;

 TCDebug.printInfo("handleSessionJoin");

 if (CommandName.equals(""))
   {if (SessionDialog == null)
      {SessionDialog = new TCSessionDialog(getFrame(), this,Core);

       TCSession.addObserver(SessionDialog);
       TCUser.addObserver(SessionDialog);
      }

    SessionDialog.show();
    SessionButton.setBusy(false);

    return;
   }

 // Join builds a session from title, address, port and TTL only; the permission flags are not set
 // here.
 NewSession = new TCSession(
						SessionDialog.SessionTitle,
						SessionDialog.SessionAddress,
						SessionDialog.SessionPort,
						SessionDialog.SessionTTL,
						Core.getMyself());

  try                      {Core.joinSession(NewSession);}
  catch(TCFailureException e)
    {OkDialog.setValues(
			"TeleCanvas - Session Error",
			"Images/Normal/Fatal.gif",
			"Session Error:",
			"Unable to join desired session\n"
			 +"Reason: "+e.getMessage(),
			null);
     Toolkit.getDefaultToolkit().beep();
     OkDialog.show();
    }
}

public	void   handleSessionLeave (String CommandName)
{

 TCDebug.printInfo("handleSessionLeave");

 // The busy state is cleared first, because the leave can end in a direct return, a transfer or an
 // error.
 SessionButton.setBusy(false);

 try {

 /*** if we haven't contributed any objects we should gracefully allow
      the session to terminate
	 The same holds if we are alone ...                               */

 if (	  ((Core.getMyself().PageCount <= 0)
        && (Core.getMyself().BitmapCount <= 0))
     ||  !Core.hasParticipants() )
   {Core.leaveSession();

    if (CommandName.equals("FileExit")) handleFileExit();

    return;
   }

 // The leaving notice is built once and does not block. It stays visible while transferSession
 // runs and is hidden by handleSessionEvent when the session reports its change.
 if (LeaveDialog == null)
    {LeaveDialog =
       new TCNoteDialog(getFrame(),
			 "TeleCanvas Session Leaving Dialog",
			  false,
			  this,
			  "SessionTransfer",
			  "TeleCanvas.gif",
				"Session Leaving",
			  "TeleCanvas is transfering your objects in order\n"
			+ "to provide a smooth continuation of the session.\n"
			+ "This may take a few seconds - please stand by!",
			17,
			null,
			null,
			null,
			"Cancel");
     }

  LeaveDialog.show();

  Core.transferSession();

  // With "FileExit", exit goes on after the transfer has been started, and handleFileExit then
  // checks for unsaved changes.
  if (CommandName.equals("FileExit")) handleFileExit();

  return;

 }

 catch(TCFailureException e)
   {if (LeaveDialog != null)
      LeaveDialog.setVisible(false);

    OkDialog.setValues(
			"TeleCanvas - Session Error",
			"Images/Normal/Fatal.gif",
			"Session Error:",
			"Unable to leave current session\n"
			 +"Reason: "+e.getMessage()+"\n\n"
			+"Session is aborted instead",
			null);
    Toolkit.getDefaultToolkit().beep();
    OkDialog.show();}
	
}

public	void   handleSessionModify (String CommandName)
{
 TCDebug.printInfo("handleSessionModify");

 if (CommandName.equals(""))
   {if (SessionDialog == null)
      {SessionDialog = new TCSessionDialog(getFrame(), this,Core);

       TCSession.addObserver(SessionDialog);
       TCUser.addObserver(SessionDialog);
      }

    SessionDialog.show();

    return;
   }

 // The title change reloads the dialog, so its other values are taken first.
 boolean Editable = SessionDialog.SessionEditable, Markable = SessionDialog.SessionMarkable;

 try                      {Core.setSessionTitle(SessionDialog.SessionTitle);
			 Core.setSessionProperties(Editable, Markable);}

 catch(TCFailureException e)
   {showFatal("Sorry...",e.getMessage());}
}

public	void   handleSessionUsers ()
{

 TCDebug.printInfo("handleSessionUsers");

 // The user list is built once from the session current at that time and observes sessions and
 // users afterwards.
 if (UserListDialog == null)
    {UserListDialog = new TCUserListDialog(getFrame(), Core.getSession());

     TCSession.addObserver(UserListDialog);
     TCUser.addObserver(UserListDialog);
    }

  UserListDialog.show();
  UserListButton.setBusy(false);
}

/*** Tool menu ***************************************************************/

public	void   handleToolAlign (String CommandName)
{
 TCDebug.printInfo("handleToolAlign");

 // Align and Distribute open their dialogs on an empty command. The dialogs observe the core, and
 // their reply commands bring these methods back with their H and V settings.
 if (CommandName.equals(""))
   {if (ToolAlignDialog == null)
      {
        ToolAlignDialog = new TCAlignDialog(getFrame(), this);

        TCCore.addObserver(ToolAlignDialog);
      }

    ToolAlignDialog.show();
    return;
   }

  // The selection is checked again on the reply path, since it may have emptied while the dialog
  // was open.
  if (Core.hasSelection())
    try           {Core.alignItems(ToolAlignDialog.HAlign,ToolAlignDialog.VAlign);}
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}

  else showFatal("Sorry...","There are no items selected that could be aligned");
}

public	void   handleToolDistribute (String CommandName)
{

 TCDebug.printInfo("handleToolDistribute");

 if (CommandName.equals(""))
   {if (ToolDistributeDialog == null)
      {ToolDistributeDialog = new TCDistributeDialog(getFrame(), this);

       TCCore.addObserver(ToolDistributeDialog);
      }

    ToolDistributeDialog.show();
    return;}

  if (Core.hasSelection())
    try           {Core.distributeItems(ToolDistributeDialog.HDistribute,ToolDistributeDialog.VDistribute);}
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}

  else showFatal("Sorry...","There are no items selected that could be distributed");
}

public	void   handleToolFlipLR ()
{

 TCDebug.printInfo("handleToolFlipLR");

  // Each Operations handler checks for a selection first and reports an empty one through
  // showFatal instead of a status line and beep.
  if (Core.hasSelection())
    try           {Core.flipLRItems();}
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}

  else showFatal("Sorry...","There are no items selected that could be horizontally flipped");
}

public	void   handleToolFlipUD ()
{

 TCDebug.printInfo("handleToolFlipUD");

  if (Core.hasSelection())
    try           {Core.flipUDItems();}
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}

  else showFatal("Sorry...","There are no items selected that could be vertically flipped");
}

public	void   handleToolGroup ()
{

 TCDebug.printInfo("handleToolGroup");

  if (Core.hasSelection())
    try           {Core.groupItems();}
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}

  else showFatal("Sorry...","There are no items selected that could be grouped");
}

public	void   handleToolToBack ()
{

 TCDebug.printInfo("handleToolToBack");

  if (Core.hasSelection())
    try           {Core.pushItems();}
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}

  else showFatal("Sorry...","There are no items selected that could be pushed into the background");
}

public	void   handleToolToFront ()
{

 TCDebug.printInfo("handleToolToFront");

  if (Core.hasSelection())
    try           {Core.popItems();}
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}

  else showFatal("Sorry...","There are no items selected that could be popped into the foreground");
}

public	void   handleToolUngroup ()
{
 TCDebug.printInfo("handleToolUngroup");

  if (Core.hasSelection())
    try           {Core.ungroupItems();}
    catch(TCFailureException e)
      {showFatal("Sorry...",e.getMessage());}

  else showFatal("Sorry...","There are no groups selected that could be broken up");

}


/*******************************************************************************
 *									       *
 *  method for QuickInfoManager						       *
 *									       *
 *******************************************************************************/

public	int    getQuickInfoMode ()
{return InfoMode;}

public	QuickInfo  getQuickInfoTarget ()
{return InfoTarget;}

/**
 * Only modes 0, 1 and 2 are accepted; any other value throws IllegalArgumentException and leaves
 * InfoMode unchanged.
 */
public	void   setQuickInfoMode (int QuickInfoMode)
{if ((QuickInfoMode >= 0) && (QuickInfoMode <= 2))
   {InfoMode = QuickInfoMode;
    return;}

 throw new IllegalArgumentException("illegal \"QuickInfoMode\" "+QuickInfoMode);}

public	void   setQuickInfoTarget (QuickInfo TheTarget)
{if (TheTarget == null) return;

 // When the same target becomes active again while its text is showing, the status line is cleared
 // before the new text is shown. A null target is ignored.
 if ((TargetInfo != null) && (InfoTarget == TheTarget))
   showStatus("");

 InfoTarget = TheTarget;
 TargetInfo = TheTarget.getQuickInfo();

 showStatus((TargetInfo == null) ? "" : TargetInfo);}

public	void   unsetQuickInfoTarget (QuickInfo TheTarget)
{if (TheTarget == null) return;

 // Only the currently active target can clear the status line. Leaving an older target does
 // nothing.
 if (InfoTarget == TheTarget)
   {
    if (TargetInfo != null) showStatus("");

    InfoTarget = null;
    TargetInfo = null;}}


/***************************************************************************/

public final CheckboxMenuItem newCheckboxMenuItem (	String	Label,
							char	Shortcut,
							boolean	Alternative,
							ActionListener Acceptor,
							String	Command) {

	  // The shortcut key is a space when there is none. The flag passed to MenuShortcut asks for
	  // Shift; every caller passes false. Besides the given action listener, this object is always
	  // added as item listener, which is how a tick click becomes a command.
	  CheckboxMenuItem theItem;
	
	  theItem = new CheckboxMenuItem (Label);

	  if (Shortcut != ' ')	
		theItem.setShortcut(new MenuShortcut(Shortcut,Alternative));
	
	  theItem.addActionListener(Acceptor);
	  theItem.addItemListener(this);
	  theItem.setActionCommand(Command);
	
	  return theItem; 
} 

/*******************************************************************************/

private   final   ImageCheckButton newImageCheckButton (
					String ImageName,
					String Command,
					CheckButtonGroup Group,
					String ToolTip)
{
 Image            aButton;

 ImageCheckButton btnCB;

 // Images are looked up by relative path under Images/Small, one for the enabled and one for the
 // disabled look. A group of null gives an independent check button.
 aButton = Toolkit.getDefaultToolkit().
				  getImage("Images/Small/Enabled/"+ImageName+".gif");

 Image aDisabled = Toolkit.getDefaultToolkit().getImage("Images/Small/Disabled/"+ImageName+".gif");



 btnCB = new ImageCheckButton(
				 aButton,aDisabled,2,this,Command,
				 Group,25,25,10,1,2,
				 null,1,null,null,null,null,ToolTip,this);

 return btnCB;
}

/*******************************************************************************/

private   final   ImageCommandButton newImageCommandButton (
					String ImageName,
					String Command,
					String ToolTip)
{
 Image               aButton;
 ImageCommandButton  btnCB;

  aButton =
		 		 Toolkit.getDefaultToolkit().
							 getImage("Images/Small/Enabled/"+ImageName+".gif");

 Image aDisabled = Toolkit.getDefaultToolkit().getImage("Images/Small/Disabled/"+ImageName+".gif");

 btnCB = new ImageCommandButton(
				   aButton,aDisabled,2,this,Command,
				   25,25,10,1,2,
				   null,1,null,null,null,null,ToolTip,this);

 return btnCB;
}

/*******************************************************************************/

public   final   MenuItem	newMenuItem (	String	Label,
						char	Shortcut,
						boolean	Alternative,
						ActionListener Acceptor,
						String	Command)
{
  MenuItem theItem;

  // Unlike newCheckboxMenuItem, no item listener is added, because plain menu items report only
  // ActionEvents.
  theItem = new MenuItem(Label);

  if (Shortcut != ' ')
    theItem.setShortcut(new MenuShortcut(Shortcut,Alternative));

  theItem.addActionListener(Acceptor);
  theItem.setActionCommand(Command);

  return theItem;
} 

/*** min & max functions *****************************************************/

private	static	final	int	min (int a, int b) {
	// Used to clamp the window geometry and page positions.
	if (a < b) return a;
	else	   return b;
}

private	static	final	int	max (int a, int b){
	if (a > b) return a;
	else	   return b;
}

/*** showFatal (Title, Message) **********************************************/

public   void showFatal (String Title, String Message)
{
  // The window title is always "TeleCanvas Error Message". The given Title is the heading inside,
  // and a line saying the operation was aborted is added under the message. A null Title passes a
  // null heading to the dialog.
  OkDialog.setValues(
			"TeleCanvas Error Message",
			"Images/Normal/Fatal.gif",
			Title,
			Message+"\n\n"+"The Operation has been aborted.",
			null);
  Toolkit.getDefaultToolkit().beep();
  OkDialog.show();
}

                               /* end of source */
/*******************************************************************************/

}
