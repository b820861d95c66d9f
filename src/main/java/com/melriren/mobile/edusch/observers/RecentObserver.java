/*
 * Has the same shape as ContactObserver: one shared instance, and a CopyOnWriteArrayList of
 * listeners that may change during a notification. The listeners are called in registration order
 * on the notifying thread.
 */
package com.melriren.mobile.edusch.observers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners that the recent-call or classroom records changed. RecentModel
 * notifies after it adds or deletes records, from the thread that did it, and the listeners are
 * called on that thread.
 */
public class RecentObserver {

    /**
     * Called after the records changed; may run off the UI thread.
     */
    public interface RecentDateChangeListener {
        void recentDateChange();
    }

    private static final RecentObserver INSTANCE = new RecentObserver();

    private final List<RecentDateChangeListener> listeners = new CopyOnWriteArrayList<RecentDateChangeListener>();

    private RecentObserver() {
    }

    public static RecentObserver getInstance() {
        return INSTANCE;
    }

    public void registerObserver(RecentDateChangeListener listener) {
        // A duplicate registration is ignored, so one unRegisterObserver call fully removes the
        // listener.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterObserver(RecentDateChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyDataChange() {
        // Each listener runs synchronously; an exception from one skips the listeners after it and
        // propagates to the thread that notified.
        for (RecentDateChangeListener listener : listeners) {
            listener.recentDateChange();
        }
    }
}
