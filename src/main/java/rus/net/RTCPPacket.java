package rus.net;

import java.io.IOException;
import java.io.UTFDataFormatException;

public class RTCPPacket extends Packet implements RTCP {
	public static final int DefVersion = 2;
	public static final int maxHeaderSize = 0;
	public static final int maxTrailerSize = 0;
	public static final int DefPayloadSize = 4096;
	// no packet type read or written yet (RTCP types are 200 to 204)
	public static final int Undef = 0;
	// the report count field has five bits
	public static final int MaxReports = 31;

	// fields of an RTCP header
	int Version;
	boolean Padding;
	int Variant;
	int PacketType;
	int PacketLength;
	int SSRC;

	// RTCP variables
	int ItemType;
	int PadLength;
	long NTPTimeStamp;
	int RTPTimeStamp;
	int PacketCount;
	int ByteCount;
	RTCPReport ReportList[];
	int ReportCount;

	// fixed SDES items
	String CName;
	String Name;
	String Site;
	String Phone;
	String Fax;
	String EMail;
	String Info;
	String Tool;

	// PRIV SDES item
	String PrivPrefix;
	String PrivValue;

	// optional BYE reason
	String GoodByeReason;

	// optional APPlication data
	int AppType;
	int AppName;
	byte[] AppData;
	int AppSize;

	// create empty write RTCP packet (current default: 4K)
	public RTCPPacket() {
		this(DefPayloadSize);
		prepareWriting();
	}

	// create empty write RTCP packet
	public RTCPPacket(int PayloadSize) {
		super(maxHeaderSize, PayloadSize, maxTrailerSize);
		prepareWriting();
	}

	// create empty write RTCP packet using existing buffer
	public RTCPPacket(int PayloadSize, byte[] Buffer) {
		super(maxHeaderSize, PayloadSize, maxTrailerSize, Buffer);
		prepareWriting();
	}

	// create read RTCP packet using existing buffer, prepare first packet
	public RTCPPacket(byte[] Buffer, int Length) {
		super(maxHeaderSize, DefPayloadSize, maxTrailerSize, Buffer);
		this.Length = Length;
		prepareReading();
	}

	// prepare this packet for reading, decoding the first packet
	protected void prepareReading() {
		switch (Mode) {
		case WriteOnly:
			throw new IllegalStateException("packet must not be written");
		case Unknown:
			Mode = ReadOnly;
			decodeHeader();
			HeaderEncoded = true;
			decodeTrailer();
			TrailerEncoded = true;
			try {
				readPacket();
			} catch (IOException e) {
				Mode = Locked;
				throw new RTCPException("error reading RTCP packet");
			}
			break;
		case ReadOnly:
			break;
		case Locked:
			throw new IllegalStateException("packet must not be read");
		}
	}

	// prepare this packet for writing
	protected void prepareWriting() {
		switch (Mode) {
		case WriteOnly:
			break;
		case Unknown:
			Mode = WriteOnly;
			HeaderDecoded = true;
			TrailerDecoded = true;
			Length = Payload = Cursor = 0;
			PayloadLimit = Buffer.length;
			Version = DefVersion;
			PacketType = Undef;
			break;
		case ReadOnly:
			throw new IllegalStateException("packet must not be read");
		case Locked:
			throw new IllegalStateException("no further writing allowed");
		}
	}

	// read a single chunk from a SDES packet, prepare first item
	protected void readChunk() throws IOException {
		SSRC = readInt();
		if (Cursor < PayloadLimit)
			readItem();
		else ItemType = SDES_END;
	}

	// read a single item from a SDES chunk
	protected void readItem() throws IOException {
		ItemType = readByte() & 0xff;
		switch (ItemType) {
		case SDES_END:
			skipBytes(readByte() & 0xff);
			break;
		case SDES_CNAME:
			CName = readUTF();
			break;
		case SDES_NAME:
			Name = readUTF();
			break;
		case SDES_EMAIL:
			EMail = readUTF();
			break;
		case SDES_PHONE:
			Phone = readUTF();
			break;
		case SDES_LOC:
			Site = readUTF();
			break;
		case SDES_TOOL:
			Tool = readUTF();
			break;
		case SDES_NOTE:
			Info = readUTF();
			break;
		case SDES_PRIV:
			int TotalLength = readByte() & 0xff;
			int PrefixLength = readByte() & 0xff;
			Cursor--;
			PrivPrefix = readUTF();
			Cursor--;
			Buffer[Cursor] =
				(byte)(TotalLength - PrefixLength - 1);
			PrivValue = readUTF();
			break;
		case SDES_FAX:
			Fax = readUTF();
			break;
		}
	}

