/*
 * Holds one user's shared bitmap: a raw GIF or JPEG byte buffer, the decoded AWT image, and the
 * clients to notify on change. Bytes enter from a local file (checkFile then loadFile), from a
 * saved stream (loadBitmap), or from network packets in 1024-byte segments (readBitmapInfo then
 * readBitmapData, tracked by a bit mask). Info and data transaction ids decide whether an incoming
 * packet is newer than the current state. Image decoding runs asynchronously through prepareImage,
 * and imageUpdate marks the bitmap valid once all bits arrive. Every state change calls
 * notifyClients.
 */
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;

import rus.net.RTPPacket;

public class TCBitmap implements ImageObserver, TCDefinitions, TCOperation {
	
	// static variables
	static public final int SegmentSize   = 1024;
	/**
	 * Encoding codes; they are written and read as unsigned shorts in streams and packets.
	 */
	static public final int unknownEncoding = 0;
	static public final int GIFEncoding   = 1;
	static public final int JPEGEncoding  = 2;
	/**
	 * Validation bit flags: valid is knownSize and knownContent together, so states compare by
	 * magnitude (above invalid means partly known).
	 */
	static public final int invalid       = 0x00;
	static public final int knownSize     = 0x01;
	static public final int knownContent  = 0x02;
	static public final int valid         = 0x03;
	
	/**
	 * Shared core, used for the local user, session state and request gate; it must be set before
	 * any bitmap is constructed.
	 */
	static TCCore   Core;

	// variables
	TCUser            Creator;
	int               BitmapId;
	String            Name;
	int               ValidationState;
	int               Width, Height;
	int               Encoding;
	int               Size;
	byte[]            Buffer;
	Image             Bitmap;
	/**
	 * Number of segments, rounded up: Size 2500 gives (2500+1023)/1024 = 3.
	 */
	int               SegmentCount;
	/**
	 * One bit per received segment; null when the buffer came whole from a file or saved stream.
	 */
	int[]             Mask;
	int               StorageCount;
	TCBitmapClient[]  ClientList;
	int               ClientCount;
	/**
	 * Transaction ids for the info and data streams; incoming packets are accepted only with a
	 * newer id (or the same data id while segments are missing).
	 */
	int               InfoTransId;
	int               DataTransId;
	/**
	 * -1 until the bitmap is loaded from or saved to a stream.
	 */
	int               SaveId;


	public            TCBitmap (TCUser creator, int id) {

		TCDebug.printInfo ("new bitmap #" + id + " for " + creator.Name);
		Creator = creator; BitmapId = id;
		Name = Creator.Name + " #" + BitmapId;
		Width = Height = 0;
		Encoding = unknownEncoding;
		Bitmap = null;
		Buffer = null;
		Size = SegmentCount = 0;
		Mask = null;
		ValidationState = invalid;
		StorageCount = 0;
		ClientList = new TCBitmapClient[8];
		ClientCount = 0;
		// Bitmaps of the local user start at id 1 and others at 0, so the first remote packet (id
		// 1 or more) for a remote bitmap is newer.
		DataTransId = (creator == Core.myself) ? 1 : 0;
		InfoTransId = DataTransId;
		SaveId = -1;

	}

	public void        addClient     (TCBitmapClient client) {
		
		TCDebug.printInfo ("  Bitmap.addClient");
		// Null and duplicate clients are ignored; a new client gets an immediate update if the
		// bitmap is already valid.
		if (client == null) return;
		for (int i=0; i<ClientCount; i++)
			if (ClientList[i] == client) return;
		if (ValidationState == valid) client.updateBitmap ();
		// Grows the array by 8 slots when full.
		if (ClientCount == ClientList.length) {
			TCBitmapClient[] help = new TCBitmapClient[ClientCount + 8];
			System.arraycopy (ClientList, 0, help, 0, ClientCount);
			ClientList = help;
		}
		ClientList[ClientCount] = client;
		ClientCount ++;

	}

	public void        checkFile     (File file) throws TCFailureException {
		
		try {
			DataInputStream in = new DataInputStream (new FileInputStream (file));
			try {
				int help = in.readInt ();
				// Matches the GIF signature in the first three bytes, ignoring the fourth.
				if ((help & 0xffffff00) == 0x47494600) {
					Encoding = GIFEncoding;
					return;
				}
				// Accepts JPEG when a start marker is followed by either a JFIF header (checked
				// over the next six bytes) or an APP1 marker.
				if ((help == 0xffd8ffe0 && in.readUnsignedShort () == 0x0010 && in.readInt () == 0x4a464946) || help == 0xffd8ffe1) {
					Encoding = JPEGEncoding;
					return;
				}
				// Thrown inside the try so the stream is still closed; it is not an IOException,
				// so it passes the catch unchanged.
				throw new TCFailureException ("File doesn't contain a valid GIF or JPEG image.");
			}
			finally {
				in.close ();
			}
		}
		catch (IOException e) {
			TCDebug.printError ("error reading bitmap file \"" + file.getName() + "\"\n" + "(IOException: " + e.getMessage() + ")");
			throw new TCFailureException ("Reason: \"" + e.getMessage() + "\".");
		}

	}

