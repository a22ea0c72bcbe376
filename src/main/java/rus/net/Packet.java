package rus.net;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 *
 * A Packet is a general container object. It provides pack and read/write methods,
 * uses big-endian encoding (the same as used for Java Streams), and implements the
 * DataInput and DataOutput interfaces. A Packet consists of a header, a payload and a
 * trailer section, whose sizes add up to at most 65000 bytes. A Packet can have a
 * payload CRC32 or an Adler32 checksum computed and checked.
 * <p>
 * A Packet has four states: Unknown, WriteOnly, ReadOnly and Locked. The initial
 * (Unknown) state is left upon the first read or write attempt. In ReadOnly state, read
 * operations are allowed. In WriteOnly state, write operations are allowed, and the
 * packet is ready to receive payload data. The Locked state means that no more write
 * operations are allowed. Only the reset() method exits the Locked state.
 */

public class Packet implements DataInput, DataOutput {

    /**
     * Values held in Mode. reset() returns to Unknown, and the first read or write call moves the
     * packet to ReadOnly or WriteOnly.
     */
    public static final int Unknown=0;
    public static final int WriteOnly=1;
    public static final int ReadOnly=2;
    public static final int Locked=3;
    /**
     * setCRCMode accepts only the contiguous range noCRC..AdlerCRC, and pack treats any value
     * above zero as "checksum present".
     */
    public static final int noCRC=0;
    public static final int StdCRC=1;
    public static final int AdlerCRC=2;

    // sizes
    // DefPayloadSize <=65000!
    public static final int DefPayloadSize=4096;
    public static final int DefMaxHeaderSize=0;
    public static final int DefMaxTrailerSize=0;
    public static final int DefMaxPayloadSize=65000;

    /**
     * size of the packet header (working space)
     */
    int maxHeaderSize;

    /**
     * maximum payload size (WriteOnly limit)
     */
    int maxPayloadSize;

    /**
     * size of the packet trailer
     */
    int maxTrailerSize;

    /**
     * packet data
     */
    byte [] Buffer;

    /**
     * packet length
     */
    int Length;

    /**
     * current read/write position
     */
    int Cursor;

    /**
     * Header is set to maxHeaderSize by encodeHeader and to 0 by decodeHeader. pack moves the packet
     * data down by this many bytes.
     */
    int Header;

    /**
     * Offset of the first payload byte. When writing with a checksum it is maxHeaderSize+8, which
     * leaves the 8 bytes below it for the checksum.
     */
    int Payload;

    /**
     * End of the packet data. decodeTrailer and encodeTrailer both set it to Length.
     */
    int Trailer;

    /**
     * Exclusive upper bound for every read and write. In WriteOnly mode it is
     * Buffer.length-maxTrailerSize; in ReadOnly mode it is Length.
     */
    int PayloadLimit;

    /**
     * state of the packet
     */
    int Mode;

    /**
     * Each direction sets the flags of the other, so that opposite-direction encode and decode
     * calls become no-ops once the mode is fixed.
     */
    boolean HeaderEncoded;
    boolean HeaderDecoded;

    boolean TrailerEncoded;
    boolean TrailerDecoded;

    /**
     * CRCGenerator is null in noCRC mode; otherwise it is a CRC32 or Adler32 matching CRCMode, and
     * setCRCMode keeps the two in step.
     */
    int CRCMode;
    Checksum CRCGenerator;

    /**
     * Filled by checkPayload. PayloadValid only means something once PayloadChecked is true.
     */
    boolean PayloadChecked;
    boolean PayloadValid;

    /**
     * Keeps pack from running twice, which would move the data down a second time.
     */
    boolean isPacked;

    /**
     * Creates a packet with predefined sizes,
     * <code>DefMaxHeaderSize(=0)+DefPayloadSize(=4096)+DefMaxTrailerSize(=0)</code>.
     * The packet allows for around 4096 bytes of payload to be packed in, and
     * provides no working space in the header, nor dedicated space in the trailer.
     */
    public Packet () {
        // Gives a 4096-byte buffer that is all payload: 0+4096+0.
        this (Packet.DefMaxHeaderSize,
              Packet.DefPayloadSize,
              Packet.DefMaxTrailerSize);
    }

