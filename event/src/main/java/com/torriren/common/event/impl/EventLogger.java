/*
 * Listener that logs each event's class name, source and data at info level between separator
 * lines; raw typing lets it accept any event.
 */
package com.torriren.common.event.impl;

import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;

import org.apache.log4j.Logger;

public final class EventLogger implements Listener {

    private static final Logger LOG = Logger.getLogger(EventLogger.class);

    @Override
    public void onEvent(final Event event) {
        LOG.info("---------------------------------------------------------------");
        LOG.info(" Event Type :" + event.getClass().getName());
        // Needs a non-null source because toString is called on it directly; null data in the next
        // line prints as the text null.
        LOG.info(" Event Source: " + event.getSource().toString());
        LOG.info(" Event Data: " + event.getData());
        LOG.info("---------------------------------------------------------------");
    }
}
