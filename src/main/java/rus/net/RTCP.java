package rus.net;

/**
 * This interface defines various constants being required by the RT protocol
 * and the RTCP sublayer. The <code>Version</code> constant includes the
 * RT protocol version supported by this socket implementation. The <code>
 * SR, RR, SDES, BYE, APP</code> constants are used by the RT Control protocol (RTCP).
 * The other constants reflect the item types used within SDES packets (RTCP).
 */
public interface RTCP
{
    /**
     * RT protocol version supported by this package. The current version
     * is 2.
     */
    final int Version	 = 2;

    /**
     * Defines the PT value for RTCP SR (sender report) packets.
     * The current standard value is 200.
     */
    static final int SR	 = 200;
    /**
     * Defines the PT value for RTCP RR (receiver report) packets.
     * The current standard value is 201.
     */
    static final int RR	 = 201;
    /**
     * Defines the PT value for RTCP SDES (source description) packets.
     * The current standard value is 202.
     */
    static final int SDES  = 202;
    /**
     * Defines the PT value for RTCP BYE (farewell) packets.
     * The current standard value is 203.
     */
    static final int BYE	 = 203;
    /**
     * Defines the PT value used for application specific data packets.
     * The current value is 204.
     */
    static final int APP	 = 204;

    /**
     * SDES Item Types. The <code>SDES_END</code> item with the value 0
     * signalizes the end of a SDES item list.
     */
    static final int SDES_END	= 0;
    /**
     *  <code>SDES_CNAME</code> provides a unique identifier among
     * all participants within a RT session.
     */
    static final int SDES_CNAME	= 1;
    /**
     * <code>SDES_NAME</code> contain the real name of the user.
     */
    static final int SDES_NAME	= 2;
    /**
     * <code>SDES_EMAIL</code> contain the email address of the person.
     */
    static final int SDES_EMAIL	= 3;
    /**
     * <code>SDES_PHONE</code> may contain the telephone number.
     */
    static final int SDES_PHONE	= 4;
    /**
     * <code>SDES_LOC</code> may contain the geographic user location.
     */
    static final int SDES_LOC	= 5;
    /**
     * <code>SDES_TOOL</code> may contain the name/version of the application
     * producing the data streams.
     */
    static final int SDES_TOOL	= 6;
    /**
     * <code>SDES_NOTE</code> may contain some notes of the source.
     */
    static final int SDES_NOTE	= 7;
    /**
     * <code>SDES_PRIV</code> is to provide a method to create
     * application-specific SDES items.
     */

    static final int SDES_PRIV	= 8;
    /**
     * <code>SDES_FAX</code> may contain the source's fax number.
     */
    static final int SDES_FAX 	= 9;
}
