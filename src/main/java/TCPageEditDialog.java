/*
 * Builds and runs a dialog for editing one page's title, size, write protection and background,
 * and keeps it in step with the page and the drawing. The constructor lays out the widgets with
 * addGridItem, then loadPage copies the page into working fields and widgets, and checkProtection
 * enables controls from those fields. Ok, Apply, Enter in an entry field or a double-click in the
 * image list runs InputIsOk, which validates the widgets back into the working fields before the
 * Observer is sent an action event. Page and drawing events refresh the matching widgets while the
 * dialog stays open.
 */
import java.awt.AWTEvent;
import java.awt.Choice;
import java.awt.Color;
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

/**
 * Listens to its own widgets as an ActionListener, and to page and drawing changes so that it can
 * refresh or retarget itself.
 */
public class TCPageEditDialog
extends Dialog
implements ActionListener, TCPageListener, TCDrawingListener {
	/**
	 * Parent frame used for the bitmap dialog that is created later.
	 */
	Frame ApplFrame;
	/**
	 * Receives the "PageModify_Ok" action event after input has been validated.
	 */
	ActionListener Observer;
	TCCore Core;
	/**
	 * Page being edited; setPage can replace it.
	 */
	TCPage Page;

	/**
	 * Working copy of the page's properties, filled by loadPage and by page events and overwritten
	 * by InputIsOk.
	 */
	String Title;
	int Width;
	int Height;
	int BackgroundMode;
	Color BackgroundColor;
	TCBitmap BackgroundPattern;
	/**
	 * True when "No" (index 1) is chosen under Write Protection.
	 */
	boolean isEditable;

	TextField TitleEntry;
	TextField WidthEntry;
	TextField HeightEntry;
	Choice ProtectionChoice;
	Choice BackgroundChoice;
	TCPalette BackgroundPalette;
	List BackgroundList;
	TextPushButton EditButton;
	TextPushButton OkButton, CancelButton;
	TextPushButton ApplyButton, ResetButton;
	TextPushButton HelpButton;

	/**
	 * Stays null until the first "Bitmap" command creates it.
	 */
	TCBitmapDialog BitmapDialog;
	/**
	 * One note dialog, reused for every input error message.
	 */
	TCNoteDialog OkDialog;
	// what Ok reports to Observer
	String OkCommand = "PageModify_Ok";

	/**
	 * addGridItem passes these values unchanged into GridBagConstraints.anchor, so they must keep
	 * the AWT values noted beside them.
	 */
	public static final int Align_C = 10;			//	GridBagConstraints.CENTER
	public static final int Align_N = 11;			//	GridBagConstraints.NORTH
	public static final int Align_NE = 12;		//	GridBagConstraints.NORTHEAST
	public static final int Align_E = 13;			//	GridBagConstraints.EAST
	public static final int Align_SE = 14;		//	GridBagConstraints.SOUTHEAST
	public static final int Align_S = 15;			//	GridBagConstraints.SOUTH
	public static final int Align_SW = 16;		//	GridBagConstraints.SOUTHWEST
	public static final int Align_W = 17;			//	GridBagConstraints.WEST
	public static final int Align_NW = 18;		//	GridBagConstraints.NORTHWEST

	/**
	 * Passed unchanged into GridBagConstraints.fill.
	 */
	public static final int Fill_None = 0;		//	GridBagConstraints.NONE
	public static final int Fill_X = 2;				//	GridBagConstraints.HORIZONTAL
	public static final int Fill_Y = 3;				//	GridBagConstraints.VERTICAL
	public static final int Fill_Both = 1;		//	GridBagConstraints.BOTH



	public TCPageEditDialog(Frame frame, ActionListener observer,
	TCCore core, TCPage page)
	//----------------------------------------------------------
	{
		super(frame, "Page Property Dialog");

		ApplFrame = frame;
		Observer = observer;
		Core = core;
		Page = page;

		// prepareImage with -1, -1 starts loading the logo at its own size before the ImageLabel
		// needs it.
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		String filename = "TeleCanvas.gif";
		Image image = toolkit.getImage(filename);
		if (image != null) {
			toolkit.prepareImage(image, -1, -1, null);
		}

		setLayout(new GridBagLayout());

		// row moves on after the item that ends a row: the title labels take rows 1 and 2, the
		// separator row 3, and both panels sit at fixed row 4.
		int row = 1;
		int span = 1;

		// Logo spans rows 1 and 2 in column 0, next to the two title labels.
		addGridItem(this, new ImageLabel(image, 32, 32, Align_C, 0),
			0, row, 1, 2, Fill_None, 0, 0, 0, 2, 0, 2, Align_W, 0, 0);

		TextLabel label = new TextLabel("TeleCanvas", Align_E);
		label.setFont(new Font("Helvetica", Font.BOLD | Font.ITALIC, 18));
		addGridItem(this, label,
			1, row++, 3, span, Fill_None, 0, 0, 0, 2, 0, 2, Align_E, 0, 0);

		label = new TextLabel("Page Property Dialog", Align_E);
		label.setFont(new Font("Helvetica", Font.BOLD, 12));
		addGridItem(this, label,
			1, row++, 3, span, Fill_None, 0, 0, 0, 2, 0, 2, Align_E, 0, 0);
		addGridItem(this, new BevelHLine(100, 4),
			0, row++, 4, span, Fill_X, 0, 0, 2, 0, 0, 0, Align_N, 0, 0);

		// Form panel with its own grid, starting again at row 0.
		Container box = new Panel();
		box.setLayout(new GridBagLayout());
		row = 0;
		addGridItem(box, new TextLabel("Page Title:"),
			0, row, 1, span, Fill_X, 0, 0, 2, 0, 0, 2, Align_W, 0, 0);
		TitleEntry = new TextField(10);
		TitleEntry.addActionListener(this);
		addGridItem(box, TitleEntry,
			1, row++, 4, span, Fill_X, 0, 0, 2, 0, 0, 0, Align_W, 0, 0);

		// This row uses five columns (label, width, "x", height, "[Pixel]"), so every other field
		// spans four.
		addGridItem(box, new TextLabel("Page Size (WxH):"),
			0, row, span, span, Fill_X, 0, 0, 2, 0, 0, 2, Align_W, 0, 0);
		WidthEntry = new TextField(4);
		WidthEntry.addActionListener(this);
		addGridItem(box, WidthEntry,
			1, row, span, span, Fill_X, 0, 0, 2, 0, 0, 0, Align_W, 0, 0);
		addGridItem(box, new TextLabel("x"),
			2, row, span, span, Fill_X, 0, 0, 2, 2, 0, 2, Align_C, 0, 0);
		HeightEntry = new TextField(4);
		HeightEntry.addActionListener(this);
		addGridItem(box, HeightEntry,
			3, row, span, span, Fill_X, 0, 0, 2, 0, 0, 0, Align_W, 0, 0);
		addGridItem(box, new TextLabel("[Pixel]"),
			4, row++, span, span, Fill_X, 0, 0, 2, 2, 0, 2, Align_W, 0, 0);

		addGridItem(box, new TextLabel("Write Protection:"),
			0, row, span, span, Fill_X, 0, 0, 2, 0, 0, 2, Align_W, 0, 0);
		// Index order matters: 0 ("Yes") means protected and 1 ("No") means editable, as loadPage
		// and InputIsOk assume.
		ProtectionChoice = new Choice();
		ProtectionChoice.addItem("Yes");
		ProtectionChoice.addItem("No");
		addGridItem(box, ProtectionChoice,
			1, row++, 4, span, Fill_None, 0, 0, 2, 0, 0, 0, Align_W, 0, 0);

		addGridItem(box, new TextLabel("Background Mode:"),
			0, row, span, span, Fill_X, 0, 0, 2, 0, 0, 2, Align_W, 0, 0);
		// The selected index is stored directly as BackgroundMode; any index above 0 needs a
		// bitmap.
		BackgroundChoice = new Choice();
		BackgroundChoice.addItem("Color Fill");
		BackgroundChoice.addItem("Tiled Bitmap");
		BackgroundChoice.addItem("Full Bitmap");
		addGridItem(box, BackgroundChoice,
			1, row++, 4, span, Fill_None, 0, 0, 2, 0, 0, 0, Align_W, 0, 0);

		addGridItem(box, new TextLabel("Background Color:"),
			0, row, span, span, Fill_X, 0, 0, 2, 0, 0, 2, Align_W, 0, 0);
		// Clicks reach actionPerformed with this palette as the event source.
		BackgroundPalette = new TCPalette(this, "Color",
			core.getPalette(), false);
		addGridItem(box, BackgroundPalette,
			1, row++, 4, span, Fill_None, 0, 0, 2, 0, 0, 0, Align_W, 0, 0);

		addGridItem(box, new TextLabel("Background Image:"),
			0, row, span, span, Fill_X, 0, 0, 4, 0, 0, 2, Align_NW, 0, 0);
		// Row positions match indexes into the drawing's BitmapList.
		BackgroundList = new List(4, false);
		BackgroundList.addActionListener(this);
		// Only item in the form with stretch weights, so it takes up any extra space.
		addGridItem(box, BackgroundList,
			1, row++, 4, 1, Fill_Both, 0, 0, 2, 0, 0, 0, Align_NW, 1, 1);

		EditButton = new TextPushButton("  Maintain List  ", this,
			"Bitmap", null, null);
		addGridItem(box, EditButton,
			1, row++, 4, span, Fill_None, 0, 0, 2, 2, 2, 2, Align_C, 0, 0);
		addGridItem(this, box,
			0, 4, 2, span, Fill_Both, 0, 0, 2, 2, 0, 0, Align_N, 1, 1);

		//	Vertical separator
		addGridItem(this, new BevelVLine(4),
			2, 4, 1, span, Fill_Y, 0, 0, 2, 2, 2, 2, Align_N, 0, 0);

		//	OK/Cancel buttons
		box = new Panel();
		box.setLayout(new GridBagLayout());
		row = 0;
		// Buttons are stacked in one column; the bottom inset of 8 below Cancel and below Reset
		// sets off the groups.
		OkButton = new TextPushButton("       Ok       ", this, "Ok",
			null, null);
		addGridItem(box, OkButton,
			0, row++, 1, span, Fill_X, 0, 0, 0, 0, 2, 0, Align_C, 0, 0);
		CancelButton = new TextPushButton("  Cancel  ", this, "Cancel",
			null, null);
		addGridItem(box, CancelButton,
			0, row++, 1, span, Fill_X, 0, 0, 0, 0, 8, 0, Align_C, 0, 0);
		ApplyButton = new TextPushButton("  Apply  ", this, "Apply",
			null, null);
		addGridItem(box, ApplyButton,
			0, row++, 1, span, Fill_X, 0, 0, 0, 0, 2, 0, Align_C, 0, 0);
		ResetButton = new TextPushButton("  Reset  ", this, "Reset",
			null, null);
		addGridItem(box, ResetButton,
			0, row++, 1, span, Fill_X, 0, 0, 0, 0, 8, 0, Align_C, 0, 0);
		HelpButton = new TextPushButton("  Help  ", this, "Help", null, null);
		// Disabled, and its command does nothing in actionPerformed.
		HelpButton.setEnabled(false);
		// A vertical weight of 1 lets Help absorb the leftover height, keeping the other buttons
		// together at the top.
		addGridItem(box, HelpButton,
			0, row++, 1, span, Fill_X, 0, 0, 0, 0, 0, 0, Align_N, 0, 1);
		addGridItem(this, box,
			3, 4, 1, span, Fill_Y, 0, 0, 2, 0, 2, 2, Align_N, 0, 0);

		// Packing sets the size that getSize reads below for centering.
		pack();
		pack();
		// Needed so processWindowEvent receives WINDOW_CLOSING.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		BitmapDialog = null;
		OkDialog = new TCNoteDialog(frame, this, "Ok", null, null);

		loadPage();
		loadBackgroundList();
		// checkProtection reads isEditable, so it runs after loadPage has copied that value from
		// the page.
		checkProtection();

		Dimension dialog,owner;

		dialog = getSize();
		owner = frame.getSize();

		// Centers the dialog on the owner frame, clamped at 0; for example a frame at x=50, 400
		// wide, and a dialog 600 wide give 50 + (400-600)/2 = -50, so x becomes 0.
		setLocation(max(0, frame.getLocation().x +
			(owner.width - dialog.width)/2),
			max(0, frame.getLocation().y +
			(owner.height - dialog.height)/2));

		requestFocus();
	}/*	public TCPageEditDialog(Frame, ActionListener, TCCore, TCPage)
		----------------------------------------------------------*/



protected void processWindowEvent(WindowEvent e)
//----------------------------------------------------------
{
	super.processWindowEvent(e);
	// Closing only hides the window, so the same dialog can be shown again.
	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
		setVisible(false);
	}
}/*	protected void processWindowEvent(WindowEvent e)
		----------------------------------------------------------*/



