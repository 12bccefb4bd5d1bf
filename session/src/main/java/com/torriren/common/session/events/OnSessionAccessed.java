/*
 * Event whose source is the session context that was used and whose data is that session's id,
 * which the session service keys activity by.
 */
package com.torriren.common.session.events;

import com.torriren.common.event.Event;
import com.torriren.common.event.impl.AbstractEvent;
import com.torriren.common.session.model.SessionContext;

public class OnSessionAccessed extends AbstractEvent<SessionContext, String> implements Event<SessionContext, String>
{

    public OnSessionAccessed(SessionContext source, String eventData)
    {
        super(source, eventData);
    }
}
