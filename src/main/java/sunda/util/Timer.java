/*
 * Runs one daemon thread that waits out the interval while holding the timer's lock. It then
 * releases the lock and calls timerExpired on a copy of the listener list, and repeats.
 * expireEvery starts that thread once; later calls set the interval and wake the thread. stop
 * clears the thread so it returns, then calls timerStopped on the caller's thread.
 */
package sunda.util;

import java.util.ArrayList;

/**
 * Tells its listeners every given number of milliseconds that it expired, until stop(), which
 * tells them that it stopped. The thread starts with the first expireEvery, not before.
 */
public class Timer implements Runnable {

    Object Owner;
    /**
     * A listener added twice is kept only once; listeners() copies the list so that a listener may
     * add others while it is being called.
     */
    final ArrayList<TimerListener> Listeners = new ArrayList<TimerListener>();
    long Interval;
    Thread Ticker;

    public Timer() {
    }

    public Timer(Object owner) {
        Owner = owner;
    }

    public synchronized void addListener(TimerListener listener) {
        if (!Listeners.contains(listener))
            Listeners.add(listener);
    }

    /**
     * A new interval applies from the next round, because the woken thread keeps the due time of
     * the round it was already in.
     */
    public synchronized void expireEvery(long ms) {
        Interval = ms;
        if (Ticker == null) {
            Ticker = new Thread(this, "Timer");
            Ticker.setDaemon(true);
            Ticker.start();
        } else
            notifyAll();
    }

    /**
     * Only the first stop after a start calls timerStopped; after that a new expireEvery starts a
     * new thread.
     */
    public void stop() {
        synchronized (this) {
            if (Ticker == null)
                return;
            Ticker = null;
            notifyAll();
        }
        TimerEvent event = new TimerEvent(this);
        for (TimerListener listener : listeners())
            listener.timerStopped(event);
    }

    synchronized TimerListener[] listeners() {
        return Listeners.toArray(new TimerListener[0]);
    }

    public void run() {
        Thread self = Thread.currentThread();
        for (;;) {
            synchronized (this) {
                long due = System.currentTimeMillis() + Interval;
                // The wait resumes after an early wakeup: with Interval 1000 and a wakeup at 300
                // ms, it waits the remaining 700. An interval of 0 or less fires without waiting.
                for (long left = Interval; Ticker == self && left > 0; left = due - System.currentTimeMillis()) {
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (Ticker != self)
                    return;
            }
            TimerEvent event = new TimerEvent(this);
            for (TimerListener listener : listeners())
                listener.timerExpired(event);
        }
    }

}
