package sunda.lite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;

/*
    ==============
    Klasse StepList
    ==============
    
    Ein 'StepList' besteht aus mehreren 'AWT'-Komponenten-Zeichnungen, die je einen
    Schritt einer Verarbeitungsfolge darstellen, wobei jedem Schritt ein 'ImageLabel'-
    Objekt mit einem aktuellen Zustand eines Schrittes entspricht, das die Darstellung
    jedes Schrittes mitbeeinflußt.
    
    Pro Schritt kann ein Text oder eine beliebige 'AWT'-Komponente angegeben werden.
*/

///////////////////////
/* Klassendeklaration */
///////////////////////

public class StepList extends Box {

    /* 'Style'-Kennungen */

    public static final int NoFrame		= 0;
    public static final int RaisedFrame		= 1;
    public static final int SunkenFrame		= 2;
    public static final int FlatFrame		= 3;
    public static final int GrooveFrame	= 4;
    public static final int RidgeFrame		= 5;

    /* Schrittzustände */

    public static final int Untouched	= 1;
    public static final int Active		= 2;
    public static final int Successful	= 3;
    public static final int Unsuccessful	= 4;
    public static final int Skipped		= 5;

    /* Vorbesetzungen */

    public static final int DefFrameThickness	= 0;
    public static final int DefFrameRelief	= NoFrame;
    public static final Color DefLightColor	= Color.white;
    public static final Color DefDarkColor	= Color.darkGray;

    public static final int DefWidth		= 2;
    public static final int DefHeight	= 2;

    /* Bildlein für jeden Schrittzustand */

    static Image [] DefBitmap	= new Image [6];

    /* Konstruktoren */

    public StepList () {
/*
    ---------------------------------------
    erzeugt eine 'StepList'-Komponente
    ---------------------------------------
*/
	this (DefBitmap [Untouched], DefBitmap [Active], DefBitmap [Successful], DefBitmap [Unsuccessful], DefBitmap [Skipped], DefWidth, DefHeight, DefFrameThickness, DefFrameRelief, DefLightColor, DefDarkColor, null);
    }

    public StepList (Image untouched, Image active, Image successful, Image unsuccessful, Image skipped) {
/*
    ---------------------------------------
    erzeugt eine 'StepList'-Komponente
    ---------------------------------------
*/
	this (untouched, active, successful, unsuccessful, skipped, DefWidth, DefHeight, DefFrameThickness, DefFrameRelief, DefLightColor, DefDarkColor, null);
    }

    public StepList (Image untouched, Image active, Image successful, Image unsuccessful, Image skipped, int width, int height, int frame_thickness, int frame_relief, Color light_color, Color dark_color, Color background) {
/*
    ---------------------------------------
    erzeugt eine 'StepList'-Komponente
    ---------------------------------------
*/
	super (width, height, frame_thickness, frame_relief, light_color, dark_color, background);

	Bitmap [Untouched]	= untouched ;
	Bitmap [Active]		= active ;
	Bitmap [Successful]	= successful ;
	Bitmap [Unsuccessful]	= unsuccessful ;
	Bitmap [Skipped]	= skipped ;

	for (int i = 1; i <= 5; i++) {

	    // This component is the observer, so imageUpdate runs as each picture loads and flags a
	    // new measurement.
	    if (Bitmap [i] != null) Toolkit.getDefaultToolkit ().prepareImage (Bitmap [i], -1, -1, this);

	}

	// Room for ten steps at first; addStep grows all three arrays together when they are full.
	Item 	  = new Component  [10];
	ItemState = new int [10];
	ItemLabel = new ImageLabel [10];

	ItemCount = 0;

	// Position -1 means no run has started; 0..ItemCount-1 is the active step, and ItemCount means
	// the last step has been finished by succeed, fail or skip.
	Position = -1;

    }

    /* Anwenderschnittstellen-Objekte */

    /* Index 0 bleibt ungenutzt, die Indizes 1..5 entsprechen den Schrittzuständen */
    Image [] Bitmap = new Image [6];
    /**
     * Item, ItemState and ItemLabel are parallel arrays; entries 0..ItemCount-1 describe the steps
     * in display order, and every insert or removal shifts all three alike.
     */
    Component [] Item;
    int [] ItemState;
    ImageLabel [] ItemLabel;