	// read RTCP packet content and set internal pointer for first report
	protected void readPacket() throws IOException, UTFDataFormatException {
		switch (PacketType) {
		case RR:
			SSRC = readInt();
			ReportCount = Variant;
			for (int i = 0; i < ReportCount; i++)
				ReportList[i] = new RTCPReport(readInt(), readInt(),
					readInt(), readInt(), readInt(), readInt());
			break;
		case SR:
			SSRC = readInt();
			NTPTimeStamp = readLong();
			RTPTimeStamp = readInt();
			PacketCount = readInt();
			ByteCount = readInt();
			ReportCount = Variant;
			for (int i = 0; i < ReportCount; i++)
				ReportList[i] = new RTCPReport(readInt(), readInt(),
					readInt(), readInt(), readInt(), readInt());
			break;
		case SDES:
			if (Variant > 0) readChunk();
			break;
		case BYE:
			if (Variant > 0) {
				SSRC = readInt();
				for (int i = 1; i < Variant; i++) readInt();
			}
			if (Cursor < Trailer) try {
				GoodByeReason = readUTF();
			} catch (UTFDataFormatException e) {
				throw new IOException("error reading UTF string from RTCP packet");
			} else GoodByeReason = null;
			break;
		case APP:
			SSRC = readInt();
			AppType = Variant;
			AppName = readInt();
			if (Trailer < Cursor)
				throw new IOException("APP packet shorter than its header");
			AppData = new byte[AppSize = Trailer - Cursor];
			readFully(AppData, 0, AppSize);
			break;
		}
	}

	// common code for reports list storage
	public void writeReports(RTPSource[] SourceInfo, int FirstSource, int LastSource) {
		int Size;
		int Loss;
		int Fraction;
		for (int i = FirstSource; i <= LastSource; i++) {
			Size = SourceInfo[i].MaxSequenceNumber +
			       SourceInfo[i].CycleCount - SourceInfo[i].BaseSequenceNumber ;
			Loss = max(0, Size - SourceInfo[i].ReceivedPackets);
			Fraction = (Loss << 8) / Size;
			Buffer[Cursor] = (byte)((SourceInfo[i].SSRC >> 24) & 0xff);
			Buffer[Cursor + 1] = (byte)((SourceInfo[i].SSRC >> 16) & 0xff);
			Buffer[Cursor + 2] = (byte)((SourceInfo[i].SSRC >> 8) & 0xff);
			Buffer[Cursor + 3] = (byte)(SourceInfo[i].SSRC & 0xff);
			Buffer[Cursor + 4] = (byte)(Fraction & 0xff);
			Buffer[Cursor + 5] = (byte)((Loss >> 16) & 0xff);
			Buffer[Cursor + 6] = (byte)((Loss >> 8) & 0xff);
			Buffer[Cursor + 7] = (byte)(Loss & 0xff);
			Buffer[Cursor + 8] = (byte)((SourceInfo[i].CycleCount >> 24) & 0xff);
			Buffer[Cursor + 9] = (byte)((SourceInfo[i].CycleCount >> 16) & 0xff);
			Buffer[Cursor + 10] = (byte)((SourceInfo[i].MaxSequenceNumber >> 8) & 0xff);
			Buffer[Cursor + 11] = (byte)(SourceInfo[i].MaxSequenceNumber & 0xff);
			Buffer[Cursor + 12] = (byte)((SourceInfo[i].JitterEstimate >> 24) & 0xff);
			Buffer[Cursor + 13] = (byte)((SourceInfo[i].JitterEstimate >> 16) & 0xff);
			Buffer[Cursor + 14] = (byte)((SourceInfo[i].JitterEstimate >> 8) & 0xff);
			Buffer[Cursor + 15] = (byte)(SourceInfo[i].JitterEstimate & 0xff);
			Buffer[Cursor + 16] = 0;
			Buffer[Cursor + 17] = 0;
			Buffer[Cursor + 18] = 0;
			Buffer[Cursor + 19] = 0;
			Buffer[Cursor + 20] = 0;
			Buffer[Cursor + 21] = 0;
			Buffer[Cursor + 22] = 0;
			Buffer[Cursor + 23] = 0;
			Cursor += 24;
		}
	}

