package rus.net;

///////////////////////////////////////////////////////////////////////////////
//
// NAME
//
//	rus.net.BusyException
//
// DESCRIPTION
//
//	Indicates that a socket is busy.
//
///////////////////////////////////////////////////////////////////////////////
public class BusyException
	extends	SocketException
{
	/**
	 * Raised when a socket is busy; the message, if any, is passed to the superclass.
	 */
	public BusyException()
	{
		super();
	}

	public BusyException(String s)
	{
		super(s);
	}

}
