/*
 * Listener that logs each property named in an OnPropertyChangeEvent together with its current
 * value, read from the event's source model, and holds that event until getLastEvent takes it.
 */
package com.torriren.common.model;

import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;
import com.torriren.common.model.event.OnPropertyChangeEvent;

import org.apache.log4j.Logger;

public final class PropertyChangeLogger implements Listener {

    private static final Logger LOG = Logger.getLogger(PropertyChangeLogger.class);
    private Event lastEvent;

    /**
     * Returns the held event once and clears it, so a repeat call without a new event returns
     * null.
     */
    public Event getLastEvent() {
       Event result = lastEvent;
       lastEvent = null;
       return result;
    }

    public void onEvent(Event event) {
        LOG.trace("Recvd event");
        if (event instanceof OnPropertyChangeEvent ) {
            OnPropertyChangeEvent evt = (OnPropertyChangeEvent) event;
            ModelObject obj = evt.getSource();
            String[] propertyNames = evt.getData().split(",");
            LOG.info("Event changes {");
            for(String name : propertyNames) {
                // Names are trimmed before lookup so data like "a, b" still reads property b; the
                // value is read now, not carried in the event.
                LOG.info("    Property " + name + " is " + obj.getAsString(name.trim()));
            }
            LOG.info("}");
            lastEvent = evt;
        }
    }
}
