/*
 * Event type with a session service as its source and a string as its data, marking a transaction
 * that started.
 */
package com.torriren.common.session.events;

import com.torriren.common.event.Event;
import com.torriren.common.event.impl.AbstractEvent;
import com.torriren.common.session.service.SessionService;

public class OnTransactionStart extends AbstractEvent<SessionService, String> implements Event<SessionService, String>
{

    public OnTransactionStart(SessionService source, String eventData)
    {
        super(source, eventData);
    }
}
