package rus.net;

//==========================================================================
// Class RTCPUser - an RTP/RTCP participant
//==========================================================================

public class RTCPUser {

// instance data

       int            SSRC;             // unique, network-wide source ID
       /**
        * Every text item starts as null and is returned unchanged by its getter, so callers must
        * handle null.
        */
       String         Tool;             // information set by this user
       String         Info;             // information set by this user
       String         EMail;            // information set by this user
       String         Fax;              // information set by this user
       String         Phone;            // information set by this user
       String         Site;             // information set by this user
       String         Name;             // information set by this user
       String         CName;            // information set by this user

       /**
        * The timestamps and counters all start at 0 in the constructor.
        */
       long           NTPTimeStamp;     // NTP timestamp
       int            RTPTimeStamp;     // RTP timestamp
       int            PacketCount;      // packets sent
       int            ByteCount;        // payload bytes sent
       /**
        * ReportList starts with one slot and ReportCount at 0. Only indexes below ReportCount hold
        * reports.
        */
       RTCPReport[]   ReportList;       // list of reports
       int            ReportCount;     // number of reports up till now


// methods

public String getCName() {

// Returns the current participant's CNAME(!) (may get changed)
//
//    Parameter      : (void)
//                     ----
//    Return Value   : the participant's current CName item, may be null
//                     -------------------------------------------------
//    Exception      : none
//                     ----

       return this.CName;
}

public String getEMail() {

// Returns the current participant's EMail address (may get changed)
//
//    Parameter      : (void)
//                     ----
//    Return Value   : the participant's current EMail item, may be null
//                     ----------------------------------------------
//    Exception      : none
//                     ----

       return this.EMail;
}

public String getFax() {

// Returns the current participant's fax number (may get changed)
//
//    Parameter      : (void)
//                     ----
//    Return Value   : the participant's current Fax item, may be null
//                     --------------------------------------------
//    Exception      : none
//                     ----

       return this.Fax;
}

public String getInfo() {

// Returns the current participant's info item (may get changed)
//
//    Parameter      : (void)
//                     ----
//    Return Value   : the participant's current Info item, may be null
//                     -------------------------------------------------
//    Exception      : none
//                     ----

       return this.Info;
}

public String getName() {

// Returns the current participant's Name (may get changed)
//
//    Parameter      : (void)
//                     ----
//    Return Value   : the participant's current Name, may be null
//                     -------------------------------------------------
//    Exception      : none
//                     ----

       return this.Name;
}

public String getPhone() {

// Returns the current participant's phone number (may get changed)
//
//    Parameter      : (void)
//                     ----
//    Return Value   : the participant's current Phone item, may be null
//                     ---------------------------------------------
//    Exception      : none
//                     ----

       return this.Phone;
}

public String getSite() {

// Returns the current participant's site (may get changed)
//
//    Parameter      : (void)
//                     ----
//    Return Value   : the participant's current Site item, may be null
//                     -------------------------------------------------
//    Exception      : none
//                     ----

       return this.Site;
}

/**
 * The SSRC is set only by the constructor, and this class has no setter for it.
 */
public int getSSRC() {

// Returns the participant's unique "SSRC" (may not get changed)
//
//    Parameter      : (void)
//                     ----
//    Return Value   : an SSRC value
//                     -------------
//    Exception      : none
//                     ----

       return this.SSRC;
}

public String getTool() {

// Returns the application's name used by current participant (may get changed)
//
//    Parameter      : (void)
//                     ----
//    Return Value   : the participant's current Tool string, may be null
//                     -------------------------------------------------
//    Exception      : none
//                     ----

       return this.Tool;
}


// constructors

public RTCPUser(int SSRC) {

// Constructs an RTCPUser instance for an (unknown) participant identified by the
// given "SSRC"

       this.SSRC=SSRC;
       // A new participant has no items, so every text field is null and every counter is 0 until
       // filled elsewhere.
       this.Tool=null;
       this.Info=null;
       this.EMail=null;
       this.Fax=null;
       this.Phone=null;
       this.Site=null;
       this.Name=null;
       this.CName=null;
       this.NTPTimeStamp=0L;
       this.RTPTimeStamp=0;
       this.PacketCount=0;
       this.ByteCount=0;
       this.ReportList=new RTCPReport[1];
       this.ReportCount=0;
}
}
//***End of File***
