/*
 * Event whose source is the list and whose data is the Long id the added item was stored under,
 * not the item itself.
 */
package com.torriren.common.model.event;

import com.torriren.common.event.Event;
import com.torriren.common.event.impl.AbstractEvent;
import com.torriren.common.model.ModelList;

public class OnListItemAddedEvent extends AbstractEvent<ModelList, Long> implements
        Event<ModelList, Long> {

    public OnListItemAddedEvent(ModelList list, Long id) {
        super(list, id);
    }
}
