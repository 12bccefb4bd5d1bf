package com.torriren.common.model.event;

import com.torriren.common.event.Event;
import com.torriren.common.event.impl.AbstractEvent;
import com.torriren.common.model.ModelList;

import org.apache.log4j.Logger;

/**
 * If you get this event you should assume
 * any object with any id could have changed.
 */
public class OnListDataChangedEvent extends
        AbstractEvent<ModelList, OnPropertyChangeEvent> implements
        Event<ModelList, OnPropertyChangeEvent> {

    private static final Logger LOG = Logger.getLogger(OnListDataChangedEvent.class);

    /**
     * The source is the list, and the data is the item's own change event, passed through
     * unchanged.
     */
    public OnListDataChangedEvent(ModelList eventSource, OnPropertyChangeEvent eventData) {
        super(eventSource, eventData);
    }
}
