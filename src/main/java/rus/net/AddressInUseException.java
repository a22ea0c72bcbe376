package rus.net;

///////////////////////////////////////////////////////////////////////////////
//
// NAME
//
//	rus.net.AddressInUseException
//
// DESCRIPTION
//
//	Exception class to indicate some error related to Internet address
//	binding.
//
///////////////////////////////////////////////////////////////////////////////
public class AddressInUseException
	extends	SocketException
{
	/**
	 * Raised for errors binding an Internet address; an optional message goes to the superclass.
	 */
	public AddressInUseException()
	{
		super();
	}

	public AddressInUseException(String s)
	{
		super(s);
	}

}
