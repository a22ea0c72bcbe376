/**
 * Shared constants. A class implementing this interface can use them without qualification.
 */
public interface TCDefinitions
{

  // Return Values
  static final boolean Successful = true;
  static final boolean Unsuccessful = false;

  // Status Codes
  static final int isOk       = 0;  // no special condition
  static final int isEqual    = 1;  // equal to last value
  static final int isIllegal  = 2;  // value out of range
  static final int isReadOnly = 3;  // value may not be changed
  static final int isLocked   = 4;  // value already set
  static final int isTooMuch  = 5;  // too many objects
  static final int isOutdated = 6;  // obsolete object caught
  static final int isBad      = 7;  // local error, don't continue

  // Objects Limits
  static final int maxBitmapSize          =  8388608;  // one bitmap
  /**
   * 65535 is the largest unsigned 16-bit value.
   */
  static final int maxBitmapPerUser       =    65535;
  static final int maxCommandPerPage      =     512;  // per page only
  static final int maxInfoLength          =    1024;
  static final int maxItemPerPage         =     170;
  static final int maxItemPerUser         =   65535;
  static final int maxNameLength          =     128;  // keep it short
  static final int maxNodePerItem         =     256;
  static final int maxPageDimension       =    1280;  // both horizontal and vertical
  static final int maxPagePerDrawing      =     170;
  static final int maxPagePerUser         =     170;
  static final int maxSelection           =     170;
  static final int maxTextLength          =    1024;
  static final int maxDistance            =    1000;  // coarse grid

  static final int TickTime               =    1000;  // 1000ms = 1s

} // interface TCDefinitions