public void checkProtection()
//----------------------------------------------------------
{
	// The page's creator may always change title, size and protection, but the background controls
	// follow isEditable alone; a protected page therefore locks the background even for its
	// creator.
	boolean	canEdit = isEditable || Page.Creator == Core.myself;
	TitleEntry.setEnabled(canEdit);
	WidthEntry.setEnabled(canEdit);
	HeightEntry.setEnabled(canEdit);
	ProtectionChoice.setEnabled(canEdit);

	BackgroundChoice.setEnabled(isEditable);
	BackgroundPalette.setEnabled(isEditable);
	BackgroundList.setEnabled(isEditable);

	OkButton.setEnabled(canEdit);
	ApplyButton.setEnabled(canEdit);
	ResetButton.setEnabled(canEdit);
}/*	public void checkProtection()
	----------------------------------------------------------*/



public boolean InputIsOk()
//----------------------------------------------------------
{
	// Reads the widgets into the working fields. On the first error it shows OkDialog, focuses the
	// field and returns false; fields set before that point keep their new values.
	Title = TitleEntry.getText().trim();				//	Page Title
	if (Title.equals("")) {
		// An empty title gets a default: the session creator gets "Page " plus the 1-based index
		// (index 2 gives "Page 3"), anyone else gets their own name, "#" and PageId+1.
		if (Core.Session.Creator == Core.myself) {
			Title = "Page "+ (Core.Drawing.getIndexOf(Page)+1);
		} else {
			Title = Core.myself.Name +"#"+ (Page.PageId+1);
		}
		TitleEntry.setText(Title);
	}

	try {																//	Page Width
		String WidthStr = WidthEntry.getText().trim();
		// A blank width is not an error; the last Width is written back into the field.
		if (WidthStr.equals("")) {
			WidthEntry.setText(String.valueOf(Width));
		} else {
			// Non-numeric text such as "12a" makes parseInt throw, which the catch below reports.
			int num = Integer.parseInt(WidthStr);
			// The bounds are inclusive: 240 and 1280 pass, 239 and 1281 fail.
			if (num < 240 || num > 1280) {
				OkDialog.setValues("TeleCanvas - Page Property Dialog",
					"Images/Normal/Fatal.gif",
					"Input Error:",
					"Illegal numeric value for page width.\n"+
					"Please specify numbers between 240 and 1280 only!",
					null);
				Toolkit.getDefaultToolkit().beep();
				OkDialog.show();
				WidthEntry.requestFocus();
				return false;
			} else {
				Width = num;
			}
		}
	} catch (NumberFormatException exception) {
		OkDialog.setValues("TeleCanvas - Page Property Dialog",
			"Images/Normal/Fatal.gif",
			"Input Error:",
			"Given page width is not numeric.\n"+
			"Please specify numbers between 240 and 1280 only!",
			null);
		Toolkit.getDefaultToolkit().beep();
		OkDialog.show();
		WidthEntry.requestFocus();
		return false;
	}

	try {																//	Page Height
		// Same rules as for the width: blank restores the last value, the range is 240 to 1280
		// inclusive.
		String HeightStr = HeightEntry.getText().trim();
		if (HeightStr.equals("")) {
			HeightEntry.setText(String.valueOf(Height));
		} else {
			int num = Integer.parseInt(HeightStr);
			if (num < 240 || num > 1280) {
				OkDialog.setValues("TeleCanvas - Page Property Dialog",
					"Images/Normal/Fatal.gif",
					"Input Error:",
					"Illegal numeric value for page height.\n"+
					"Please specify numbers between 240 and 1280 only!",
					null);
				Toolkit.getDefaultToolkit().beep();
				OkDialog.show();
				HeightEntry.requestFocus();
				return false;
			} else {
				Height = num;
			}
		}
	} catch (NumberFormatException exception) {
		OkDialog.setValues("TeleCanvas - Page Property Dialog",
			"Images/Normal/Fatal.gif",
			"Input Error:",
			"Given page height is not numeric.\n"+
			"Please specify numbers between 240 and 1280 only!",
			null);
		Toolkit.getDefaultToolkit().beep();
		OkDialog.show();
		HeightEntry.requestFocus();
		return false;
	}

	isEditable = ProtectionChoice.getSelectedIndex() == 1;

	BackgroundMode = BackgroundChoice.getSelectedIndex();	//	BackgroundMode
	BackgroundColor = BackgroundPalette.getColor();
	// When the drawing has exactly one bitmap it is selected without a click.
	if (BackgroundList.getItemCount() == 1) {
		BackgroundList.select(0);
	}
	// A selection of -1 means no image; otherwise the row index is used directly as the BitmapList
	// index.
	int sel = BackgroundList.getSelectedIndex();
	if (sel == -1) {
		BackgroundPattern = null;
	} else {
		BackgroundPattern = Core.getDrawing().BitmapList[sel];
	}
	// Tiled and full bitmap modes (indexes 1 and 2) cannot be used without an image.
	if (BackgroundMode > 0 && BackgroundPattern == null) {
		OkDialog.setValues("TeleCanvas - Page Property Dialog",
			"Images/Normal/Fatal.gif",
			"Input Error:",
			"Please specify an image for the background mode you've chosen",
			null);
		Toolkit.getDefaultToolkit().beep();
		OkDialog.show();
		BackgroundList.requestFocus();
		return false;
	}

	// Hides any error note left open by an earlier failed attempt.
	OkDialog.setVisible(false);
	return true;
}/*	public boolean InputIsOk()
	----------------------------------------------------------*/



