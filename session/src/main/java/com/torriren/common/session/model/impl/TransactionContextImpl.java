/*
 * Holds one transaction's state: a random UUID id and a map of attributes that reads and writes go
 * to directly. Listener handling comes from AbstractListenable with a BlockingEventHandler;
 * dispose removes the listeners and drops the attribute map, after which every attribute call
 * fails.
 */
package com.torriren.common.session.model.impl;

import com.torriren.common.event.impl.AbstractListenable;
import com.torriren.common.event.impl.BlockingEventHandler;
import com.torriren.common.session.model.TransactionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TransactionContextImpl extends AbstractListenable implements TransactionContext
{

    private String txId;
    private Map<String, Object> attributes;

    public TransactionContextImpl()
    {
        super();
        setEventHandler(new BlockingEventHandler());
        this.txId = UUID.randomUUID().toString();
        this.attributes = new HashMap<String, Object>();
    }

    public String getTransactionId()
    {
        return this.txId;
    }

    public Object getAttribute(String key)
    {
        return this.attributes.get(key);
    }

    /**
     * Returns a copy of the values only: keys are lost, and changes to the list do not reach the
     * map.
     */
    public List getAttributes()
    {
        return new ArrayList<Object>(this.attributes.values());
    }

    public void setAttribute(String key, Object data)
    {
        this.attributes.put(key, data);
    }

    public synchronized void dispose()
    {
        removeAllListeners();
        // Attribute calls after this throw NullPointerException.
        this.attributes = null;
    }
}