	// decode the RTCP packet header
	public void decodeHeader() {
		if (HeaderDecoded) return;
		prepareReading();
		Version = (Buffer[Header] & 0xc0) >> 6;
		Padding = ((Buffer[Header] & 0x20) == 32) ? true : false;
		Variant = Buffer[Header] & 0x1f;
		PacketType = Buffer[Header + 1] & 0xff;
		PacketLength = (((Buffer[Header + 2] & 0xff) << 8 |
						(Buffer[Header + 3] & 0xff)) + 1) * 4;
		HeaderDecoded = true;
		Cursor = Payload = Header + 4;
	}

	// decode the RTCP packet trailer (padding, if set)
	public void decodeTrailer() {
		if (TrailerDecoded) return;
		prepareReading();
		if (Header + PacketLength > Length) {
			Mode = Locked;
			throw new ArrayIndexOutOfBoundsException("packet length exceeds buffer size");
		}
		if (Padding) {
			PadLength = Buffer[Header + PacketLength - 1] & 0xff;
			if (PadLength > PacketLength - 4) {
				Mode = Locked;
				throw new ArrayIndexOutOfBoundsException("padding length exceeds packet length");
			}
			Trailer = Header + PacketLength - PadLength;
		}
		else {
			PadLength = 0;
			Trailer = Header + PacketLength;
		}
		PayloadLimit = Trailer;
		TrailerDecoded = true;
	}

	// assuming the packet is an APP packet, return APP data
	public byte[] getAppData() {
		prepareReading();
		if (PacketType != APP)
			throw new RTCPException("not in an APP packet");
		byte[] copy = new byte[AppSize];
		System.arraycopy(AppData, 0, copy, 0, AppSize);
		return copy;
	}

	// assuming the packet is an APP packet, return APP name
	public int getAppName() {
		prepareReading();
		if (PacketType != APP)
			throw new RTCPException("not in an APP packet");
		return AppName;
	}

	// assuming the packet is an APP packet, return APP size
	public int getAppSize() {
		prepareReading();
		if (PacketType != APP)
			throw new RTCPException("not in an APP packet");
		return AppSize;
	}

	// assuming the packet is an APP packet, return APP type
	public int getAppType() {
		prepareReading();
		if (PacketType != APP)
			throw new RTCPException("not in an APP packet");
		return AppType;
	}

	// assuming the packet is an SR packet, return sender's byte count
	public int getByteCount() {
		prepareReading();
		if (PacketType != SR)
			throw new RTCPException("not in a SR packet");
		return ByteCount;
	}

	// assuming the packet is a SDES packet and the current
	// item is a CNAME item, return the CName
	public String getCName() {
		prepareReading();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (ItemType != SDES_CNAME)
			throw new RTCPException("not in a SDES CNAME item");
		return CName;
	}

	// assuming the packet is a SDES packet and the current
	// item is an EMAIL item, return the EMail
	public String getEMail() {
		prepareReading();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (ItemType != SDES_EMAIL)
			throw new RTCPException("not in a SDES EMAIL item");
		return EMail;
	}

	// assuming the packet is a SDES packet and the current
	// item is an FAX item, return the Fax
	public String getFax() {
		prepareReading();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (ItemType != SDES_FAX)
			throw new RTCPException("not in a SDES FAX item");
		return Fax;
	}

	// assuming the packet is a BYE packet, return the reason (if any)
	public String getGoodByeReason() {
		prepareReading();
		if (PacketType != BYE)
			throw new RTCPException("not in a BYE packet");
		return GoodByeReason;
	}

	// assuming the packet is a SDES packet and the current
	// item is an Info item, return the Info
	public String getInfo() {
		prepareReading();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (ItemType != SDES_NOTE)
			throw new RTCPException("not in a SDES NOTE item");
		return Info;
	}

	// assuming the packet is a SDES packet, return the current item type
	public int getItemType() {
		prepareReading();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		return ItemType;
	}

	// assuming the packet is a SDES packet and the current
	// item is a Name item, return the Name
	public String getName() {
		prepareReading();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (ItemType != SDES_NAME)
			throw new RTCPException("not in a SDES NAME item");
		return Name;
	}

