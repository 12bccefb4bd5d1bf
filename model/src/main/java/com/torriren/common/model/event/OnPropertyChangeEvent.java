/*
 * Event whose source is the changed model and whose data is the property name, or comma-separated
 * names that PropertyChangeLogger splits and looks up one by one.
 */
package com.torriren.common.model.event;

import com.torriren.common.event.Event;
import com.torriren.common.event.impl.AbstractEvent;
import com.torriren.common.model.ModelObject;

/**
 * This event is fired when a property changes.
 *
 *
 */
public final class OnPropertyChangeEvent extends AbstractEvent<ModelObject, String> implements
        Event<ModelObject, String> {

    public OnPropertyChangeEvent(ModelObject model, String propertyName) {
        super(model, propertyName);
    }

}
