/*
 * Event with a transaction context as source and string data; a session context that receives it
 * re-raises it as an access of the session itself.
 */
package com.torriren.common.session.events;

import com.torriren.common.event.Event;
import com.torriren.common.event.impl.AbstractEvent;
import com.torriren.common.session.model.TransactionContext;

public class OnTransactionAccessed extends AbstractEvent<TransactionContext, String> implements Event<TransactionContext, String>
{

    public OnTransactionAccessed(TransactionContext source, String eventData)
    {
        super(source, eventData);
    }
}