    /**
     * Constructs a packet whose buffer is structured to contain
     * up to the specified number of bytes in the specified sections.
     * If the given section sizes do not add up to fit into the maximum packet
     * size of 65000 bytes, an exception will be thrown.
     * The internal state is reset and CRC is set to noCRC mode.
     * @param maxHS maximum number of bytes in the header
     * @param maxPS maximum number of payload bytes (1..65000)
     * @param maxTS maximum number of bytes in the trailer
     */
    public Packet (int maxHS, int maxPS, int maxTS) {
        // Each size is bounded to 0..65000 before they are summed, so the sum is at most 195000
        // and cannot overflow int.
        if (maxHS<0 || maxHS>DefMaxPayloadSize) {
            throw new IllegalArgumentException ("illegal header size limit ("+maxHS+")");
        }
        maxHeaderSize = maxHS;
        // The payload must hold at least one byte.
        if (maxPS<=0 || maxPS>DefMaxPayloadSize) {
            throw new IllegalArgumentException ("illegal payload size limit ("+maxPS+")");
        }
        maxPayloadSize = maxPS;
        if (maxTS<0 || maxTS>DefMaxPayloadSize) {
            throw new IllegalArgumentException ("illegal trailer size limit ("+maxTS+")");
        }
        maxTrailerSize = maxTS;
        if (maxHeaderSize+maxPayloadSize+maxTrailerSize>DefMaxPayloadSize) {
            throw new IllegalArgumentException ("packet section sizes exceed total size limit");
        }
        Buffer = new byte [maxHS+maxPS+maxTS];
        CRCMode=noCRC;
        CRCGenerator=null;
        // reset() leaves the packet in Unknown mode, so the first read or write decides its
        // direction.
        reset();
    }

    /**
     * Constructs a packet whose buffer is structured to contain up to the specified
     * number of bytes in the specified sections, and takes an external memory buffer.
     * Note that the buffer size must be equal to or greater than the total
     * of all the three section sizes.
     * The internal state is reset and CRC is set to noCRC mode.
     * @param maxHS maximum number of bytes in the working section (header)
     * @param maxPS maximum number of payload bytes
     * @param maxTS maximum number of bytes in the dedicated section (trailer)
     * @param buf an external buffer to store data written into the packet
     */
    public Packet (int maxHS, int maxPS, int maxTS, byte [] buf) {
        if (maxHS<0 || maxHS>DefMaxPayloadSize) {
            throw new IllegalArgumentException ("illegal header size limit ("+maxHS+")");
        }
        maxHeaderSize = maxHS;
        if (maxPS<=0 || maxPS>DefMaxPayloadSize) {
            throw new IllegalArgumentException ("illegal payload size limit ("+maxPS+")");
        }
        maxPayloadSize = maxPS;
        if (maxTS<0 || maxTS>DefMaxPayloadSize) {
            throw new IllegalArgumentException ("illegal trailer size limit ("+maxTS+")");
        }
        maxTrailerSize = maxTS;
        if (maxHeaderSize+maxPayloadSize+maxTrailerSize>DefMaxPayloadSize) {
            throw new IllegalArgumentException ("packet section sizes exceed total size limit");
        }
        if (buf==null) {
            throw new IllegalArgumentException ("missing or insufficient \"Buffer\"");
        }
        // The caller's array becomes the packet storage. In WriteOnly mode its own length, minus
        // the trailer size, sets the write limit.
        Buffer = buf;
        CRCMode=noCRC;
        CRCGenerator=null;
        reset();
    }

    /**
     * Constructs a packet whose buffer is structured to contain up to the specified
     * number of bytes in the specified sections, and takes an external memory buffer.
     * The given data buffer is considered to be a packet, and the packet is 'positioned'
     * to accept reads.
     * CRC is set to noCRC mode.
     * @param maxHS maximum number of bytes in the working section (header)
     * @param maxPS maximum number of payload bytes
     * @param maxTS maximum number of bytes in the dedicated section (trailer)
     * @param buf an external buffer holding the packet data
     * @param len length of data available in the buffer (packet length)
     */
    public Packet (int maxHS, int maxPS, int maxTS, byte [] buf, int len) {
        this (maxHS, maxPS, maxTS, buf);
        // Length must be set before the mode switch, because decodeTrailer takes the end of
        // readable data from it.
        prepareReading(len);
    }

    /**
     * Prepares the packet to read data from the existent buffer content. Writing
     * is not allowed afterwards.
     *
     * @param len - length of the internal data buffer to be presumed as the packet
     * @see #reset()
     */
    protected void prepareReading (int len) {
        // Length is bounded both by the real array and by the declared section total, so reads
        // never pass either.
        if (len<0 || len>Buffer.length) {
            throw new IllegalArgumentException ("illegal \"Length\" ("+len+")");
        }
        if (len>(maxHeaderSize+maxPayloadSize+maxTrailerSize)) {
            throw new IllegalArgumentException ("\"Length\" ("+len+") exceeds allowable limit");
        }
        Length=len;
        prepareReading();
    }

