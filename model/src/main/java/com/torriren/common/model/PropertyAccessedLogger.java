/*
 * Listener that logs each property named in an OnPropertyAccessedEvent and keeps that event so a
 * caller can collect it once through getLastEvent.
 */
package com.torriren.common.model;

import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;
import com.torriren.common.model.event.OnPropertyAccessedEvent;

import org.apache.log4j.Logger;

public final class PropertyAccessedLogger implements Listener {

    private static final Logger LOG = Logger.getLogger(PropertyAccessedLogger.class);
    private Event lastEvent;

    /**
     * Hands back the held event and resets the field to null, so a second call with no new event
     * in between returns null.
     */
    public Event getLastEvent() {
       Event result = lastEvent;
       lastEvent = null;
       return result;
    }

    public void onEvent(Event event) {
        LOG.trace("Recvd event");
        if (event instanceof OnPropertyAccessedEvent ) {
            OnPropertyAccessedEvent evt = (OnPropertyAccessedEvent) event;
            // The data may hold several names joined by commas, so "a,b" logs two lines.
            String[] propertyNames = evt.getData().split(",");
            LOG.info("Event changes {");
            for(String name : propertyNames) {
                LOG.info("    Property " + name + " has been accessed ");
            }
            LOG.info("}");
            lastEvent = evt;
        }
    }
}
