//==========================================================================
// interface: TCOperation
//==========================================================================
//
// define integer constants used to identify requested operations
//
//--------------------------------------------------------------------------

public interface TCOperation
{

    //--- constants for selecting operation directives

    public static final int Request         = 0x00;
    /**
     * Confirmation and Update share 0x80, so the two directives cannot be told apart by value
     * alone.
     */
    public static final int Confirmation    = 0x80;
    public static final int Update          = 0x80;

    //--- constants for selecting master operations

    public static final int OpResendPackets = 0x00;
    /**
     * Operation codes fill 0x00 to 0x25 with each value used once, plus OpReject at 0x7F. All stay
     * below the directive bit 0x80.
     */
    public static final int OpUpdateMaster  = 0x01;

    //--- constants for selecting session operations

    public static final int OpUpdateSessionInfo         = 0x02;

    /**
     * Codes here are not in numeric order. Grouping is by subject, so a new code needs a check
     * against every group to avoid a clash.
     */
    public static final int OpChangeSessionTitle        = 0x16;
    public static final int OpChangeSessionProps        = 0x17;
    public static final int OpChangeSessionPage         = 0x18;
    public static final int OpArrangePages              = 0x19;

    public static final int OpUpdateDrawingPage         = 0x03;

    //--- constants for selecting page operations

    public static final int OpUpdatePageInfo            = 0x04;

    public static final int OpAddPage                   = 0x1A;
    public static final int OpRemovePage                = 0x1B;
    public static final int OpChangePageTitle           = 0x1C;
    public static final int OpChangePageSize            = 0x1D;
    public static final int OpChangePageBackground      = 0x1E;

    public static final int OpUpdatePageData            = 0x05;
    public static final int OpUpdatePageSelection       = 0x06;
    public static final int OpUpdatePageCommand         = 0x07;

    //--- constants for selecting selectable item operations

    public static final int OpSelectItem                = 0x1F;
    public static final int OpDeselectItem              = 0x20;

    public static final int OpUpdateItemState           = 0x0B;

    //--- constants for selecting command operations

    public static final int OpCommand                   = 0x25;

    public static final int OpUpdateCommandInfo         = 0x08;
    public static final int OpUpdateCommandData         = 0x09;

    //--- constants for selecting item and bitmap operations

    public static final int OpUpdateItemInfo            = 0x0A;

    public static final int OpUpdateBitmapInfo          = 0x13;
    public static final int OpUpdateBitmapData          = 0x14;

    //--- constants for selecting marker operations

    public static final int OpUpdateMarkerState         = 0x15;

    //--- constants for selecting user operations

    public static final int OpUpdateUserName            = 0x0C;
    public static final int OpUpdateUserSite            = 0x0D;
    public static final int OpUpdateUserPhone           = 0x0E;
    public static final int OpUpdateUserFax             = 0x0F;
    public static final int OpUpdateUserEMail           = 0x10;
    public static final int OpUpdateUserInfo            = 0x11;

    /**
     * Covers the whole user record, next to the per-field codes 0x0C to 0x11 above.
     */
    public static final int OpUpdateUserData            = 0x12;

    //--- constants for selecting meeting operations

    public static final int OpTransferSession           = 0x21;
    public static final int OpTransferUser              = 0x22;
    public static final int OpTransferPage              = 0x23;

    /**
     * The last code in the contiguous range. The next free value is 0x26.
     */
    public static final int OpLeaveSession              = 0x24;

    //--- constants for selecting reject operations

    public static final int OpReject                    = 0x7F;

}