public void loadBackgroundList()
//----------------------------------------------------------
{
	// Clearing first means repeated calls do not duplicate rows.
	BackgroundList.removeAll();

	TCDrawing Drawing = Core.getDrawing();
	// Fills rows 0 to BitmapCount-1 in array order, so row positions match BitmapList indexes.
	int count = Drawing.BitmapCount;
	for (int index=0;
		index < count;
		index++) {
		BackgroundList.addItem(Drawing.BitmapList[index].Name);
	}
}/*	public void loadBackgroundList()
	----------------------------------------------------------*/



public void loadPage()
//----------------------------------------------------------
{
	// Replaces the working fields and the widgets with the page's current values, discarding
	// unsaved edits.
	Title           = Page.Title;
	Width           = Page.Width;
	Height          = Page.Height;
	BackgroundMode  = Page.BackgroundMode;
	BackgroundColor = Page.BackgroundColor;
	BackgroundPattern = Page.BackgroundPattern;
	isEditable      = Page.isEditable;

	TitleEntry.setText(Title);																						//	Page Title
	WidthEntry.setText(String.valueOf(Width));														//	Page Width
	HeightEntry.setText(String.valueOf(Height));													//	Page Height
	ProtectionChoice.select(isEditable ? 1:0);														//	Write Protection
	BackgroundChoice.select(BackgroundMode);															//	Background Mode
	BackgroundPalette.setColor(BackgroundColor);													//	Background Color
	if (BackgroundPattern != null) {																			//	Background Image
		// The pattern's index in the drawing is also its row in BackgroundList.
		int count = Core.getDrawing().getIndexOf(BackgroundPattern);
		BackgroundList.select(count);																	//	Select Image
		BackgroundList.makeVisible(count);																//	Show Selected Item
	} else {
		// With no pattern the selection is cleared so that InputIsOk reads -1.
		int sel = BackgroundList.getSelectedIndex();
		if (sel > -1) BackgroundList.deselect(sel);
	}
}/*	public void loadPage()
	----------------------------------------------------------*/



