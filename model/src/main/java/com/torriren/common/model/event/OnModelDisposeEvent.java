package com.torriren.common.model.event;

import com.torriren.common.event.Event;
import com.torriren.common.event.impl.AbstractEvent;
import com.torriren.common.model.ModelObject;

/**
 * Model dispose event is fired
 * when a dispose model call is made
 * on the model notifying all
 * relevant parties that the dispose
 * event was called and the model
 * should not be used in future
 * for saving.
 * A new instance needs to be created
 * using a ModelFactory.
 *
 */
public class OnModelDisposeEvent  extends AbstractEvent<ModelObject, Long> implements
        Event<ModelObject, Long> {

    public OnModelDisposeEvent(ModelObject source) {
        // The data is always zero and carries no meaning; only the source model matters.
        super(source, new Long(0L));
    }

}
