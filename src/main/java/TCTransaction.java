/**
 * Keeps a static stack of reusable transaction records so that objects are taken and returned
 * instead of allocated each time. newTransaction pops a pooled record or creates one, one of the
 * preparedFor overloads then fills the operation, user, item and value fields and derives the
 * retry settings through prepareRepetition, and recycle pushes the record back. The pool array and
 * its counter are static, so every caller shares one pool. A record must be prepared after
 * newTransaction and must not be used after recycle, since a later newTransaction can hand it out
 * again.
 */
public class TCTransaction implements TCOperation {
  /**
   * Slots 0 to TransactionCount-1 hold records that are ready for reuse; recycle grows the array
   * in steps of 64.
   */
  static TCTransaction[] TransactionPool = new TCTransaction[64];
  static int TransactionCount = 0;

  int   OperationCode;

  int   TransId;
  int   RepetitionCount;
  int   RepetitionTime;
  int   TimeOut;

  TCUser   ItemUser;
  int      ItemId;
  int      IntValue1;
  int      IntValue2;
  TCItem[] ItemList;
  int      ItemCount;

  TCCommand Command;
  int       SequenceNumber;

  int RangeStart;
  int RangeStop;

  /**
   * A pooled record still holds the numbers from its last use, with only its references nulled by
   * recycle, so the caller has to call preparedFor before using it.
   */
  public static TCTransaction newTransaction() {
    TCTransaction Result;
    if (TransactionCount == 0) {
      Result = new TCTransaction();
    } else {
      TransactionCount--;
      Result = TransactionPool[TransactionCount];
    };
    return Result;
  }

  /**
   * Used for operations that carry two plain values; ItemCount is set to 0 so the list form of
   * resembles compares no items, but ItemList is left as it was.
   */
  public TCTransaction preparedFor(int opcode, TCUser user, int id, int value1, int value2) {
    OperationCode = opcode;
    ItemUser = user;
    ItemId = id;
    IntValue1 = value1;
    IntValue2 = value2;
    ItemCount = 0;
    Command = null;
    SequenceNumber = 0;
    prepareRepetition();
    return this;
  }

  /**
   * Used for operations that carry a list of items; only the first count entries of list are meant
   * to be read, and both values are zeroed so the value form of resembles does not match stale
   * numbers.
   */
  public TCTransaction preparedFor(int opcode, TCUser user, int id, TCItem[] list, int count) {
    OperationCode = opcode;
    ItemUser = user;
    ItemId = id;
    ItemList = list;
    ItemCount = count;
    IntValue1 = 0;
    IntValue2 = 0;
    Command = null;
    SequenceNumber = 0;
    prepareRepetition();
    return this;
  }

  /**
   * Derives TimeOut, RepetitionCount and RepetitionTime from OperationCode. Without bit 0x80,
   * every listed opcode gets 5 repetitions 1500 apart with a 500 timeout, and any other opcode,
   * such as 6, 23 or 38, gets a 500 timeout with 0 repetitions. With bit 0x80 set, the default
   * branch only sets RepetitionCount to 0 and leaves TimeOut and RepetitionTime as they were.
   */
  public void prepareRepetition() {
    if ((OperationCode & 0x80) != 0) {
      switch (OperationCode) {
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
        TimeOut = 500;
        RepetitionCount = -1;
        RepetitionTime = 10000;
        break;
      default:
        RepetitionCount =  0;
        break;
      }
    } else {
      switch (OperationCode) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
        TimeOut = 500;
        RepetitionCount =  5;
        RepetitionTime = 1500;
        break;
      default:
        TimeOut = 500;
        RepetitionCount =  0;
        break;
      }
    };
  }

  /**
   * The references are dropped so that a pooled record keeps no user, command or item list alive.
   * When the pool is full it grows by 64 slots, for example from 64 to 128, before this record is
   * pushed.
   */
  public void recycle() {
    ItemUser = null;
    Command = null;
    ItemList = null;
    if (TransactionCount == TransactionPool.length) {
      TCTransaction[] NewTransactionList = new TCTransaction[TransactionCount + 64];
      System.arraycopy(TransactionPool, 0, NewTransactionList, 0, TransactionCount);
      TransactionPool = NewTransactionList;
    };
    TransactionPool[TransactionCount] = this;
    TransactionCount++;
  }

  /**
   * Users are compared by reference and not by content; the item list, command and sequence number
   * do not take part.
   */
  public boolean resembles(TCTransaction other) {
    return ((other.OperationCode == OperationCode) && (other.ItemUser == ItemUser) &&
            (other.ItemId == ItemId) && (other.IntValue1 == IntValue1) &&
            (other.IntValue2 == IntValue2)
    );
  }

  public boolean resembles(int opcode, TCUser user, int id, int value1, int value2) {
    return ((OperationCode == opcode) && (ItemUser == user) && (ItemId == id) &&
            (IntValue1 == value1) && (IntValue2 == value2)
    );
  }

  /**
   * Items are compared by reference for the first count entries only, so list must hold at least
   * count entries once the opcode, user, id and count all match.
   */
  public boolean resembles(int opcode, TCUser user, int id, TCItem[] list, int count) {
    if ((OperationCode == opcode) && (ItemUser == user) && (ItemId == id) && (ItemCount == count)) {
      for (int i = 0; (i < count); i = (i + 1)) {
        if (ItemList[i] != list[i]) {
          return false;
        };
      };
      return true;
    };
    return false;
  }
}
