package com.torriren.common.event.impl;

import com.torriren.common.event.Event;
import com.torriren.common.event.EventHandler;
import com.torriren.common.event.Listener;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Queues events and delivers them in firing order on one background thread.
 */
public final class NonBlockingEventHandler extends AbstractEventHandler implements EventHandler {

    private static final Logger LOG = Logger.getLogger(NonBlockingEventHandler.class);

    /**
     * Unbounded, so add never blocks and fireEvent returns at once.
     */
    private LinkedBlockingQueue<Event> events;
    private _Notifier notifier;

    public NonBlockingEventHandler() {
        // The notifier thread is running as soon as the constructor returns.
        startHandler();
    }

    /**
     * Adds the given event to the event queue, IF the handler is started and
     * listeners have been registered.
     */
    @Override
    public void fireEvent(Event event) {
        if (isStarted() && getListeners() != null) {
            if (this.events == null) {
                this.events = new LinkedBlockingQueue<>();
                this.notifier = new _Notifier();
                this.notifier.start();
            }
            if (LOG.isTraceEnabled()) {
                LOG.trace("Adding to the " + event + " to the event que.");
            }
            this.events.add(event);
        }
    }

    /**
     * Sets this handler to stopped.
     * Events fired will NOT be stored in the event queue, or executed.
     */
    @Override
    public void stopHandler() {
        LOG.debug("Stopping handler.");
        // Interrupting ends the notifier loop; clear drops events not yet taken, so they are never
        // delivered.
        if (isStarted()) {
            setStarted(false);
            if (this.notifier != null) {
                this.notifier.interrupt();
            }
            this.notifier = null;
            this.events.clear();
        }
    }

    /**
     * Sets this handler to started.
     * Events fired will be stored in the event queue, and executed.
     */
    @Override
    public void startHandler() {
        LOG.debug("Starting handler.");
        if (!isStarted()) {
            if (this.events == null) {
                this.events = new LinkedBlockingQueue<>();
            }
            // A Thread cannot be started twice, so each restart creates a new notifier.
            this.notifier = new _Notifier();
            this.notifier.start();
            setStarted(true);
        }
    }

    /**
     * Inner class so it reads the enclosing handler's queue and listener list.
     */
    class _Notifier extends Thread {

        @Override
        public void run() {
            LOG.debug("Starting event notifier");
            // Blocks in take until an event arrives; only interruption exits.
            while (true) {
                try {
                    Event event = events.take();
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Processing " + event + " from the que");
                    }
                    if (event != null && getListeners() != null) {
                        for (Listener listener : getListeners()) {
                            // A failing listener is logged, so the others and later events are
                            // still delivered.
                            try {
                                listener.onEvent(event);
                            } catch (RuntimeException ex) {
                                LOG.error("A listener failed on " + event, ex);
                            }
                        }
                    }
                } catch (InterruptedException ex) {
                    LOG.warn("Notifier stopped");
                    break;
                }
            }
        }
    }
}