    /**
     * Switches an unused packet to ReadOnly mode, decoding its header and trailer
     * and checking the payload. Fails if the packet is being written or is locked.
     *
     * @see #prepareReading(int len)
     */
    protected void prepareReading () {
        // ReadOnly needs no action, which keeps the repeated calls from every read method cheap.
        switch (Mode) {
            case WriteOnly:
                throw new IllegalStateException ("packet must not be written");
            case Locked:
                throw new IllegalStateException ("packet must not be written");
            case Unknown:
                // Mode must change before decodeHeader, decodeTrailer and checkPayload run. Each
                // of them calls prepareReading again, and with Mode still Unknown that would
                // recurse without end.
                Mode=ReadOnly;
                decodeHeader();
                // Setting the encode flags stops encodeHeader and encodeTrailer from switching a
                // read packet into writing.
                HeaderEncoded=true;
                // Order matters. decodeHeader puts Cursor and Payload at 0, and decodeTrailer sets
                // PayloadLimit to Length; checkPayload needs both for its Cursor==Payload check
                // and its checksum range.
                decodeTrailer();
                TrailerEncoded=true;
                checkPayload();
                PayloadChecked=true;
        }
    }

    /**
     * Switches an unused packet to WriteOnly mode. The header section is skipped,
     * and with a CRC mode set, 8 more bytes are reserved for the checksum.
     * Fails if the packet is being read or is locked.
     */
    protected void prepareWriting () {
        switch (Mode) {
            case ReadOnly:
                throw new IllegalStateException ("packet must not be read");
            case Locked:
                throw new IllegalStateException ("no further writing allowed");
            case Unknown:
                Mode=WriteOnly;
                // Mirror of prepareReading: decode calls on a written packet become no-ops.
                HeaderDecoded=true;
                TrailerDecoded=true;
                if (CRCMode==noCRC) {
                    // Without CRC the payload starts right after the header working space; for
                    // example, maxHeaderSize 16 gives Payload=Cursor=16.
                    Length=maxHeaderSize;
                    Payload=Length;
                    Cursor=Length;
                } else {
                    // Clearing the generator here makes pack's single update cover only this
                    // packet's payload.
                    CRCGenerator.reset();
                    // With CRC, 8 bytes before the payload are reserved for the 64-bit checksum
                    // value; maxHeaderSize 16 gives Payload=Cursor=24.
                    Length=maxHeaderSize+8;
                    Payload=Length;
                    Cursor=Length;
                }
                // The limit comes from the actual buffer length. With the defaults it is
                // 4096-0=4096; with a checksum, 8 of those bytes are reserved.
                PayloadLimit=Buffer.length-maxTrailerSize;
        }
    }

    /**
     * Checks the payload checksum if a CRC mode is set; without CRC the payload is
     * considered valid. Must be called before any payload data is read.
     * Can be redefined according to a packet structure imposed by application.
     */
    public void checkPayload () {
        if (PayloadChecked) {
            return;
        }
        prepareReading();
        // The checksum sits in the first 8 payload bytes, so it can only be checked before any
        // payload has been consumed.
        if (Cursor!=Payload) {
            throw new IllegalStateException ("too late to perform validity checks");
        }
        if (CRCMode==noCRC) // no CRC prescribed
        {
            PayloadValid=true;
        } else {
            try {
            // Stored big-endian by pack. The checksum covers everything after these 8 bytes, up to
            // PayloadLimit.
            long crc = readLong();
            CRCGenerator.reset();
            CRCGenerator.update(Buffer, Cursor, PayloadLimit-Cursor);
            // Checksum.getValue returns the 32-bit result as a non-negative long, so it compares
            // exactly with the stored 8-byte value.
            PayloadValid = (crc==CRCGenerator.getValue());
            Cursor=Payload=Header+8;
            } catch (IOException ie) {
                // A packet too short to hold the 8 checksum bytes counts as invalid instead of
                // raising an exception.
                PayloadValid = false;
            }
        }
        PayloadChecked=true;
    }

    /**
     * Places the read position at offset 0, where header and payload both start. It is a no-op
     * once decoded, which includes every packet in WriteOnly mode.
     */
    public void decodeHeader () {
        if (HeaderDecoded) {
            return;
        }
        prepareReading();
        HeaderDecoded=true;
        Cursor=Header=Payload=0;
    }

    /**
     * Reads never go past the end set here, which is taken from Length.
     */
    public void decodeTrailer () {
        if (TrailerDecoded) {
            return;
        }
        prepareReading();
        TrailerDecoded=true;
        PayloadLimit=Trailer=Length;
    }

    /**
     * Marks the header as encoded; the header section ends where the payload, or its checksum, begins.
     * @see #encodeTrailer()
     */
    public void encodeHeader () {
        if (HeaderEncoded) {
            return;
        }
        prepareWriting();
        HeaderEncoded=true;
        // In WriteOnly mode Payload is maxHeaderSize, or maxHeaderSize+8 with CRC.
        Header=maxHeaderSize;
    }

