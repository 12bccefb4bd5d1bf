package com.torriren.common.hibernate;

import com.torriren.common.application.ApplicationConfiguration;
import com.torriren.common.application.ApplicationConfigurationFactory;
import com.torriren.common.eis.dao.DaoQueryHandler;
import com.torriren.common.eis.dao.DataAccessObject;
import com.torriren.common.eis.dao.impl.NonPersistantDataAccessObject;
import com.torriren.common.eis.event.OnDataCreateEvent;
import com.torriren.common.eis.event.OnDataDeleteEvent;
import com.torriren.common.eis.event.OnDataSaveEvent;
import com.torriren.common.eis.model.Storable;
import com.torriren.common.event.EventHandler;
import com.torriren.common.event.Listener;
import com.torriren.common.event.impl.NullEventHandler;
import com.torriren.common.hibernate.impl.DefaultHibernateSaveHandler;
import com.torriren.common.hibernate.utils.HSQLTool;
import com.torriren.common.session.service.SessionService;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Defines a Hibernate based DAO which will store and handle data
 * members in a database
 * 
 * @param <T> Object type stored by this DAO
 *
 */
public abstract class AbstractHibernateDAO<T extends Storable> extends HibernateDaoSupport
    implements DataAccessObject<T>
{
    private static final Logger LOG = Logger.getLogger(AbstractHibernateDAO.class);
    private static final boolean DEFAULT_CACHING = false;
    private static final boolean DEFAULT_AUDITING = false;
    
    private ApplicationConfiguration config;
    private final SessionService sessionService;
    private Class dataClass;
    private Class implClass;
    private EventHandler eventHandler;
    private HibernateSaveHandler saveHandler;
    private boolean caching;
    private DataAccessObject<T> cache;
    private boolean auditing;
    private String cacheSessionCredentials;
    private String cachingSessionID;
    private Map<String, HibernateDaoQueryHandler> queryHandlers;
    
    /**
     * Creates a AbstractHibernateDAO for a data type
     * 
     * @param clazz type of the data object
     * @param sessionService Session service
     * @param factory the Hibernate session factory to use
     */
    public AbstractHibernateDAO(Class clazz, SessionService sessionService, SessionFactory factory)
    {
        super();
        this.dataClass = clazz;
        if (!dataClass.isInterface())
        {
            implClass = dataClass;
        }
        this.sessionService = sessionService;
        this.setSessionFactory(factory);
        this.eventHandler = new NullEventHandler();
        cache = new NonPersistantDataAccessObject(sessionService);
        caching = DEFAULT_CACHING;
        auditing = DEFAULT_AUDITING;
    }
    
    /**
     * Creates a AbstractHibernateDAO for data and implementation
     * 
     * @param clazz Interface type of the data object
     * @param implementationClazz Implementation type of a data object
     * @param sessionService Session service
     * @param factory the Hibernate session factory to use
     */
    public AbstractHibernateDAO(Class clazz, Class implementationClazz, SessionService sessionService, SessionFactory factory)
    {
        this(clazz, sessionService, factory);
        implClass = implementationClazz;
    }
    
    /**
     * Gets the application configuration
     * 
     * @return ApplicationConfiguration
     */
    private ApplicationConfiguration getConfig()
    {
        if (config == null)
        {
            config = ApplicationConfigurationFactory.getConfiguration();
        }
        return config;
    }
    
    /**
     * Gets the event handler for this dao.
     *
     * @return EventHandler
     */
    public final EventHandler getEventHandler()
    {
        return eventHandler;
    }
    
    /**
     * Sets the event hander for this dao and starts it. Passing null
     * resets it to a handler that does nothing.
     *
     * @param handler the new event handler
     */
    public final void setEventHandler(EventHandler handler)
    {
        if (handler != null)
        {
            this.eventHandler = handler;
            eventHandler.startHandler();
        }
        else
        {
            this.eventHandler = new NullEventHandler();
        }
    }
    
    /**
     * Gets the HibernateSaveHandler defining how save operations will be performed.
     * If no handler is defined, a default implementation will be retured.
     * 
     * @return the save handler
     */
    public HibernateSaveHandler getSaveHandler()
    {
        if (saveHandler == null)
        {
            saveHandler = new DefaultHibernateSaveHandler();
        }
        return saveHandler;
    }

    /**
     * Sets the HibernateSaveHandler which will control how save operations should
     * be performed.
     * 
     * @param saveHandler the saveHandler to set
     */
    public void setSaveHandler(HibernateSaveHandler saveHandler)
    {
        this.saveHandler = saveHandler;
    }
    
    /**
     * Adds a listener to the event handler for this dao.
     *
     * @param listener the listener to be added.
     */
    public final void addListener(Listener listener)
    {
        if (eventHandler != null)
        {
            eventHandler.addListener(listener);
        }
        else
        {
            LOG.warn("Listener not added, no event handler specified");
        }
    }
    
    /**
     * Removes the specified listener from the event handler for this dao.
     *
     * @param listener the listener to be removed
     */
    public final void removeListener(Listener listener)
    {
        if (eventHandler != null)
        {
            eventHandler.removeListener(listener);
        }
    }
    
    /**
     * Removes all of the current listeners form this dao.
     */
    public final void removeAllListeners()
    {
        if (eventHandler != null)
        {
            eventHandler.removeAllListeners();
        }
    }
    
    /**
     * Gets the data class.
     *
     * @return the data Class
     */
    public final Class getDataClass()
    {
        return dataClass;
    }

    /**
     * Gets the implementation class.
     * 
     * @return the implementation class or null if it can't be determined
     */
    public Class getImplClass()
    {
        if (implClass == null)
        {
            Object obj;
            try
            {
                obj = getConfig().newInstance(dataClass.getName(), null);
                implClass = obj.getClass();
            }
            catch (Exception ex)
            {
                String msg = "Unable to get implClass for dataClass: ";
                msg += dataClass.getName();
                LOG.warn(msg, ex);
            }
        }
        return implClass;
    }

    /**
     * Returns the list of key field names used to uniquely identify this
     * data type.
     * 
     * @return String array containing key field names
     */
    public abstract String[] getKeyFieldNames();

    /**
     * @return the cacheSessionCredential
     */
    public String getCacheSessionCredentials()
    {
        return cacheSessionCredentials;
    }

    /**
     * @param newCacheSessionCredentials the cacheSessionCredentials to set
     */
    public void setCacheSessionCredentials(String newCacheSessionCredentials)
    {
        this.cacheSessionCredentials = newCacheSessionCredentials;
    }
    
    /**
     * Gets the session id used for caching if active.
     * 
     * @return the sessionID used for caching or null
     */
    public String getCachingSessionID()
    {
        return cachingSessionID;
    }

    /**
     * Indicates if caching is used on this dao.
     * 
     * @return true if this dao does use caching
     */
    public boolean isCaching()
    {
        return caching;
    }

    /**
     * Indicates if this dao should cache data
     * 
     * @param caching true if the data should be cached
     */
    public void setCaching(boolean caching)
    {
        this.caching = caching;
        if (isCaching() && getSessionService().isRunning())
        {
            cachingSessionID = initialiseSession();
            List<T> all = getAll(cachingSessionID);
            for (T item : all)
            {
                item.setRecordState(Storable.NEW);
                cache.save(item, cachingSessionID);
            }
        }
    }

    /**
     * Indicates if this dao uses auditing when saving data.
     * 
     * @return true if the dao does use auditing
     */
    public boolean isAuditing()
    {
        return auditing;
    }

    /**
     * Sets the auditing of this dao.
     * 
     * @param auditing boolean indicating if auditing should be used
     */
    public void setAuditing(boolean auditing)
    {
        this.auditing = auditing;
    }
    
    /**
     * Gets the list of query handlers available on this HibernateDao.
     * 
     * @return the queryHandlers
     */
    public Map<String, HibernateDaoQueryHandler> getQueryHandlers()
    {
        return queryHandlers;
    }

    /**
     * Sets the list of QueryHandlers available to this HibernateDao
     * 
     * @param queryHandlers the list of QueryHandler to set
     */
    public void setQueryHandlers(Map<String, HibernateDaoQueryHandler> queryHandlers)
    {
        this.queryHandlers = queryHandlers;
        if (this.queryHandlers != null)
        {
            for (HibernateDaoQueryHandler handler : this.queryHandlers.values())
            {
                handler.setHibernateTemplate(getHibernateTemplate());
                handler.setTable(getImplClass().getName());
                handler.setOrder(null);
            }
        }
    }
    
    /**
     * Gets the sessionService.
     *
     * @return the sessionService
     */
    public SessionService getSessionService()
    {
        return sessionService;
    }

    /**
     * Obtains the session used for caching, reusing the current caching
     * session if it is still valid, otherwise starting a new one.
     */
    private String initialiseSession()
    {
        String result = null;
        if (getSessionService().isRunning())
        {
            if ((getCachingSessionID() != null) && !getCachingSessionID().isEmpty())
            {
                if (getSessionService().getSession(getCachingSessionID()) != null)
                {
                    result = getSessionService().getSession(getCachingSessionID()).getSessionId();
                }
            }
            if (result == null)
            {
                result = getSessionService().startSession(getCacheSessionCredentials());
            }
        }
        else
        {
            LOG.info("Unable to initialise session - service is down.");
        }
        return result;
    }
    
    @Override
    public final T load(long id, String sessionId)
    {
        T result = null;
        if (getSessionService().getSession(sessionId) != null)
        {
            LOG.info("Loading for id=" + Long.toString(id));
            if (isCaching())
            {
                result = loadFromCache(id, sessionId);
                if (result == null)
                {
                    result = loadFromDatabase(id, sessionId);
                    if (result != null)
                    {
                        cache.save(result, sessionId);
                    }
                }
            }
            else
            {
                result = loadFromDatabase(id, sessionId);
            }
        }
        else
        {
            LOG.error("Invalid session id " + sessionId);
        }
        return result;
    }
    
    /**
     * Load a data object from the cache
     * 
     * @param id the id of the data object to load
     * @param sessionId the session id loading the object
     * 
     * @return return a populates data Object if it exists or null 
     */
    private T loadFromCache(long id, String sessionId)
    {
        return cache.load(id, sessionId);
    }
    
    /**
     * Load a data object from the database
     * 
     * @param id the id of the data object to load
     * @param sessionId the session id loading the object
     * 
     * @return return a populates data Object if it exists or null 
     */
    public final T loadFromDatabase(long id, String sessionId)
    {
        T result = null;
        
        if (LOG.isDebugEnabled())
        {
            LOG.debug("loading from database");
        }
        
        try
        {
            List queryResult = getHibernateTemplate().find(HSQLTool.buildLoadHSQL(getImplClass(), id));
            LOG.info("Loaded results [" + queryResult.size() + "]");
            if (queryResult.size() > 0)
            {
                result = (T)queryResult.get(0);
            }
        }
        catch (Exception ex)
        {
            LOG.error("No data found", ex);
        }
        
        return result;
    }
    
    @Override
    public final T load(Object[] key, String sessionId)
    {
        T result = null;
        if (getSessionService().getSession(sessionId) != null)
        {
            if (isCaching())
            {
                result = loadFromCache(key, sessionId);
                if (result == null)
                {
                    result = loadFromDatabase(key);
                    if (result != null)
                    {
                        cache.save(result, sessionId);
                    }
                }
            }
            else
            {
                result = loadFromDatabase(key);
            }
        }
        else
        {
            LOG.error("Invalid session id " + sessionId);
        }
        return result;
    }
    
    /**
     * Load a data object from the cache
     * 
     * @param key the key of the data object to load
     * @param sessionId the session id loading the object
     * 
     * @return return a populates data Object if it exists or null 
     */
    private T loadFromCache(Object[] key, String sessionId)
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug("loading from cache");
        }
        return cache.load(key, sessionId);
    }
    
    /**
     * Load a data object from the database
     * 
     * @param key the key of the data object to load
     * 
     * @return return a populates data Object if it exists or null 
     */
    private T loadFromDatabase(Object[] key)
    {
        
        T result = null;
        
        if (LOG.isDebugEnabled())
        {
            LOG.debug("loading from database");
        }
        
        String clause = HSQLTool.buildClauseHSQL(getKeyFieldNames(), key);
        
        if ((clause != null) && !clause.isEmpty())
        {
            LOG.info("Loading for key is " + clause);
            if (key.length == getKeyFieldNames().length)
            {
                try
                {
                    List queryResult =
                        getHibernateTemplate().find(HSQLTool.buildHSQL(getImplClass().getName(), clause, null));
                    if (queryResult.size() > 0)
                    {
                        result = (T)queryResult.get(0);
                    }
                }
                catch (Exception ex)
                {
                    LOG.error("No data found", ex);
                }
            }
        }
        
        return result;
    }
    
    @Override
    public final List<T> getAll(String sessionId)
    {
        List<T> result = null;
        if (getSessionService().getSession(sessionId) != null)
        {

            LOG.info("Getting all data members");
            
            if (isCaching() && !sessionId.equals(getCachingSessionID()))
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("loading from cache");
                }
                result = cache.getAll(sessionId);
            }
            else
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("loading from database");
                }
                
                
                LOG.info("Getting all data members");
                String sql = HSQLTool.buildHSQL(getImplClass().getSimpleName(), null, null);
                result = getHibernateTemplate().find(sql);
            }
        }
        else
        {
            LOG.error("Invalid session id " + sessionId);
        }
        return result;
    }

    public List<T> getAll(Object filter, String sessionId)
    {
        List<T> result = null;
        if (getSessionService().getSession(sessionId) != null)
        {
            String hsql = null;
            if (filter instanceof String)
            {
                hsql = (String) filter;
                LOG.info("Getting all data members for " + hsql);
                result = getHibernateTemplate().find(hsql);
            }
            else
            {
                result = getFiltered(filter);
            }
        }
        else
        {
            LOG.error("Invalid session id " + sessionId);
        }
        return result;
    }
    
    /**
     * Handles cases of filter not of type String.
     * 
     * @param filter object whose type will be used to select the applicable search
     * @return List<T> containing results or null
     */
    private List<T> getFiltered(Object filter)
    {
        List<T> result = null;
        
        DaoQueryHandler handler = getQueryHandlerFor(filter.getClass());
        if (handler != null)
        {
            result = handler.getFiltered(filter);
        }
        else
        {
            LOG.error("No query handler defined for " + filter.getClass().getName());
        }
        
        return result;
    }
    
    /**
     * Gets the DaoQueryHandler for a select class
     * 
     * @param clazz the class of the filter whose query handler is to be retrieved
     * @return the required DaoQueryHandler or null
     */
    private DaoQueryHandler getQueryHandlerFor(Class clazz)
    {
        DaoQueryHandler result = null;
        
        if (getQueryHandlers() != null)
        {
            result = getQueryHandlers().get(clazz.getName());
        }
        else
        {
            LOG.error("No query handlers defined");
        }
        return result;
    }
    
    @Override
    public boolean save(T obj, String sessionId)
    {

        boolean result = false;
        if (getSessionService().getSession(sessionId) != null)
        {
            LOG.info("Saving " + obj);

            try
            {

                switch (obj.getRecordState())
                {
                    case Storable.NEW:

                        LOG.debug("Saving a new record");

                        obj.setRecordState(Storable.CURRENT);
                        obj.setModifiedBy(sessionId);
                        result = getSaveHandler().saveNew(obj, getHibernateTemplate());
                        getEventHandler().fireEvent(new OnDataCreateEvent(this, obj));
                        if (isCaching())
                        {
                            obj.setRecordState(Storable.NEW);
                            cache.save(obj, sessionId);
                        }
                        break;

                    case Storable.CURRENT:

                        LOG.debug("Updating at existing record");

                        if (isAuditing())
                        {
                            T original = load(obj.getRowId(), sessionId);
                            original.setRecordState(Storable.SUPERCEDED);

                            obj.setModifiedBy(sessionId);
                            result = getSaveHandler().saveNew(obj, getHibernateTemplate());
                            if (result)
                            {
                                getSaveHandler().saveUpdated(original, getHibernateTemplate());
                            }
                            getEventHandler().fireEvent(new OnDataSaveEvent(this, obj));
                        }
                        else
                        {
                            obj.setModifiedBy(sessionId);
                            result = getSaveHandler().saveUpdated(obj, getHibernateTemplate());
                            getEventHandler().fireEvent(new OnDataSaveEvent(this, obj));
                        }
                        if (isCaching())
                        {
                            cache.save(obj, sessionId);
                        }
                        break;

                    case Storable.SUPERCEDED:
                        LOG.error("Can't update an superceded record");
                        break;

                    case Storable.DELETED:
                        LOG.error("Can't deleted an superceded record");
                        break;

                    default:
                        LOG.error("Record state unknown");
                        break;
                }
            }
            catch (DataIntegrityViolationException ex)
            {
                LOG.error("Object already exisiting in eis", ex);
                result = false;
            }
            catch (Exception ex)
            {
                LOG.error(obj + " failed to save", ex);
            }

        }
        else
        {
            LOG.error("Invalid session id " + sessionId);
        }

        return result;
    }
    
    @Override
    public final boolean delete(T obj, String sessionId)
    {
        
        boolean result = false;
        if (getSessionService().getSession(sessionId) != null)
        {
            switch (obj.getRecordState())
            {

                case Storable.NEW:
                    break;
                    
                case Storable.CURRENT:
                    
                    LOG.debug("deleting at existing record");
                    
                    obj.setRecordState(Storable.DELETED);
                    getHibernateTemplate().update(obj);
                    getEventHandler().fireEvent(new OnDataDeleteEvent(this, obj));
                    
                    result = true;
                    
                    if (isCaching())
                    {
                        // The cache removes only a stored record, and marks it deleted again.
                        obj.setRecordState(Storable.CURRENT);
                        this.cache.delete(obj, sessionId);
                    }
                    break;
                    
                case Storable.SUPERCEDED:
                    LOG.error("Can't deleted an superceded record");
                    break;
                    
                case Storable.DELETED:
                    LOG.error("Can't deleted an delete record");
                    break;
                    
                default:
                    LOG.error("Record state unknown");
                    break;
            }
        }
        else
        {
            LOG.error("Invalid session id " + sessionId);
        }
        
        return result;
    }

    /**
     * Creates a new instance of the data object.
     * 
     * @param key Object [] defining the key for the object
     * @param sessionId the context used to create this object.
     * 
     * @return new object or null
     */
    public T newInstance(Object[] key, String sessionId)
    {
        T result = null;

        if (getSessionService().getSession(sessionId) != null)
        {
            LOG.debug("Looking for id " + dataClass.getName());
            // Use the application configuration to create the object
            result = (T)getConfig().newInstance(dataClass.getName(), key);
            result.setRecordState(Storable.NEW);
        }
        else
        {
            LOG.error("Invalid session id " + sessionId);
        }
        return result;
    }
}