	// assuming the packet is an SR packet, return the NTPTimeStamp
	public long getNTPTimeStamp() {
		prepareReading();
		if (PacketType != SR)
			throw new RTCPException("not in a SR packet");
		return NTPTimeStamp;
	}

	// assuming the packet is an SR packet, return the PacketCount
	public int getPacketCount() {
		prepareReading();
		if (PacketType != SR)
			throw new RTCPException("not in a SR packet");
		return PacketCount;
	}

	// assuming the packet is a valid RTCP packet, return packet length
	public int getPacketLength() {
		prepareReading();
		return PacketLength;
	}

	// assuming the packet is a valid RTCP packet, return packet type
	public int getPacketType() {
		prepareReading();
		return PacketType;
	}

	// return padding state of this packet
	public boolean getPadding() {
		return Padding;
	}

	// return padding length of this packet
	public int getPadLength() {
		prepareReading();
		return PadLength;
	}

	// assuming the packet is a SDES packet and the current
	// item is a PHONE item, return the Phone item
	public String getPhone() {
		prepareReading();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (ItemType != SDES_PHONE)
			throw new RTCPException("not in a SDES PHONE item");
		return Phone;
	}

	// assuming the packet is a SDES packet and the current
	// item is a PRIV item, return the PRIV prefix
	public String getPrivPrefix() {
		prepareReading();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (ItemType != SDES_PRIV)
			throw new RTCPException("not in a SDES PRIV item");
		return PrivPrefix;
	}

	// assuming the packet is a SDES packet and the current
	// item is a PRIV item, return the PRIV value part
	public String getPrivValue() {
		prepareReading();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (ItemType != SDES_PRIV)
			throw new RTCPException("not in a SDES PRIV item");
		return PrivValue;
	}

	// assuming the packet is a RR or SR packet, return a
	// copy of the internal session report list
	public RTCPReport[] getReports() {
		prepareReading();
		if (PacketType == SR || PacketType == RR) {
			RTCPReport [] Reports = new RTCPReport[ReportCount];
			System.arraycopy(ReportList, 0, Reports, 0, ReportCount);
			return Reports;
		}
		else throw new RTCPException("neither in a SR nor in a RR packet");
	}

	// assuming the packet is an SR packet, return the RTPTimeStamp
	public int getRTPTimeStamp() {
		prepareReading();
		if (PacketType != SR)
			throw new RTCPException("not in a SR packet");
		return RTPTimeStamp;
	}

	// assuming the packet is a SDES packet and the current
	// item is a LOC item, return the Site item
	public String getSite() {
		prepareReading();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (ItemType != SDES_LOC)
			throw new RTCPException("not in a SDES LOC item");
		return Site;
	}

	// assuming the packet is a valid RTCP packet, return its SSRC
	public int getSSRC() {
		return SSRC;
	}

	// assuming the packet is a SDES packet and the current
	// item is a TOOL item, return the Tool item
	public String getTool() {
		prepareReading();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (ItemType != SDES_TOOL)
			throw new RTCPException("not in a SDES TOOL item");
		return Tool;
	}

	// return the version number of this packet
	public int getVersion() {
		return Version;
	}

	// assuming the packet is a SDES packet, return
	// the current chunk state
	public boolean hasMoreChunks() {
		prepareReading();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (ItemType != SDES_END)
			throw new RTCPException("not in a SDES END item");
		if (Cursor >= Trailer) return false;
		return true;
	}

	// assuming the packet is a SDES packet, return the
	// current item state
	public boolean hasMoreItems() {
		prepareReading();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (ItemType == SDES_END) return false;
		return true;
	}

	// return the current packet state (READING only)
	public boolean hasMorePackets() {
		prepareReading();
		if (Header + PacketLength >= Length) return false;
		return true;
	}

	// finish the last packet (padding a SDES packet) and encode it
	public void pack() {
		if (isPacked) return;
		if (Mode == Locked) {
			isPacked = true;
			return;
		}
		prepareWriting();
		if (PacketType == Undef)
			throw new IllegalStateException("packet has not yet been written");
		else if (PacketType == SDES) {
			try {
				writeByte(SDES_END);
				PacketLength = 4 - ((Cursor + 1 - Header) & 0x03);
				writeByte(PacketLength);
				for (int i = 0; i < PacketLength; i++) writeByte(0);
			} catch (IOException e) {
				Mode = Locked;
				throw new RTCPException("error finishing RTCP packet");
			}
			PacketLength = ((Cursor - Header) >> 2) - 1;
			Buffer[Header + 2] = (byte)((PacketLength >> 8) & 0xff);
			Buffer[Header + 3] = (byte)(PacketLength & 0xff);
		}
		encodeHeader();
		encodeTrailer();
		isPacked = true;
	}

