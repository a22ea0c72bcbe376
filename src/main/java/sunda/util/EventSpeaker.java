package sunda.util;

/**
 * The source of queued events: the queue calls processEvent for each event it delivers.
 */
public interface EventSpeaker {

    void processEvent(EventObject event, EventQueue queue);

}
