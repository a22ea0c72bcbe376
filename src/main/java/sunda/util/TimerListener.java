/*
 * Called on the timer's thread for each expiry, and on the stopper's thread once for the stop.
 */
package sunda.util;

public interface TimerListener {

    void timerExpired(TimerEvent e);

    void timerStopped(TimerEvent e);

}
