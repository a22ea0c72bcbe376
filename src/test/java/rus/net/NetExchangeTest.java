/*
 * Two peers on one multicast group and port exchange numbered ints through RTPSocket, and separate
 * tests check ordered delivery, delivery after malformed datagrams, and release of a port on
 * close. Each Peer reuses one receive packet and re-arms it after each dataReceived. Sending is
 * driven from both callbacks, so traffic keeps itself going once each side is started. Received
 * values are kept in a list that is also the monitor await waits on.
 */
package rus.net;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * RTPSockets made as TCGate.startSession makes them (multicast group on loopback, listener,
 * recv re-armed on each dataReceived), exchanging packets through the event queue.
 */
public class NetExchangeTest {

    /**
     * Both peers join this group on the same port, so a peer may see packets carrying its own
     * SSRC; dataReceived skips those.
     */
    static final int Group = IPAddress.inet_addr("239.255.0.11");
    static final int Port = 5012;

    /** One side of a session: sends its numbers one at a time, as TCGate's output thread does. */
    static class Peer implements SocketListener {
        final RTPSocket socket;
        /**
         * The one receive buffer is reset before each re-arm, so its value must be read before
         * recv is called again.
         */
        final RTPPacket in = new RTPPacket(64000);
        final List<Integer> received = new ArrayList<Integer>();
        final int count, mine;
        int sent, failed;
        /**
         * True from a send until dataTransmitted clears it, so at most one send is outstanding per
         * peer.
         */
        boolean sending;

        Peer(int count, int localPort, int peer, int peerPort) {
            socket = new RTPSocket(17, 0, localPort, peer, peerPort, 0, 0);
            this.count = count;
            ((InetSocket) socket).addListener(this);
            socket.setPayloadType(0x7e);
            // Each peer gets its own SSRC; the first test asserts that two peers made back to back
            // differ.
            mine = socket.newSSRC();
            socket.preparePacket(in, 0);
            in.reset();
            // The first recv is issued in the constructor, so the socket is receiving before
            // either test starts sending.
            socket.recv(in, 0);
        }

        Peer(int count) {
            this(count, Port, Group, Port);
        }

        /** Sends unless a send is under way or it would run 8 ahead of what came from the peer. */
        synchronized void sendNext() throws Exception {
            // With nothing received yet, sends go out while sent is at most 8: numbers 0 through 8
            // (nine packets), after which sent is 9 and 9 > 8 holds until the peer's packets
            // arrive.
            if (sending || sent == count || sent > received.size() + 8)
                return;
            sending = true;
            RTPPacket out = new RTPPacket(64000);
            socket.preparePacket(out, 0);
            out.setSSRC(mine);
            // Post-increment writes the old value, so the numbers sent are 0 to count-1, matching
            // upTo(count).
            out.writeInt(sent++);
            out.pack();
            socket.send(out.getBuffer(), out.getLength(), 0);
        }

        public void dataReceived(SocketEvent e) {
            try {
                // A nonzero status while the state is beyond Busy ends the receive loop without
                // counting or re-arming; any other nonzero status is counted as a failure and
                // receiving continues.
                if (e.getStatus() != 0 && socket.getState() > InetSocket.Busy)
                    return;
                if (e.getStatus() != 0)
                    failed++;
                else if (in.getSSRC() != mine)
                    synchronized (received) {
                        received.add(in.readInt());
                        received.notifyAll();
                    }
                // Re-arming comes before sendNext so the buffer is listening again before more
                // traffic is provoked.
                in.reset();
                socket.recv(in, 0);
                // A peer held back by the 8-packet window only resumes when received grows, so the
                // receive callback must also try to send.
                sendNext();
            } catch (Exception x) {
                throw new RuntimeException(x);
            }
        }

        public void dataTransmitted(SocketEvent e) {
            // The flag is cleared under the same lock sendNext takes, then the next send is
            // attempted.
            synchronized (this) {
                sending = false;
            }
            try {
                sendNext();
            } catch (Exception x) {
                throw new RuntimeException(x);
            }
        }

        public void socketClosed(SocketEvent e) { }
        public void connectionConfirmed(SocketEvent e) { }
        public void connectionRequested(SocketEvent e) { }
        public void connectionLost(SocketEvent e) { }

        /**
         * Waits at most 5 s in 100 ms slices and returns a copy, possibly short, so a failed
         * assertion shows what did arrive.
         */
        List<Integer> await(int n) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            synchronized (received) {
                while (received.size() < n && System.currentTimeMillis() < end)
                    received.wait(100);
                return new ArrayList<Integer>(received);
            }
        }
    }

    static List<Integer> upTo(int n) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < n; i++)
            list.add(i);
        return list;
    }

    @Test
    public void packetsFlowBothWaysInOrder() throws Exception {
        int n = 2000;
        Peer a = new Peer(n), b = new Peer(n);
        assertTrue("two sockets made at once got one SSRC", a.mine != b.mine);
        // Each side is started once by hand; every later send comes from the callbacks.
        a.sendNext();
        b.sendNext();
        assertEquals(upTo(n), a.await(n));
        assertEquals(upTo(n), b.await(n));
        a.socket.close();
        b.socket.close();
    }

    @Test
    public void malformedPacketDoesNotStopDelivery() throws Exception {
        // A count of 0 means this peer never sends and only receives.
        Peer a = new Peer(0);
        RTPPacket good = new RTPPacket(64000);
        good.setSSRC(4711);
        good.setSequenceNumber(1);
        good.writeInt(0);
        good.pack();
        java.net.InetAddress group = java.net.InetAddress.getByName("239.255.0.11");
        DatagramSocket raw = new DatagramSocket(0, java.net.InetAddress.getByName("127.0.0.1"));
        // Two datagrams the socket must reject, which is what the assertion of exactly two
        // failures checks.
        byte[] shortOne = { 1, 2, 3 }, noVersion = new byte[16];
        raw.send(new DatagramPacket(shortOne, shortOne.length, group, Port));
        raw.send(new DatagramPacket(noVersion, noVersion.length, group, Port));
        // Its SSRC 4711 is not the peer's own, so its 0 is recorded after the two failures.
        raw.send(new DatagramPacket(good.getBuffer(), good.getLength(), group, Port));
        assertEquals(upTo(1), a.await(1));
        assertEquals(2, a.failed);
        raw.close();
        a.socket.close();
    }

    @Test
    public void portInUseIsRefusedAndCloseFreesIt() throws Exception {
        int local = IPAddress.inet_addr("127.0.0.1");
        // Holding 5013 first makes the Peer constructor's bind fail with AddressInUseException.
        DatagramSocket holder = new DatagramSocket(5013);
        try {
            new Peer(0, 5013, local, Port);
            fail("bound a port in use");
        } catch (AddressInUseException e) {
            // a rus.net.SocketException, which TCGate.startSession catches
        }
        holder.close();
        Peer p = new Peer(0, 5013, local, Port);
        p.socket.close();
        // Binding a plain socket after close shows that the RTPSocket released the port.
        new DatagramSocket(5013).close();
    }
}
