package com.torriren.common.hibernate.impl;

import com.torriren.common.hibernate.HibernateRefreshConnectionHandler;

import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class HibernateRefreshConnectionHandlerImpl extends HibernateDaoSupport implements HibernateRefreshConnectionHandler {

    private boolean isReconnectRequired(){
        boolean result = false;
        Session session = getSessionFactory().getCurrentSession();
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
