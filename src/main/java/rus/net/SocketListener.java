/*
 * Six callbacks, one for each SocketEvent id from SocketClosed to DataReceived.
 */
package rus.net;

public interface SocketListener {

    void connectionConfirmed(SocketEvent e);

    void connectionLost(SocketEvent e);

    void connectionRequested(SocketEvent e);

    void dataReceived(SocketEvent e);

    void dataTransmitted(SocketEvent e);

    void socketClosed(SocketEvent e);

}