    /* Anwenderseitig gesetzte Eigenschaften */

    int ItemCount;
    int Position;

    /* Gemessene Eigenschaften */

    int ImageWidth;
    int ImageHeight;

    //////////////////////////////
    /* Statische Initialisierung */
    //////////////////////////////

    static {

	// Index 0 has no step state and stays null; the states 1..5 index the array directly.
	DefBitmap [0]		= null;

	Toolkit t_kit		= Toolkit.getDefaultToolkit ();
	URL url			= null;
	String file			= null;

	for (int i = 1; i <= 5; i++) {

	    switch (i) {

		case Untouched :
		    file	= "Images/StepList_Untouched.gif";
		    break;

		case Active	:
		    file 	= "Images/StepList_Active.gif";
		    break;

		case Successful :
		    file 	= "Images/StepList_Successful.gif";
		    break;

		case Unsuccessful :
		    file 	= "Images/StepList_Unsuccessful.gif";
		    break;

		case Skipped :
		    file 	= "Images/StepList_Skipped.gif";
		    break;

	    }

	    // Pictures are looked up as class path resources first; if none is found, the same path is
	    // given to the toolkit as a file name, relative to the working directory.
	    url = ClassLoader.getSystemResource (file);

	    if (url != null) {

	    	DefBitmap  [i]	= t_kit.getImage (url);

	    }

	    else {

	    	DefBitmap  [i]	= t_kit.getImage (file);

	    }

	    // Loading starts here with no observer, so the pictures may already be ready when the
	    // first list is built.
	    if (DefBitmap [i] != null) t_kit.prepareImage (DefBitmap [i], -1, -1, null);

	}



    }

    //////////////////////////
    /* paketinterne Methoden */
    //////////////////////////

    void doArrangement ()
/*
    -------------------------------------------------------------
    bestimmt die Größe der darzustellenden Elemente des Objekts
    und plaziert sie
    -------------------------------------------------------------
*/
    {

	// super.doLayout is called directly, because this.doLayout would find Arrangement_required
	// still set and call back into this method.
	if (Calibration_required) doCalibration ();

	if (!this.isValid ()) super.doLayout ();

	Arrangement_required = false;

    }

    void doCalibration ()
/*
    ------------------------------------------------------
    mißt die Größen relevanter Objekteigenschaften
    ------------------------------------------------------
*/
    {

	// The old sizes are kept so the labels are only updated and the layout only invalidated when
	// the largest picture size actually changed.
	int image_width		= ImageWidth;
	ImageWidth 		= 0 ;
	int image_height	= ImageHeight;
	ImageHeight		= 0 ;

	for (int i = 1; i <= 5; i++) {

	    if (Bitmap [i] != null) {

                // Image.getWidth and getHeight return -1 while the size is still unknown; max with
                // the start value 0 keeps such pictures from counting until imageUpdate requests
                // another measurement.
                ImageWidth	= max (ImageWidth, Bitmap [i].getWidth (this));
                ImageHeight 	= max (ImageHeight, Bitmap [i].getHeight (this));

	    }

	}

	if (image_width != ImageWidth || image_height != ImageHeight) {

	    for (int i = 0; i < ItemCount; i++) {

		// Every label gets the largest picture size as its minimum, so the step column lines up
		// whichever state picture a row shows.
		ItemLabel [i].MinWidth	= ImageWidth;
		ItemLabel [i].MinHeight	= ImageHeight;

	    }

	    invalidate ();

	}

	Calibration_required = false;

	// Layout is still due if the invalidation above left the container invalid.
	Arrangement_required = !this.isValid ();

    }

    /* 'public'-Methoden */

    public void addStep (String name)
/*
    --------------------------------------------------------------
    fügt ein weiteres Comp hinten an
    --------------------------------------------------------------
*/
    {

	addStep (new TextLabel (name), ItemCount);

    }

    public void addStep (String name, int where)
/*
    --------------------------------------------------------------
    fügt ein weiteres Comp an Position where ein
    --------------------------------------------------------------
*/
    {

	addStep (new TextLabel (name), where);

    }

    public void addStep (Component  comp)
/*
    --------------------------------------------------------------
    fügt ein weiteres Comp hinten an
    --------------------------------------------------------------
*/
    {

	addStep (comp, ItemCount);

    }

