/*
 * Event raised by the session service when a session is removed, carrying the service as source
 * and the ended session's id as data.
 */
package com.torriren.common.session.events;

import com.torriren.common.event.Event;
import com.torriren.common.event.impl.AbstractEvent;
import com.torriren.common.session.service.SessionService;

public class OnSessionEnd extends AbstractEvent<SessionService, String> implements Event<SessionService, String>
{

    public OnSessionEnd(SessionService source, String eventData)
    {
        super(source, eventData);
    }
}