	public String      getEncoding   () {
		
		switch (Encoding) {
			
			case unknownEncoding: return "(unknown)";
			case GIFEncoding:     return "GIF";
			case JPEGEncoding:    return "JPEG";
			default:              return "(unknown)";
		}

	}

	public boolean     imageUpdate   (Image img, int infoflags, int x, int y, int width, int height) {

		// Returning false stops further callbacks; on error or abort the state stays as it was.
		if ((infoflags & (ERROR | ABORT)) != 0) return false;
		// Keeps listening until the whole image has arrived.
		if ((infoflags & ALLBITS) == 0) return true;
		Width  = img.getWidth  (this);
		Height = img.getHeight (this);
		TCDebug.printInfo ("bitmap #" + BitmapId + " for " + Creator.Name + " validated");
		ValidationState = valid;
		notifyClients ();
		return false;

	}

	public void        loadBitmap    (DataInputStream in, int id) throws IOException {

		TCDebug.printInfo ("  Bitmap.loadBitmap");
		SaveId = id;
		try {
			// Reads the fields in the order saveBitmap writes them, starting after saveBitmap's
			// leading byte.
			Encoding = in.readUnsignedShort ();
			Width    = in.readUnsignedShort ();
			Height   = in.readUnsignedShort ();
			Size     = in.readInt           ();
			Name     = in.readUTF           ();
			Buffer = new byte[Size];
			in.readFully (Buffer);
			SegmentCount = (Size + (SegmentSize -1)) / SegmentSize;
			Mask = null;
			Bitmap = Toolkit.getDefaultToolkit().createImage (Buffer);
			// Decoding continues asynchronously and later calls imageUpdate.
			Toolkit.getDefaultToolkit().prepareImage (Bitmap, -1, -1, this);
			ValidationState = valid;
			notifyClients ();
		}
		catch (IOException e) {
			TCDebug.printError ("error loading bitmap \"" + Name + "\"\n" + "(IOException: " + e.getMessage() + ")");
			// Resets to an empty invalid bitmap before rethrowing, so no half-read buffer remains.
			Width = Height = Size = 0;
			Encoding = unknownEncoding;
			Bitmap = null;
			Buffer = null;
			ValidationState = invalid;
			throw e;
		}

	}

	public void        loadFile      (File file, String adr) throws TCFailureException {

		TCDebug.printInfo ("  Bitmap.loadFile");
		// An existing bitmap is cleared and clients told first, so they never show old content
		// during the load.
		if (ValidationState > invalid) {
			Width = Height = Size = SegmentCount = 0;
			Encoding = unknownEncoding;
			Bitmap = null;
			Buffer = null;
			Mask = null;
			ValidationState = invalid;
			notifyClients ();
		}
		checkFile (file);
		// The image is built from the address string, while the buffer below is read from the file
		// itself.
		Bitmap = Toolkit.getDefaultToolkit().createImage (adr);
		if (Bitmap == null) throw new TCFailureException ("File doesn't contain a valid " + getEncoding () + " image");
		Toolkit.getDefaultToolkit().prepareImage (Bitmap, -1, -1, this);
		try {
			Size = (int)file.length ();
			Buffer = new byte[Size];
			DataInputStream in = new DataInputStream (new FileInputStream (file));
			in.readFully (Buffer);
			in.close ();
			SegmentCount = (Size + (SegmentSize -1)) / SegmentSize;
			// Only knownContent is set here; valid is reached when imageUpdate reports all bits.
			ValidationState |= knownContent;
			notifyClients ();
			// Bumping both ids makes peers treat this content as newer than anything they hold.
			InfoTransId ++;
			DataTransId ++;
		}
		catch (IOException e) {
			TCDebug.printError ("error loading bitmap file \"" + adr + "\"\n" + "(IOException: " + e.getMessage() + ")");
			Size = 0;
			Bitmap = null;
			Buffer = null;
			throw new TCFailureException ("Reason: \"" + e.getMessage() + "\".");
		}
		Name = file.getName();

	}

	public void        notifyClients () {
		
		TCDebug.printInfo ("  Bitmap.notifyClients");
		for (int i=0; i<ClientCount; i++) {
			ClientList[i].updateBitmap ();
		}

	}

