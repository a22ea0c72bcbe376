/*
 * Shows the drawing's pages in a list and lets the user reorder them with Move Up and Move Down,
 * recording the new order in an index array without changing the drawing. IndexList holds, for
 * each list row, the page number that row stands for, and IndexCount says how many of its slots
 * are in use. Drawing and page events keep the rows and the array in step with insertions,
 * removals, renames and reloads. Ok hides the dialog and notifies the observer only when some row
 * no longer holds its own number, while Cancel rebuilds the identity order from the drawing.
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

//----------------------------------------------------------------------------
// class TCPageSortDialog:
//----------------------------------------------------------------------------

public class TCPageSortDialog extends Dialog implements ActionListener,ItemListener,TCDrawingListener,TCPageListener {
	/**
	 * Receives the "PageRearrange_Ok" action when Ok is pressed after the order has changed.
	 */
	ActionListener  Observer;
	TCCore          Core;
	/**
	 * Maps list row to page number; slots from IndexCount upward are spare capacity, so the array
	 * is usually longer than the list.
	 */
	int []          IndexList;
	int             IndexCount;

	List            PageList;
	TextPushButton  OkButton,CancelButton,UpButton,DownButton,HelpButton;

	/**
	 * These equal the GridBagConstraints anchor constants CENTER through NORTHWEST, so they can be
	 * passed as the align argument of addGridItem.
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
	 * These match GridBagConstraints NONE, BOTH, HORIZONTAL and VERTICAL for the fillmode
	 * argument.
	 */
	public static final int Fill_None = 0;
	public static final int Fill_X    = 2;
	public static final int Fill_Y    = 3;
	public static final int Fill_Both = 1;

//-------------------------------------------------------------------------
	public TCPageSortDialog(Frame parent,ActionListener observer,TCCore core) {
		super(parent,"Page Sort Dialog");
		Observer = observer;
		Core     = core;

		// load image:
		Image logo = Toolkit.getDefaultToolkit().getImage("TeleCanvas.gif");
		// Calling prepareImage with -1 sizes starts loading the image at its natural size before
		// the label first paints it.
		if(logo != null)
			Toolkit.getDefaultToolkit().prepareImage(logo,-1,-1,null);

		setLayout(new GridBagLayout());
		// The grid has four columns: the logo in column 0 spans the two title rows, the titles sit
		// right-aligned across columns 1 to 3, a full-width rule fills row 3, and the list,
		// vertical rule and button panel sit side by side in rows 4 and 5.
		addGridItem(this,new ImageLabel(logo,32,32,10,0),0,1,1,2,
			GridBagConstraints.NONE,0,0,0,2,0,2,GridBagConstraints.WEST,0,0);

		TextLabel productlabel = new TextLabel("TeleCanvas",13);
		productlabel.setFont(new Font("Helvetica",Font.BOLD+Font.ITALIC,18));
		addGridItem(this,productlabel,1,1,3,1,
			GridBagConstraints.NONE,0,0,0,2,0,2,GridBagConstraints.EAST,0,0);
		TextLabel dialoglabel = new TextLabel("Page Sort Dialog",13);
		dialoglabel.setFont(new Font("Helvetica",Font.BOLD,12));
		addGridItem(this,dialoglabel,1,2,3,1,
			GridBagConstraints.NONE,0,0,0,2,0,2,GridBagConstraints.EAST,0,0);

		addGridItem(this,new BevelHLine(100,4),0,3,4,1,
			GridBagConstraints.HORIZONTAL,0,0,2,0,0,0,GridBagConstraints.NORTH,0,0);

		TextLabel pagelabel = new TextLabel("Current Page List:");
		pagelabel.setPattern("##############################");
		addGridItem(this,pagelabel,0,4,2,1,
			GridBagConstraints.NONE,0,0,4,4,4,0,GridBagConstraints.WEST,0,0);
		PageList = new List(10,false);
		PageList.addItemListener(this);
		// Only the list gets nonzero weights (1 becomes 100 in addGridItem), so it takes all extra
		// space when the dialog grows.
		addGridItem(this,PageList,0,5,2,1,
			GridBagConstraints.BOTH,0,0,4,4,4,0,GridBagConstraints.WEST,1,1);

		addGridItem(this,new BevelVLine(4),2,4,1,2,
			GridBagConstraints.VERTICAL,0,0,2,2,2,2,GridBagConstraints.NORTH,0,0);

		Container buttons = new Panel();
		buttons.setLayout(new GridBagLayout());
		OkButton = new TextPushButton("       Ok       ",this,"Ok",null,null);
		addGridItem(buttons,OkButton,0,0,1,1,
			GridBagConstraints.HORIZONTAL,0,0,0,0,2,0,GridBagConstraints.CENTER,0,0);
		CancelButton = new TextPushButton("  Cancel  ",this,"Cancel",null,null);
		addGridItem(buttons,CancelButton,0,1,1,1,
			GridBagConstraints.HORIZONTAL,0,0,0,0,8,0,GridBagConstraints.CENTER,0,0);
		UpButton = new TextPushButton(" Move Up ",this,"MoveUp",null,null);
		addGridItem(buttons,UpButton,0,2,1,1,
			GridBagConstraints.HORIZONTAL,0,0,0,0,2,0,GridBagConstraints.CENTER,0,0);
		DownButton = new TextPushButton(" Move Down ",this,"MoveDown",null,null);
		addGridItem(buttons,DownButton,0,3,1,1,
			GridBagConstraints.HORIZONTAL,0,0,0,0,8,0,GridBagConstraints.CENTER,0,0);
		HelpButton = new TextPushButton("  Help  ",this,"Help",null,null);
		HelpButton.setEnabled(false);
		// The vertical weight on the last button lets its row absorb spare panel height, and with
		// NORTH anchoring this keeps all five buttons packed at the top.
		addGridItem(buttons,HelpButton,0,4,1,1,
			GridBagConstraints.HORIZONTAL,0,0,0,0,0,0,GridBagConstraints.NORTH,0,1);
		addGridItem(this,buttons,3,4,1,2,
			GridBagConstraints.VERTICAL,0,0,2,0,2,2,GridBagConstraints.NORTH,0,0);

		pack();
		pack();

		// Window events reach processWindowEvent only when enabled here or when a listener is
		// registered, so without this the close box would do nothing.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		// The list must be filled before select and checkButtons, which both read its rows.
		loadPageList();
		PageList.select(core.getCurrentPosition());
		checkButtons();

		// center dialog:
		Dimension parsize = parent.getSize();
		Dimension dlgsize = getSize();
		// Centres over the parent and clamps each coordinate at zero; e.g. a parent at x 100 and
		// width 400 with a dialog width of 600 gives 100 + (400-600)/2 = 0.
		setLocation(max(0,parent.getLocation().x + (parsize.width-dlgsize.width)/2),max(0,parent.getLocation().y + (parsize.height-dlgsize.height)/2));
		requestFocus();

	}
	protected void processWindowEvent(WindowEvent evt) {
		// hide on window close
		super.processWindowEvent(evt);
		// Closing only hides the dialog, so it and its list state can be shown again.
		if(evt.getID()==WindowEvent.WINDOW_CLOSING)
			setVisible(false);
	}
