package com.torriren.common.hibernate.impl;

import com.torriren.common.hibernate.HibernateRefreshConnectionHandler;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class HibernateRefreshConnectionHandlerImpl extends HibernateDaoSupport implements HibernateRefreshConnectionHandler {

    private static final Logger LOG = Logger.getLogger(HibernateRefreshConnectionHandlerImpl.class);

    private boolean isReconnectRequired(){
        boolean result = false;
        Session session = null;
        try {
            session = getSessionFactory().getCurrentSession();
        } catch (HibernateException ex) {
            LOG.debug("No usable current session, so no reconnect is required", ex);
        }
        if(session != null){
            result = session.isConnected();
            result = result && session.isOpen();
        }
        return  result;
    }

    private Transaction beginTransaction(){
        Session session = getSessionFactory().openSession();
        Transaction tc = session.beginTransaction();
        return tc;
    }

    private boolean reconnect(){
        boolean result = true;
        Transaction tc = beginTransaction();
        result = tc.isActive();
        tc.commit();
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
