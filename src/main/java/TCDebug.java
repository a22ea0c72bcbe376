/*
 * Static console tracing helpers for the whole program. printError, printWarning and printInfo
 * each print only when DebuggingThreshold is at or above their level, and the two louder ones also
 * dump the stack. The show* methods are gated by the boolean flags instead of the threshold. All
 * switches are compile-time constants, so changing what is traced means recompiling the callers
 * too.
 */
import java.util.Enumeration;
import java.util.Properties;

public class TCDebug
{

  public static final int ShowNone = 0;
  public static final int ShowErrors = 1;
  public static final int ShowWarnings = 2;
  public static final int ShowInfos = 3;

  /**
   * ShowInfos (3) passes all three checks (>= 1, >= 2, >= 3), so every level prints; ShowNone (0)
   * silences all three.
   */
  public static final int DebuggingThreshold = ShowInfos;

  public static final boolean extCmdsWanted = true;
  public static final boolean intCmdsWanted = true;
  public static final boolean netMsgsWanted = true;
  public static final boolean bufferWanted = true;
  public static final boolean propsWanted = true;

  public static void printError(String Message)
  {
    if(DebuggingThreshold >= ShowErrors)
    {
      System.out.println("  DbgErr: "+Message);
      // Thread.dumpStack writes to System.err while the message goes to System.out, so the two can
      // interleave out of order on a console.
      Thread.dumpStack();
    }
  }

  public static void printInfo(String Message)
  {
    if(DebuggingThreshold >= ShowInfos)
    {
      System.out.println("  DbgInf: "+Message);
    }
  }

  public static void printWarning(String Message)
  {
    if(DebuggingThreshold >= ShowWarnings)
    {
      System.out.println("  DbgWrn: "+Message);
      Thread.dumpStack();
    }
  }

  public static void showExtCmd(String Message)
  {
    if(extCmdsWanted)
    {
      System.out.println("  ExtCmd: "+Message);
    }
  }

  public static void showIntCmd(String Message)
  {
    if(intCmdsWanted)
    {
      System.out.println("  IntCmd: "+Message);
    }
  }

  public static void showNetMsg(String Message)
  {
    if(netMsgsWanted)
    {
      System.out.println("  NetMsg: "+Message);
    }
  }

  public static void showProps(Properties Props)
  {
    if(propsWanted)
    {
      System.out.println("  Properties:");
      // propertyNames also yields keys from the defaults, and getProperty resolves them the same
      // way.
      Enumeration names = Props.propertyNames();
      while(names.hasMoreElements())
      {
        String key = (String) names.nextElement();
        System.out.println("    "+key+"=\""+Props.getProperty(key)+"\"");
      }
    }
  }

  public static void showBuffer(String Comment, byte[] Buffer, int Length)
  {
    if(bufferWanted)
    {
      System.out.println("  Buffer: "+Comment+" ("+Length+" bytes)");
      int l, n;
      // Prints sixteen bytes per row; for example, Length 20 gives one full row and a second row
      // of 4.
      for(l=0; l<Length; l+=16)
      {
        System.out.print("  Buffer: ");
        for(n=0; n<16; n++)
        {
          if(l+n >= Length)
            break;
          // Masking with 0xFF turns a signed byte into 0..255 (-1 becomes "ff"); there is no zero
          // padding, so 10 prints as "a". Length must not exceed Buffer.length.
          System.out.print(Integer.toHexString(Buffer[l+n] &0x00FF)+" ");
        }
        System.out.println();
      }
    }
  }

} // class TCDebug