    /**
     * Ends the packet at the current cursor position and prevents further writing.
     */
    public void encodeTrailer () {
        if (TrailerEncoded) {
            return;
        }
        prepareWriting();
        TrailerEncoded=true;
        // Length is pinned to the last written byte. Locked mode then makes prepareWriting reject
        // every further write.
        Trailer=Length=Cursor;
        Mode=Locked;
    }

    /**
     * Returns the internal array itself. After pack the packet occupies bytes 0..getLength()-1.
     */
    public byte [] getBuffer () {
        return Buffer;
    }

    public int getCRCMode () {
        return CRCMode;
    }

    public int getLength () {
        return Length;
    }

    /**
     * Completes formation of the packet data structure: stores the checksum in front
     * of the payload if a CRC mode is set, encodes header and trailer and locks the
     * packet. If a header is present, the packet data is moved to the buffer start.
     * Does nothing if the packet is already packed.
     *
     * @see #encodeHeader()
     * @see #encodeTrailer()
     */
    public void pack () {
        if (isPacked) {
            return;
        }
        // A packet already locked by encodeTrailer skips the checksum and encoding steps and goes
        // straight to the data move.
        if (Mode!=Locked) {
            prepareWriting();
            if (CRCMode>0) {
                // The checksum covers only the bytes written since prepareWriting,
                // Payload..Cursor-1.
                CRCGenerator.update (Buffer, Payload, Cursor-Payload);
                long value=CRCGenerator.getValue();
                // Written big-endian into the 8 reserved bytes below Payload, the layout that
                // readLong in checkPayload expects.
                Buffer[Payload-8]=(byte)((value>>56)&0xff);
                Buffer[Payload-7]=(byte)((value>>48)&0xff);
                Buffer[Payload-6]=(byte)((value>>40)&0xff);
                Buffer[Payload-5]=(byte)((value>>32)&0xff);
                Buffer[Payload-4]=(byte)((value>>24)&0xff);
                Buffer[Payload-3]=(byte)((value>>16)&0xff);
                Buffer[Payload-2]=(byte)((value>>8)&0xff);
                Buffer[Payload-1]=(byte)(value&0xff);
            }
            encodeHeader();
            encodeTrailer();
            Mode=Locked;
        }
        // Example without CRC: maxHeaderSize 16 and 100 payload bytes give Header=16 and
        // Length=116. After the move the data sits at 0..99 and Length is 100.
        if (Header>0) {
            System.arraycopy (Buffer, Header, Buffer, 0, Length-Header);
            Length=Length-Header;
        }
        isPacked=true;
    }

    public boolean readBoolean() throws IOException {
        prepareReading();
        // Any nonzero byte reads as true; writeBoolean stores 1 or 0.
        if (Cursor<PayloadLimit) {
            Cursor++;
            if (Buffer[Cursor-1]==0) {
                return false;
            } else {
                return true;
            }
        }
        throw new EOFException("insufficient data");
    }

    public byte readByte() throws IOException {
        prepareReading();
        if (Cursor<PayloadLimit) {
            Cursor++;
            return Buffer[Cursor-1];
        }
        throw new EOFException("insufficient data");
    }

    /**
     * Reads a string of bytes. A read of unsigned short is performed first, and
     * $Num$ bytes read after that are made a string and returned. If fewer than
     * $Num$ bytes remain in the packet, an exception is thrown.
     * @return string of as many bytes as prescribed by preceding unsigned short
     * @exception IOException 'packet end' encountered while number of bytes available less than requested
     * @see #readUnsignedShort()
     * @see #writeBytes(String s)
     */
    public String readBytes() throws IOException {
        // Decoded with the platform default charset, the same one writeBytes encodes with.
        int len=readUnsignedShort();
        if (Cursor+len<=PayloadLimit) {
            byte [] data=new byte[len];
            readFully(data);
            return new String(data);
        } else {
            throw new EOFException("insufficient data");
        }
    }

    public char readChar() throws IOException {
        prepareReading();
        if (Cursor+2<=PayloadLimit) {
            Cursor+=2;
            // Both bytes are masked, so the result is an unsigned 16-bit value.
            return (char)(((Buffer[Cursor-2]&0xff)<<8) | (Buffer[Cursor-1]&0xff));
        }
        throw new EOFException("insufficient data");
    }

