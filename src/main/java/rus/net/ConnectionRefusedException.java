package rus.net;

///////////////////////////////////////////////////////////////////////////////
//
// NAME
//
//	rus.net.ConnectionRefusedException
//
// DESCRIPTION
//
//	Indicates that a connection attempt was refused by the remote peer.
//
///////////////////////////////////////////////////////////////////////////////
public class ConnectionRefusedException
	extends	SocketException
{
	/**
	 * Raised when the remote peer refuses a connection attempt; an optional message goes to the
	 * superclass.
	 */
	public ConnectionRefusedException()
	{
		super();
	}

	public ConnectionRefusedException(String s)
	{
		super(s);
	}

}
