/*
 * Contract for one session: an id, a key-value attribute store, and transactions that are started,
 * looked up and ended by transaction id, plus disposal.
 */
package com.torriren.common.session.model;

import com.torriren.common.event.Listenable;

import java.util.List;

public interface SessionContext extends Listenable
{

    String getSessionId();

    Object getAttribute(String key);

    void setAttribute(String key, Object data);

    String startTx();

    TransactionContext getTransaction(String txId);

    List<TransactionContext> getTransactions();

    void endTx(String txId);

    void endAllTx();

    void dispose();
}
