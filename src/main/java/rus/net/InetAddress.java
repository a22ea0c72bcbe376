/*
 * Holds an IPv4 address as a packed int plus a port, built from ints, from a platform address, or
 * from text of the form host[:port][/...]. Text is cut at the first ':' or '/' to find the host,
 * which InetHost.addressOf resolves; a port between ':' and any following '/' goes through
 * InetService.portOf. Each constructor also tries to fill NetAddress by looking up the dotted
 * form, and leaves it null if that lookup throws. equals and hashCode use only Address and Port.
 */
package rus.net;

import java.net.UnknownHostException;

///////////////////////////////////////////////////////////////////////////////
//
// NAME
//
//	rus.net.InetAddress
//
// DESCRIPTION
//
//	This class defines the "super-class" used to store an internet address
//	information "in one package".  It's just an utility class to register
//	an internet address.
//
///////////////////////////////////////////////////////////////////////////////
public class InetAddress
	implements	SocketAddress
{
	/**
	 * The address is stored as given, zero included; only the port is range-checked.
	 */
	public InetAddress(int Address, int Port)
	{
		//	Local settings;
		this.Address = Address;
		if (Port < 0 || Port > 0xFFFF)
			throw new IllegalArgumentException("illegal port number (" + Port + ")");
		this.Port = Port;
		try {
			NetAddress = java.net.InetAddress.getByName(IPAddress.toString(Address));
		} catch (UnknownHostException e) {}
	}

	public InetAddress(String Address, int Port)
		throws	UnknownHostException
	{
		//	Local settings;
		if (Port < 0 || Port > 0xFFFF)
			throw new IllegalArgumentException("illegal port number (" + Port + ")");
		this.Port = Port;
		//	Get internet host address;
		if (Address == null || (Address = Address.trim()).equals(""))
			this.Address = IPAddress.localhost();
		else  {
			int	pos = Address.indexOf(':');
			int	ptr = Address.indexOf('/');
			// cnt is the index of whichever of ':' or '/' comes first, or -1 if neither occurs;
			// "host:80/x" gives 4.
			int	cnt =	(pos == -1  ?  ptr :  (ptr == -1  ?  pos
				:				(pos < ptr  ?  pos  :  ptr)));
			if (cnt != -1)
				Address = Address.substring(0, cnt);
			// Any port written in the text is dropped here; the Port argument is used instead.
			this.Address = InetHost.addressOf(Address);
		}
		try {
			NetAddress = java.net.InetAddress.getByName(IPAddress.toString(this.Address));
		} catch (UnknownHostException e) {}
	}

	public InetAddress(String Address)
		throws	UnknownHostException
	{
		// Null or blank text means the local host address with port 0.
		if (Address == null || (Address = Address.trim()).equals("")) {
			this.Address = IPAddress.localhost();
			this.Port = 0;
		} else  {
			int	pos = Address.indexOf(':');
			int	ptr = Address.indexOf('/');
			int	cnt =	(pos == -1  ?  ptr :  (ptr == -1  ?  pos
				:				(pos < ptr  ?  pos  :  ptr)));
			if (cnt != -1) {
				String s = Address.substring(0, cnt);
				this.Address = InetHost.addressOf(s);
			} else  {
				this.Address = InetHost.addressOf(Address);
			}

			// The port is 0 when there is no delimiter or when '/' comes before any ':'; "h/x:80"
			// keeps port 0.
			if (cnt == -1 || cnt == ptr)
				this.Port = 0;
			else  {
				// For "h:80/x" this takes the text between index 2 and the '/', which is "80".
				String s = Address.substring(cnt + 1, (ptr == -1 ? Address.length() : ptr)).trim();
				if (s.equals(""))
					this.Port = 0;
				else  {
					this.Port = InetService.portOf(s);
				}
			}
		}
		try {
			NetAddress = java.net.InetAddress.getByName(IPAddress.toString(this.Address));
		} catch (UnknownHostException e) {}
	}

	public InetAddress(java.net.InetAddress NetAddress, int Port)
	{
		// The platform address must be four bytes long, or fromBytes throws.
		if (NetAddress == null)
			throw new IllegalArgumentException("no \"NetAddress\" given");
		this.NetAddress = NetAddress;
		this.Address = IPAddress.fromBytes(NetAddress.getAddress());
		if (Port < 0 || Port > 0xFFFF)
			throw new IllegalArgumentException("illegal port number (" + Port + ")");
		this.Port = Port;
	}

	/**
	 * A zero address is replaced by the local host address before it is stored.
	 */
	private void setAddress(int Address)
	{
		//	Get internet host address;
		if (Address == 0)
			this.Address = IPAddress.localhost();
		else  {
			this.Address = Address;
		}
		try {
			NetAddress = java.net.InetAddress.getByName(IPAddress.toString(Address));
		} catch (UnknownHostException e) {}
	}

	private void setPort(int Port)
	{
		if (Port < 0 || Port > 0xFFFF)
			throw new IllegalArgumentException("illegal port number (" + Port + ")");
		this.Port = Port;
	}

	public static String addressIn(String Address)
	{
		// Returns the text before the first ':' or '/', the whole trimmed text, or null for blank
		// input.
		if (Address == null || (Address = Address.trim()).equals(""))
			return	null;
		int	pos = Address.indexOf(':');
		int	ptr = Address.indexOf('/');
		int	cnt =	(pos == -1  ?  ptr :  (ptr == -1  ?  pos
			:				(pos < ptr  ?  pos  :  ptr)));
		if (cnt != -1)
			return	Address.substring(0, cnt);
		return	Address;
	}

	public static int addressOf(String Address)
		throws	UnknownHostException
	{
		String	s;
		if ((s = addressIn(Address)) == null)
			return	IPAddress.localhost();
		return	InetHost.addressOf(s);
	}

	public static String portIn(String Address)
	{
		if (Address == null || (Address = Address.trim()).equals(""))
			return	null;
		int	pos;
		if ((pos = Address.indexOf(':')) == -1)
			return	null;
		int	ptr = Address.indexOf('/');
		if (ptr != -1) {
			// Null when '/' comes right after ':' or before it; "h:/x" gives null. The result is
			// not trimmed, so "h: 80" gives " 80".
			if (ptr <= (pos + 1))
				return	null;
			return	Address.substring(pos + 1, ptr);
		}
		return	Address.substring(pos + 1);
	}

	public static int portOf(String Address)
	{
		String	s;
		// Text without a port maps to 0.
		if ((s = portIn(Address)) == null)
			return	0;
		return	InetService.portOf(s);
	}

	public static String toString(int Address)
	{
		return	((Address >>> 24) & 0xFF) + "." + ((Address >>> 16) & 0xFF) + "." + ((Address >>> 8) & 0xFF) + "." + (Address & 0xFF);
	}

	public static String toString(int Address, int Port)
	{
		return	((Address >>> 24) & 0xFF) + "." + ((Address >>> 16) & 0xFF) + "." + ((Address >>> 8) & 0xFF) + "." + (Address & 0xFF) + ":" + Port;
	}

	public static InetAddress valueOf(String Address)
		throws	UnknownHostException
	{
		return	new InetAddress(Address);
	}

	public boolean equals(InetAddress AnotherAddress)
	{
		if (AnotherAddress != null && AnotherAddress.Address == this.Address && AnotherAddress.Port == this.Port)
			return	true;
		return	false;
	}

	public boolean equals(Object AnotherAddress)
	{
		return	AnotherAddress instanceof InetAddress && equals((InetAddress) AnotherAddress);
	}

	public int hashCode()
	{
		// Built from the same two fields equals compares, so equal objects hash alike.
		return	Address * 31 + Port;
	}

	public int getAddress()
	{
		return	Address;
	}

	public int getFamily()
	{
		return	2;
	}

	public java.net.InetAddress getNetAddress()
	{
		return	NetAddress;
	}

	public int getPort()
	{
		return	Port;
	}

	public boolean isLocal()
	{
		return	IPAddress.isLocal(Address);
	}

	public boolean isMulticast()
	{
		// Uses the same signed range test as IPAddress.isMulticast.
		if (Address >= 0xE0000000 && Address < 0xF0000000)
			return	true;
		return	false;
	}

	public String toString()
	{
		return	((Address >>> 24) & 0xFF) + "." + ((Address >>> 16) & 0xFF) + "." + ((Address >>> 8) & 0xFF) + "." + (Address & 0xFF) + ":" + Port;
	}

	//	Instance variables;
	java.net.InetAddress NetAddress;
	int	Address;
	int	Port;
}