//-------------------------------------------------------------------------
	public void addPage(int pgnr,String title) {
		// add a new page
		TCDrawing drawing = Core.getDrawing();

		// enlarge index list if needed:
		if(drawing.DisplayCount > IndexList.length) {
			// Grows the array to the drawing's page count plus 16 spare slots, copying only the
			// IndexCount entries in use.
			int [] newlist = new int[drawing.DisplayCount+16];
			System.arraycopy(IndexList,0,newlist,0,IndexCount);
			IndexList = newlist; }

		// For a page beyond the end, rows for the missing positions are filled with "(page no. n)"
		// placeholders mapped to themselves and the title is appended; e.g. IndexCount 3 and pgnr
		// 5 add placeholders at rows 3 and 4, put the title at row 5 and set IndexCount to 6.
		if(pgnr > IndexCount) {
			for(int i=IndexCount ; i<pgnr ; i++) {
				IndexList[i] = i;
				PageList.add("(page no. "+(i+1)+")",i);	}
			IndexList[pgnr] = pgnr;
			PageList.add(title,pgnr);
			IndexCount = pgnr+1;
			return; }

		// For an insertion inside the list, each stored number at or above pgnr rises by one
		// because those pages moved down, and then the rows from pgnr on shift right; e.g. [1,0,2]
		// with pgnr 1 becomes [2,0,3], then [2,2,0,3], and the assignment below makes it
		// [2,1,0,3].
		if(pgnr < IndexCount) {
			// first, update indices:
			for(int idx=0 ; idx<IndexCount ; idx++)
				if(IndexList[idx] >= pgnr)
					IndexList[idx]++;
			// then create space in index list:
			System.arraycopy(IndexList,pgnr,IndexList,pgnr+1,IndexCount-pgnr);	}
		// Reached both after the shift above and when pgnr equals IndexCount, which simply
		// appends; the new row goes at list position pgnr and maps to its own page number.
		IndexList[pgnr] = pgnr;
		IndexCount++;
		PageList.add(title,pgnr);
	}
