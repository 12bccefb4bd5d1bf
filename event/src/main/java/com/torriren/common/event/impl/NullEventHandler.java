/*
 * Handler that keeps listeners through its base class but never delivers events and ignores start
 * and stop calls; AbstractListenable falls back to it when no real handler is set.
 */
package com.torriren.common.event.impl;

import com.torriren.common.event.Event;
import com.torriren.common.event.EventHandler;

/**
 * startHandler does nothing, so isStarted stays false from construction.
 */
public final class NullEventHandler extends AbstractEventHandler implements EventHandler {

    /* (non-Javadoc)
        * @see com.torriren.common.event.EventHandler#fireEvent(com.torriren.common.event.Event)
        */
    @Override
    public void fireEvent(Event event) {
        // no-op
    }

    /* (non-Javadoc)
        * @see com.torriren.common.event.EventHandler#stopHandler()
        */
    @Override
    public void stopHandler() {
        // no-op
    }

    /* (non-Javadoc)
     * @see com.torriren.common.event.EventHandler#startHandler()
     */
    @Override
    public void startHandler() {
        // no-op
    }

}