    public void addStep (Component  comp, int where)
/*
    --------------------------------------------------------------
    fügt ein weiteres Comp ein
    --------------------------------------------------------------
*/
    {

	if (comp == null) throw new IllegalArgumentException ("no \"Item\" given");
	// where -1 means append; any index up to ItemCount is allowed, and ItemCount also appends.
	if (where < -1 || where > ItemCount) throw new IllegalArgumentException ("illgeal \"Position\" (" + where + ")");

	if (where == -1) where = ItemCount ;

	// Grow only when full; all three arrays get the same new length ItemCount + 10, so indices
	// stay aligned.
	if (ItemCount == Item.length) {

		Component  [] anderes 	= new Component  [ItemCount + 10];
		System.arraycopy (Item, 0, anderes, 0, ItemCount);
		Item		= anderes;

		int [] anderes2		= new int [ItemCount + 10];
		System.arraycopy (ItemState, 0, anderes2, 0, ItemCount);
		ItemState	= anderes2;

		ImageLabel [] anderes3	= new ImageLabel [ItemCount + 10];
		System.arraycopy (ItemLabel, 0, anderes3, 0, ItemCount);
		ItemLabel	= anderes3;

	}

	if (where < ItemCount) {

	    // Shift the tail right by one; e.g. with 3 steps and where 1, entries 1..2 move to 2..3.
	    System.arraycopy (Item,        where, Item,        where+1, ItemCount-where);
	    System.arraycopy (ItemState,   where, ItemState,   where+1, ItemCount-where);
	    System.arraycopy (ItemLabel,   where, ItemLabel,   where+1, ItemCount-where);

	}

	Item      [where] = comp;
	// A new step always starts as Untouched, even while a run is in progress.
	ItemState [where] = Untouched;

	ItemLabel [where] = new ImageLabel (Bitmap, ImageWidth, ImageHeight, 18, 0);
	ItemLabel [where].useImage (Untouched);

	ItemCount++;

	// Every row from where on has moved, so its label (column 0) and component (column 1) are
	// placed in the grid again with the new row index i.
	for (int i = where; i < ItemCount; i++) {

	    addGridItem (this, ItemLabel [i], 0, i, 1, 1, 0, 0, 0, 0, 2, 0, 2, 11, 0, 0);
	    addGridItem (this, Item [i],      1, i, 1, 1, 1, 0, 0, 0, 2, 0, 2, 18, 1, 1);

	}

	this.repaint ();

    }

    public void back ()
/*
    --------------------------------------------------------
    schaltet einen Schritt der Verarbeitung zurück; der
    aktuelle Schritt wird auf Untouched, der vorige auf
    Active geschaltet
    --------------------------------------------------------
*/
    {

	// back is also allowed after the last step (Position == ItemCount); then there is no label to
	// reset, and the last step becomes Active again.
	if (Position == -1) throw new IllegalStateException ("this list is not currently active");

	if (Position < ItemCount) {

	    ItemState [Position] = Untouched;
	    ItemLabel [Position].useImage (Untouched);

	}

	Position--;

	// Stepping back from the first step returns to -1, leaving the list inactive so start can be
	// called again.
	if (Position > -1) {

	    ItemState [Position] = Active;
	    ItemLabel [Position].useImage (Active);

	}

	this.repaint ();

    }

    public void doLayout ()
/*
    ---------------------------------------------------
    ruft die 'Layout'-Klasse auf 
    ---------------------------------------------------
*/
    {

    	if (Calibration_required) doCalibration ();

	if (Arrangement_required) doArrangement ();

	super.doLayout ();

    }

    public int countSteps ()
/*
    --------------------------------------------------------
    zählt die Comp
    --------------------------------------------------------
*/
    {

	return ItemCount;

    }

    public void fail ()
/*
    --------------------------------------------------------
    markiert das aktuell aktive Comp als nicht erfolgreich
    --------------------------------------------------------
*/
    {

	// succeed, fail and skip need an active step; Position == ItemCount means the run has already
	// passed the last step.
	if (Position == -1 || Position == ItemCount) throw new IllegalStateException ("this list is not currently active");

	ItemState [Position] = Unsuccessful;
	ItemLabel [Position].useImage (Unsuccessful);

	// After the last step Position becomes ItemCount and no step is Active.
	Position++;

	if (Position < ItemCount) {

	    ItemState [Position] = Active;
	    ItemLabel [Position].useImage (Active);

	}

	this.repaint ();

    }

