package rus.net;

import sunda.util.EventObject;

/**
 * This <code>RTCPEvent</code> is always related to a socket (<code>Socket</code>
 * object). It is basically an <code>EventObject</code> whose <code>ID</code>
 * type lies in the range of <code>RTCPFirst</code> to <code>RTCPLast</code>.
 */
public class  RTCPEvent extends EventObject
{
    /**
     * Both bounds are inclusive, giving six event types, 0 through 5; the constructor does not
     * check the type against them.
     */
    public static final int RTCPFirst = 0;
    public static final int RTCPLast  = 5;
    
    /**
     * Constructs a <code>RTCPEvent</code> object with the given <code>ID</code>
     * type and associates it with the <code>Socket</code> instance.
     * @see sunda.util.EventObject
     */
    public RTCPEvent(Socket src, int type) {
        super(src, type);
    }
}
