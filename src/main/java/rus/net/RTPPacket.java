package rus.net;

/*
   0         1        2        3        4        5        6        7
+--------+--------+--------+--------+--------+--------+--------+--------+
| VERSION|PADDING |EXTENSIO|  CSRC  | MARKER |  PAYLOAD TYPE                | HEADER
| =2     |  ?     |  ?     | COUNT  |        |                       b7-b0  |
+--------+--------+--------+--------+--------+--------+--------+--------+
|                        SEQUENCE NUMBER                                 |
+--------+--------+--------+--------+--------+--------+--------+--------+
|                        TIMESTAMP                                       |
+--------+--------+--------+--------+--------+--------+--------+--------+
|                        SSRC IDENTIFICATION                             |
+--------+--------+--------+--------+--------+--------+--------+--------+
|                        CSRC ID 1                                       |
+--------+--------+--------+--------+--------+--------+--------+--------+
...                                                             ...
+--------+--------+--------+--------+--------+--------+--------+--------+
|                        CSRC ID 15                                      |
+--------+--------+--------+--------+--------+--------+--------+--------+

I. PAYLOAD

byte payload [byte1 - byteN]
...
byte payload [byte1 - byteN]
*/

//------------------------------------------------------------------------------------------

/** RTP packet. */
public class RTPPacket extends Packet
{
	//-------------------------------------
	// static
	public static final int DefVersion = 2;      // default RTP version number
	public static final int maxHeaderSize = 80;  // maximum allowed header size
	public static final int maxTrailerSize = 255; // maximum allowed trailer size
	public static final int DefPayloadSize = 4096; // default payload size

	//-------------------------------------
	// the RTP packet consists of the following fields:
	int Version;
	boolean Padding;
	boolean Extension;
	boolean Marker;
	int CSRCCount;
	int PayloadType;
	int SequenceNumber;
	int TimeStamp;
	int SSRC;
	int[] CSRCList;
	int PadLength;

	public RTPPacket()
	{
		this(DefPayloadSize);
	}

	public RTPPacket(int PayloadSize)
	{
		super(maxHeaderSize, PayloadSize, maxTrailerSize);
		CSRCList = new int[15];
	}

	public RTPPacket(int PayloadSize, byte[] Buffer)
	{
		super(maxHeaderSize, PayloadSize, maxTrailerSize, Buffer);
		CSRCList = new int[15];
	}

	//-------------------------------------
	public RTPPacket(int SSRC, int SequenceNumber, int PayloadType, int pLength, boolean marker, int TimeStamp)
	{
		super(maxHeaderSize, pLength, maxTrailerSize);//set the lengths
		CSRCList = new int[15];
		this.prepareWriting();
		this.SSRC = SSRC;
		this.SequenceNumber = SequenceNumber;
		this.PayloadType = PayloadType;
		this.Marker = marker;
		this.TimeStamp = TimeStamp;
	}

	public RTPPacket(byte[] pBuffer, int pLength)
	{
		super(maxHeaderSize, DefPayloadSize, maxTrailerSize, pBuffer);
		if (pLength < 0)
			throw new IllegalArgumentException("illegal \"Length\" (" + pLength + ")");
		Length = pLength;
		CSRCList = new int[15];
	}

	/** Adds a CSRC field to the header of this packet.
	 *  @param csrc the CSRC field to be added
	 *  @see #clearCSRCList
	 *  @see #getCSRC */
	public void addCSRC(int csrc)
	{
		this.prepareWriting();

		// The count field is four bits wide, so 15 is the most a header can carry.
		if (CSRCCount == 15)
			throw new ArrayIndexOutOfBoundsException("RTP allows no more than 15 CSRCs per packet");
		CSRCList[CSRCCount] = csrc;
		CSRCCount++;
	}

	/** Clears the CSRC list of this packet's header. */
	public void clearCSRCList()
	{
		this.prepareWriting();
		CSRCCount = 0;
	}