    /**
     * Reads a string of Java characters. An unsigned short read is performed first,
     * and $Num$ Java characters read after that are made a string and returned. If
     * fewer than $2*{Num}$ bytes remain in the packet, an exception is thrown.
     * @return string of as many characters as prescribed by preceding unsigned short
     * @exception IOException 'packet end' encountered while number of bytes available less than requested
     * @see #readUnsignedShort()
     * @see #writeChars(String s)
     */
    public String readChars() throws IOException {
        int len=readUnsignedShort();
        // The bounds are checked once for all 2*len bytes, so the loop needs no per-char check.
        if (Cursor+2*len<=PayloadLimit) {
            char [] chars = new char [len];
            for (int i=0; i<len; i++) {
                chars[i] = (char)(((Buffer[Cursor]&0xff)<<8)  | (Buffer[Cursor+1]&0xff));
                Cursor+=2;
            }
            return new String(chars);
        }
        throw new EOFException("insufficient data");
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble (readLong());
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat (readInt());
    }

    public void readFully (byte [] buffer) throws IOException {
        prepareReading();
        if (buffer==null) {
            throw new IllegalArgumentException ("no buffer given");
        }
        if (Cursor+buffer.length<=PayloadLimit) {
            System.arraycopy (Buffer, Cursor, buffer, 0, buffer.length);
            Cursor+=buffer.length;
        } else {
            throw new EOFException("insufficient data");
        }
    }

    public void readFully (byte [] buffer, int offset, int len) throws IOException {
        prepareReading();
        if (buffer==null) {
            throw new IllegalArgumentException ("no buffer given");
        }
        if (offset<0 || offset>=buffer.length) {
            throw new IllegalArgumentException ("\"Offset\" ("+offset+") out of bounds");
        }
        if (len<0) {
            throw new IllegalArgumentException ("illegal \"Count\" ("+len+")");
        }
        if (len==0) {
            return;
        }
        if (offset+len>buffer.length) {
            throw new IllegalArgumentException
                ("\"Offset+Count\" ("+(offset+len)+") exceed buffer boundary");
        }
        if (Cursor+len<=PayloadLimit) {
            System.arraycopy (Buffer, Cursor, buffer, offset, len);
            Cursor+=len;
        } else {
            throw new EOFException("insufficient data");
        }
    }

    public int readInt() throws IOException {
        prepareReading();
        if (Cursor+4<=PayloadLimit) {
            Cursor+=4;
            // The top byte needs no mask, because the shift by 24 pushes any sign-extended bits
            // out of the int.
            return (((Buffer[Cursor-4])<<24)        |
                    ((Buffer[Cursor-3]&0xff)<<16)   |
                    ((Buffer[Cursor-2]&0xff)<<8)    |
                    (Buffer[Cursor-1]&0xff)         );
        } else {
                throw new EOFException("insufficient data");
        }
    }

    public String readLine() throws IOException {
        prepareReading();
        int start = Cursor;
        // possible sources of two-character terminator:
        //    0A[Cursor]0D
        //    0D[Cursor]0A
        while (true) {
            // A last line with no terminator is not returned. Reaching PayloadLimit throws
            // EOFException after Cursor has moved over the scanned bytes.
            if (Cursor>=PayloadLimit) {
                throw new EOFException("insufficient data");
            }
            // A byte 0x0A or 0x0D ends a line. If the opposite byte follows at once, it is
            // consumed too, so LF CR counts as one terminator just as CR LF does. The text
            // excludes the terminator and is decoded with the default charset.
            switch (Buffer[Cursor]) {
                case 10: // 0A
                    if (Cursor+1<PayloadLimit && Buffer[Cursor+1]==13) {
                        Cursor+=2;
                        return new String(Buffer, start, Cursor-start-2);
                    } else {
                        Cursor++;
                        return new String(Buffer, start, Cursor-start-1);
                    }
                case 13: // 0D
                    if (Cursor+1<PayloadLimit && Buffer[Cursor+1]==10) {
                        Cursor+=2;
                        return new String(Buffer, start, Cursor-start-2);
                    } else {
                        Cursor++;
                        return new String(Buffer, start, Cursor-start-1);
                    }
                default:
                        Cursor++;
            }
        }
    }

    public long readLong() throws IOException {
        prepareReading();
        if (Cursor+8<=PayloadLimit) {
            Cursor+=8;
            return (((Buffer[Cursor-8]&0xffL)<<56)   |
                    ((Buffer[Cursor-7]&0xffL)<<48)   |
                    ((Buffer[Cursor-6]&0xffL)<<40)   |
                    ((Buffer[Cursor-5]&0xffL)<<32)   |
                    ((Buffer[Cursor-4]&0xffL)<<24)   |
                    ((Buffer[Cursor-3]&0xffL)<<16)   |
                    ((Buffer[Cursor-2]&0xffL)<<8)    |
                    (Buffer[Cursor-1]&0xffL)         );
        } else {
                throw new EOFException("insufficient data");
        }
    }

    public short readShort() throws IOException {
        prepareReading();
        if (Cursor+2<=PayloadLimit) {
            Cursor+=2;
            // The first byte is left unmasked so its sign carries into the short; bytes FF FE give
            // -2.
            return (short)((((Buffer[Cursor-2])<<8) | (Buffer[Cursor-1]&0xff)));
        }
        throw new EOFException("insufficient data");
    }

