package rus.net;

///////////////////////////////////////////////////////////////////////////////
//
// NAME
//
//	rus.net.AddressNotAvailableException
//
// DESCRIPTION
//
//	Exception class to indicate some error related to Internet address
//	binding.
//
///////////////////////////////////////////////////////////////////////////////
public class AddressNotAvailableException
	extends	SocketException
{
	/**
	 * Raised for errors binding an Internet address; an optional message goes to the superclass.
	 */
	public AddressNotAvailableException()
	{
		super();
	}

	public AddressNotAvailableException(String s)
	{
		super(s);
	}

}
