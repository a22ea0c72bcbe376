package rus.net;

import java.net.UnknownHostException;

///////////////////////////////////////////////////////////////////////////////
//
// NAME
//
//	rus.net.InetHost
//
// DESCRIPTION
//
//	This is a class to manupulate an internet host.
//
///////////////////////////////////////////////////////////////////////////////
public class InetHost
{
	public InetHost(String HostName, int HostAddress)
	{
		//	Some consistency checks;
		if (HostName == null)
			throw new IllegalArgumentException("no host name given");
		if ((HostName = HostName.trim()).equals(""))
			throw new IllegalArgumentException("empty host name given");
		if (	HostAddress == 0 ||
			(HostAddress >= 0xE0000000 && HostAddress < 0xF0000000) ||
			HostAddress == 0x7F000001
		)
			throw new IllegalArgumentException("illegal host address (" + IPAddress.toString(HostAddress) + ")");
		Name = HostName;
		Address = HostAddress;
	}

	public static int addressOf(String Host)
		throws	UnknownHostException
	{
		// Null or blank text stands for the local host address.
		if (Host == null || (Host = Host.trim()).equals(""))
			return	IPAddress.localhost();
		return	IPAddress.valueOf(Host);
	}

	public static InetHost[] getAllByAddr(int Address)
	{
		return null;
	}

	public static InetHost[] getAllByName(String Name)
		throws	UnknownHostException
	{
		if (Name != null && !(Name = Name.trim()).equals("")) {
			// Each resolved address becomes an InetHost under the same trimmed name; an IPv6 entry
			// makes fromBytes throw.
			java.net.InetAddress[] Addresses = java.net.InetAddress.getAllByName(Name);
			InetHost[] Hosts = new InetHost[Addresses.length];
			for (int i = 0; i < Addresses.length; i++)
				Hosts[i] = new InetHost(Name, IPAddress.fromBytes(Addresses[i].getAddress()));
			return	Hosts;
		}
		throw new IllegalArgumentException("no host name given");
	}

	public static InetHost getByAddr(int Address)
	{
		return null;
	}

	public static InetHost getByName(String Name)
		throws	UnknownHostException
	{
		if (Name != null && !(Name = Name.trim()).equals("")) {
			//	Get internet host;
			java.net.InetAddress Address = java.net.InetAddress.getByName(Name);
			return	new InetHost(Name, IPAddress.fromBytes(Address.getAddress()));
		}
		throw new IllegalArgumentException("no host name given");
	}

	public static boolean isNumeric(String Name)
	{
		return	IPAddress.isNumeric(Name);
	}

	public static final boolean isSymbolic(String Name)
	{
		return	IPAddress.isSymbolic(Name);
	}

	public static final boolean isValid(int Address)
	{
		// Only zero is rejected.
		if (Address == 0)
			return	false;
		return	true;
	}

	public static final boolean isValid(String Name)
	{
		if (Name == null)
			return	false;
		if (IPAddress.isNumeric(Name)) {
			try {
				IPAddress.inet_addr(Name);
				return	true;
			}
			catch (Exception e) {
				return	false;
			}
		}
		//	Symbolic;
		return	IPAddress.isSymbolic(Name);
	}

	public static String nameOf(int Address)
	{
		return null;
	}

	public int getAddress()
	{
		return	Address;
	}

	public String getName()
	{
		return	Name;
	}

	public String toString()
	{
		return	Name + " (" + IPAddress.inet_ntoa(Address) + ")";
	}

	//	Instance variables;
	String	Name;
	int	Address;
}