//-------------------------------------------------------------------------
	public void checkButtons() {
		// getSelectedIndex returns -1 when nothing is selected, which disables both buttons.
		int pgselected = PageList.getSelectedIndex();
		UpButton.setEnabled(pgselected > 0);
		// Down is disabled on the last row because moveDown has no row below to swap with.
		DownButton.setEnabled(pgselected >= 0 && pgselected < IndexCount-1);
	}
//-------------------------------------------------------------------------
	public void loadPageList() {
		// Rebuilds the list from scratch, discarding any reordering that was not confirmed.
		PageList.removeAll();
		// get real page list:
		TCDrawing drawing = Core.getDrawing();
		for(int i=0 ; i<drawing.DisplayCount ; i++)
  			PageList.add(drawing.DisplayList[i].Title);
		IndexCount = drawing.DisplayCount;
		// make index page with some extra sizes:
		IndexList = new int[IndexCount+16];
		for(int i=0 ; i<IndexCount ; i++)
			IndexList[i] = i;
	}
//-------------------------------------------------------------------------
	public void moveDown(int pgnr) {
		// pgnr is a list row, not a page number; the move swaps both the mapped numbers and the
		// visible rows and keeps the moved row selected, e.g. moving row 1 of [0,1,2] down gives
		// [0,2,1] with row 2 selected.
		if(pgnr == IndexCount-1)
			return;
		int idx = IndexList[pgnr];
		IndexList[pgnr] = IndexList[pgnr+1];
		IndexList[pgnr+1] = idx;
		// update list:
		String listitem = PageList.getItem(pgnr);
		PageList.remove(pgnr);
		PageList.add(listitem,pgnr+1);
		PageList.select(pgnr+1);
		checkButtons();
	}
//-------------------------------------------------------------------------
	public void moveUp(int pgnr) {
		// Mirror of moveDown; row 0 has nothing above it.
		if(pgnr == 0)
			return;
		int idx = IndexList[pgnr];
		IndexList[pgnr] = IndexList[pgnr-1];
		IndexList[pgnr-1] = idx;
		// update list:
		String listitem = PageList.getItem(pgnr);
		PageList.remove(pgnr);
		PageList.add(listitem,pgnr-1);
		PageList.select(pgnr-1);
		checkButtons();
	}
//-------------------------------------------------------------------------
	public void removePage(int pgnr) {
		// remove pagenr from pagelist
		if(pgnr >= IndexCount)
			return;
		// Here pgnr is a page number, so the row showing it is searched for, removed from both the
		// array and the list, and the gap closed.
		for(int i=0 ; i<IndexCount ; i++)
			if(IndexList[i] == pgnr) {
				if(i < IndexCount-1)
					System.arraycopy(IndexList,i+1,IndexList,i,IndexCount-i-1);
				IndexCount--;
				PageList.remove(i);
				break; }
		// Pages after the removed one moved up a place, so their numbers drop by one; e.g.
		// removing page 0 from [2,0,1] leaves [2,1] and then [1,0].
		for(int i=0 ; i<IndexCount ; i++)
			if(IndexList[i] > pgnr)
				IndexList[i]--;
	}
//-------------------------------------------------------------------------
	public void renamePage(int pgnr,String name) {
		if(pgnr >= IndexCount)
			return;
		// As in removePage, the row to rename is found by its mapped page number rather than by
		// its position.
		for(int i=0 ; i<IndexCount ; i++)
			if(IndexList[i] == pgnr) {
				PageList.replaceItem(name,i);
				return; }
	}
//-------------------------------------------------------------------------
	public void show() {
		// Reselects and scrolls to the core's current page each time the dialog opens, replacing
		// whatever row was picked before.
		PageList.makeVisible(Core.getCurrentPosition());
		PageList.select(Core.getCurrentPosition());
		checkButtons();
		super.show();
	}
