/*
 * Converts IPv4 addresses between a packed int (first octet in the high byte), four-byte arrays,
 * separate octets and dotted-decimal text, and classifies text as a numeric or a symbolic host
 * name. The expect and skip scanners each take a string, a start position and an end bound, and
 * return the position after what they consumed; the expect ones throw IllegalArgumentException on
 * a mismatch. isNumeric and isSymbolic chain these scanners. A static initializer resolves the
 * local host once, at class load, into LocalAddress and LocalInterface, which localhost and
 * isLocal then read.
 */
package rus.net;

import java.net.UnknownHostException;
import java.util.StringTokenizer;

///////////////////////////////////////////////////////////////////////////////
//
// NAME
//
// 	rus.net.IPAddress
//
// DESCRIPTION
//
//	An IP Address.
//
///////////////////////////////////////////////////////////////////////////////
public final class IPAddress
{
	public static final int fromBytes(byte[] Address)
	{
		if (Address == null || Address.length != 4)
			throw new IllegalArgumentException("no or illegal \"Address\" given");
		// The & 0xFF masks undo the sign extension of Java bytes; {192,168,0,1} gives 0xC0A80001,
		// which is a negative int because its top bit is set.
		return	(Address[0] & 0xFF) << 24 | (Address[1] & 0xFF) << 16 |
			(Address[2] & 0xFF) << 8 | (Address[3] & 0xFF);
	}

	public static final int fromBytes(int b1, int b2, int b3, int b4)
	{
		// Each argument is cut to its low byte, so 256 packs as 0.
		return	(b1 & 0xFF) << 24 | (b2 & 0xFF) << 16 |
			(b3 & 0xFF) << 8 | (b4 & 0xFF);
	}

	public static final int inet_addr(String Address)
	{
		if (Address == null)
			throw new IllegalArgumentException("no \"Address\" given");
		Address = Address.trim();
		if (Address.equals(""))
			throw new IllegalArgumentException("\"Address\" is empty");
		// With returnDelims false, empty fields between dots are dropped, so "1..2.3.4" still
		// counts four tokens.
		StringTokenizer Tokens = new StringTokenizer(Address, ".", false);
		if (Tokens.countTokens() != 4)
			throw new IllegalArgumentException("illegal \"Address\" " + Address);
		int	IPAddress = 0;
		for (int i = 0; i < 4; i++) {
			try {
				// parseInt accepts a leading sign, but any negative value then fails the range
				// check.
				int b = Integer.parseInt(Tokens.nextToken());
				if (b < 0 || b > 0xFF)
					throw new IllegalArgumentException("illegal \"byte\" values in \"Address\" " + Address);
				IPAddress = (IPAddress << 8) | b;
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("\"Address\" " + Address + " is not numeric");
			}
		}
		return	IPAddress;
	}

	public static final String inet_ntoa(int Address)
	{
		return	toString(Address);
	}

	public static final boolean isLocal(int Address)
	{
		if (Address == 0 || Address == 0x7F000001)
			return	true;
		for (int i = 0; i < LocalInterface.length; i++) {
			if (Address == LocalInterface[i])
				return	true;
		}
		return	false;
	}

	public static final boolean isMulticast(int Address)
	{
		// Both bounds are negative ints, and signed order still runs from 0xE0000000 up to
		// 0xEFFFFFFF, so this matches first octets 224 through 239.
		if (Address >= 0xE0000000 && Address < 0xF0000000)
			return	true;
		return	false;
	}

	public static final boolean isNumeric(String Name)
	{
		if (Name == null)
			return	false;
		int	pos = 0;
		int	end = Name.length();
		try {
			pos = skipWhiteChars(Name, pos, end);
			if (pos == end)
				return	false;
			pos = expectNumChars(Name, pos, end);
			pos = expectDot(Name, pos, end);
			pos = expectNumChars(Name, pos, end);
			pos = expectDot(Name, pos, end);
			pos = expectNumChars(Name, pos, end);
			pos = expectDot(Name, pos, end);
			pos = expectNumChars(Name, pos, end);
			pos = skipWhiteChars(Name, pos, end);
			if (pos == end)
				return	true;
		} catch (IllegalArgumentException e) {
		}
		return	false;
	}

	public static final boolean isSymbolic(String Name)
	{
		if (Name == null)
			return	false;
		int	pos = 0;
		int	end = Name.length();
		pos = skipWhiteChars(Name, pos, end);
		if (pos == end)
			return	false;
		// A first label is required; if the first non-white character is not a letter, digit or
		// dash, the exception from expectANDChars leaves this method instead of turning into
		// false.
		pos = expectANDChars(Name, pos, end);
		if (pos == end)
			return	true;
		for (;;) {
			// Whitespace after a label ends the name, which is then accepted only if whitespace
			// alone follows; "a.b  " is true and "a b" is false.
			int	ptr = skipWhiteChars(Name, pos, end);
			if (ptr > pos) {
				if (ptr == end)
					return	true;
				return	false;
			}
			try {
				// Each further label needs exactly one dot in front of it; a trailing dot as in
				// "a." or a double dot makes expectANDChars throw, giving false.
				pos = expectDot(Name, pos, end);
				pos = expectANDChars(Name, pos, end);
				if (pos == end)
					return	true;
			} catch (IllegalArgumentException e) {
				return	false;
			}
		}
	}

