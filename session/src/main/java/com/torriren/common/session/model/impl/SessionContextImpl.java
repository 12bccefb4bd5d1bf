/*
 * Holds one session's state in memory: a random UUID id, a map of attributes and a map of
 * transactions keyed by their ids. Every accessor and mutator except getSessionId and dispose
 * fires OnSessionAccessed with the session id, so listeners such as the session service can treat
 * any use as activity. Transactions are created with this session registered as their listener,
 * and onEvent relays their OnTransactionAccessed events as accesses of the session. After dispose
 * both maps are null, so no other method may be called.
 */
package com.torriren.common.session.model.impl;

import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;
import com.torriren.common.event.impl.AbstractListenable;
import com.torriren.common.event.impl.BlockingEventHandler;
import com.torriren.common.session.events.OnSessionAccessed;
import com.torriren.common.session.events.OnTransactionAccessed;
import com.torriren.common.session.model.SessionContext;
import com.torriren.common.session.model.TransactionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SessionContextImpl extends AbstractListenable implements SessionContext, Listener
{

    private String sessionId;
    /**
     * Transactions keyed by their own transaction id; endTx only removes entries and does not
     * dispose them.
     */
    private Map<String, TransactionContext> transactions;
    private Map<String, Object> attributes;

    public SessionContextImpl()
    {
        super();
        setEventHandler(new BlockingEventHandler());
        // The session service uses this id as the key in both of its maps.
        this.sessionId = UUID.randomUUID().toString();
        this.transactions = new HashMap<String, TransactionContext>();
        this.attributes = new HashMap<String, Object>();
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public Object getAttribute(String key)
    {
        // The event fires before the lookup, so even a read of an absent key counts as activity.
        getEventHandler().fireEvent(new OnSessionAccessed(this, this.getSessionId()));
        return this.attributes.get(key);
    }

    public void setAttribute(String key, Object data)
    {
        getEventHandler().fireEvent(new OnSessionAccessed(this, this.getSessionId()));
        this.attributes.put(key, data);
    }

    /**
     * Registering this session as a listener is what lets onEvent see the transaction's access
     * events; startTx stores whatever this returns.
     */
    protected TransactionContext createTransactionContext()
    {
        TransactionContext result = new TransactionContextImpl();
        result.addListener(this);
        return result;
    }

    public String startTx()
    {
        String result = null;
        TransactionContext tCtx = createTransactionContext();
        result = tCtx.getTransactionId();
        // The transaction is stored under its own id, which is returned so callers can fetch or
        // end it later.
        this.transactions.put(result, tCtx);
        getEventHandler().fireEvent(new OnSessionAccessed(this, this.getSessionId()));
        return result;
    }

    public TransactionContext getTransaction(String txId)
    {
        getEventHandler().fireEvent(new OnSessionAccessed(this, this.getSessionId()));
        return this.transactions.get(txId);
    }

    public List<TransactionContext> getTransactions()
    {
        getEventHandler().fireEvent(new OnSessionAccessed(this, this.getSessionId()));
        // Returns a copy, so callers may iterate while transactions are started or ended; the
        // order follows the HashMap and is not stable.
        return new ArrayList<TransactionContext>(this.transactions.values());
    }

    public void endTx(String txId)
    {
        getEventHandler().fireEvent(new OnSessionAccessed(this, this.getSessionId()));
        // An unknown id leaves the map unchanged, but the access event has still fired.
        this.transactions.remove(txId);
    }

    public void endAllTx()
    {
        getEventHandler().fireEvent(new OnSessionAccessed(this, this.getSessionId()));
        // iterate over a copy, endTx removes from the map
        for (String txId : new ArrayList<String>(this.transactions.keySet()))
        {
            // Each endTx fires its own access event, so with three open transactions endAllTx
            // fires four OnSessionAccessed events in total.
            endTx(txId);
        }
    }

    @Override
    public void dispose()
    {
        // Listeners are dropped before getTransactions below, which fires OnSessionAccessed; a
        // still registered session service would otherwise put this id back into its lastAccessed
        // map.
        removeAllListeners();
        for (TransactionContext transaction : getTransactions())
        {
            transaction.dispose();
        }
        // With the maps nulled, any later attribute or transaction call on this object throws
        // NullPointerException.
        this.transactions = null;
        this.attributes = null;
    }

    @Override
    public void onEvent(Event event)
    {
        // Only transaction access events are relayed; any other event is ignored.
        if (event instanceof OnTransactionAccessed)
        {
            getEventHandler().fireEvent(new OnSessionAccessed(this, this.getSessionId()));
        }
    }
}