public void show()
//----------------------------------------------------------
{
	// Each show starts from the page's current state rather than from earlier edits.
	loadPage();
	checkProtection();
	super.show();
}/*	public void show()
	----------------------------------------------------------*/



public void setPage(TCPage page)
//----------------------------------------------------------
{
	// Retargets the dialog without changing its visibility.
	Page = page;
	loadPage();
	checkProtection();
}/*	public void setPage(TCPage page)
	----------------------------------------------------------*/



//
//  -------------------- Event Handling Interfaces --------------------
//


public void actionPerformed(ActionEvent e)
//----------------------------------------------------------
{
	// A palette command carries a palette index after its first five characters; for "Color12" the
	// substring is "12", giving Core.getPalette()[12]. Picking a color also switches the mode to
	// Color Fill.
	if (e.getSource() == BackgroundPalette) {
		try {
			String temp = e.getActionCommand().substring(5);
			int rgb = Integer.parseInt(temp);
			BackgroundColor = Core.getPalette()[rgb];
			BackgroundChoice.select(0);
		} catch (NumberFormatException exception) {
			// Unparsable text is only logged; BackgroundColor keeps its earlier value.
			String temp = e.getActionCommand().substring(5);
			TCDebug.printError("error parsing palette color from \""+ temp +"\"");
		}
		return;
	}

	// Enter in an entry field, an AWT List action (a double-click on an item) or Ok all commit and
	// close the dialog.
	if (e.getSource() == TitleEntry ||
	e.getSource() == BackgroundList ||
	e.getSource() == WidthEntry ||
	e.getSource() == HeightEntry ||
	e.getActionCommand().equals("Ok")) {
		//	-------- Use-cases -----------------------------------
		//		showPageEditDialog PageModify_Ok
		//		modifyPage
		//	------------------------------------------------------
		if (!InputIsOk()) return;
		// ID 1001 is ActionEvent.ACTION_PERFORMED; the Observer is called synchronously while the
		// working fields hold the validated values.
		Observer.actionPerformed(new ActionEvent(this, 1001,
			OkCommand, 0));
		// The bitmap dialog opened from here is closed along with this one.
		if (BitmapDialog != null) { BitmapDialog.setVisible(false); }
		setVisible(false);
		return;
	}
	if (e.getActionCommand().equals("Apply")) {
		//	-------- Use-cases -----------------------------------
		//		showPageEditDialog PageModify_Ok
		//		modifyPage
		//	------------------------------------------------------
		if (!InputIsOk()) return;
		// Apply commits like Ok but leaves the dialog open.
		Observer.actionPerformed(new ActionEvent(this, 1001,
			"PageModify_Ok", 0));
		return;
	}
	// Cancel reads no input; any edits left in the widgets are replaced by loadPage on the next
	// show.
	if (e.getActionCommand().equals("Cancel")) {
		if (BitmapDialog != null) {
			BitmapDialog.setVisible(false);
		}
		OkDialog.setVisible(false);
		setVisible(false);
		return;
	}

	if (e.getActionCommand().equals("Reset")) {
		loadPage();
		checkProtection();
		return;
	}

	if (e.getActionCommand().equals("Bitmap")) {
		// Created once and registered as a drawing observer, then reused on each request.
		if (BitmapDialog == null) {
			BitmapDialog = new TCBitmapDialog(ApplFrame, this,
				"Bitmap Import Dialog", null, Core);
			TCDrawing.addObserver(BitmapDialog);
		}
		BitmapDialog.show();
		return;
	}

	if (e.getActionCommand().equals("Help")) {
		return;
	}
}/*	public void actionPerformed(ActionEvent)
	----------------------------------------------------------*/



