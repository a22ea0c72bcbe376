import java.awt.Color;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

/**
 * Dialog for a page still to be made: the page property dialog, preset for a new page (a new
 * title, the size of the given page or 640x480 without one, editable, white background). Ok
 * reports "PageNew_Ok" to Observer, which reads the fields and creates the page.
 */
public class TCPageNewDialog
extends TCPageEditDialog {

	public TCPageNewDialog(Frame frame, ActionListener observer,
	TCCore core, TCPage page)
	//----------------------------------------------------------
	{
		super(frame, observer, core, page);
		setTitle("New Page Dialog");
		OkCommand = "PageNew_Ok";
	}



public void loadPage()
//----------------------------------------------------------
{
	// Named as File > New names the first page.
	Title           = (Core.Session.Creator == Core.myself ? "Page " : Core.myself.Name +"#")
					+ (Core.getDrawing().DisplayCount+1);
	Width           = (Page == null) ? 640 : Page.Width;
	Height          = (Page == null) ? 480 : Page.Height;
	BackgroundMode  = 0;
	BackgroundColor = Color.white;
	BackgroundPattern = null;
	isEditable      = true;

	TitleEntry.setText(Title);
	WidthEntry.setText(String.valueOf(Width));
	HeightEntry.setText(String.valueOf(Height));
	ProtectionChoice.select(1);
	BackgroundChoice.select(0);
	BackgroundPalette.setColor(BackgroundColor);
	int sel = BackgroundList.getSelectedIndex();
	if (sel > -1) BackgroundList.deselect(sel);
}/*	public void loadPage()
	----------------------------------------------------------*/



public void checkProtection()
//----------------------------------------------------------
{
	// The new page will be one's own: everything may be set, but there is nothing to apply to yet.
	ApplyButton.setEnabled(false);
}/*	public void checkProtection()
	----------------------------------------------------------*/



public boolean InputIsOk()
//----------------------------------------------------------
{
	if (TitleEntry.getText().trim().equals("")) {
		OkDialog.setValues("TeleCanvas - New Page Dialog",
			"Images/Normal/Fatal.gif",
			"Input Error:",
			"Please give the new page a title!",
			null);
		Toolkit.getDefaultToolkit().beep();
		OkDialog.show();
		TitleEntry.requestFocus();
		return false;
	}
	return super.InputIsOk();
}/*	public boolean InputIsOk()
	----------------------------------------------------------*/



}/*	public class TCPageNewDialog
	==================================================================*/
