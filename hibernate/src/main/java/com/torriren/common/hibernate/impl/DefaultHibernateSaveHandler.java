/*
 * Saves a new instance or updates an existing one through the template the caller passes in, and
 * returns true once the call has completed. A failure reaches the caller as an exception from the
 * template, not as a false result.
 */
package com.torriren.common.hibernate.impl;

import com.torriren.common.hibernate.HibernateSaveHandler;

import org.apache.log4j.Logger;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class DefaultHibernateSaveHandler implements HibernateSaveHandler {

    private static final Logger LOG = Logger.getLogger(DefaultHibernateSaveHandler.class);

    @Override
    public boolean saveNew(Object instance, HibernateTemplate hibernateTemplate) {
        hibernateTemplate.save(instance);
        return true;
    }

    @Override
    public boolean saveUpdated(Object instance, HibernateTemplate hibernateTemplate) {
        hibernateTemplate.update(instance);
        return true;
    }
}
