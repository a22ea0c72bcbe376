/*
 * Tests the sunda.util Timer and event queue with listeners that record what they get. The timer
 * test adds one Counter twice and repeats every 20 ms until at least three ticks. It then stops
 * the timer and checks that no event object reached the listener twice in a row and that exactly
 * one stop was reported, then restarts it. The queue test posts five events whose speaker throws
 * on id 1 and checks that the others arrive in order, off the posting thread.
 */
package sunda.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NetTimerTest {

    /**
     * Its methods are synchronized because the test reads the counts while the timer is still
     * delivering.
     */
    static class Counter implements TimerListener {
        final List<TimerEvent> expired = new ArrayList<TimerEvent>();
        int stopped;

        public synchronized void timerExpired(TimerEvent e) {
            expired.add(e);
        }

        public synchronized void timerStopped(TimerEvent e) {
            stopped++;
        }

        synchronized int ticks() {
            return expired.size();
        }
    }

    /** TCItem's caret: a listener added on every edit, repeated ticks, stop, restart. */
    @Test
    public void timerRepeatsIgnoresDuplicateAndReportsStop() throws Exception {
        Timer timer = new Timer();
        Counter c = new Counter();
        timer.addListener(c);
        timer.addListener(c);
        timer.expireEvery(20);
        // Polls every 20 ms, at most 100 times, rather than sleeping a fixed time.
        for (int i = 0; i < 100 && c.ticks() < 3; i++)
            Thread.sleep(20);
        timer.stop();
        int ticks = c.ticks();
        assertTrue("repeats", ticks >= 3);
        synchronized (c) {
            // Only neighbouring events are compared: a doubled registration would hand the same
            // object to the listener twice in a row.
            for (int i = 1; i < ticks; i++)
                assertNotSame("one listener got one tick twice", c.expired.get(i - 1), c.expired.get(i));
        }
        // One stop report shows that the second addListener of the same Counter was not registered
        // again.
        assertEquals(1, c.stopped);
        Thread.sleep(100);
        assertEquals("ticks after stop", ticks, c.ticks());
        timer.expireEvery(20);
        for (int i = 0; i < 100 && c.ticks() == ticks; i++)
            Thread.sleep(20);
        timer.stop();
        assertTrue("restarts after stop", c.ticks() > ticks);
    }

    /** The queue runs each event on its own thread, in order, past an event that throws. */
    @Test
    public void queueDeliversInOrderPastAFailure() throws Exception {
        final List<Integer> seen = new ArrayList<Integer>();
        final Thread poster = Thread.currentThread();
        EventSpeaker speaker = new EventSpeaker() {
            public void processEvent(EventObject e, EventQueue q) {
                if (e.getId() == 1)
                    throw new RuntimeException("bad packet");
                synchronized (seen) {
                    // Events handled on the posting thread are left out, so the expected list also
                    // proves they run on another thread.
                    if (Thread.currentThread() != poster)
                        seen.add(e.getId());
                    seen.notifyAll();
                }
            }
        };
        for (int id = 0; id < 5; id++)
            new EventObject(speaker, id).postEvent();
        synchronized (seen) {
            // Waits up to 50 × 100 ms for four ids, since id 1 throws and is never added.
            for (int i = 0; i < 50 && seen.size() < 4; i++)
                seen.wait(100);
            assertEquals(java.util.Arrays.asList(0, 2, 3, 4), seen);
        }
    }
}