public void handleDrawingEvent(TCDrawingEvent e)
//----------------------------------------------------------
{
	switch (e.getID()) {
		case 4:			//	page removed (the event carries no page, so the drawing is asked)
			// The page is gone if the drawing no longer finds it; the dialog hides and retargets
			// to the first displayed page, if there is one.
			if (Core.getDrawing().getIndexOf(Page) == -1) {
				OkDialog.setVisible(false);
				setVisible(false);
				if (Core.getDrawing().DisplayCount > 0) {
					setPage(Core.getDrawing().DisplayList[0]);
				}
			}
			break;

		case 5:			//	bitmap added
			// Inserts at the bitmap's own position to keep rows matching BitmapList indexes.
			int index = e.getBitmapPosition();
			BackgroundList.addItem(Core.Drawing.BitmapList[index].Name, index);
			break;

		case 6:			//	bitmap removed
			// Removes the row at the same position as the removed bitmap.
			BackgroundList.remove(e.getBitmapPosition());
			break;
	}
}/*	public void handleDrawingEvent(TCDrawingEvent e)
	----------------------------------------------------------*/




public void handlePageEvent(TCPageEvent e)
//----------------------------------------------------------
{
	// Events for other pages are ignored; for this page the matching widgets are overwritten,
	// which discards unsaved edits in them.
	switch (e.getID()) {
		case TCPageEvent.PageRenamed:
			if (e.getPage() == Page) {
				Title = Page.Title;
				TitleEntry.setText(Title);
			}
			break;

		case TCPageEvent.PageResized:
			if (e.getPage() == Page) {
				Width = Page.Width;
				WidthEntry.setText(String.valueOf(Width));
				Height = Page.Height;
				HeightEntry.setText(String.valueOf(Height));
			}
			break;

		case TCPageEvent.BackgroundChanged:
			if (e.getPage() == Page) {
				BackgroundMode = Page.BackgroundMode;
				BackgroundColor = Page.BackgroundColor;
				BackgroundPattern = Page.BackgroundPattern;

				BackgroundChoice.select(BackgroundMode);
				BackgroundPalette.setColor(BackgroundColor);
				if (BackgroundPattern != null) {
					int count = Core.getDrawing().getIndexOf(BackgroundPattern);
					BackgroundList.select(count);															//	Select Image
					BackgroundList.makeVisible(count);														//	Show Selected Item
				} else {
					int sel = BackgroundList.getSelectedIndex();
					if (sel > -1) BackgroundList.deselect(sel);
				}
			}
			break;

		// A change of protection can enable or disable controls, so checkProtection runs again.
		case TCPageEvent.PageChanged:
			if (e.getPage() == Page) {
				isEditable = Page.isEditable;
				ProtectionChoice.select(isEditable ? 1:0);
				checkProtection();
			}
			break;
	}
}/*	public void handlePageEvent(TCPageEvent)
	----------------------------------------------------------*/



