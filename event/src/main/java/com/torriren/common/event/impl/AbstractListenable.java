package com.torriren.common.event.impl;

import com.torriren.common.event.Event;
import com.torriren.common.event.EventHandler;
import com.torriren.common.event.Listenable;
import com.torriren.common.event.Listener;

public abstract class AbstractListenable<E extends Event<?, ?>> implements Listenable<E> {

    /**
     * One for each listenable, so listeners added to it are not kept for, or cleared by, other
     * listenables; listeners added before setEventHandler are stored here and not moved to the
     * later handler.
     */
    private final NullEventHandler nullHandler = new NullEventHandler();

    /**
     * Transient: after deserialization this is null, not nullHandler.
     */
    private transient EventHandler eventHandler = nullHandler;

    /**
     * Returns the {@link EventHandler} responsible for managing all the {@link Listener}s.
     */
    @Override
    public final EventHandler getEventHandler() {
        return this.eventHandler;
    }

    @Override
    public final void setEventHandler(EventHandler handler) {
        // Null falls back to the no-op handler rather than storing null.
        if (handler == null) {
            this.eventHandler = nullHandler;
        } else {
            this.eventHandler = handler;
            // The new handler is started on assignment; the previous one is neither stopped nor
            // emptied.
            this.eventHandler.startHandler();
        }
    }

    @Override
    public final void addListener(Listener<E> listener) {
        this.eventHandler.addListener(listener);
    }

    @Override
    public final void removeListener(Listener<E> listener) {
        if (this.eventHandler != null) {
            this.eventHandler.removeListener(listener);
        }
    }

    @Override
    public final void removeAllListeners() {
        if (this.eventHandler != null) {
            this.eventHandler.removeAllListeners();
        }
    }
}
