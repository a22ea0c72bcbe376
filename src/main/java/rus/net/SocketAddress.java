/*
 * Address contract exposing its family, using the same AF_ values as Socket.
 */
package rus.net;

public interface SocketAddress {

    int AF_UNSPEC = 0;
    int AF_UNIX   = 1;
    int AF_INET   = 2;

    int getFamily();

    String toString();

}
