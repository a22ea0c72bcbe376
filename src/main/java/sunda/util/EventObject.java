package sunda.util;

/**
 * An event with a source and an id. postEvent() queues it on the default EventQueue, which
 * hands it to its source, an EventSpeaker, on the queue's own thread.
 */
public class EventObject {

    Object Source;
    int Id;

    public EventObject(Object source, int id) {
        Source = source;
        Id = id;
    }

    public Object getSource() {
        return Source;
    }

    public int getId() {
        return Id;
    }

    public void postEvent() {
        EventQueue.getDefault().post(this);
    }

}
