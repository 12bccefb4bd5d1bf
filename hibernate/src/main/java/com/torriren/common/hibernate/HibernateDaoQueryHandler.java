package com.torriren.common.hibernate;

import com.torriren.common.eis.dao.DaoQueryHandler;
import com.torriren.common.eis.model.Storable;

import org.springframework.orm.hibernate3.HibernateTemplate;

public interface HibernateDaoQueryHandler<T extends Storable> extends DaoQueryHandler<T>
{
    /**
     * The HibernateTemplate to be used to interact with the data store.
     * 
     * @param hibernateTemplate HibernateTemplate to be set
     */
    void setHibernateTemplate(HibernateTemplate hibernateTemplate);
    
    /**
     * Sets the table to be used in query database
     * 
     * @param table to used in query databases
     */
    void setTable(String table);
    
    /**
     * Sets the order field to be used in constructing queries
     * 
     * @param order field to be used in constructing orders
     */
    void setOrder(String order);
}
