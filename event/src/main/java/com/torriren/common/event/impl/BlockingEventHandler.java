package com.torriren.common.event.impl;

import com.torriren.common.event.Event;
import com.torriren.common.event.EventHandler;
import com.torriren.common.event.Listener;

/**
 * Delivers on the caller's thread; fireEvent returns only after every listener has run.
 */
public final class BlockingEventHandler extends AbstractEventHandler implements EventHandler {

    public BlockingEventHandler() {
        // Starts in the started state, so events fire without calling startHandler.
        setStarted(true);
    }

    /**
     * Notifies all listeners synchronously,
     * IF the handler is started and listeners have been registered.
     */
    @Override
    public void fireEvent(final Event event) {
        if (isStarted() && getListeners() != null) {
            // An exception from a listener skips later listeners and reaches the caller of
            // fireEvent.
            for (Listener listener : getListeners()) {
                listener.onEvent(event);
            }
        }
    }

    /**
     * Sets this handler to stopped.
     * Events fired will NOT be delivered to listeners.
     */
    @Override
    public void stopHandler() {
        setStarted(false);
    }

    /**
     * Sets this handler to started.
     * Events fired will be delivered to listeners.
     */
    @Override
    public void startHandler() {
        setStarted(true);
    }
}
