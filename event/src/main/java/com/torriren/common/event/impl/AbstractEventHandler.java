package com.torriren.common.event.impl;

import com.torriren.common.event.EventHandler;
import com.torriren.common.event.Listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared listener storage and started flag; subclasses decide how fireEvent delivers.
 */
public abstract class AbstractEventHandler implements EventHandler {

    /**
     * Null until the first addListener, so every reader null-checks it.
     */
    private List<Listener> listeners;
    /**
     * Volatile because started is written by callers and read during delivery on other threads.
     */
    private volatile boolean started;

    /**
     * Returns the {@link List} of all previously registered {@link Listener}s, or {@code null}.
     */
    public final List<Listener> getListeners() {
        return this.listeners;
    }

    /**
     * Sets the {@link List} of all previously registered {@link Listener}s, or {@code null}.
     */
    public final void setListeners(List<Listener> listenerList) {
        this.listeners = listenerList;
    }

    /**
     * Adds the given {@link Listener} to your listeners. Does <u>NOT</u> accept duplicates.
     * Synchronized, so concurrent first additions share one list and no duplicate slips in.
     */
    @Override
    public final synchronized void addListener(final Listener listener) {
        if (listener != null) {
            if (this.listeners == null) {
                // Copy-on-write lets delivery iterate a snapshot while listeners are added or
                // removed, even concurrently.
                this.listeners = new CopyOnWriteArrayList<>();
            }
            // Duplicates are skipped by equals, so a listener is notified at most once per event.
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    /**
     * Removes the given {@link Listener}
     */
    @Override
    public final void removeListener(final Listener listener) {
        if (this.listeners != null && listener != null) {
            this.listeners.remove(listener);
        }
    }

    public final boolean isStarted() {
        return started;
    }

    /**
     * Sets whether this EventHandler is started or not.
     */
    public final void setStarted(boolean start) {
        this.started = start;
    }

    @Override
    public final void removeAllListeners() {
        if (this.listeners != null) {
            this.listeners.clear();
        }
    }
}