//
//  -------------------- TCDialog part:   "addGridItem(...)" --------------------
//



public final void addGridItem(Component item,
int row_x, int row_y, int span_x, int span_y,
int fill, int padding_x, int padding_y,
int pad_top, int pad_left, int pad_bottom, int pad_right,
int corner, int stretch_x, int stretch_y)
//----------------------------------------------------------
{
	// Same as the next method, with this dialog as the target container.
	addGridItem(this, item,
		row_x, row_y, span_x, span_y,
		fill, padding_x, padding_y,
		pad_top, pad_left, pad_bottom, pad_right,
		corner, stretch_x, stretch_y);
}/*
		public final void addGridItem(Component, int, int, int, int,
		int, int, int,
		int, int, int, int,
		int, int, int)
	----------------------------------------------------------*/



public final void addGridItem(Container target, Component item,
int row_x, int row_y, int span_x, int span_y,
int fill, int padding_x, int padding_y,
int pad_top, int pad_left, int pad_bottom, int pad_right,
int corner, int stretch_x, int stretch_y)
//----------------------------------------------------------
{
	if (target == null) {	throw new NullPointerException("no \"Box\" given"); }
	if (item == null) {		throw new NullPointerException("no \"Item\" given"); }

	LayoutManager	layout = target.getLayout();
	// Constraints can only be set on a GridBagLayout, so any other layout is rejected before
	// anything is added.
	if (layout == null || !(layout instanceof GridBagLayout)) {
		throw new IllegalArgumentException("\"Box\" doesn't use a \"GridBagLayout\"");
	}

	GridBagConstraints	all = new GridBagConstraints();
	all.gridx = row_x;	all.gridy = row_y;
	all.gridwidth = span_x;				all.gridheight = span_y;
	all.fill = fill;
	all.ipadx = padding_x;				all.ipady = padding_y;
	all.insets = new Insets(pad_top, pad_left, pad_bottom, pad_right);
	all.anchor = corner;
	// stretch values are clamped to 0..99 and then scaled by 100: 1 gives 100.0, 150 gives 9900.0,
	// -3 gives 0.0.
	all.weightx = 100.0 * max(0, min(99, stretch_x));
	all.weighty = 100.0 * max(0, min(99, stretch_y));

	// The component is added first, then its constraints are set on the layout.
	target.add(item);
	((GridBagLayout) layout).setConstraints(item, all);
}/*
		public final void addGridItem(Container, Component, int, int, int, int,
		int, int, int,
		int, int, int, int,
		int, int, int)
	----------------------------------------------------------*/



final int max(int a, int b) { if (a > b) { return a; } return b; }
final int min(int a, int b) { if (a < b) { return a; } return b; }



}/*	public class TCPageEditDialog
	==================================================================*/