    public Image getImage (int kind)
/*
    --------------------------------------------------------
    liefert einen 'Image' für eine Darstellungsart
    einer Verarbeitungsfolge
    --------------------------------------------------------
*/
    {

	// kind 0 passes this check and returns the unused slot.
	if (kind < 0 || kind > 5) throw new IllegalArgumentException ("illegal \"State\" (" + kind + ")");

	return Bitmap [kind];

    }

    public Image[] getImages ()
/*
    --------------------------------------------------------
    liefert die 'Image's für sämtliche Darstellungs-
    arten einer Verarbeitungsfolge
    --------------------------------------------------------
*/
    {

	Image [] answer = new Image [6];
	// A copy of all six slots, slot 0 included, so changing the result does not change the
	// pictures of this list.
	System.arraycopy (Bitmap, 0, answer, 0, 6);

	return answer;

    }

    public int getPosition ()
/*
    --------------------------------------------------------
    liefert die aktuelle Position
    --------------------------------------------------------
*/
    {

	return Position;

    }

    public Dimension  getSize ()
/*
    --------------------------------------------------------
    liefert die letzte mit oder implizit durch "setSize()"
    angeforderte Größe 
    --------------------------------------------------------
*/
    {

	// The cached Width and Height are returned, as last stored by setSize or setBounds after
	// clamping to MinWidth and MinHeight.
	return new Dimension  (this.Width, this.Height);

    }

    public int getState ()
/*
    --------------------------------------------------------
    liefert den Zustand, in dem sich die Komponente aktuell
    befindet
    --------------------------------------------------------
*/
    {

	// Only valid while a step is active; before start and after the last step this throws.
	if (Position < 0 || Position >= ItemCount) throw new IllegalArgumentException ("this list is not currently active");

	return getState (Position);

    }

    public int getState (Component  item)
/*
    --------------------------------------------------------
    liefert den Zustand, in dem sich das angegebene Comp-
    onent befindet
    --------------------------------------------------------
*/
    {

	if (item == null) throw new IllegalArgumentException ("no \"Item\" given");

	for (int i = 0; i < ItemCount; i++) {

	    // Steps are matched by identity, not by equals.
	    if (Item [i] == item) return getState (i);

	}

	throw new IllegalArgumentException ("given \"Item\" was not found");

    }

    public int getState (int where)
/*
    --------------------------------------------------------
    liefert den Zustand, in dem sich das Comp
    #where befindet
    --------------------------------------------------------
*/
    {

	if (where < 0 || where >= ItemCount) throw new IllegalArgumentException ("illegal \"Position\" (" + where + ")");

	return ItemState [where];

    }

    public boolean imageUpdate (Image update, int flags, int x, int y, int width, int height)
/*
    --------------------------------------------------------
    überwacht das Laden der 'Image's
    --------------------------------------------------------
*/
    {

	// Every notification, partial ones included, marks the sizes as stale.
	Calibration_required = true;

	// Returning false stops further notifications for a picture that failed to load.
	if ((flags & (ABORT | ERROR)) != 0) return false;

	// Only a notification carrying ALLBITS or FRAMEBITS updates the sizes and is passed on; any
	// other returns true to keep receiving updates.
	if ((flags & (ALLBITS | FRAMEBITS)) == 0) return true;

	ImageWidth 	= max (ImageWidth, update.getWidth (this));
	ImageHeight 	= max (ImageHeight, update.getHeight (this));

	return super.imageUpdate (update, flags, x, y, width, height);

    }

    public void paint (Graphics g)
/*
    --------------------------------------------------------
    zeichnet das Objekt und alle seine Komponenten
    --------------------------------------------------------
*/
    {

	if (Calibration_required) doCalibration ();

	if (Arrangement_required) doArrangement ();

	BevelRect.draw (g, 0, 0, Width, Height, FrameThickness, FrameRelief, LightColor, DarkColor, getBackground ());

    }

