/**
 * Checked exception that reports its own creation, with any message, through TCDebug.printError,
 * which includes a stack dump.
 */
public class TCFailureException
extends Exception
{

  public TCFailureException()
  {
    super();
    TCDebug.printError("new TCFailureException()");
  }

  public TCFailureException(String ErrMsg)
  {
    super(ErrMsg);
    TCDebug.printError("new TCFailureException(\""+ErrMsg+"\")");
  }

} // class TCFailureException
