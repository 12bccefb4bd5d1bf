/*
 * Event whose source is the model that was read and whose data is the property name, or several
 * names joined by commas, which PropertyAccessedLogger splits.
 */
package com.torriren.common.model.event;

import com.torriren.common.event.Event;
import com.torriren.common.event.impl.AbstractEvent;
import com.torriren.common.model.ModelObject;

public class OnPropertyAccessedEvent extends AbstractEvent<ModelObject, String>
        implements Event<ModelObject, String>  {

    public OnPropertyAccessedEvent(ModelObject model, String propertyName) {
        super(model, propertyName);
    }
}