	/** Decodes the RTP header from the raw packet. */
	public void decodeHeader()
	{
		int o;

		// Decoding runs only once. Every getter calls this first, so fields are filled lazily from
		// Buffer.
		if (HeaderDecoded)
			return;
		this.prepareReading();

		Header = 0;

		// Byte 0 holds the version in the top two bits, padding at 0x20, extension at 0x10 and the
		// CSRC count in the low four bits, so the count is 0..15 and always fits CSRCList.
		Version = (Buffer[0] & 0xc0) >> 6;
		Padding = (Buffer[0] & 0x20) == 0x20;
		Extension = (Buffer[0] & 0x10) == 0x10;
		CSRCCount = Buffer[0] & 0x0f;

		Marker = (Buffer[1] & 0x80) == 0x80;
		PayloadType = Buffer[1] & 0x7f;

		// Masking with 0xff stops Java from sign-extending each byte. Example: bytes 0x12 0x34
		// give 0x1234 = 4660, so the result is 0..65535.
		SequenceNumber = (Buffer[2] & 0xff) << 8 | (Buffer[3] & 0xff);

		// TimeStamp and SSRC use all 32 bits, so they can come out negative as an int.
		TimeStamp = (Buffer[4] & 0xff) << 24 | (Buffer[5] & 0xff) << 16 | (Buffer[6] & 0xff) << 8 | (Buffer[7] & 0xff);

		SSRC = (Buffer[8] & 0xff) << 24 | (Buffer[9] & 0xff) << 16 | (Buffer[10] & 0xff) << 8 | (Buffer[11] & 0xff);

		if (CSRCCount > 0)
		{
			o = 12;

			// Stops once four more bytes would pass Length, so only received bytes are read even
			// when CSRCCount claims more entries.
			for (int i = 0; i < CSRCCount && o + 4 <= Length; i++)
			{
				CSRCList[i] = (Buffer[o] & 0xff) << 24 | (Buffer[o + 1] & 0xff) << 16 | (Buffer[o + 2] & 0xff) << 8 | (Buffer[o + 3] & 0xff);
				o += 4;
			}
		}

		HeaderDecoded = true;

		// The payload starts after the 12 fixed bytes plus 4 per CSRC. Example: 3 CSRCs put it at
		// offset 24.
		Cursor = Payload = 12 + CSRCCount * 4;
	}

	/** Decodes the RTP trailer from the raw packet. */
	public void decodeTrailer()
	{
		if (TrailerDecoded)
			return;

		this.prepareReading();

		// The last byte of the packet gives the pad count. Example: Length 100 with a last byte of
		// 4 ends the payload at 96.
		if (Padding && Length > 0)
		{
			PadLength = Buffer[Length - 1] & 0xff;
			Trailer = Length - PadLength;
			PayloadLimit = Trailer;
		}
		else
		{
			PadLength = 0;
			PayloadLimit = Trailer = Length;
		}

		TrailerDecoded = true;
	}

	public void encodeHeader()
	{
		if (HeaderEncoded)
			return;

		this.prepareWriting();

		// the header is written right-aligned so that it ends where the payload begins
		Header = maxHeaderSize - 12 - CSRCCount * 4;

		// Example: with 2 CSRCs, Header = 80 - 12 - 8 = 60, so the header fills Buffer[60..79];
		// with no CSRCs it starts at 68.
		Buffer[Header] = (byte) (Version << 6 | (Padding ? 0x20 : 0) | (Extension ? 0x10 : 0) | CSRCCount);

		Buffer[Header + 1] = (byte) ((Marker ? 0x80 : 0) | PayloadType);

		// Written big-endian. Only bits 0..15 of SequenceNumber reach the buffer.
		Buffer[Header + 2] = (byte) ((SequenceNumber >> 8) & 0xff);
		Buffer[Header + 3] = (byte) (SequenceNumber & 0xff);

		Buffer[Header + 4] = (byte) ((TimeStamp >> 24) & 0xff);
		Buffer[Header + 5] = (byte) ((TimeStamp >> 16) & 0xff);
		Buffer[Header + 6] = (byte) ((TimeStamp >> 8) & 0xff);
		Buffer[Header + 7] = (byte) (TimeStamp & 0xff);

		Buffer[Header + 8] = (byte) ((SSRC >> 24) & 0xff);
		Buffer[Header + 9] = (byte) ((SSRC >> 16) & 0xff);
		Buffer[Header + 10] = (byte) ((SSRC >> 8) & 0xff);
		Buffer[Header + 11] = (byte) (SSRC & 0xff);

		if (CSRCCount > 0)
		{
			int o = 12;

			for (int i = 0; i < CSRCCount; i++)
			{
				Buffer[Header + o] = (byte) ((CSRCList[i] >> 24) & 0xff);
				Buffer[Header + o + 1] = (byte) ((CSRCList[i] >> 16) & 0xff);
				Buffer[Header + o + 2] = (byte) ((CSRCList[i] >> 8) & 0xff);
				Buffer[Header + o + 3] = (byte) (CSRCList[i] & 0xff);
				o += 4;
			}
		}
	}

	/** Returns the number of CSRC fields contained in the header of this packet. */
	public int getCSRCCount()
	{
		decodeHeader();
		return CSRCCount;
	}

	/** Returns the CSRC field with the specified index from the CSRC list of this
	 *  packet's header.
	 *  @param index index of the CSRC
	 *  @see #getCSRCList */
	public int getCSRC(int index)
	{
		decodeHeader();

		if (index < 0 || index >= CSRCCount)
			throw new IllegalArgumentException("illegal CSRC field index (" + index + ")");
		return CSRCList[index];
	}

	public int[] getCSRCList()
	{
		decodeHeader();

		if (CSRCCount == 0)
			return null;

		// Returns a copy, so callers cannot change CSRCList. Returns null rather than an empty
		// array when there are no CSRCs.
		int[] List = new int[CSRCCount];
		System.arraycopy(CSRCList, 0, List, 0, CSRCCount);
		return List;
	}