    public int readUnsignedByte() throws IOException {
        prepareReading();
        if (Cursor<PayloadLimit) {
            Cursor++;
            return (int)(Buffer[Cursor-1]&(0xff));
        } else {
            throw new EOFException("insufficient data");
        }
    }

    public int readUnsignedShort() throws IOException {
        prepareReading();
        if (Cursor+2<=PayloadLimit) {
            Cursor+=2;
            // Masked so values span 0..65535. readBytes, readChars and readUTF use this as their
            // length prefix.
            return (((Buffer[Cursor-2]&(0xff))<<8) | (Buffer[Cursor-1]&0xff));
        }
        throw new EOFException("insufficient data");
    }

    public String readUTF() throws IOException,UTFDataFormatException {
        prepareReading();
        // The prefix counts encoded bytes, not chars. Every char takes at least one byte, so an
        // array of len chars is always large enough.
        int len=readUnsignedShort();
        if (Cursor+len<=PayloadLimit) {
            char [] chars = new char [len];
            int charCount=0;
            int total=Cursor+len;
            byte b;
            while (Cursor<total) {
                b=Buffer[Cursor];
                Cursor++;
                // The top nibble of the lead byte decides the form. 0-7 is a one-byte char, 12-13
                // a two-byte char and 14 a three-byte char; 8-11 and 15 are rejected.
                switch ((b & 0xff) >> 4) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        chars[charCount]=(char)b;
                        break;
                    case 12:
                    case 13:
                        if (Cursor==total) {
                            throw new UTFDataFormatException();
                        }
                        byte b1=Buffer[Cursor];
                        Cursor++;
                        // Bytes C3 A9 give (0x03<<6)|0x29 = 0xE9.
                        chars[charCount]=(char)(((b&0x1f)<<6)|(b1&0x3f));
                        break;
                    case 14:
                        if (Cursor+2>total) {
                            throw new UTFDataFormatException();
                        }
                        b1=Buffer[Cursor];
                        byte b2=Buffer[Cursor + 1];
                        Cursor+=2;
                        chars[charCount]=(char)(((b&0xf)<<12)|((b1&0x3f)<<6)|((b2&0x3f)));
                        break;
                    default:
                        throw new UTFDataFormatException();
                }
                charCount++;
            }
            return new String(chars,0,charCount);
        } else {
            throw new EOFException("insufficient data");
        }
    }

    /**
     * resets the packet data structure.
     * Any other defaults may be initialized here. Make the packet clean
     * for recurrent use and set the default attributes.
     */
    public void reset() {
        // CRCMode and CRCGenerator are kept, so a packet reused after reset keeps its checksum
        // setting.
        Cursor=Length=Trailer=Payload=Header=0;
        HeaderEncoded=TrailerEncoded=false;
        Mode=Unknown;
        HeaderDecoded=TrailerDecoded=false;
        PayloadChecked=false;
        isPacked=false;
    }

    /**
     * sets the CRC code generation mode
     * @param mode - one of the CRC mode codes
     */
    public void setCRCMode (int mode) {
        // Relies on the CRC codes being contiguous from 0 to AdlerCRC.
        if (mode<0 || mode>AdlerCRC) {
            throw new IllegalArgumentException ("invalid \"CRCMode\" ("+mode+")");
        }
        // Returning on the same mode keeps the existing generator object.
        if (CRCMode==mode) {
            return;
        }
        // Only allowed while the cursor has not moved past Payload. prepareWriting reserves the
        // 8-byte checksum slot according to the mode in force when writing starts.
        if (Cursor>Payload) {
            throw new IllegalStateException ("too late to redefine CRC setting");
        }
        CRCMode=mode;
        switch (CRCMode) {
            case noCRC:
                CRCGenerator=null;
                break;
            case StdCRC:
                CRCGenerator=new CRC32();
                break;
            case AdlerCRC:
                CRCGenerator=new Adler32();
                break;
            default:
        }
    }

    public int skipBytes(int i) throws IOException {
        prepareReading();
        // Non-positive counts skip nothing and return 0.
        if (i<=0) {
            return 0;
        }
        // In ReadOnly mode Trailer equals PayloadLimit; decodeTrailer sets both to Length.
        if (Cursor+i<=Trailer) {
            Cursor+=i;
        } else {
            throw new EOFException("insufficient data");
        }
        return i;
    }

    /**
     * Checks if there are no size or addressing errors in the header section of the
     * packet. Should be redefined according to the application dependent
     * requirements.
     */
    public boolean validHeader () {
        return true;
    }

    /**
     * Checks if the packet payload passed the checksum test. Should be redefined
     * according to the application dependent requirements.
     */
    public boolean validPayload () {
        // Forces the first-access decoding, which runs checkPayload, so PayloadValid is set before
        // it is returned.
        prepareReading();
        return PayloadValid;
    }

    /**
     * Checks if there are no size or addressing errors in the trailer section of the
     * packet. Should be redefined according to the application dependent
     * requirements.
     */
    public boolean validTrailer () {
        return true;
    }

    public void write (byte [] buffer) throws IOException {
        prepareWriting();
        if (buffer==null) {
            throw new IllegalArgumentException ("no buffer given");
        }
        // The overflow check comes before the copy, so a failed write leaves the packet unchanged.
        if (Cursor+buffer.length>PayloadLimit) {
            throw new IOException ("packet overflow");
        }
        System.arraycopy (buffer, 0, Buffer, Cursor, buffer.length);
        Cursor+=buffer.length;
        // Length follows Cursor after every write, so encodeTrailer and pack see the end of the
        // written data.
        Length=Cursor;
    }

    public void write (byte [] buffer, int offset, int len) throws IOException {
        prepareWriting();
        if (buffer==null) {
            throw new IllegalArgumentException ("no buffer given");
        }
        if (offset<0 || offset>=buffer.length) {
            throw new IllegalArgumentException ("\"Offset\" ("+offset+") out of bounds");
        }
        if (len<0) {
            throw new IllegalArgumentException ("illegal \"Count\" ("+len+")");
        }
        if (len==0) {
            return;
        }
        if (offset+len>buffer.length) {
            throw new IllegalArgumentException
                ("\"Offset+Count\" ("+(offset+len)+") exceed buffer boundary");
        }
        if (Cursor+len>PayloadLimit) {
            throw new IOException ("packet overflow");
        }
        System.arraycopy (buffer, offset, Buffer, Cursor, len);
        Cursor+=len;
        Length=Cursor;
    }

    public void write (int data) throws IOException {
        prepareWriting();
        // Only the low 8 bits of data are stored.
        if (Cursor==PayloadLimit) {
            throw new IOException ("packet overflow");
        }
        Buffer[Cursor]=(byte)data;
        Cursor++;
        Length=Cursor;
    }

    public void writeBoolean (boolean data) throws IOException {
        prepareWriting();
        if (Cursor==PayloadLimit) {
            throw new IOException ("packet overflow");
        }
        Buffer[Cursor]=(byte)(data ? 1 : 0);
        Cursor++;
        Length=Cursor;
    }

    public void writeByte (int data) throws IOException {
        prepareWriting();
        if (Cursor==PayloadLimit) {
            throw new IOException ("packet overflow");
        }
        Buffer[Cursor]=(byte)data;
        Cursor++;
        Length=Cursor;
    }

    /**
     * Writes a 16-bit length that represents the string length in bytes, followed by
     * as many bytes as made up from the $Data$ string. The string may be up to
     * 32767 bytes long.
     * @exception IOException packet overflow
     * @see #readBytes()
     */
    public void writeBytes (String data) throws IOException {
        prepareWriting();
        if (data==null) {
            throw new IllegalArgumentException ("no \"Data\" given");
        }
        // The 32767 limit applies to the encoded byte count, not to the number of chars.
        byte [] bytes=data.getBytes();
        int len = bytes.length;
        if (len>Short.MAX_VALUE) {
            throw new IllegalArgumentException ("string too long ("+len+" bytes)");
        }
        if (Cursor+2+len>PayloadLimit) {
            throw new IOException ("packet overflow");
        }
        Buffer[Cursor]=(byte)((len>>8)&0xff);
        Buffer[Cursor+1]=(byte)(len&0xff);
        System.arraycopy (bytes, 0, Buffer, Cursor+2, len);
        Cursor+=(len+2);
        Length=Cursor;
    }

    public void writeChar (int data) throws IOException {
        prepareWriting();
        if (Cursor+2>PayloadLimit) {
            throw new IOException ("packet overflow");
        }
        Buffer[Cursor]=(byte)((data>>8)&0xff);
        Buffer[Cursor+1]=(byte)(data&0xff);
        Cursor+=2;
        Length=Cursor;
    }

    /**
     * Writes a 16-bit length that represents the string length in characters,
     * followed by as many 16-bit Java chars as made up from the $Data$ string.
     * The string may be up to 32767 characters long.
     * @param data string to be written
     * @exception IOException packet overflow
     */
    public void writeChars (String data) throws IOException {
        prepareWriting();
        if (data==null) {
            throw new IllegalArgumentException ("no \"Data\" given");
        }
        char [] chars = data.toCharArray();
        int len = chars.length;
        // The limit counts chars at 2 bytes each, so the 65000-byte packet size is reached before
        // this limit.
        if (len>Short.MAX_VALUE) {
            throw new IllegalArgumentException ("string too long ("+len+" bytes)");
        }
        if (Cursor+2+2*len>PayloadLimit) {
            throw new IOException ("packet overflow");
        }
        Buffer[Cursor]=(byte)((len>>8)&0xff);
        Buffer[Cursor+1]=(byte)(len&0xff);
        Cursor+=2;
        for (int i=0; i<len; i++) {
            Buffer[Cursor]=(byte)((chars[i]>>8)&0xff);
            Buffer[Cursor+1]=(byte)(chars[i]&0xff);
            Cursor+=2;
        }
        Length=Cursor;
    }

    public void writeDouble (double data) throws IOException {
        // doubleToLongBits maps every NaN to one canonical bit pattern, so NaN payload bits are
        // not kept.
        writeLong (Double.doubleToLongBits (data));
    }

    public void writeFloat (float data) throws IOException {
        writeInt (Float.floatToIntBits (data));
    }

    public void writeInt (int data) throws IOException {
        prepareWriting();
        if (Cursor+4>PayloadLimit) {
            throw new IOException ("packet overflow");
        }
        Buffer[Cursor]=(byte)((data>>24)&0xff);
        Buffer[Cursor+1]=(byte)((data>>16)&0xff);
        Buffer[Cursor+2]=(byte)((data>>8)&0xff);
        Buffer[Cursor+3]=(byte)(data&0xff);
        Cursor+=4;
        Length=Cursor;
    }

    public void writeLong (long data) throws IOException {
        prepareWriting();
        if (Cursor+8>PayloadLimit) {
            throw new IOException ("packet overflow");
        }
        Buffer[Cursor]=(byte)((data>>56)&0xff);
        Buffer[Cursor+1]=(byte)((data>>48)&0xff);
        Buffer[Cursor+2]=(byte)((data>>40)&0xff);
        Buffer[Cursor+3]=(byte)((data>>32)&0xff);
        Buffer[Cursor+4]=(byte)((data>>24)&0xff);
        Buffer[Cursor+5]=(byte)((data>>16)&0xff);
        Buffer[Cursor+6]=(byte)((data>>8)&0xff);
        Buffer[Cursor+7]=(byte)(data&0xff);
        Cursor+=8;
        Length=Cursor;
    }

    public void writeShort (int data) throws IOException {
        prepareWriting();
        if (Cursor+2>PayloadLimit) {
            throw new IOException ("packet overflow");
        }
        Buffer[Cursor]=(byte)((data>>8)&0xff);
        Buffer[Cursor+1]=(byte)(data&0xff);
        Cursor+=2;
        Length=Cursor;
    }

    public void writeUTF (String data) throws IOException {
        prepareWriting();
        if (data==null) {
            throw new IllegalArgumentException ("no \"Data\" given");
        }
        // Modified UTF-8. This first pass only sizes the output, so the length prefix and the
        // overflow check come before any byte is written.
        int len = data.length();
        char c;
        int utflen=0;
        for (int i=0; i<len; i++) {
            c=data.charAt(i);
            // Char 0 is kept out of the one-byte form and written as the two bytes C0 80, so the
            // encoded text never contains a zero byte.
            if (c>0 && c<0x80) {
                utflen++;
            } else if (c>0x7ff) {
                utflen+=3;
            } else {
                utflen+=2;
            }
        }
        // Limited to 32767, narrower than the 65535 that the unsigned prefix could hold.
        if (utflen>Short.MAX_VALUE) {
            throw new UTFDataFormatException();
        }
        if (Cursor+2+utflen>PayloadLimit) {
            throw new IOException ("packet overflow");
        }
        Buffer[Cursor]=(byte)((utflen>>8)&0xff);
        Buffer[Cursor+1]=(byte)(utflen&0xff);
        Cursor+=2;
        for (int i=0; i<len; i++) {
            c=data.charAt(i);
            if (c>0 && c<0x80) {
                Buffer[Cursor]=(byte)(c&0xff);
                Cursor++;
            } else if (c>0x7ff) {
                // U+20AC gives E2 82 AC.
                Buffer[Cursor]=(byte)(0xe0|((c>>12)&0x0f));
                Buffer[Cursor+1]=(byte)(0x80|((c>>6)&0x3f));
                Buffer[Cursor+2]=(byte)(0x80|(c&0x3f));
                Cursor+=3;
            } else {
                // U+00E9 gives C3 A9, and U+0000 gives C0 80.
                Buffer[Cursor]=(byte)(0xc0|((c>>6)&0x1f));
                Buffer[Cursor+1]=(byte)(0x80|(c&0x3f));
                Cursor+=2;
            }
        }
        Length=Cursor;
    }
}
