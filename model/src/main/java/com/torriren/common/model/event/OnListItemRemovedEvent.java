/*
 * Event whose source is the list and whose data is the removed model object itself, unlike
 * OnListItemAddedEvent, which carries only the Long id.
 */
package com.torriren.common.model.event;

import com.torriren.common.event.Event;
import com.torriren.common.event.impl.AbstractEvent;
import com.torriren.common.model.ModelList;
import com.torriren.common.model.ModelObject;

/**
 * Models the removal of item
 *
 */
public class OnListItemRemovedEvent extends AbstractEvent<ModelList, ModelObject> implements
        Event<ModelList, ModelObject> {

    public OnListItemRemovedEvent(ModelList list, ModelObject item) {
        super(list, item);
    }
}
