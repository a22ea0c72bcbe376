/**
 * Entries below CommandPosition are applied. Entries from CommandPosition up to CommandCount were
 * undone and can be redone.
 */
public class TCCommandStack implements TCDefinitions, TCOperation
{
  TCPage       Page;
  TCCore       Core;
  TCCommand[]  CommandList;
  int          CommandCount;
  int          CommandPosition;
  int          CommandCurrent;
  int          CommandMax;
  int          LocalStart;
  int          LocalStop;
  int          LocalPosition;

  public TCCommandStack(TCPage Page, TCCore Core)
  {
    this.Page = Page;
    this.Core = Core;
    this.CommandList = new TCCommand[32];
    this.CommandCount = 0;
    this.CommandPosition = 0;
  }
// ---------------------------------------------------------------------
  public void clear()
  {
    for (int Index = 0; Index < CommandCount; Index ++)
    {
      if (CommandList[Index] != null) CommandList[Index].clear();
      CommandList[Index] = null;
    }
    CommandCount = 0;
    CommandPosition = 0;
  }
// ---------------------------------------------------------------------
  public boolean CommandAssertion(TCPage Page, int CommandId)
  {
// Assert enough commands:
    if (CommandId < CommandCount)
    {
      if (CommandList[CommandId] == null)
        CommandList[CommandId] = new TCCommand(Page, CommandId);
      return true;
    }
    if (CommandId >= 512)
      return false;

    if (CommandId >= CommandList.length)
    {
      // Grows to CommandId + 16, capped at 512, so id 40 gives 56 and id 500 gives 512.
      TCCommand[] TmpList = new TCCommand[min(CommandId + 16, 512)];
      System.arraycopy(CommandList, 0, TmpList, 0, CommandCount);
      CommandList = TmpList;
    }
    // Skipped ids stay null here and are filled on a later call through the first branch.
    for (int Index = CommandCount; Index < CommandId; Index ++)
      CommandList[Index] = null;
    CommandList[CommandId] = new TCCommand(Page, CommandId);
    CommandCount = CommandId + 1;
    return true;
  }
/* =====================================================================
 * Function:
 *   execute
 * Description:
 *   The "execute" method ist responsible for executing the given
 *   command:
 *   - possibly existing undoed commands will become removed.
 *   - the new command will become placed at the stack's top.
 *   - the command will be executed from within "TCCommand".
 */
  public int execute(TCCommand Command)
  {
// Delete undoed commands from stack's end:
    if (CommandPosition < CommandCount)
    {
      // A new command discards every undone command, so nothing past it can be redone.
      for (int Index = CommandPosition; Index < CommandCount; Index ++)
      {
        TCDebug.printInfo("removing obsolete commands");
        if (CommandList[Index] != null) CommandList[Index].clear();
        CommandList[Index] = null;
      }
      CommandCount = CommandPosition;
    }
// Expand the command list:
    if (CommandCount == CommandList.length)
    {
      TCCommand[] TmpList = new TCCommand[CommandCount + 32];
      System.arraycopy(CommandList, 0, TmpList, 0, CommandCount);
      CommandList = TmpList;
    }
// Place the command at stack's end and execute it:
    CommandList[CommandCount] = Command;
    CommandCount ++;
    // CommandPosition still equals the new command's index here, because CommandCount was cut back
    // to it above.
    Command.execute(Page, CommandPosition, 0);
/*Ignore result!*/
    CommandPosition = CommandCount;
    Core.Drawing.setDirty();

    // Only the page's creator posts a confirmation, and only for commands that came from another
    // participant.
    if ((Page.Creator == Core.myself) && (Command.Origin != Core.myself))
    { Core.Gate.postConfirmation(
        37, Page.Creator, Page.PageId, Command.CommandId, 0);
    }
    TCPage.notifyObservers(TCPage.newPageEvent().preparedFor(5, Page, 0));
    return 0;
  }
// ---------------------------------------------------------------------
  public int getCount()
  {
    return CommandCount;
  }
// ---------------------------------------------------------------------
  public int getPosition()
  {
    return CommandPosition;
  }
// ---------------------------------------------------------------------
  public boolean hasRedoCommands()
  {
    return (CommandPosition < CommandCount);
  }
// ---------------------------------------------------------------------
  public boolean hasUndoCommands()
  {
    return (CommandPosition > 0);
  }
// ---------------------------------------------------------------------
  public void redo()
  {
  // Check for redoable commands:
    if (CommandPosition < CommandCount)
    {
      CommandList[CommandPosition].redo();
      CommandPosition ++;
      while (completesCreation(CommandPosition)) CommandPosition ++;
      Core.Drawing.setDirty();
      TCPage.notifyObservers(TCPage.newPageEvent().preparedFor(5, Page, 0));
    }
  }
// ---------------------------------------------------------------------
  public void revert(TCCommand Command)
  {
  }
// ---------------------------------------------------------------------
  public void undo()
  {
// Check for command existence:
    if (CommandPosition > 0)
    {
      // Undo steps back before undoing, while redo acts before stepping forward, so both touch the
      // same entry at the boundary.
      CommandPosition --;
      while (completesCreation(CommandPosition)) CommandPosition --;
      CommandList[CommandPosition].undo();
      Core.Drawing.setDirty();
      TCPage.notifyObservers(TCPage.newPageEvent().preparedFor(5, Page, 0));
    }
  }
// ---------------------------------------------------------------------
/* A node added to a line, rectangle, ellipse or free hand item right after its creation (or after
 * such a node) completes the shape the user drew: undo and redo take it with the creation. */
  boolean completesCreation(int Index)
  {
    if ((Index <= 0) || (Index >= CommandCount)
        || (CommandList[Index].CommandCode != TCCommand.CmdAddNode)) return false;
    TCCommand Before = CommandList[Index - 1];
    int Type = CommandList[Index].ItemList[0].ItemType;
    return ((Before.CommandCode == TCCommand.CmdCreateItem) || (Before.CommandCode == TCCommand.CmdAddNode))
        && (Before.ItemList[0] == CommandList[Index].ItemList[0])
        && (Type != TCItem.PolyLineItem) && (Type != TCItem.PolygonItem);
  }
// =====================================================================
// Handy methods:
// ---------------------------------------------------------------------
  final int min(int Value1, int Value2)
  { return (Value1 < Value2) ? Value1 : Value2;
  }
}

/* End of TCCommandStack.java */
