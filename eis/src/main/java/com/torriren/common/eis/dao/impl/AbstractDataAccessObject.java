/*
 * Wraps each public data operation in a session check and an event notice, and leaves the storage
 * work to subclass hooks. Each public method asks the SessionService for the session id; if none
 * is found it logs an error and returns null or false without calling a hook. New instances,
 * successful saves and successful deletes fire events on the event handler when one is set.
 * Filtered listing by default goes to a DaoQueryHandler looked up by the filter's class name. The
 * application configuration is fetched on first use and kept in a static field shared by every
 * instance.
 */
package com.torriren.common.eis.dao.impl;

import com.torriren.common.application.ApplicationConfiguration;
import com.torriren.common.application.ApplicationConfigurationFactory;
import com.torriren.common.eis.dao.DaoQueryHandler;
import com.torriren.common.eis.dao.DataAccessObject;
import com.torriren.common.eis.event.OnDataCreateEvent;
import com.torriren.common.eis.event.OnDataDeleteEvent;
import com.torriren.common.eis.event.OnDataSaveEvent;
import com.torriren.common.eis.model.Storable;
import com.torriren.common.event.Listenable;
import com.torriren.common.event.impl.AbstractListenable;
import com.torriren.common.session.service.SessionService;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractDataAccessObject<T extends Storable> extends AbstractListenable implements DataAccessObject<T>, Listenable {

    private static final Logger LOG = Logger.getLogger(AbstractDataAccessObject.class);
    /**
     * Shared by every DAO instance of every subclass; set on the first getConfig call.
     */
    private static ApplicationConfiguration CONFIG = null;
    /**
     * Result codes from doSave: save counts INSERTED, UPDATED and SAVED as success, and anything
     * else, FAILED included, as failure.
     */
    protected static final int FAILED = 0;
    protected static final int INSERTED = 1;
    protected static final int UPDATED = 2;
    protected static final int SAVED = 3;
    private final Class dataClass;
    private final SessionService sessionService;
    /**
     * Keyed by the fully qualified class name of a filter object; stays null until
     * setQueryHandlers is called.
     */
    private Map<String, DaoQueryHandler> queryHandlers;

    public AbstractDataAccessObject(Class clazz, SessionService service) {
        dataClass = clazz;
        sessionService = service;
    }

    protected ApplicationConfiguration getConfig() {
        if (CONFIG == null) {
            CONFIG = ApplicationConfigurationFactory.getConfiguration();
        }
        return CONFIG;
    }

    public void setQueryHandlers(Map<String, DaoQueryHandler> handlers) {
        this.queryHandlers = handlers;
    }

    public Map<String, DaoQueryHandler> getQueryHandlers() {
        return queryHandlers;
    }

    public final Class getDataClass() {
        return dataClass;
    }

    public SessionService getSessionService() {
        return sessionService;
    }

    /**
     * Returns null for an unknown session; otherwise the hook's object is announced with a create
     * event before it is returned.
     */
    @Override
    public final T newInstance(Object[] key, String sessionId) {
        T result = null;
        if (getSessionService().getSession(sessionId) != null) {
            LOG.debug("Looking of id " + getDataClass().getName());
            result = doNewInstance(key, sessionId);
            // NEW marks an unsaved record, so the first save takes the insert path.
            result.setRecordState(Storable.NEW);
            created(result);
        } else {
            LOG.error("Invalid session id " + sessionId);
        }
        return result;
    }

    /**
     * Returns null both for an unknown session and when the hook finds nothing, so callers can't
     * tell the two apart.
     */
    @Override
    public final T load(long id, String sessionId) {
        T result = null;
        if (getSessionService().getSession(sessionId) != null) {
            result = doLoad(id, sessionId);
        } else {
            LOG.error("Invalid session id " + sessionId);
        }
        return result;
    }

    @Override
    public final T load(Object[] key, String sessionId) {
        T result = null;
        if (getSessionService().getSession(sessionId) != null) {
            result = doLoad(key, sessionId);
        } else {
            LOG.error("Invalid session id " + sessionId);
        }
        return result;
    }

    @Override
    public final List<T> getAll(String sessionId) {
        List<T> result = null;
        if (getSessionService().getSession(sessionId) != null) {
            result = doGetAll(sessionId);
        } else {
            LOG.error("Invalid session id " + sessionId);
        }
        return result;
    }

    /**
     * The lookup is by exact class name, so a handler stored under a superclass or interface of
     * the filter is not found.
     */
    private DaoQueryHandler getQueryHandlerFor(Class clazz) {
        DaoQueryHandler result = null;
        if (getQueryHandlers() != null) {
            result = getQueryHandlers().get(clazz.getName());
        } else {
            LOG.error("No query handlers defined");
        }
        return result;
    }

    @Override
    public final List<T> getAll(Object filter, String sessionId) {
        List<T> result = null;
        if (getSessionService().getSession(sessionId) != null) {
            result = doGetAll(filter, sessionId);
        } else {
            LOG.error("Invalid session id " + sessionId);
        }
        return result;
    }

    /**
     * For example, a doSave returning 1 gives true and one save event, while returning 0 gives
     * false and only a log line; all three success codes fire the same OnDataSaveEvent.
     */
    @Override
    public final boolean save(T obj, String sessionId) {
        boolean result = false;
        if (getSessionService().getSession(sessionId) != null) {
            switch (doSave(obj, sessionId)) {
                case INSERTED:
                    inserted(obj);
                    result = true;
                    break;
                case UPDATED:
                    updated(obj);
                    result = true;
                    break;
                case SAVED:
                    updated(obj);
                    result = true;
                    break;
                default:
                    LOG.error("Failed to save object");
            }
        } else {
            LOG.error("Invalid session id " + sessionId);
        }
        return result;
    }

    /**
     * The delete event fires only when doDelete returns true.
     */
    @Override
    public final boolean delete(T obj, String sessionId) {
        boolean result = false;
        if (getSessionService().getSession(sessionId) != null) {
            if (doDelete(obj, sessionId)) {
                deleted(obj);
                result = true;
            } else {
                LOG.error("Failed to delete object.");
            }
        } else {
            LOG.error("Invalid session id " + sessionId);
        }
        return result;
    }

    /**
     * Builds the object from the data class's name and the key through the application
     * configuration; the cast to T is unchecked.
     */
    protected T doNewInstance(Object[] key, String sessionId) {
        return (T) getConfig().newInstance(getDataClass().getName(), key);
    }

    protected abstract T doLoad(long id, String sessionId);

    protected abstract T doLoad(Object[] key, String sessionId);

    protected abstract List<T> doGetAll(String sessionId);

    /**
     * The filter must be non-null, since its class picks the handler; returns null when no handler
     * matches.
     */
    protected List<T> doGetAll(Object filter, String sessionId) {
        List<T> result = null;
        DaoQueryHandler handler = getQueryHandlerFor(filter.getClass());
        if (handler != null) {
            result = handler.getFiltered(filter);
        } else {
            LOG.error("No query handler defined for " + filter.getClass().getName());
        }
        return result;
    }

    protected abstract int doSave(T obj, String sessionId);

    protected abstract boolean doDelete(T obj, String sessionId);

    /**
     * Builds the same event as inserted, so listeners can't tell an insert from an update.
     */
    private void updated(T data) {
        if (getEventHandler() != null) {
            getEventHandler().fireEvent(new OnDataSaveEvent(this, data));
        }
    }

    private void inserted(T data) {
        if (getEventHandler() != null) {
            getEventHandler().fireEvent(new OnDataSaveEvent(this, data));
        }
    }

    private void deleted(T data) {
        if (getEventHandler() != null) {
            getEventHandler().fireEvent(new OnDataDeleteEvent(this, data));
        }
    }

    /**
     * Like the other notifiers, does nothing when no event handler is set.
     */
    private void created(T data) {
        if (getEventHandler() != null) {
            getEventHandler().fireEvent(new OnDataCreateEvent(this, data));
        }
    }
}