	// move to the next packet - READING or WRITING, not LOCKED
	public void proceed() throws IOException {
		switch (Mode) {
		case Unknown:
			throw new IllegalStateException("no packet read/written yet");
		case WriteOnly:
			if (PacketType == Undef)
				throw new IllegalStateException("packet has not yet been written");
			else if (PacketType == SDES) {
				writeByte(SDES_END);
				PacketLength = 4 - ((Cursor + 1 - Header) & 0x03);
				writeByte(PacketLength);
				for (int i = 0; i < PacketLength; i++) writeByte(0);
				PacketLength = ((Cursor - Header) >> 2) - 1;
				Buffer[Header + 2] = (byte)((PacketLength >> 8) & 0xff);
				Buffer[Header + 3] = (byte)(PacketLength & 0xff);
			}
			Header = Cursor;
			PacketType = Undef;
			break;
		case ReadOnly:
			if (PacketType == SDES)
				if (ItemType == SDES_END) if (Cursor >= PayloadLimit);
				else {
					readChunk();
					break;
				}
				else {
					readItem();
					break;
				}
			if (Header + PacketLength >= Length) {
				Mode = Locked;
				throw new ArrayIndexOutOfBoundsException("no more packets");
			}
			TrailerDecoded = HeaderDecoded = false;
			Header += PacketLength;
			// This can't be done by
			// resetting the body limits as the same thing is
			// done twice here, ie., decodeHeader() sets Cursor
			// and thus destroys body limits, which must then
			// be redecoded respecting the Padding flag
			decodeHeader();
			Trailer = Header + PacketLength;
			decodeTrailer();
			readPacket();
			break;
		case Locked:
			throw new IllegalStateException("packet must not be written");
		}
	}

	// return internal state to initial creation state
	public void reset() {
		super.reset();
		ReportList = new RTCPReport[MaxReports];
		ReportCount = 0;
	}

	// set default SSRC to be used for following packets
	public void setSSRC(int SSRC) {
		prepareWriting();
		this.SSRC = SSRC;
	}

	// write APP packet using subtype, Name, Data tupel
	public void writeAPP(int Subtype, int Name, byte[] Data, int Length)
			throws IOException {
		prepareWriting();
		if (PacketType != Undef) proceed();
		else if (Header == 0) throw new RTCPException(
			"compound RTCP packets must start with a sender/receiver report");
		if (Cursor + 12 + Length > PayloadLimit)
			throw new IOException("packet overflow");
		PacketType = APP;
		Buffer[Cursor] = (byte)((Version << 6) |
								(Padding ? 32 : 0) | (Subtype & 0x1f));
		Buffer[Cursor + 1] = (byte)PacketType;
		PacketLength = ((12 + Length) >> 2) - 1;
		Buffer[Cursor + 2] = (byte)((PacketLength >> 8) & 0xff);
		Buffer[Cursor + 3] = (byte)(PacketLength & 0xff);
		Buffer[Cursor + 4] = (byte)((SSRC >> 24) & 0xff);
		Buffer[Cursor + 5] = (byte)((SSRC >> 16) & 0xff);
		Buffer[Cursor + 6] = (byte)((SSRC >> 8) & 0xff);
		Buffer[Cursor + 7] = (byte)(SSRC & 0xff);
		Buffer[Cursor + 8] = (byte)((Name >> 24) & 0xff);
		Buffer[Cursor + 9] = (byte)((Name >> 16) & 0xff);
		Buffer[Cursor + 10] = (byte)((Name >> 8) & 0xff);
		Buffer[Cursor + 11] = (byte)(Name & 0xff);
		Cursor += 12;
		write(Data, 0, Length);
	}

