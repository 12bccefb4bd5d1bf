package com.torriren.common.model.event;

import com.torriren.common.event.Event;
import com.torriren.common.event.impl.AbstractEvent;
import com.torriren.common.model.ModelList;

import org.apache.log4j.Logger;

/**
 * If you get this event it basically means
 * that something happened in the list object which
 * has the list of items out of date.
 * You should reload the items from the list
 * to get the new list.
 * This is often because a model filter was applied.
 *
 */
public class OnListOutOfDateEvent extends AbstractEvent<ModelList, Long> implements
        Event<ModelList, Long> {

    private static final Logger LOG = Logger.getLogger(OnListOutOfDateEvent.class);

    public OnListOutOfDateEvent(ModelList list) {
        // The data is always zero and carries no meaning; listeners only need the source list.
        super(list, new Long(0L));
    }

}
