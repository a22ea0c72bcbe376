package rus.net;

/**
 * Marker interface for objects interested in RTCP data.
 */
public interface RTCPListener
{

}