	// write BYE packet, supports clean RTP session shutdown
	public void writeBYE(String Reason) throws IOException {
		prepareWriting();
		if (PacketType != Undef) proceed();
		else if (Header == 0) throw new RTCPException(
			"compound RTCP packets must start with a sender/receiver report");
		if (Cursor + 8 > PayloadLimit) throw new IOException("packet overflow");
		PacketType = BYE;
		Buffer[Cursor] = (byte)((Version << 6) | (Padding ? 32 : 0) | 1);
		Buffer[Cursor + 1] = (byte)PacketType;
		if (Reason == null) {
			Buffer[Cursor + 2] = 0;
			Buffer[Cursor + 3] = 1;
		}
		Buffer[Cursor + 4] = (byte)((SSRC >> 24) & 0xff);
		Buffer[Cursor + 5] = (byte)((SSRC >> 16) & 0xff);
		Buffer[Cursor + 6] = (byte)((SSRC >> 8) & 0xff);
		Buffer[Cursor + 7] = (byte)(SSRC & 0xff);
		Cursor += 8;
		if (Reason != null) {
			writeUTF(Reason);
			PadLength = (4 - ((Cursor - Header) & 0x3)) & 0x3;
			for (int i = 0; i < PadLength; i++) writeByte(0);
			PacketLength = ((Cursor - Header) >> 2) - 1;
			Buffer[Header + 2] = (byte)((PacketLength >> 8) & 0xff);
			Buffer[Header + 3] = (byte)(PacketLength & 0xff);
		}
	}

	// write a single RTCP chunk item
	public void writeCNAME(String CName) throws IOException {
		prepareWriting();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (CName == null)
			throw new IllegalArgumentException("no \"CName\" given");
		writeByte(SDES_CNAME);
		writeUTF(CName);
	}

	// write a single RTCP chunk item
	public void writeEMAIL(String EMail) throws IOException {
		prepareWriting();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (EMail == null)
			throw new IllegalArgumentException("no \"EMail\" given");
		writeByte(SDES_EMAIL);
		writeUTF(EMail);
	}

	// write a single RTCP chunk item
	public void writeFAX(String Fax) throws IOException {
		prepareWriting();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (Fax == null)
			throw new IllegalArgumentException("no \"Fax\" given");
		writeByte(SDES_FAX);
		writeUTF(Fax);
	}

	// write a single RTCP chunk item
	public void writeLOC(String Site) throws IOException {
		prepareWriting();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (Site == null)
			throw new IllegalArgumentException("no \"Site\" given");
		writeByte(SDES_LOC);
		writeUTF(Site);
	}

	// write a single RTCP chunk item
	public void writeNAME(String Name) throws IOException {
		prepareWriting();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (Name == null)
			throw new IllegalArgumentException("no \"Name\" given");
		writeByte(SDES_NAME);
		writeUTF(Name);
	}

	// write a single RTCP chunk item
	public void writeNOTE(String Info) throws IOException {
		prepareWriting();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (Info == null)
			throw new IllegalArgumentException("no \"Info\" given");
		writeByte(SDES_NOTE);
		writeUTF(Info);
	}

	// write a single RTCP chunk item
	public void writePHONE(String Phone) throws IOException {
		prepareWriting();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (Phone == null)
			throw new IllegalArgumentException("no \"Phone\" given");
		writeByte(SDES_PHONE);
		writeUTF(Phone);
	}

	// write a single RTCP chunk item
	public void writePRIV(String PrivPrefix, String PrivValue)
		throws IOException {
		prepareWriting();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (PrivPrefix == null)
			throw new IllegalArgumentException("no \"PrivPrefix\" given");
		int Start = Cursor;
		writeByte(SDES_PRIV);
		Cursor += 1;
		writeUTF(PrivPrefix);
		if (PrivValue != null) {
			byte SavedByte;
			Cursor -= 1;
			int SavedPosition = Cursor;
			SavedByte = Buffer[SavedPosition];
			writeUTF(PrivValue);
			Buffer[SavedPosition] = SavedByte;
		}
		if ((Cursor - Start) > 255) throw new IllegalArgumentException(
			"PRIV item is longer than 255 characters");
		Buffer[Start + 1] = (byte)((Cursor - Start - 2) & 0xff);
	}

