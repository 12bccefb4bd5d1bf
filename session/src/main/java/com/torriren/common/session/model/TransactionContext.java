/*
 * Contract for one transaction in a session: its id, a key-value attribute store, a snapshot of
 * attribute values, and disposal.
 */
package com.torriren.common.session.model;

import com.torriren.common.event.Listenable;

import java.util.List;

public interface TransactionContext extends Listenable
{

    String getTransactionId();

    Object getAttribute(String key);

    void setAttribute(String key, Object data);

    List getAttributes();

    void dispose();
}
