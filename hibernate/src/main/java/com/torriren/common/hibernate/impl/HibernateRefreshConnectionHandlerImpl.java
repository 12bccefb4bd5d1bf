/*
 * Checks the current Hibernate session and, if it is closed or disconnected, opens a new session
 * and commits an empty transaction so that a working connection is used again. checkConnection
 * runs the test and then the reconnect. The session factory comes from HibernateDaoSupport and
 * must be set before either step runs.
 */
package com.torriren.common.hibernate.impl;

import com.torriren.common.hibernate.HibernateRefreshConnectionHandler;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class HibernateRefreshConnectionHandlerImpl extends HibernateDaoSupport implements HibernateRefreshConnectionHandler {

    private static final Logger LOG = Logger.getLogger(HibernateRefreshConnectionHandlerImpl.class);

    /**
     * If no current session can be obtained, for example when none is bound to the context, the
     * exception is logged and no reconnect is reported.
     */
    private boolean isReconnectRequired(){
        boolean result = false;
        Session session = null;
        try {
            session = getSessionFactory().getCurrentSession();
        } catch (HibernateException ex) {
            LOG.debug("No usable current session, so no reconnect is required", ex);
        }
        if(session != null){
            // Only a session that is closed or has lost its connection needs a reconnect.
            result = session.isConnected();
            result = !(result && session.isOpen());
        }
        return  result;
    }

    private Transaction beginTransaction(Session session){
        return session.beginTransaction();
    }

    /**
     * A new session is opened instead of the current one, so the begin and commit use a connection
     * from the factory. An exception from begin or commit still propagates, after the finally
     * block has closed the session.
     */
    private boolean reconnect(){
        boolean result = true;
        Session session = getSessionFactory().openSession();
        try {
            Transaction tc = beginTransaction(session);
            result = tc.isActive();
            tc.commit();
        } finally {
            // The session opened to test the connection is closed again.
            session.close();
        }
        return result;
    }

    /**
     * @return always true
     */
    public final boolean checkConnection() {
        boolean result = true;
        if (isReconnectRequired()) {
            reconnect();
        }
        return result;
    }
}
