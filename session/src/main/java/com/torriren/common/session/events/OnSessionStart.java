/*
 * Event raised by the session service once a session is registered, carrying the service as source
 * and the new session's id as data.
 */
package com.torriren.common.session.events;

import com.torriren.common.event.Event;
import com.torriren.common.event.impl.AbstractEvent;
import com.torriren.common.session.service.SessionService;

public class OnSessionStart extends AbstractEvent<SessionService, String> implements Event<SessionService, String>
{

    public OnSessionStart(SessionService source, String eventData)
    {
        super(source, eventData);
    }
}