//-------------------------------------------------------------------------
	public void actionPerformed(ActionEvent evt) {
		if(evt.getActionCommand().equals("Ok")) {
			setVisible(false);
			// The observer is told only if some row no longer maps to its own page number, and an
			// unchanged order just hides the dialog; IndexList is left as it is here.
			for(int i=0 ; i<IndexCount ; i++)
				if(IndexList[i] != i) {
					Observer.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"PageRearrange_Ok",0));
					return; }
		} else if(evt.getActionCommand().equals("Cancel")) {
			// Reloading restores the identity order, so a later Ok without moves sends nothing.
			loadPageList();
			setVisible(false);
		} else if(evt.getActionCommand().equals("MoveUp")) {
			// The selected row is passed on, and checkButtons enables each move button only when
			// that row can move in its direction.
			moveUp(PageList.getSelectedIndex());
		} else if(evt.getActionCommand().equals("MoveDown")) {
			moveDown(PageList.getSelectedIndex());
		} else if(evt.getActionCommand().equals("Help")) {
		}
	}
//-------------------------------------------------------------------------
	public void handleDrawingEvent(TCDrawingEvent evt) {
		switch(evt.getID()) {
          // Only IDs 2, 3 and 4 are acted on, and any other drawing event is ignored.
          case 2: // page list repopulated
  		    loadPageList();
  		    checkButtons();
            break;
          case 3: // page inserted
  		    addPage(evt.getPagePosition(),evt.getPage().Title);
  		    checkButtons();
            break;
          case 4: // page removed
            removePage(evt.getPagePosition());
            // With no pages left the dialog hides; otherwise only the button states need
            // refreshing.
            if(Core.Drawing.DisplayCount == 0) {
              setVisible(false);
            } else {
              checkButtons(); }
            break; }
	}
//-------------------------------------------------------------------------
	public void handlePageEvent(TCPageEvent evt) {
		switch(evt.getID()) {
          case 1: // page renamed
            // The event gives the page position, which renamePage resolves to the list row that
            // currently holds it.
            renamePage(evt.getPagePosition(),evt.getPage().Title);
            checkButtons();
            break; }
	}
//-------------------------------------------------------------------------
	public void itemStateChanged(ItemEvent evt) {
		// Selection and deselection both change which moves are possible, so both re-evaluate the
		// buttons.
		switch(evt.getStateChange()) {
          case ItemEvent.SELECTED:
             checkButtons();
             break;
          case ItemEvent.DESELECTED:
             checkButtons();
             break; }
	}
//-------------------------------------------------------------------------
	public final void addGridItem(
			Component item,
			int posx,int posy,
			int mulx,int muly,
			int fillmode,
			int width,int height,
			int marginrt,int marginlf,
			int marginup,int margindn,
			int align,
			int wx,int wy) {
		// Places the item directly in this dialog's own grid.
		addGridItem(this,item,posx,posy,mulx,muly,
			fillmode,width,height,marginrt,marginlf,marginup,margindn,align,wx,wy);
	}
//-------------------------------------------------------------------------
	public final void addGridItem(
			Container box,Component item,
			int posx,int posy,
			int mulx,int muly,
			int fillmode,
			int width,int height,
			int marginrt,int marginlf,
			int marginup,int margindn,
			int align,
			int wx,int wy) {
		// Rejects a null container or item and any container not already using GridBagLayout,
		// since the constraints are applied through that layout.
		if(box == null)
			throw new NullPointerException("no \"Box\" given");
		if(item == null)
			throw new NullPointerException("no \"Item\" given");
		// realise setup:
		LayoutManager lymgr = box.getLayout();
		if(lymgr == null || !(lymgr instanceof GridBagLayout))
			throw new IllegalArgumentException("\"Box\" doesn't use a \"GridBagLayout\"");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = posx;
		gbc.gridy = posy;
		gbc.gridwidth = mulx;
		gbc.gridheight = muly;
		gbc.fill = fillmode;
		gbc.ipadx = width;
		gbc.ipady = height;
		// marginrt, marginlf, marginup and margindn fill the Insets top, left, bottom and right,
		// in that order.
		gbc.insets = new Insets(marginrt,marginlf,marginup,margindn);
		gbc.anchor = align;
		// Weights are clamped to 0..99 and scaled by 100, so 1 becomes 100.0 and any negative
		// value becomes 0.0.
		gbc.weightx = 100d*max(0,min(99,wx));
		gbc.weighty = 100d*max(0,min(99,wy));
		box.add(item);
		((GridBagLayout)lymgr).setConstraints(item,gbc);
	}
//-------------------------------------------------------------------------
	final int max(int a,int b) {
		if(a > b)
			return a;
		else
			return b;
	}
//-------------------------------------------------------------------------
	final int min(int a,int b) {
		if(a < b)
			return a;
		else
			return b;
	}
//-------------------------------------------------------------------------

}
/*****************************************************************************/