	public static final int localhost()
	{
		return	LocalAddress;
	}

	/**
	 * High byte first; this is the inverse of fromBytes(byte[]).
	 */
	public static final byte[] toBytes(int Address)
	{
		byte[] Bytes = new byte[4];
		Bytes[0] = (byte) ((Address >>> 24) & 0xFF);
		Bytes[1] = (byte) ((Address >>> 16) & 0xFF);
		Bytes[2] = (byte) ((Address >>> 8) & 0xFF);
		Bytes[3] = (byte) (Address & 0xFF);
		return	Bytes;
	}

	public static final String toString(int Address)
	{
		// Unsigned shifts keep addresses whose first octet is 128 or more printing as 0 to 255.
		return	((Address >>> 24) & 0xFF) + "." + ((Address >>> 16) & 0xFF) + "." + ((Address >>> 8) & 0xFF) + "." + (Address & 0xFF);
	}

	public static final String toString(byte[] Address)
	{
		if (Address == null || Address.length != 4)
			throw new IllegalArgumentException("no or illegal \"Address\" given");
		return	(Address[0] & 0xFF) + "." + (Address[1] & 0xFF) + "." + (Address[2] & 0xFF) + "." + (Address[3] & 0xFF);
	}

	public static final String toString(int b1, int b2, int b3, int b4)
	{
		// Each argument is cut to its low byte, so 256 prints as 0.
		return	(b1 & 0xFF) + "." + (b2 & 0xFF) + "." + (b3 & 0xFF) + "." + (b4 & 0xFF);
	}

	public static final int valueOf(String Name)
		throws UnknownHostException
	{
		if (Name == null)
			throw new IllegalArgumentException("no \"Address\" given");
		Name = Name.trim();
		if (Name.equals(""))
			throw new IllegalArgumentException("\"Address\" is empty");
		// Text shaped like dotted decimal never reaches the resolver, so an out-of-range octet
		// throws IllegalArgumentException instead of UnknownHostException.
		if (isNumeric(Name))
			return	inet_addr(Name);
		// fromBytes needs exactly four bytes, so an IPv6 result from the resolver throws
		// IllegalArgumentException.
		return	IPAddress.fromBytes(java.net.InetAddress.getByName(Name).getAddress());
	}

	//	Consumes a run of letters, digits and dashes and returns the position after it;
	static final int expectANDChars(String Name, int Pos, int End)
	{
		if (Pos >= End)
			throw new IllegalArgumentException("no alpha-numeric character or dash found");
		int	p = Pos;
		for (; p < End; p++) {
			char	ch = Name.charAt(p);
			if ((ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || ch == '-')
				continue;
			break;
		}
		// Only a first character outside the set is an error; a later one just ends the run and is
		// left for the caller to judge.
		if (p == Pos)
			throw new IllegalArgumentException("unexpected character encountered");
		return	p;
	}

	static final int expectDot(String Name, int Pos, int End)
	{
		if (Pos < End && Name.charAt(Pos) == '.')
			return	Pos+1;
		throw new IllegalArgumentException("unexpected character encountered");
	}

	//	Consumes a run of digits and returns the position after it;
	static final int expectNumChars(String Name, int Pos, int End)
	{
		if (Pos >= End)
			throw new IllegalArgumentException("no numeric character found");
		int	p = Pos;
		for (; p < End; p++) {
			char	ch = Name.charAt(p);
			if (ch >= '0' && ch <= '9')
				continue;
			break;
		}
		if (p == Pos)
			throw new IllegalArgumentException("non-numeric character encountered");
		return	p;
	}

	static final int skipBlackChars(String Name, int Pos, int End)
	{
		int	p = Pos;
		// Returns the index of the first whitespace character, or End if there is none.
		while (p < End && !Character.isWhitespace(Name.charAt(p)))
			p++;
		return	p;
	}

	static final int skipWhiteChars(String Name, int Pos, int End)
	{
		int	p = Pos;
		while (p < End && Character.isWhitespace(Name.charAt(p)))
			p++;
		return	p;
	}

	//	Static variables;

	static int	LocalAddress;
	static int[]	LocalInterface;

	static {
		try {
			LocalAddress = IPAddress.fromBytes(java.net.InetAddress.getLocalHost().getAddress());
			try {
				//	Get ALL local interfaces...
				java.net.InetAddress[] Interfaces = java.net.InetAddress.getAllByName(java.net.InetAddress.getLocalHost().getHostName());
				LocalInterface = new int[Interfaces.length];
				int	n = 0;
				// Only four-byte addresses are kept; the array is then trimmed to n entries, which
				// may be zero.
				for (int i = 0; i < Interfaces.length; i++)
					if (Interfaces[i].getAddress().length == 4)
						LocalInterface[n++] = fromBytes(Interfaces[i].getAddress());
				LocalInterface = java.util.Arrays.copyOf(LocalInterface, n);
			} catch (UnknownHostException e) {
				//	Anyway, ignore the error and set just the local address as the interface...
				LocalInterface = new int[1];
				// When the host name resolves to no address list, the interface list holds just
				// the local address.
				LocalInterface[0] = LocalAddress;
			}
		} catch (UnknownHostException e) {
			LocalAddress = IPAddress.fromBytes(127, 0, 0, 1);
			LocalInterface = new int[1];
			LocalInterface[0] = LocalAddress;
		}
	}
}