    public void removeAllSteps ()
/*
    --------------------------------------------------------
    entfernt sämtliche Comp
    --------------------------------------------------------
*/
    {

	for (int i = 0; i < ItemCount; i++) {

	    // References to the removed components and labels are dropped; old ItemState values stay
	    // but are overwritten when steps are added.
	    Item	[i] = null;

	    ItemLabel	[i] = null;

	}

	ItemCount = 0;

	super.removeAll ();

	Calibration_required = true;

	this.repaint ();

    }

    public void removeStep (Component  comp)
/*
    --------------------------------------------------------
    entfernt das Comp
    --------------------------------------------------------
*/
    {

	if (comp == null) return;

	for (int i = 0; i < ItemCount; i++) {

	    if (Item [i] == comp) {

		removeStep (i);

		return;

	    }

	}

    }

    public void removeStep (int where)
/*
    --------------------------------------------------------
    entfernt das Comp Nr. where
    --------------------------------------------------------
*/
    {

	if (where < 0 || where >= ItemCount) throw new IllegalArgumentException ("illgeal \"Position\" (" + where + ")");

	// Both the step component and its state label leave the container before the arrays are
	// shifted.
	super.remove (Item [where]);
	super.remove (ItemLabel [where]);

	if (where < ItemCount-1) {

	    // Shift the tail left by one; e.g. with 4 steps and where 1, entries 2..3 move to 1..2.
	    System.arraycopy (Item,        where+1, Item,        where, ItemCount-where-1);
	    System.arraycopy (ItemState,   where+1, ItemState,   where, ItemCount-where-1);
	    System.arraycopy (ItemLabel,   where+1, ItemLabel,   where, ItemCount-where-1);

	}

	ItemCount--;

	// The freed last slot is cleared so the arrays hold no reference to the removed step.
	Item    [ItemCount] = null;
	ItemLabel   [ItemCount] = null;

	for (int i = where; i < ItemCount; i++) {

	    addGridItem (this, ItemLabel [i], 0, i, 1, 1, 0, 0, 0, 0, 2, 0, 2, 11, 0, 0);
	    addGridItem (this, Item [i],      1, i, 1, 1, 1, 0, 0, 0, 2, 0, 2, 18, 1, 1);

	}

	Calibration_required = true;

	this.repaint ();

    }

    public void reset ()
/*
    --------------------------------------------------------
    setzt alle Zustände der Comp zurück
    --------------------------------------------------------
*/
    {

	reset  (-1);

    }

    public void reset (int where)
/*
    --------------------------------------------------------
    setzt alle Zustände ab Position Nr. where zurück
    --------------------------------------------------------
*/
    {

	if (where < -1 || where >= ItemCount) throw new IllegalArgumentException ("illgeal \"Position\" (" + where + ")");

	// Steps before where that were never finished (Untouched or Active, the states up to 2) become
	// Skipped; Successful and Unsuccessful steps keep their state.
	for (int i = 0; i < where; i++) {

	    if (ItemState [i] <= Active) {

		ItemState [i] = Skipped;
		ItemLabel [i].useImage (Skipped);

	    }

	}

	// where -1 leaves no step active, so the list is inactive as after construction.
	if (where >= 0) {

	    ItemState [where] = Active;
	    ItemLabel [where].useImage (Active);

	}

	for (int i = where+1; i < ItemCount; i++) {

	    if (ItemState [i] != Untouched) {

		ItemState [i] = Untouched;
		ItemLabel [i].useImage (Untouched);

	    }

	}

	Position = where;

	this.repaint ();

    }

    public void setBounds (int x, int y, int width, int height)
/*
    --------------------------------------------------------
    schickt den 'Layout'-Manager zur Arbeit
    --------------------------------------------------------
*/
    {

	width	= ((width < MinWidth) ? MinWidth : width);
	height	= ((height < MinHeight) ? MinHeight : height);

	// The AWT bounds are always set, even for an unchanged size, so a pure move still takes
	// effect.
	super.setBounds (x, y, width, height);

	// A new arrangement is only requested when the size changed.
	if (Width != width || Height != height) {

		Width 		= width;
		Height 		= height;

		Arrangement_required = true;

	}

    }

