/*
 * Maps the protocol names tcp and udp to the ids 6 and 17 and back. Names may vary in case and
 * carry surrounding whitespace, and a decimal id string is accepted only for one of those two ids.
 * getByName, idOf and valueOf all perform the same lookup. The local scanners throw at the first
 * wrong character instead of stopping there, so isNumeric and isSymbolic hold only when the whole
 * trimmed string matches.
 */
package rus.net;

///////////////////////////////////////////////////////////////////////////////
//
// NAME
//
//	rus.net.InetProtocol
//
// DESCRIPTION
//
//	Maps internet protocol names to their ids and back.
//
///////////////////////////////////////////////////////////////////////////////
public class InetProtocol
{
	public static int getByName(String Name)
	{
		//	Some consistency checks;
		if (Name == null)
			throw new IllegalArgumentException("no protocol name given");
		String	Key = Name.trim().toLowerCase();
		// The catch-all also catches the unsupported-id throw, so "80" ends with the message
		// "unknown protocol". Digit strings too long for an int end the same way.
		if (isNumeric(Name)) {
			//	Parse integer;
			try {
				int Id = Integer.parseInt(Key);
				if (isValid(Id))
					return	Id;
				throw new IllegalArgumentException("unknown protocol id \"" + Name + "\"");
			} catch (Exception e) {
				throw new IllegalArgumentException("unknown protocol \"" + Name + "\"");
			}
		}
		// Reached only for non-numeric text; blank text gets here because isNumeric is false for
		// it.
		if (Key.equals(""))
			throw new IllegalArgumentException("empty protocol name given");
		if (Key.equals("tcp"))
			return	6;
		if (Key.equals("udp"))
			return	17;
		throw new IllegalArgumentException("unknown protocol \"" + Name + "\"");
	}

	public static int idOf(String Name)
	{
		return	getByName(Name);
	}

	public static final boolean isNumeric(String Name)
	{
		if (Name == null || (Name = Name.trim()).equals(""))
			return	false;
		int	pos = 0;
		int	end = Name.length();
		try {
			pos = expectNumChars(Name, pos, end);
			//	No other tokens are expected;
			if (pos == end)
				return	true;
		} catch (IllegalArgumentException e) {
		}
		return	false;
	}

	public static final boolean isSymbolic(String Name)
	{
		if (Name == null || (Name = Name.trim()).equals(""))
			return	false;
		int	pos = 0;
		int	end = Name.length();
		try {
			pos = expectAlphaNumChars(Name, pos, end);
			//	No other tokens are expected;
			if (pos == end)
				return	true;
		} catch (IllegalArgumentException e) {
		}
		return	false;
	}

	public static boolean isValid(int Id)
	{
		// Only these two ids are supported.
		if (Id == 6 || Id == 17)
			return	true;
		return	false;
	}

	public static boolean isValid(String Name)
	{
		if (Name == null)
			return	false;
		String	Key = Name.trim().toLowerCase();
		if (	Key.equals("")
		)
			return	false;
		if (isNumeric(Name)) {
			try {
				// Leading zeros are fine: "0017" parses to 17 and is valid.
				return	isValid(Integer.parseInt(Key));
			} catch (Exception e) {
				return	false;
			}
		}
		if (Key.equals("tcp"))
			return	true;
		if (Key.equals("udp"))
			return	true;
		return	false;
	}

	public static String nameOf(int Id)
	{
		// Inverse of getByName for the two supported ids; any other id throws.
		switch (Id) {
		case	6:
			return	"tcp";
		case	17:
			return	"udp";
		}
		throw new IllegalArgumentException("unknown protocol id (" + Id + ")");
	}

	public static int valueOf(String Name)
	{
		return	getByName(Name);
	}

	static final int expectAlphaNumChars(String Name, int Pos, int End)
	{
		if (Pos >= End)
			throw new IllegalArgumentException("no alpha-numeric character found");
		int	p = Pos;
		for (; p < End; p++) {
			char	ch = Name.charAt(p);
			// Unlike IPAddress.expectANDChars, a dash is not allowed, and any other character
			// throws instead of ending the run.
			if ((ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z'))
				continue;
			throw new IllegalArgumentException("unexpected character encountered");
		}
		return	p;
	}

	static final int expectNumChars(String Name, int Pos, int End)
	{
		if (Pos >= End)
			throw new IllegalArgumentException("no numeric character found");
		int	p = Pos;
		for (; p < End; p++) {
			char	ch = Name.charAt(p);
			// Any non-digit throws, so a successful return always equals End.
			if (ch >= '0' && ch <= '9')
				continue;
			throw new IllegalArgumentException("non-numeric character encountered");
		}
		return	p;
	}

}