	public boolean     readBitmapData (RTPPacket in) throws IOException {

		TCDebug.printInfo ("  Bitmap.readBitmapData");
		try {
			int transId = in.readUnsignedShort ();
			// Ignores packets from an older transaction, and same-transaction packets when nothing
			// is missing (no mask, or a full mask).
			if ((DataTransId > transId) || ((DataTransId == transId) && (Mask == null || isFull (Mask, SegmentCount)))) return false;
			int encoding = in.readUnsignedShort ();
			int width    = in.readUnsignedShort ();
			int height   = in.readUnsignedShort ();
			int size     = in.readInt ();
			// At most 65536 segments, matching a segment id sent as an unsigned short.
			if (size < 0 || size > 0x10000 * SegmentSize) throw new IOException ("illegal bitmap size " + size);
			int segId    = in.readUnsignedShort ();
			TCDebug.printInfo ("reading segment #" + segId + " of " + ((size + (SegmentSize -1)) / SegmentSize));

			// A changed header means a new image: the buffer and mask are rebuilt empty and every
			// other segment is requested while the session runs.
			if ((Encoding != encoding) || (Width != width) || (Height != height) || (Size != size)) {
				Encoding = encoding; Width = width; Height = height; Size = size;
				if (ValidationState > invalid) {
					ValidationState = invalid;
					notifyClients ();
				}
				Buffer = new byte[size];
				Bitmap = null;
				SegmentCount = (size + (SegmentSize -1)) / SegmentSize;
				Mask = newMask (SegmentCount, false);
				// request all remaining segments
				if (Core.Session.isRunning)
					for (int i=0; i<SegmentCount; i++)
						if (i != segId) Core.Gate.postRequest (20, Creator, BitmapId, i, 0);
			}
			// Checked after the header is applied, so the range uses the new segment count.
			if (segId < 0 || segId >= SegmentCount) throw new IOException ("illegal segment id " + segId);
			int pos = segId * SegmentSize;
			int end = min (pos + SegmentSize, Size-1);
			in.readFully (Buffer, pos, end-pos+1);
			// A newer transaction with an unchanged header and no mask counts every segment as
			// present, so this segment overwrites the old buffer and the image is rebuilt at once.
			if (Mask == null) Mask = newMask (SegmentCount, true);
			setBit (segId, Mask);
			// Decoding starts only after the last missing segment arrives.
			if (isFull (Mask, SegmentCount)) {
				Bitmap = Toolkit.getDefaultToolkit().createImage (Buffer);
				if (Bitmap != null) {
					Toolkit.getDefaultToolkit().prepareImage (Bitmap, -1, -1, this);
					ValidationState = valid;
					notifyClients ();
				}
			}
			// Stored after the segment is stored, so a failed read leaves the old id in place.
			DataTransId = transId;
			return true;
		}
		catch (IOException e) {
			TCDebug.printError ("error reading bitmap data\n" + "(IOException: " + e.getMessage() + ")");
			throw e;
		}		

	}

	public boolean     readBitmapInfo (RTPPacket in) throws IOException {

		TCDebug.printInfo ("  Bitmap.readBitmapInfo");
		try {
			int transId = in.readUnsignedShort ();
			// Info packets need a strictly newer id; equal ids are dropped.
			if (InfoTransId >= transId) return false;
			int encoding = in.readUnsignedShort ();
			int width    = in.readUnsignedShort ();
			int height   = in.readUnsignedShort ();
			int size     = in.readInt ();
			if (size < 0 || size > 0x10000 * SegmentSize) throw new IOException ("illegal bitmap size " + size);
			String name  = in.readUTF ();
			// Same header reset as in readBitmapData, but all segments are requested because none
			// has arrived yet.
			if ((Encoding != encoding) || (Width != width) || (Height != height) || (Size != size)) {
				Encoding = encoding; Width = width; Height = height; Size = size;
				if (ValidationState > invalid) {
					ValidationState = invalid;
					notifyClients ();
				}
				Buffer = new byte[size];
				Bitmap = null;
				SegmentCount = (size + (SegmentSize -1)) / SegmentSize;
				Mask = newMask (SegmentCount, false);
				if (Core.Session.isRunning)
					for (int i=0; i<SegmentCount; i++)
						Core.Gate.postRequest (20, Creator, BitmapId, i, 0);
			}
			// The name is taken from every accepted info packet, even when the header did not
			// change.
			Name = name;
			InfoTransId = transId;
			return true;
		}
		catch (UTFDataFormatException e) {
			TCDebug.printError ("error reading bitmap name\n" + "(UTFDataFormatException: " + e.getMessage() + ")");
			throw e;
		}
		catch (IOException e) {
			TCDebug.printError ("error reading bitmap info\n" + "(IOException: " + e.getMessage() + ")");
			throw e;
		}		

	}

