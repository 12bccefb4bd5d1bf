/*
 * Routes each operation to one of several per-class DAOs, chosen by a discriminator class that
 * subclasses derive from a key or an object. Creation, key lookup, save and delete go to the
 * single delegate mapped to that class. Lookup by row id tries the delegates one by one until one
 * returns non-null, and listing merges the results of every delegate. setDaos registers this
 * object as a listener on each delegate, and onEvent fires their events again through this
 * object's own handler, so outside listeners see delegate changes here.
 */
package com.torriren.common.eis.dao.impl;

import com.torriren.common.eis.dao.DataAccessObject;
import com.torriren.common.eis.model.Storable;
import com.torriren.common.event.Event;
import com.torriren.common.event.Listenable;
import com.torriren.common.event.Listener;
import com.torriren.common.object.KeyBuilder;
import com.torriren.common.session.service.SessionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractDelegatedDataAccessObject<T extends Storable> extends AbstractDataAccessObject<T> implements DataAccessObject<T>, Listenable, Listener {

    private final static Logger LOG = Logger.getLogger(AbstractDelegatedDataAccessObject.class);
    /**
     * Keyed by discriminator class; every hook reads it without a null check, so setDaos must be
     * called before any operation.
     */
    private Map<Class, DataAccessObject> daos;

    public AbstractDelegatedDataAccessObject(Class clazz, SessionService service) {
        super(clazz, service);
    }

    public Map<Class, DataAccessObject> getDaos() {
        return daos;
    }

    /**
     * Listeners added to the delegates of an earlier map are not removed when the map is replaced.
     */
    public void setDaos(Map<Class, DataAccessObject> newDaos) {
        daos = newDaos;
        for (DataAccessObject dao : daos.values()) {
            dao.addListener(this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final T doNewInstance(Object[] key, String sessionId) {
        T result = null;
        // A null discriminator and a discriminator with no delegate both give null and only a log
        // line; the delegate runs its own session check as well.
        Class clazz = getDecriminator(key);
        if (clazz != null) {
            DataAccessObject dao = daos.get(clazz);
            if (dao != null) {
                result = (T) dao.newInstance(key, sessionId);
            } else {
                LOG.error("DAO class not in collection for " + clazz.getName());
            }
        } else {
            LOG.error("No DAO configured for class " + KeyBuilder.keyToString(key));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final T doLoad(long id, String sessionId) {
        T result = null;
        for (DataAccessObject dao : daos.values()) {
            result = (T) dao.load(id, sessionId);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final T doLoad(Object[] key, String sessionId) {
        T result = null;
        Class clazz = getDecriminator(key);
        if (clazz != null) {
            DataAccessObject dao = daos.get(clazz);
            if (dao != null) {
                result = (T) dao.load(key, sessionId);
            } else {
                LOG.error("DAO class not in collection for " + clazz.getName());
            }
        } else {
            LOG.error("No DAO configured for class " + KeyBuilder.keyToString(key));
        }
        return result;
    }

    /**
     * The items are merged into a new list, so the delegates' own lists are left unchanged.
     */
    @Override
    protected final List<T> doGetAll(String sessionId) {
        List<T> result = null;
        for (DataAccessObject dao : daos.values()) {
            List<T> items = dao.getAll(sessionId);
            // A delegate that returns null before any list has been found is skipped; the first
            // non-null list seeds the copy.
            if (result == null) {
                if (items != null) {
                    result = new ArrayList<T>(items);
                }
            } else {
                result.addAll(items);
            }
        }
        return result;
    }

    /**
     * Null results are skipped; the non-null ones are merged into a new list, and the result is
     * null when every delegate gives null.
     */
    @Override
    protected final List<T> doGetAll(Object filter, String sessionId) {
        List<T> result = null;
        List<T> items = null;
        for (DataAccessObject dao : daos.values()) {
            items = dao.getAll(filter, sessionId);
            if (items != null) {
                if (result == null) {
                    result = new ArrayList<T>(items);
                } else {
                    result.addAll(items);
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final int doSave(T obj, String sessionId) {
        int result = FAILED;
        Class clazz = getDecriminator(obj);
        if (clazz != null) {
            DataAccessObject dao = daos.get(clazz);
            if (dao != null) {
                if (dao.save(obj, sessionId)) {
                    result = SAVED;
                }
            } else {
                LOG.error("DAO class not in collection for " + clazz.getName());
            }
        } else {
            LOG.error("No DAO configured for class " + obj.getClass().getName());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final boolean doDelete(T obj, String sessionId) {
        boolean result = false;
        Class clazz = getDecriminator(obj);
        if (clazz != null) {
            DataAccessObject dao = daos.get(clazz);
            if (dao != null) {
                result = dao.delete(obj, sessionId);
            } else {
                LOG.error("DAO class not in collection for " + clazz.getName());
            }
        } else {
            LOG.error("No DAO configured for class " + obj.getClass().getName());
        }
        return result;
    }

    /**
     * Returns the class under which daos holds the delegate for this object; null means no
     * delegate applies.
     */
    protected abstract Class getDecriminator(T obj);

    protected abstract Class getDecriminator(Object[] key);

    /**
     * Fires each delegate event again unchanged, so its source is still the delegate, not this
     * DAO.
     */
    @Override
    public final void onEvent(Event event) {
        getEventHandler().fireEvent(event);
    }   
}
