/*
 * A single process-wide instance holds the observers in a CopyOnWriteArrayList. An observer can
 * therefore register or unregister during notifyDataChange without a
 * ConcurrentModificationException. The loop runs over the list as it was when iteration began.
 */
package com.melriren.mobile.edusch.observers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered observers that stored contacts changed. DbHelper notifies after every
 * successful create or update, from whatever thread did the write, and the observers are called
 * on that thread.
 */
public class ContactObserver {

    /**
     * Called after the stored data changed; may run off the UI thread.
     */
    public interface ContactDataObserver {
        void recentDateChange();
    }

    private static final ContactObserver INSTANCE = new ContactObserver();

    private final List<ContactDataObserver> observers = new CopyOnWriteArrayList<ContactDataObserver>();

    private ContactObserver() {
    }

    public static ContactObserver getInstance() {
        return INSTANCE;
    }

    public void registerObserver(ContactDataObserver observer) {
        // Registering an observer twice keeps one entry, so it is called once per change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unRegisterObserver(ContactDataObserver observer) {
        // Removing an observer that was never registered does nothing.
        observers.remove(observer);
    }

    public void notifyDataChange() {
        for (ContactDataObserver observer : observers) {
            observer.recentDateChange();
        }
    }
}
