/*
 * Keeps one shared drawing's ordered page list and its bitmaps, and reports every change to
 * registered listeners through pooled event objects. Accepted pages form a prefix of DisplayList,
 * and unaccepted pages follow in TimeStamp order; showPage, sortPages, arrangePages, confirmPage
 * and unconfirmPage all keep that split. Network methods read and write page specifications and
 * display lists in RTP packets, guarded by DisplayTransId, which incoming messages move only when
 * they come from the session creator. File methods write and read a stream that starts with a
 * fixed magic int and holds tagged bitmap and page records. Static Core must be set before any
 * instance is built, because a field initializer reads it.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import rus.net.RTPPacket;

public class TCDrawing implements TCDefinitions, TCOperation {

  /**
   * Values for the _incrementTransId argument of the packet writers.
   */
  public static final boolean keepTransId = false,incrementTransId = true;
  /**
   * Compared with page.BackgroundMode; exportItems writes the background pattern only when the
   * mode is above ColorMode.
   */
  public static final int ColorMode = 0,PatternMode = 1,ImageMode = 2;
  public static final int NullItem = 0,FreeHandItem = 1,LineItem = 2,PolyLineItem = 3,RectangleItem = 4,PolygonItem = 5,EllipseItem = 6,TextItem = 7,BitmapItem = 8,GroupItem = 9;
  /**
   * ValidationState values; exportItems writes a bitmap item's bitmap only when its state is
   * valid.
   */
  public static final int invalid = 0,knownSize = 1,knownContent = 2,valid = 3;

  // reactive state
  static TCCore Core;
  /**
   * Listener registry shared by all drawings; it grows by 4 slots when full.
   */
  static TCDrawingListener[] ObserverList = new TCDrawingListener[8];
  static int ObserverCount = 0;
  /**
   * Pool of used events: notifyObservers returns events here and newDrawingEvent takes them back
   * out, so events are reused rather than allocated per change.
   */
  static TCDrawingEvent[] EventList = new TCDrawingEvent[16];
  static int EventCount = 0;

  // drawing internal state
  TCPage[] DisplayList = new TCPage[16];
  /**
   * Entries at indexes 0 to DisplayCount-1 are in use, accepted pages first.
   */
  int DisplayCount = 0;
  TCBitmap[] BitmapList = new TCBitmap[16];
  int BitmapCount = 0;
  boolean isDirty = false;
  /**
   * The creator starts at 1 and other sites at 0. At 0, addPage never adopts an incoming id, but
   * readDisplayList accepts any id above 0. For example, a joining site at 0 that reads a list
   * with id 5 sets the counter to 5 through arrangePages.
   */
  int DisplayTransId = Core.Session.Creator == Core.myself ? 1 : 0;

  /**
   * Ignores null and a listener that is already registered, so each listener is called at most
   * once per event.
   */
  public static void addObserver(TCDrawingListener listener) {
    if (listener == null)
      return;
    for (int i = 0; i < ObserverCount; i++)
      if (ObserverList[i] == listener)
        return;
    if (ObserverCount == ObserverList.length) {
      TCDrawingListener[] foo = new TCDrawingListener[ObserverCount+4];
      System.arraycopy(ObserverList,0,foo,0,ObserverCount);
      ObserverList = foo;
    }
    ObserverList[ObserverCount] = listener;
    ObserverCount++;
  }

  /**
   * Hands out the most recently pooled event, or a new one when the pool is empty; the caller must
   * pass it to notifyObservers, which clears it and returns it to the pool.
   */
  public static TCDrawingEvent newDrawingEvent() {
    if (EventCount == 0)
      return new TCDrawingEvent();
    else {
      EventCount--;
      return EventList[EventCount];
    }
  }

  /**
   * Once every listener has run, the event is cleared and pooled for reuse, so a listener that
   * keeps the object will later see it emptied or refilled.
   */
  public static void notifyObservers(TCDrawingEvent e) {
    for (int i = 0; i < ObserverCount; i++)
      ObserverList[i].handleDrawingEvent(e);
    e.clear();
    if (EventCount == EventList.length) {
      TCDrawingEvent[] foo = new TCDrawingEvent[EventCount+16];
      System.arraycopy(EventList,0,foo,0,EventCount);
      EventList = foo;
    }
    EventList[EventCount] = e;
    EventCount++;
  }

  /**
   * Removes the matching listener and shifts later ones down to keep call order, then nulls the
   * freed slot.
   */
  public static void removeObserver(TCDrawingListener listener) {
    if (listener == null)
      return;
    for (int i = 0; i < ObserverCount; i++)
      if (ObserverList[i] == listener) {
        ObserverCount--;
        if (i < ObserverCount)
          System.arraycopy(ObserverList,i+1,ObserverList,i,ObserverCount-i);
        ObserverList[ObserverCount] = null;
        return;
      }
  }

  /**
   * Appends the bitmap, growing the array by 16 when full, and announces it with event 5 and its
   * new index.
   */
  public void addBitmap(TCBitmap bitmap) {
    TCDebug.printInfo("  Drawing.addBitmap");
    if (BitmapCount == BitmapList.length) {
      TCBitmap[] foo = new TCBitmap[BitmapCount+16];
      System.arraycopy(BitmapList,0,foo,0,BitmapCount);
      BitmapList = foo;
    }
    BitmapList[BitmapCount] = bitmap;
    BitmapCount++;
    notifyObservers(newDrawingEvent().preparedFor(5,this,BitmapCount-1));
  }

  public int addPage(TCUser page_creator,int trns_id,TCPage new_page,int new_pos) {
    TCDebug.printInfo("  Drawing.addPage");
    // The creator's pages are accepted at once, so showPage places them among the accepted prefix.
    if (page_creator == Core.Session.Creator)
      new_page.isAccepted = true;
    // Comparing counts afterwards tells whether showPage inserted a new page or only moved one
    // already listed.
    int old_count = DisplayCount;
    showPage(new_page,new_pos);
    // Only the session creator's additions replace the counter, only with a nonzero id, and only
    // once it is nonzero (a joining site reads the creator's whole list first).
    if ((page_creator == Core.Session.Creator) && (trns_id != 0) && (DisplayTransId != 0))
      DisplayTransId = trns_id;
    // A new page sends an insertion event; re-showing a listed page may move it, as confirmPage does.
    if (old_count != DisplayCount)
      notifyObservers(newDrawingEvent().preparedFor(3,this,new_page,getIndexOf(new_page)));
    else
      notifyObservers(newDrawingEvent().preparedFor(2,this));
    // When the first page appears, the session is told (event 9) and the view moves to page 0. The
    // method always returns 0.
    if (DisplayCount == 1) {
      TCSession.notifyObservers(TCSession.newSessionEvent().preparedFor(9,Core.Session));
      Core.gotoPage(0);
    }
    return 0;
  }

  /**
   * Keeps the incoming id only if it comes from the creator and is not older than the counter;
   * otherwise it becomes 0, which addPage ignores. With the counter at 7, id 5 becomes 0 and id 7
   * is kept. An unknown user or page gives 7. On the creator's site a successful add is confirmed
   * to the page's creator.
   */
  public int addPage(RTPPacket packet,TCUser page_creator) throws IOException {
    try {
      int trns_id = packet.readUnsignedShort();
      if (page_creator == Core.Session.Creator) {
        if (DisplayTransId > trns_id)
          trns_id = 0;
      }
      else
        trns_id = 0;
      TCUser creator = Core.Session.getUser(packet.readInt());
      if (creator == null)
        return 7;
      TCPage new_page = creator.getPage(packet.readUnsignedShort());
      if (new_page == null)
        return 7;
      int result = addPage(page_creator,trns_id,new_page,packet.readUnsignedShort());
      if ((result == 0) && (Core.Session.Creator == Core.myself))
        Core.Gate.postConfirmation(26,new_page.Creator,new_page.PageId,0,0);
      return result;
    }
    catch (IOException exception) {
      TCDebug.printError("error reading page specification\n(IOException: "+exception.getMessage()+")");
      throw exception;
    }
  }

  /**
   * Packet layout: short id, int creator SSRC, short page id, short position. The counter is
   * raised first so the packet carries the new id. A page not listed writes position -1, which a
   * reader sees as 65535; showPage then clamps it to the end.
   */
  public void addPage(RTPPacket packet,TCPage new_page,boolean _incrementTransId) throws IOException {
    if (_incrementTransId)
      DisplayTransId++;
    try {
      packet.writeShort(DisplayTransId);
      packet.writeInt(new_page.Creator.SSRC);
      packet.writeShort(new_page.PageId);
      packet.writeShort(getIndexOf(new_page));
    }
    catch (IOException exception) {
      TCDebug.printError("error writing page specification\n(IOException: "+exception.getMessage()+")");
      throw exception;
    }
  }

  /**
   * Applies the creator's authoritative order. Only the listed pages end up accepted. Pages not
   * listed are kept behind them, insertion-sorted by TimeStamp and renumbered from 1, so stamps 4
   * and 9 become 1 and 2.
   */
  public int arrangePages(int trns_id,TCPage[] list,int count) {
    TCDebug.printInfo("  Drawing.arrangePages");
    for (int i = 0; i < DisplayCount; i++)
      DisplayList[i].isAccepted = false;
    for (int i = 0; i < count; i++)
      list[i].isAccepted = true;
    TCPage[] foo = new TCPage[DisplayCount];
    int fooCount = 0,j = 0;
    for (int i = 0; i < DisplayCount; i++)
      if (!DisplayList[i].isAccepted) {
        // Defaults to appending and inserts before the first larger stamp, so equal stamps keep
        // their list order.
        j = fooCount;
        for (int k = 0; k < fooCount; k++)
          if (foo[k].TimeStamp > DisplayList[i].TimeStamp) {
            j = k;
            System.arraycopy(foo,k,foo,k+1,fooCount-k);
            break;
          }
        foo[j] = DisplayList[i];
        fooCount++;
      }
    for (int i = 0; i < fooCount; i++)
      foo[i].TimeStamp = i+1;
    // A new array without copying is enough, since both parts are copied in from list and foo
    // below.
    if (DisplayList.length < count+fooCount)
      DisplayList = new TCPage[count+fooCount];
    System.arraycopy(list,0,DisplayList,0,count);
    if (fooCount > 0)
      System.arraycopy(foo,0,DisplayList,count,fooCount);
    DisplayCount = count+fooCount;
    // An id of 0 leaves the counter unchanged.
    if (trns_id != 0)
      DisplayTransId = trns_id;
    notifyObservers(newDrawingEvent().preparedFor(2,this));
    setDirty();
    return 0;
  }

  /**
   * Converts indexes into the current DisplayList to pages and routes the change through Core.
   */
  public int arrangePages(TCUser page_creator,int trns_id,int[] list,int count) {
    TCPage[] myList = new TCPage[count];
    for (int i = 0; i < count; i++)
      myList[i] = DisplayList[list[i]];
    return Core.arrangePages(page_creator,trns_id,myList,count);
  }

  /**
   * The creator's order replaces the whole list; anyone else may only reorder unaccepted pages,
   * through sortPages.
   */
  public int arrangePages(TCUser page_creator,int trns_id,TCPage[] list,int count) {
    TCDebug.printInfo("  Drawing.arrangePages");
    if (page_creator == Core.Session.Creator)
      return arrangePages(trns_id,list,count);
    else
      return sortPages(list,count);
  }

  /**
   * Stricter than addPage: a creator id that is not above the counter is stale and returns 6. An
   * empty list, an unknown user or an unknown page returns 7.
   */
  public int arrangePages(RTPPacket packet,TCUser page_creator) throws IOException {
    try {
      int trns_id = packet.readUnsignedShort();
      if (page_creator == Core.Session.Creator) {
        if (DisplayTransId >= trns_id)
          return 6;
      }
      else
        trns_id = 0;
      int count = packet.readUnsignedShort();
      if (count == 0)
        return 7;
      TCPage[] foo = new TCPage[count];
      TCUser user = null;
      for (int i = 0; i < count; i++) {
        user = Core.Session.getUser(packet.readInt());
        if (user == null)
          return 7;
        foo[i] = user.getPage(packet.readUnsignedShort());
        if (foo[i] == null)
          return 7;
      }
      return Core.arrangePages(page_creator,trns_id,foo,count);
    }
    catch (IOException exception) {
      TCDebug.printError("error reading display list\n(IOException: "+exception.getMessage()+")");
      throw exception;
    }
  }

  /**
   * Layout: short id, short count, then an int SSRC and a short page id for each listed page.
   */
  public void arrangePages(RTPPacket packet,boolean _incrementTransId) throws IOException {
    if (_incrementTransId)
      DisplayTransId++;
    try {
      packet.writeShort(DisplayTransId);
      packet.writeShort(DisplayCount);
      for (int i = 0; i < DisplayCount; i++) {
        packet.writeInt(DisplayList[i].Creator.SSRC);
        packet.writeShort(DisplayList[i].PageId);
      }
    }
    catch (IOException exception) {
      TCDebug.printError("error writing display list\n(IOException: "+exception.getMessage()+")");
      throw exception;
    }
  }

  /**
   * Observers get event 1 only when the flag actually changes.
   */
  public void clearDirty() {
    // reset the dirty flag
    if (!isDirty)
      return;
    isDirty = false;
    // notify drawing observers
    notifyObservers(newDrawingEvent().preparedFor(1,this));
  }

  /**
   * Searches only the unaccepted tail, scanning back from the end and stopping at the last
   * accepted page, and drops the page there before showPage places it at new_pos.
   */
  public void confirmPage(TCPage new_page,int new_pos) {
    TCDebug.printInfo("  Drawing.confirmPage");
    for (int i = DisplayCount-1; i >= 0; i--) {
      if (DisplayList[i].isAccepted)
        break;
      if (DisplayList[i] == new_page) {
        DisplayCount--;
        if (i < DisplayCount) {
          System.arraycopy(DisplayList,i+1,DisplayList,i,DisplayCount-i);
          DisplayList[DisplayCount] = null;
        }
        break;
      }
    }
    showPage(new_page,new_pos);
    notifyObservers(newDrawingEvent().preparedFor(2,this));
  }

  /**
   * Each in-use bitmap has its SaveId reset to -1 so it is written at most once. The selection is
   * flattened, bitmap records are written, then one page record with the flattened items. An I/O
   * error closes the stream and returns 7.
   */
  public int exportItems(TCPage page,TCItem[] list,int count,File file) {
    TCDebug.printInfo("  Drawing.exportItems");
    int i,j;
    TCBitmap BitmapBox;

    for (i = 0; i < BitmapCount; i++) {
      BitmapBox = BitmapList[i];
      if ((BitmapBox != null) && (BitmapBox.ClientCount > 0))
        BitmapBox.SaveId = -1;
    }

    DataOutputStream FileStream = null;
    try {
      FileStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

      // The same magic int that importItems checks first.
      FileStream.writeInt(-0xBCB9D0);
      // a group is written after its members, which it names by their position among the written items
      TCItem[] items = new TCItem[page.DisplayCount];
      // items has room for page.DisplayCount entries, so the selection and its group members must
      // not be more distinct items than that.
      for (i = 0, j = 0; i < count; i++)
        j = listItems(list[i],items,j);
      list = items;
      count = j;
      j = 0;
      for (i = 0; i < count; i++)
        if ((list[i].ItemType == TCDrawing.BitmapItem) && (list[i].ValidationState == TCDrawing.valid) && (list[i].Bitmap.SaveId == -1)) {
          list[i].Bitmap.saveBitmap(FileStream,j);
          j++;
        }
      // The background pattern is written only for a non-color mode and only if no item already
      // wrote it.
      if ((page.BackgroundMode > 0) && (page.BackgroundPattern.ValidationState == TCDrawing.valid) && (page.BackgroundPattern.SaveId == -1)) {
        page.BackgroundPattern.saveBitmap(FileStream,j);
        j++;
      }

      // Tag 2 marks a page record, the tag importItems handles by loading a page.
      FileStream.writeByte(2);
      FileStream.writeUTF(page.Title);
      FileStream.writeShort(page.Width);
      FileStream.writeShort(page.Height);
      FileStream.writeShort(page.BackgroundMode);
      FileStream.writeInt(page.BackgroundColor.getRGB());
      // -1 marks a page without a background pattern.
      if (page.BackgroundPattern == null)
        FileStream.writeShort(-1);
      else
        FileStream.writeShort(page.BackgroundPattern.SaveId);
      FileStream.writeShort(count);
      for (i = 0; i < count; i++)
        list[i].saveItem(FileStream,list,count);

      FileStream.close();
    }
    catch (IOException exception) {
      closeQuietly(FileStream);
      return 7;
    }

    return 0;
  }

  /**
   * Depth-first: group members are placed before the group, and an item already listed returns the
   * count unchanged. For a group G of A and B, selecting G then A gives [A,B,G] and count 3.
   */
  private int listItems(TCItem item,TCItem[] items,int count) {
    for (int i = 0; i < count; i++)
      if (items[i] == item)
        return(count);
    for (int i = 0; (item.ItemType == TCDrawing.GroupItem) && (i < item.ItemCount); i++)
      count = listItems(item.ItemList[i],items,count);
    items[count] = item;
    return(count + 1);
  }

  /**
   * Compares by identity and returns -1 when the bitmap is not listed.
   */
  public int getIndexOf(TCBitmap bitmap) {
    int i;
    for (i = 0; i < BitmapCount; i++)
      if (BitmapList[i] == bitmap)
        return(i);
    return(-1);
  }

  /**
   * Compares by identity and returns -1 when the page is not listed; writers then send -1.
   */
  public int getIndexOf(TCPage page) {
    int i;
    for (i = 0; i < DisplayCount; i++)
      if (DisplayList[i] == page)
        return(i);
    return(-1);
  }

  public void hidePage(TCPage page) {
    hidePage(getIndexOf(page));
  }

  public void hidePage(int pos) {
    TCDebug.printInfo("  Drawing.hidePage");
    // -1 (a page that is not listed) is ignored.
    if (pos == -1)
      return;
    DisplayCount--;
    if (pos < DisplayCount)
      System.arraycopy(DisplayList,pos+1,DisplayList,pos,DisplayCount-pos);
    DisplayList[DisplayCount] = null;
    // Event 4 carries the old position.
    notifyObservers(newDrawingEvent().preparedFor(4,this,null,pos));
    setDirty();
    // An empty drawing is not treated as dirty, and the session is told with event 10.
    if (DisplayCount == 0) {
      clearDirty();
      TCSession.notifyObservers(TCSession.newSessionEvent().preparedFor(10,Core.Session));
    }
  }

  /**
   * Reads tagged records until tag 0 or until no bytes remain: tag 1 loads a bitmap, numbered by
   * order of reading, and tag 2 loads a page. A bad magic int, an unknown tag, a failed creation
   * or an I/O error returns 7.
   */
  public int importItems(File file) {
    TCDebug.printInfo("  Drawing.importItems");
    DataInputStream FileStream = null;
    int i;
    TCBitmap BitmapBox;

    for (i = 0; i < BitmapCount; i++) {
      BitmapBox = BitmapList[i];
      if ((BitmapBox != null) && (BitmapBox.ClientCount > 0))
        BitmapBox.SaveId = -1;
    }

    try
    {
      FileStream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
      if (FileStream.readInt() != -0xBCB9D0) {
        FileStream.close();
        TCDebug.printError("illegal magic number encountered");
        return 7;
      }

      i = 0;
      while (FileStream.available() > 0) {
        byte id = FileStream.readByte();
        switch (id) {
          case 0 :
            FileStream.close();
            return 0;
          case 1 :
            BitmapBox = Core.myself.createBitmap();
            if (BitmapBox != null) {
              BitmapBox.loadBitmap(FileStream,i);
              i++;
              addBitmap(BitmapBox);
            }
            else {
              FileStream.close();
              TCDebug.printError("unable to create new bitmap");
              return 7;
            }
            break;
          case 2 :
            TCPage PageBox = Core.myself.createPage();
            if (PageBox != null) {
              PageBox.loadPage(FileStream);
              // Pages are added by the local user with id 0, so the transaction counter is left
              // alone, and each is appended at the end.
              addPage(Core.myself,0,PageBox,DisplayCount);
            }
            else {
              FileStream.close();
              TCDebug.printError("unable to create new page");
              return 7;
            }
            break;
          default :
            FileStream.close();
            TCDebug.printError("illegal id "+id);
            return 7;
        }
      }

      FileStream.close();
    }
    catch (IOException exception) {
      closeQuietly(FileStream);
      return 7;
    }

    return 0;
  }

  public int loadFile(File file) {
    TCDebug.printInfo("  Drawing.loadFile");
    int result = importItems(file);
    // The flag is cleared even when the import fails, because pages that were added set it.
    clearDirty();
    return result;
  }

  /**
   * Unlike arrangePages(packet,...), the sender is not checked; only a newer id is accepted. Stale
   * ids, empty lists and unknown users or pages return false. Success applies the list directly,
   * bypassing Core.
   */
  public boolean readDisplayList(RTPPacket packet) throws IOException {
    try {
      int trns_id = packet.readUnsignedShort();
      TCDebug.printInfo("  Drawing.readDisplayList ("+trns_id+" vs. "+DisplayTransId+")");
      if (DisplayTransId >= trns_id)
        return false;
      int count = packet.readUnsignedShort();
      if (count == 0)
        return false;
      TCPage[] foo = new TCPage[count];
      TCUser user = null;
      for (int i = 0; i < count; i++) {
        user = Core.Session.getUser(packet.readInt());
        if (user == null)
          return false;
        foo[i] = user.getPage(packet.readUnsignedShort());
        if (foo[i] == null)
          return false;
      }
      arrangePages(trns_id,foo,count);
    }
    catch (IOException exception) {
      TCDebug.printError("error reading display list\n(IOException: "+exception.getMessage()+")");
      throw exception;
    }
    return true;
  }

  public void removeBitmap(int pos) {
    TCDebug.printInfo("  Drawing.removeBitmap");
    // -1 is ignored; later bitmaps shift down and event 6 carries the old index.
    if (pos == -1)
      return;
    BitmapCount--;
    System.arraycopy(BitmapList,pos+1,BitmapList,pos,BitmapCount-pos);
    BitmapList[BitmapCount] = null;
    notifyObservers(newDrawingEvent().preparedFor(6,this,pos));
  }

  public int removePage(TCUser page_creator,int trns_id,TCPage old_page) {
    TCDebug.printInfo("  Drawing.removePage");
    // The counter only moves forward, and only for the creator's ids.
    if ((page_creator == Core.Session.Creator) && (trns_id > DisplayTransId))
      DisplayTransId = trns_id;
    // The page's own creator, or the local user for an unaccepted page, removes it entirely. The
    // session creator only moves an accepted page back to unaccepted. For anyone else's page, the
    // local user only hides it on this site.
    if ((page_creator == old_page.Creator) || ((page_creator == Core.myself) && (!old_page.isAccepted))) {
      hidePage(old_page);
      old_page.Creator.destroyPage(old_page);
    }
    else if ((page_creator == Core.Session.Creator) && (old_page.isAccepted))
      return unconfirmPage(old_page);
    else if (page_creator == Core.myself)
      hidePage(old_page);
    return 0;
  }

  public int removePage(RTPPacket packet,TCUser page_creator) throws IOException {
    try {
      // Here an id equal to the counter is also treated as stale and becomes 0, unlike addPage.
      int trns_id = packet.readUnsignedShort();
      if (page_creator == Core.Session.Creator) {
        if (DisplayTransId >= trns_id)
          trns_id = 0;
      }
      else
        trns_id = 0;
      TCUser creator = Core.Session.getUser(packet.readInt());
      if (creator == null)
        return 7;
      int page_id = packet.readUnsignedShort();
      // a page this site no longer has is not brought back as a placeholder (getPage) only to be removed
      TCPage old_page = (page_id < creator.PageList.length) ? creator.PageList[page_id] : null;
      if (old_page == null)
        return 7;
      return Core.deletePage(page_creator,trns_id,old_page);
    }
    catch (IOException exception) {
      TCDebug.printError("error reading page specification\n(IOException: "+exception.getMessage()+")");
      throw exception;
    }
  }

  /**
   * Layout: short id, int creator SSRC, short page id; the counter is raised first when asked.
   */
  public void removePage(RTPPacket packet,TCUser creator,int page_id,boolean _incrementTransId) throws IOException {
    if (_incrementTransId)
      DisplayTransId++;
    try {
      packet.writeShort(DisplayTransId);
      packet.writeInt(creator.SSRC);
      packet.writeShort(page_id);
    }
    catch (IOException exception) {
      TCDebug.printError("error writing page specification\n(IOException: "+exception.getMessage()+")");
      throw exception;
    }
  }

  /**
   * Writes every bitmap with ClientCount above 0, numbered consecutively, then every listed page.
   * The dirty flag is cleared only after a successful write; failure returns 7.
   */
  public int saveFile(File file) {
    TCDebug.printInfo("  Drawing.saveFile");
    int i,j;
    TCBitmap BitmapBox;

    for (i = 0; i < BitmapCount; i++) {
      BitmapBox = BitmapList[i];
      if ((BitmapBox != null) && (BitmapBox.ClientCount > 0))
        BitmapBox.SaveId = -1;
    }

    DataOutputStream FileStream = null;
    try {
      FileStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

      FileStream.writeInt(-0xBCB9D0);
      j = 0;
      for (i = 0; i < BitmapCount; i++) {
        BitmapBox = BitmapList[i];
        if ((BitmapBox != null) && (BitmapBox.ClientCount > 0)) {
          BitmapBox.saveBitmap(FileStream,j);
          j++;
        }
      }

      for (i = 0; i < DisplayCount; i++)
        DisplayList[i].savePage(FileStream);

      FileStream.close();
    }
    catch (IOException exception) {
      closeQuietly(FileStream);
      return 7;
    }

    clearDirty();
    return 0;
  }

  public void setDirty() {
    // set the dirty flag
    if (isDirty)
      return;
    isDirty = true;
    // notify drawing observers
    notifyObservers(newDrawingEvent().preparedFor(1,this));
  }

  /**
   * Removes the page if it is listed, clamps the position, then places it by acceptance. If no
   * page is accepted, the clamped position stands.
   */
  public void showPage(TCPage new_page,int new_pos) {
    TCDebug.printInfo("  Drawing.showPage");
    for (int i = 0; i < DisplayCount; i++)
      if (DisplayList[i] == new_page) {
        DisplayCount--;
        if (i < DisplayCount)
          System.arraycopy(DisplayList,i+1,DisplayList,i,DisplayCount-i);
        DisplayList[DisplayCount] = null;
        break;
      }
    new_pos = min(max(new_pos,0),DisplayCount);
    if (DisplayCount == DisplayList.length) {
      TCPage[] foo = new TCPage[DisplayCount+16];
      System.arraycopy(DisplayList,0,foo,0,DisplayCount);
      DisplayList = foo;
    }
    // Finds the last accepted page. Example: with [A1,A2,U(ts1),U(ts3)], an unaccepted page with
    // ts2 lands at 3. An accepted page asking for position 10 is clamped to 4, then capped at 2.
    for (int i = DisplayCount-1; i >= 0; i--) {
      if (!DisplayList[i].isAccepted)
        continue;
      if (!new_page.isAccepted) {
        // unaccepted pages go behind the accepted ones, ordered by time stamp
        new_pos = DisplayCount;
        for (int j = i+1; j < DisplayCount; j++)
          if (DisplayList[j].TimeStamp > new_page.TimeStamp) {
            new_pos = j;
            break;
          }
      }
      else
        new_pos = min(new_pos,i+1);
      break;
    }
    if (new_pos < DisplayCount)
      System.arraycopy(DisplayList,new_pos,DisplayList,new_pos+1,DisplayCount-new_pos);
    DisplayList[new_pos] = new_page;
    DisplayCount++;
    setDirty();
  }

  /**
   * Drops accepted pages from the caller's array in place, takes the listed pages out of the
   * unaccepted tail, and appends them in the given order after the last accepted page. Unlisted
   * unaccepted pages stay in front of them.
   */
  public int sortPages(TCPage[] list,int count) {
    TCDebug.printInfo("  Drawing.sortPages");
    for (int i = count-1; i >= 0; i--)
      if (list[i].isAccepted) {
        if (i < count-1)
          System.arraycopy(list,i+1,list,i,count-i-1);
        count--;
      }
    // Nothing remains to move, so no event is sent and the flag is left as it was.
    if (count == 0)
      return 0;
    int old_pos = -1;
    for (int i = DisplayCount-1; i >= 0; i--)
      if (DisplayList[i].isAccepted) {
        old_pos = i;
        break;
      }
      else
        for (int j = 0; j < count; j++)
          if (list[j] == DisplayList[i]) {
            DisplayCount--;
            if (i < DisplayCount)
              System.arraycopy(DisplayList,i+1,DisplayList,i,DisplayCount-i);
            DisplayList[DisplayCount] = null;
            break;
          }
    if (DisplayList.length < DisplayCount+count) {
      TCPage[] foo = new TCPage[DisplayCount+count+16];
      System.arraycopy(DisplayList,0,foo,0,DisplayCount);
      DisplayList = foo;
    }
    System.arraycopy(list,0,DisplayList,DisplayCount,count);
    DisplayCount += count;
    // Stamps restart at 1 after the last accepted page; with none accepted, old_pos is -1 and
    // numbering starts at index 0.
    for (int i = old_pos+1; i < DisplayCount; i++)
      DisplayList[i].TimeStamp = (i-old_pos);
    notifyObservers(newDrawingEvent().preparedFor(2,this));
    setDirty();
    return 0;
  }

  /**
   * Works only on a page in the accepted prefix; otherwise it returns 1. The page moves to the end
   * of that prefix, loses acceptance, and becomes the first unaccepted page. For [A,B,C,U],
   * unconfirming A gives [B,C,A,U] with stamps A=1 and U=2.
   */
  public int unconfirmPage(TCPage old_page) {
    TCDebug.printInfo("  Drawing.unconfirmPage");
    if (!old_page.isAccepted)
      return 1;
    for (int i = 0; i < DisplayCount; i++) {
      if (!DisplayList[i].isAccepted)
        return 1;
      if (DisplayList[i] == old_page) {
        int k = DisplayCount-1;
        for (int j = i+1; j < DisplayCount; j++)
          if (!DisplayList[j].isAccepted) {
            k = j-1;
            break;
          }
        if (k > i) {
          System.arraycopy(DisplayList,i+1,DisplayList,i,k-i);
          DisplayList[k] = old_page;
        }
        old_page.isAccepted = false;
        for (int j = k; j < DisplayCount; j++)
          DisplayList[j].TimeStamp = (j-k+1);
        notifyObservers(newDrawingEvent().preparedFor(2,this));
        return 0;
      }
    }
    return 1;
  }

  /**
   * Same layout as the arrangePages writer, but the counter is never raised.
   */
  public void writeDisplayList(RTPPacket packet) throws IOException {
    TCDebug.printInfo("  Drawing.writeDisplayList");
    try {
      packet.writeShort(DisplayTransId);
      packet.writeShort(DisplayCount);
      for (int i = 0; i < DisplayCount; i++) {
        packet.writeInt(DisplayList[i].Creator.SSRC);
        packet.writeShort(DisplayList[i].PageId);
      }
    }
    catch (IOException exception) {
      TCDebug.printError("error writing display list\n(IOException: "+exception.getMessage()+")");
      throw exception;
    }
  }

  final int max(int a, int b) {
    return (a > b ? a : b);
  }

  final int min(int a, int b) {
    return (a < b ? a : b);
  }

  /**
   * Ignores null and close failures, so the caller's error path still returns its own status.
   */
  private static void closeQuietly(Closeable stream) {
    if (stream == null)
      return;
    try {
      stream.close();
    }
    catch (IOException exception) {
    }
  }
}