	// write a new RR using a range in the given SourceInfo array
	public void writeRR(RTPSource[] SourceInfo, int FirstSource, int LastSource)
		throws IOException {
		prepareWriting();
		if (SourceInfo == null) LastSource = (FirstSource = 0) - 1;
		else {
			if (FirstSource < 0 || FirstSource >= SourceInfo.length)
				throw new IllegalArgumentException(
					"illegal \"firstSource\" index (" + FirstSource + ")");
			else if (LastSource < 0 || LastSource >= SourceInfo.length)
				throw new IllegalArgumentException(
					"illegal \"lastSource\" index (" + LastSource + ")");
			else if (FirstSource > LastSource) throw new IllegalArgumentException(
				"illegal \"SourceInfo\" range (" + FirstSource + "..." + LastSource + ")");
			else if (LastSource - FirstSource + 1 > MaxReports)
				throw new IllegalArgumentException(
					"given \"SourceInfo\" range (" + FirstSource + "..." + LastSource +
						") exceeds a RTCP packet");
		}
		if (PacketType != Undef) proceed();
		if (Cursor + 8 + (LastSource - FirstSource + 1) * 24 > PayloadLimit)
			throw new IOException("packet overflow");
		PacketType = RR;
		PacketLength = 1 + (LastSource - FirstSource + 1) * 6;
		Buffer[Cursor] = (byte)((Version << 6) | (Padding ? 32 : 0) |
				(LastSource - FirstSource + 1));
		Buffer[Cursor + 1] = (byte)PacketType;
		Buffer[Cursor + 2] = (byte)((PacketLength >> 8) & 0xff);
		Buffer[Cursor + 3] = (byte)(PacketLength & 0xff);
		Buffer[Cursor + 4] = (byte)((SSRC >> 24) & 0xff);
		Buffer[Cursor + 5] = (byte)((SSRC >> 16) & 0xff);
		Buffer[Cursor + 6] = (byte)((SSRC >> 8) & 0xff);
		Buffer[Cursor + 7] = (byte)(SSRC & 0xff);
		Cursor += 8;
		writeReports(SourceInfo, FirstSource, LastSource);
	}

	// write a new SDES packet
	public void writeSDES(int SSRC) throws IOException {
		prepareWriting();
		if (PacketType == SDES) {
			writeByte(SDES_END);
			PacketLength = 4 - ((Cursor + 1 - Header) & 0x03);
			writeByte(PacketLength);
			for (int i = 0; i < PacketLength; i++) writeByte(0);
		}
		else {
			if (PacketType != Undef) proceed();
			else if (Header == 0) throw new RTCPException(
				"compound RTCP packets must start with a sender/receiver report");
			PacketType = SDES;
			Variant = 0;
			Cursor += 4;
		}
		Variant++;
		writeInt(SSRC);
		Buffer[Header] = (byte)((Version << 6) | (Padding ? 32 : 0) | Variant);
		Buffer[Header + 1] = (byte)PacketType;
	}