	public boolean getMarker()
	{
		decodeHeader();
		return Marker;
	}

	public int getPadLength()
	{
		decodeHeader();
		decodeTrailer();
		// Reports 0 whenever the padding flag is clear, whatever PadLength holds.
		return Padding ? PadLength : 0;
	}

	public int getPayloadType()
	{
		decodeHeader();
		return PayloadType;
	}

	public int getSequenceNumber()
	{
		decodeHeader();
		return SequenceNumber;
	}

	public int getSSRC()
	{
		decodeHeader();
		return SSRC;
	}

	public int getTimeStamp()
	{
		decodeHeader();
		return TimeStamp;
	}

	public int getVersion()
	{
		// Returns the constant, not the decoded Version. validHeader is the place that checks the
		// received value.
		return DefVersion;
	}

	public boolean hasExtension()
	{
		decodeHeader();
		return Extension;
	}

	@Override
	public void reset()
	{
		super.reset();

		Version = DefVersion;
		Padding = false;
		Extension = false;
		// Zeroing the count hides old CSRCList entries without clearing them.
		CSRCCount = 0;
		Marker = false;
		PayloadType = 0;
		SequenceNumber = 0;
		TimeStamp = 0;
		SSRC = 0;
	}

	/** Sets the marker flag of the header of this packet. */
	public void setMarker(boolean newmarker)
	{
		this.prepareWriting();
		Marker = newmarker;
	}

	/** Sets the length of the padding used in this packet. Specifying a pad length of 0 will clear
	 *  the padding flag of this packet.
	 *  @param PadLength the number of octets used for padding in this packet
	 *  @see #getPadLength
	 *  @see #usesPadding */
	public void setPadLength(int PadLength)
	{
		this.prepareWriting();

		if (PadLength < 0 || PadLength > 0xff)
			throw new IllegalArgumentException("illegal \"PadLength\" (" + PadLength + ")");

		// Keeps the padding flag and PadLength consistent: a length of 0 always means no padding.
		if (PadLength == 0)
		{
			Padding = false;
			this.PadLength = 0;
		}
		else
		{
			Padding = true;
			this.PadLength = PadLength;
		}
	}

	public void setPayloadType(int newtype)
	{
		this.prepareWriting();

		// The payload type shares byte 1 with the marker bit, leaving 7 bits, so 0..127.
		if (newtype < 0 || newtype > 127 || newtype == 200 || newtype == 201)
			throw new IllegalArgumentException("illegal \"PayloadType\" (" + newtype + ")");
		this.PayloadType = newtype;
	}

	public void setSequenceNumber(int newnumber)
	{
		this.prepareWriting();

		if (newnumber < 0 || newnumber > 65535)
			throw new IllegalArgumentException("illegal \"SequenceNumber\" (" + newnumber + ")");
		this.SequenceNumber = newnumber;
	}

	public void setSSRC(int SSRC)
	{
		this.prepareWriting();
		this.SSRC = SSRC;
	}

	public void setTimeStamp(int newstamp)
	{
		this.prepareWriting();
		this.TimeStamp = newstamp;
	}

	public void setVersion(int ver)
	{
		// Only validates the argument; nothing is stored.
		if (ver != DefVersion)
			throw new IllegalArgumentException("invalid RTP/RTCP version number (" + ver + ")");
	}

	public boolean usesPadding()
	{
		decodeHeader();
		return Padding;
	}

	/** Checks the header of this RTP packet for validity.<BR>
	 *  This method checks every single sub-header field of this packet for possible
	 *  invalid set bits, resulting from a corrupted packet transmission.
	 *  @see #validTrailer */
	public boolean validHeader()
	{
		this.prepareReading();

		// 12 bytes is the fixed header without CSRCs; anything shorter cannot be decoded.
		if (Length < 12)
		{
			System.out.println("invalid length");
			return false;
		}

		this.decodeHeader();

		if (Payload > Length)
		{
			System.out.println("invalid length");
			return false;
		}

		if (Version != DefVersion)
		{
			System.out.println("invalid version " + Version);
			return false;
		}

		if (PayloadType == 200 || PayloadType == 201)
		{
			System.out.println("invalid payload type");
			return false;
		}

		if (Padding)
		{
			this.decodeTrailer();

			// Fails when the padding claims more bytes than lie after the header.
			if (PayloadLimit < Payload)
			{
				System.out.println("invalid length");
				return false;
			}
		}

		if (Extension)
			return false;

		return true;
	}

	/** Checks the trailer of this RTP packet for validity.<BR>
	 *  This method checks the trailer fields of this packet for possible
	 *  invalid set bits, resulting from a corrupted packet transmission.
	 *  @see #validHeader */
	public boolean validTrailer()
	{
		this.prepareReading();

		if (Length < 12)
			return false;

		this.decodeHeader();
		this.decodeTrailer();

		if (Payload > Length)
			return false;

		if (Padding && PayloadLimit < Payload)
			return false;

		return true;
	}
}