	public void        removeClient  (TCBitmapClient client) {
		
		TCDebug.printInfo ("  Bitmap.removeClient");
		if (client == null) return;
		for (int i=0; i<ClientCount; i++)
			if (ClientList[i] == client) {
				// Later entries shift down one slot, and the freed last slot is cleared.
				ClientCount --;
				if (i < ClientCount)
					System.arraycopy (ClientList, i+1, ClientList, i, ClientCount-i);
				ClientList[ClientCount] = null;
				return;
			}

	}

	public void        saveBitmap    (DataOutputStream out, int id) throws IOException {

		TCDebug.printInfo ("  Bitmap.saveBitmap");
		try {
			// Leading byte written before the fields; loadBitmap starts at the encoding field
			// after it.
			out.writeByte  (1);
			out.writeShort (Encoding);
			out.writeShort (Width);
			out.writeShort (Height);
			out.writeInt   (Size);
			out.writeUTF   (Name);
			out.write      (Buffer);
		}
		catch (IOException e) {
			TCDebug.printError ("error saving bitmap \"" + Name + "\"\n" + "(IOException: " + e.getMessage() + ")");
			throw e;
		}
		// Set only after a successful write.
		SaveId = id;

	}

	public void        writeBitmapData (RTPPacket out, int segId) throws IOException {
		
		TCDebug.printInfo ("  Bitmap.writeBitmapData (Segment #" + segId + ")");
		try {
			// Field order must match readBitmapData, which reads the id, header and segment id
			// before the bytes.
			out.writeShort (DataTransId);
			out.writeShort (Encoding);
			out.writeShort (Width);
			out.writeShort (Height);
			out.writeInt   (Size);
			out.writeShort (segId);
			if (segId < 0 || segId >= SegmentCount) throw new IOException ("illegal segment id " + segId);
			int pos = segId * SegmentSize;
			int end = min (pos + SegmentSize, Size-1);
			out.write (Buffer, pos, end-pos+1);
		}
		catch (IOException e) {
			TCDebug.printError ("error writing bitmap data\n" + "(IOException: " + e.getMessage() + ")");
			throw e;
		}

	}

	public void        writeBitmapInfo (RTPPacket out) throws IOException {
		
		TCDebug.printInfo ("  Bitmap.writeBitmapInfo");
		try {
			// Field order must match readBitmapInfo.
			out.writeShort (InfoTransId);
			out.writeShort (Encoding);
			out.writeShort (Width);
			out.writeShort (Height);
			out.writeInt   (Size);
			out.writeUTF   (Name);
		}
		catch (UTFDataFormatException e) {
			TCDebug.printError ("error writing bitmap info\n" + "(UTFDataFormatException: " + e.getMessage() + ")");
			throw e;
		}
		catch (IOException e) {
			TCDebug.printError ("error writing bitmap info\n" + "(IOException: " + e.getMessage() + ")");
			throw e;
		}

	}


	// segment masks: one bit per segment, 32 segments per int

	public final void     clearBit      (int bit, int mask[]) {
		
		// bit>>>5 picks the word and bit&0x1f the position: bit 37 clears bit 5 of word 1.
		mask[bit >>> 5] &= ~(1 << (bit & 0x1f));

	}

	public final boolean  isFull        (int mask[], int size) {
		
		// Whole words must be all ones, and the last word must equal exactly the low bits for the
		// remaining segments.
		for (int i=0; i<size>>>5; i++) if (mask[i] != 0xffffffff) return false;
		// For size 3 the last word must be 0x7; for size 32 word 0 is all ones and word 1 must be
		// 0.
		if (mask[size >>> 5] != ((size & 0x1f) == 0 ? 0 : (0xffffffff >>> (32 - (size & 0x1f))))) return false;
		return true;

	}

	public final boolean  isSet         (int mask[], int bit) {
		
		return (mask[bit >>> 5] & (1 << (bit & 0x1f))) != 0;

	}

	public final int[]    newMask       (int size, boolean full) {
		
		// Always one word more than size/32, so size 32 still has a final word, which stays 0.
		int[] help = new int[(size >>> 5) + 1];
		if (full) {
			for (int i=0; i<size>>>5; i++) help[i] = 0xffffffff;
			// The final word gets one bit per leftover segment, matching what isFull expects.
			help[size >>> 5] = ((size & 0x1f) == 0 ? 0 : (0xffffffff >>> (32 - (size & 0x1f))));
		}
		else {
			for (int i=0; i <= size>>>5; i++) help[i] = 0;
		}
		return help;

	}

	public final void     setBit        (int bit, int mask[]) {

		// Same word and position split as clearBit.
		mask[bit >>> 5] |= (1 << (bit & 0x1f));

	}

	/**
	 * Integer minimum, used for a segment's end position.
	 */
	final int  min (int a, int b) {
		
		return (a < b) ? a : b;

	}


};