    public void setBounds (Rectangle r)
/*
    --------------------------------------------------------
    schickt den 'Layout'-Manager zur Arbeit
    --------------------------------------------------------
*/
    {

	if (r == null) throw new IllegalArgumentException ("no \"Bounds\" given");

	setBounds (r.x, r.y, r.width, r.height);

    }

    public void setImage (int kind, Image image)
/*
    --------------------------------------------------------
    setzt einen 'Image' für eine Darstellungsart
    einer Verarbeitungsfolge
    --------------------------------------------------------
*/
    {

	// Slot 0 may be set as well; it is stored and handed to the labels although no state uses it.
	if (kind < 0 || kind > 5) throw new IllegalArgumentException ("illegal \"State\" (" + kind + ")");

	Bitmap [kind] = image;

	if (image != null) Toolkit.getDefaultToolkit ().prepareImage (image, -1, -1, this);

	for (int i = 0; i < ItemCount; i++) {

	    // Existing labels get the new picture for this state too.
	    ItemLabel [i].setImage (kind, image);

	}

	Calibration_required = true;

	this.repaint ();

    }

    public void setSize (int width, int height)
/*
    --------------------------------------------------------
    schickt den 'Layout'-Manager zur Arbeit
    --------------------------------------------------------
*/
    {

    	width	= ((width < MinWidth) ? MinWidth : width);
	height	= ((height < MinHeight) ? MinHeight : height);

	// Unlike setBounds, AWT setSize is only called when the clamped size differs from the cached
	// one.
	if (Width != width || Height != height) {

    	    super.setSize (width, height);

	    Width 		= width;
	    Height 		= height;

	    Arrangement_required = true;

	}

    }

    public void setSize (Dimension  size)
/*
    --------------------------------------------------------
    schickt den 'Layout'-Manager zur Arbeit
    --------------------------------------------------------
*/
    {

	if (size != null) setSize (size.width, size.height);

	else throw new IllegalArgumentException ("no \"Size\" given");

    }

    public void skip ()
/*
    --------------------------------------------------------
    überspringt das aktuell aktive Comp, dessen Schritt-
    zustand auf Skipped geschaltet wird, und aktiviert
    das nächste
    --------------------------------------------------------
*/
    {

	if (Position == -1 || Position == ItemCount) throw new IllegalStateException ("this list is not currently active");

	ItemState [Position] = Skipped;
	ItemLabel [Position].useImage (Skipped);

	Position++;

	if (Position < ItemCount) {

	    ItemState [Position] = Active;
	    ItemLabel [Position].useImage (Active);

	}

	this.repaint ();

    }

    public void start ()
/*
    --------------------------------------------------------
    startet eine Verarbeitungsfolge
    --------------------------------------------------------
*/
    {

	// A run can only be started from -1, that is after construction, after reset() or after
	// stepping back past the first step; step 0 is made Active at once, so at least one step is
	// needed.
	if (Position != -1) throw new IllegalStateException ("this list is already active");

	Position			=0 ;
	ItemState [Position]	= Active;
	ItemLabel [Position].useImage (Active);

	this.repaint ();

    }

    public void succeed ()
/*
    --------------------------------------------------------
    markiert das aktuell aktive Comp als erfolgreich
    --------------------------------------------------------
*/
    {

	if (Position == -1 || Position == ItemCount) throw new IllegalStateException ("this list is not currently active");

	ItemState [Position] = Successful;
	ItemLabel [Position].useImage (Successful);

	Position++;

	if (Position < ItemCount) {

	    ItemState [Position] = Active;
	    ItemLabel [Position].useImage (Active);

	}

	this.repaint ();

    }

    protected String paramString ()
/*
    --------------------------------------------------------
    liefert differenzierende 'String'-Information
    --------------------------------------------------------
*/
    {

	return super.paramString () + ","
	     + "ItemCount="				+ ItemCount				+ ","
	     + "Position="				+ Position;

    }

    ////////////////////////////////////
    /* private Hilfsmethoden */
    ////////////////////////////////////

    private final int max (int x, int y) {

		return ((x > y) ? x : y);

    }

    private final int max (int x, int y, int z) {

		return ((x > y) ? ((x > z) ? x : z) : ((y > z) ? y : z));

    }

    private final int min (int x, int y) {

		return (x < y ? x : y);

    }

}

/////////////////////////
/* Klassenterminierung */
/////////////////////////

/* EOF */