	// write a new SR using a range in the given SourceInfo array
	public void writeSR(long NTPTimeStamp, int RTPTimeStamp, int PacketCount,
			int ByteCount, RTPSource[] SourceInfo, int FirstSource, int LastSource)
		throws IOException {
		prepareWriting();
		if (SourceInfo == null) LastSource = (FirstSource = 0) - 1;
		else {
			if (FirstSource < 0 || FirstSource >= SourceInfo.length)
				throw new IllegalArgumentException(
					"illegal \"firstSource\" index (" + FirstSource + ")");
			else if (LastSource < 0 || LastSource >= SourceInfo.length)
				throw new IllegalArgumentException(
					"illegal \"lastSource\" index (" + LastSource + ")");
			else if (FirstSource > LastSource) throw new IllegalArgumentException(
				"illegal \"SourceInfo\" range (" + FirstSource + "..." + LastSource + ")");
			else if (LastSource - FirstSource + 1 > MaxReports)
				throw new IllegalArgumentException(
					"given \"SourceInfo\" range (" + FirstSource + "..." + LastSource +
						") exceeds a RTCP packet");
		}
		if (PacketType != Undef) proceed();
		if (Cursor + 28 + (LastSource - FirstSource + 1) * 24 > PayloadLimit)
			throw new IOException("packet overflow");
		PacketType = SR;
		PacketLength = 6 + (LastSource - FirstSource + 1) * 6;
		Buffer[Cursor] = (byte)((Version << 6) |
				(Padding ? 32 : 0) | (LastSource - FirstSource + 1));
		Buffer[Cursor + 1] = (byte)PacketType;
		Buffer[Cursor + 2] = (byte)((PacketLength >> 8) & 0xff);
		Buffer[Cursor + 3] = (byte)(PacketLength & 0xff);
		Buffer[Cursor + 4] = (byte)((SSRC >> 24) & 0xff);
		Buffer[Cursor + 5] = (byte)((SSRC >> 16) & 0xff);
		Buffer[Cursor + 6] = (byte)((SSRC >> 8) & 0xff);
		Buffer[Cursor + 7] = (byte)(SSRC & 0xff);
		Buffer[Cursor + 8] = (byte)((NTPTimeStamp >> 56) & 0xff);
		Buffer[Cursor + 9] = (byte)((NTPTimeStamp >> 48) & 0xff);
		Buffer[Cursor + 10] = (byte)((NTPTimeStamp >> 40) & 0xff);
		Buffer[Cursor + 11] = (byte)((NTPTimeStamp >> 32) & 0xff);
		Buffer[Cursor + 12] = (byte)((NTPTimeStamp >> 24) & 0xff);
		Buffer[Cursor + 13] = (byte)((NTPTimeStamp >> 16) & 0xff);
		Buffer[Cursor + 14] = (byte)((NTPTimeStamp >> 8) & 0xff);
		Buffer[Cursor + 15] = (byte)(NTPTimeStamp & 0xff);
		Buffer[Cursor + 16] = (byte)((RTPTimeStamp >> 24) & 0xff);
		Buffer[Cursor + 17] = (byte)((RTPTimeStamp >> 16) & 0xff);
		Buffer[Cursor + 18] = (byte)((RTPTimeStamp >> 8) & 0xff);
		Buffer[Cursor + 19] = (byte)(RTPTimeStamp & 0xff);
		Buffer[Cursor + 20] = (byte)((PacketCount >> 24) & 0xff);
		Buffer[Cursor + 21] = (byte)((PacketCount >> 16) & 0xff);
		Buffer[Cursor + 22] = (byte)((PacketCount >> 8) & 0xff);
		Buffer[Cursor + 23] = (byte)(PacketCount & 0xff);
		Buffer[Cursor + 24] = (byte)((ByteCount >> 24) & 0xff);
		Buffer[Cursor + 25] = (byte)((ByteCount >> 16) & 0xff);
		Buffer[Cursor + 26] = (byte)((ByteCount >> 8) & 0xff);
		Buffer[Cursor + 27] = (byte)(ByteCount & 0xff);
		Cursor += 28;
		writeReports(SourceInfo, FirstSource, LastSource);
	}

	// write a single RTCP chunk item
	public void writeTOOL(String Tool) throws IOException {
		prepareWriting();
		if (PacketType != SDES)
			throw new RTCPException("not in a SDES packet");
		if (Tool == null)
			throw new IllegalArgumentException("no \"Tool\" given");
		writeByte(SDES_TOOL);
		writeUTF(Tool);
	}

	// write a single UTF String (RTCP allows at most 255 bytes)
	public void writeUTF(String Data) throws IOException {
		prepareWriting();
		if (Data == null)
			throw new IllegalArgumentException("no \"Data\" given");
		int Length = Data.length();
		int Bytes = 0;
		int i, c;
		for (i = 0; i < Length; i++) {
			c = Data.charAt(i);
			if (c > 0 && c < 0x0080) Bytes++;
			else if (c > 0x07ff) Bytes += 3;
			else Bytes += 2;
		}
		if (Bytes > 255) throw new IOException("RTCP string with more than 255 bytes");
		if (Cursor + Bytes + 1 > PayloadLimit) throw new IOException("packet overflow");
		Buffer[Cursor] = (byte)(Bytes & 0xff);
		Cursor++;
		for (i = 0; i < Length; i++) {
			c = Data.charAt(i);
			if (c > 0 && c < 0x0080) {
				Buffer[Cursor] = (byte)(c & 0xff);
				Cursor++;
			}
			else if (c > 0x07ff) {
				Buffer[Cursor] = (byte)((c >> 12) & 0xff | 0xe0);
				Buffer[Cursor + 1] = (byte)((c >> 6) & 0x3f | 0x80);
				Buffer[Cursor + 2] = (byte)(c & 0x3f | 0x80);
				Cursor += 3;
			} else {
				Buffer[Cursor] = (byte)((c >> 6) & 0x1f | 0xc0);
				Buffer[Cursor + 1] = (byte)(c & 0x3f | 0x80);
				Cursor += 2;
			}
		}
		this.Length = Cursor;
	}

	// return the greater of two values
	final int max(int a, int b) {
		return (a > b) ? a : b;
	}
}
