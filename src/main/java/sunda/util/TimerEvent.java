package sunda.util;

/**
 * Tells a TimerListener which timer expired or stopped.
 */
public class TimerEvent {

    Timer Source;

    public TimerEvent(Timer source) {
        Source = source;
    }

}
