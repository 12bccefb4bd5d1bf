package com.torriren.common.service.events;

import com.torriren.common.event.Event;
import com.torriren.common.event.impl.AbstractEvent;
import com.torriren.common.service.Service;

public class OnServiceFailed extends AbstractEvent<Service, String> implements Event<Service, String> {

    /**
     * Raised by or for a service that has failed; the data says why.
     */
    public OnServiceFailed(Service source, String eventData) {
        super(source, eventData);
    }
}
