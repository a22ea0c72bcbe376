package sunda.util;

import java.util.LinkedList;

/**
 * Delivers posted events first in first out on one daemon thread, with no lock held while an
 * event is processed; an exception thrown by one event does not stop the delivery of the next.
 */
public class EventQueue implements Runnable {

    static EventQueue Default;

    final LinkedList<EventObject> Pending = new LinkedList<EventObject>();

    public static synchronized EventQueue getDefault() {
        if (Default == null) {
            Default = new EventQueue();
            Thread thread = new Thread(Default, "EventQueue");
            thread.setDaemon(true);
            thread.start();
        }
        return Default;
    }

    public void post(EventObject event) {
        synchronized (Pending) {
            Pending.addLast(event);
            Pending.notify();
        }
    }

    public void run() {
        for (;;) {
            EventObject event;
            synchronized (Pending) {
                while (Pending.isEmpty()) {
                    try {
                        Pending.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                event = Pending.removeFirst();
            }
            try {
                ((EventSpeaker) event.getSource()).processEvent(event, this);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

}
