/**
 * A reusable event record that holds an event code and the core it concerns. preparedFor fills
 * both fields in place and returns the same object, so one instance can be refilled and passed on
 * without a new allocation. For codes 0 to 7 it also prints the code's name as a debug line; any
 * other code is stored without output. clear sets the code to 0 and drops the core reference, so a
 * cleared event reads as ClipboardChanged. The codes equal those of TCCoreListener.
 */
public class TCCoreEvent
{
  public static final int ClipboardChanged = 0;
  public static final int SelectionChanged = 1;
  public static final int DrawingModeChanged = 2;
  public static final int FillColorChanged = 3;
  public static final int FontNameChanged = 4;
  public static final int FontSizeChanged = 5;
  public static final int FontStyleChanged = 6;
  public static final int PenColorChanged = 7;

  int Id;
  TCCore Core;

  public void clear()
  {
    Id = 0;
    Core = null;
  }
// ---------------------------------------------------------------------
  public int getID()
  {
    return Id;
  }
// ---------------------------------------------------------------------
  public TCCore getCore()
  {
    return Core;
  }
// ---------------------------------------------------------------------
  public TCCoreEvent preparedFor(int Id, TCCore Core)
  {
    switch (Id)
    {
      case ClipboardChanged:
        TCDebug.printInfo("  ^ClipboardChanged");
        break;
      case SelectionChanged:
        TCDebug.printInfo("  ^SelectionChanged");
        break;
      case DrawingModeChanged:
        TCDebug.printInfo("  ^DrawingModeChanged");
        break;
      case FillColorChanged:
        TCDebug.printInfo("  ^FillColorChanged");
        break;
      case FontNameChanged:
        TCDebug.printInfo("  ^FontNameChanged");
        break;
      case FontSizeChanged:
        TCDebug.printInfo("  ^FontSizeChanged");
        break;
      case FontStyleChanged:
        TCDebug.printInfo("  ^FontStyleChanged");
        break;
      case PenColorChanged:
        TCDebug.printInfo("  ^PenColorChanged");
        break;
    }
    this.Id = Id;
    this.Core = Core;
    return this;
  }
}
