/*
 * Builds a query for a filter and runs it through the injected template, returning the matching
 * rows. A String filter is used as the where fragment as it stands, and any other filter is first
 * turned into one by the subclass's filterToHSQL. The template, table and order setters must have
 * been called before getFiltered runs.
 */
package com.torriren.common.hibernate.impl;

import com.torriren.common.eis.model.Storable;
import com.torriren.common.hibernate.HibernateDaoQueryHandler;
import com.torriren.common.hibernate.utils.HSQLTool;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Uses a string filter directly as a hibernate query fragment; other filters are
 * converted to a fragment by {@link #filterToHSQL(Object)}.
 */
public abstract class AbstractHibernateDAOQueryHandler<T extends Storable> implements HibernateDaoQueryHandler<T>{
    private static final Logger LOG= Logger.getLogger(AbstractHibernateDAOQueryHandler.class);
    private HibernateTemplate hibernateTemplate;
    private String table;
    private String order;

    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    @Override
    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

    public String getTable() {
        return table;
    }

    @Override
    public void setTable(String table) {
        this.table = table;
    }

    public String getOrder() {
        return order;
    }

    @Override
    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Turns a non-string filter into a where fragment; a null or empty fragment leaves only the
     * recordState=1 condition.
     */
    protected abstract String filterToHSQL(Object filter);

    @Override
    public List<T> getFiltered(Object filter){

        List<T> result = null;

        String hsql = null;

        // With table Person, filter "name='a'" and no order, the query is "from Person where
        // recordState=1 and name='a'".
        if (filter instanceof String) {
            hsql=HSQLTool.buildHSQL(getTable(), (String) filter, getOrder());
        }else{
            hsql = HSQLTool.buildHSQL(getTable(), filterToHSQL(filter), getOrder());
        }

        if(hsql != null){
            LOG.info("Getting all data members for " + hsql);
            // The query is run without bound parameters, so all values must already be inside the
            // string.
            result = getHibernateTemplate().find(hsql);
        }else
            LOG.error("Hibernate requires String for filter");


        return result;

    }
}
