package com.torriren.common.eis.model.impl;

import com.torriren.common.eis.dao.DataManager;
import com.torriren.common.eis.event.OnDataCreateEvent;
import com.torriren.common.eis.event.OnDataDeleteEvent;
import com.torriren.common.eis.event.OnDataSaveEvent;
import com.torriren.common.eis.model.Storable;
import com.torriren.common.eis.service.EisService;
import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;
import com.torriren.common.model.FilterableModelList;
import com.torriren.common.model.ModelFilter;
import com.torriren.common.model.ModelList;
import com.torriren.common.model.ModelObject;
import com.torriren.common.model.event.OnListOutOfDateEvent;
import com.torriren.common.model.event.OnModelDisposeEvent;
import com.torriren.common.service.Service;
import com.torriren.common.service.ServiceException;
import com.torriren.common.service.impl.AbstractService;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A class that manages model objects.
 * 
 */
public abstract class AbstractModelService extends AbstractService
        implements Service, Listener, DataManager
{

    /**
     * Shared tag namings.
     */
    private static final String UNFILTERED_KEY = "unfiltered";

    /**
     * Log4j Logger reference.
     */
    private static final Logger LOG =
            Logger.getLogger(AbstractModelService.class);

    /**
     * Provides access to a data service.
     */
    private EisService eisService;
    
    /**
     * A set of credentials for the EisService, if required.
     */
    private String eisCredentials;

    /**
     * Provides access to a session with a data service.
     */
    private String eisKey;
    
    /**
     * A map of lists.
     */
    private Map<String, ModelList> lists;
    
    /**
     * Creates the service.
     * 
     * @param newServiceName The name of the service.
     */
    public AbstractModelService(final String newServiceName)
    {
        super(newServiceName);
    }

    /**
     * Returns a reference to the EisService.
     * 
     * @return the eisService
     */
    public EisService getEisService()
    {
        return eisService;
    }

    /**
     * Sets a reference to the EisService.
     * 
     * @param newEisService
     *            the eisService to set
     */
    public void setEisService(final EisService newEisService)
    {
        this.eisService = newEisService;
    }

    /**
     * @return the eisCredentials
     */
    public String getEisCredentials()
    {
        return eisCredentials;
    }

    /**
     * @param newEisCredentials the eisCredentials to set
     */
    public void setEisCredentials(final String newEisCredentials)
    {
        this.eisCredentials = newEisCredentials;
    }

    /**
     * Provides access to a key used to access an instance of {@link EisService}.
     * 
     * @return returns the eisKey.
     */
    protected String getEisKey()
    {
        return eisKey;
    }

    /**
     * Provides access to a map of the available model lists.
     * 
     * @return A map of the available model lists.
     */
    protected Map<String, ModelList> getLists()
    {
        // The map is created on first use, so getLists never returns null.
        if (lists == null)
            lists = new HashMap<String, ModelList>();

        return lists;
    }

    /**
     * Starts the Eis Service.
     * @param svc A reference to the {@link Service}
     * @return True if service is started successfully.
     */
    private boolean startEisService(final Service svc)
    {
        boolean result = false;
        try
        {
            // Only ServiceException becomes a false result; other exceptions propagate out of
            // doStart.
            svc.start();
            result = true;
        }
        catch (ServiceException ex)
        {
            LOG.error("Failed to start Eis Service");
        }
        
        return result;
    }

    /**
     * Starts the service, performing all startup functionality.
     * 
     * @see com.torriren.common.service.impl.AbstractService#doStart()
     */
    @SuppressWarnings("boxing")
    public boolean doStart()
    {
        boolean result = false;

        if (getEisService() == null)
        {
            LOG.error("No eis service is configured");
        }
        else
        {
            
            // Stopped and failed services are both restarted; any other state is taken as running.
            if (getEisService().isStopped())
            {
                result = startEisService(getEisService());
            }
            else if (getEisService().isFailed())
            {
                result = startEisService(getEisService());
            }
            else
            {
                LOG.debug("Eis Service is already running");
                result = true;
            }

            if (result)
            {
                // A null or empty session key counts as a failed start. This service only listens
                // to the data service once a session exists.
                eisKey = getEisService().startSession(eisCredentials);

                if ((eisKey == null) || eisKey.isEmpty())
                {
                    LOG.error("Failed to start an eis session");
                    result = false;
                }
                else
                {
                    getEisService().addListener(this);
                }
            }
            
        }

        return result;
    }

    /**
     * Stops the service, performing all shutdown functionality.
     * 
     * @see com.torriren.common.service.impl.AbstractService#doStop()
     */
    public boolean doStop()
    {
        // Releases what doStart took; a new start listens again with a new session.
        getEisService().removeListener(this);
        getEisService().endSession(eisKey);
        return true;
    }

    /**
     * Gets all items from the EisService.
     * 
     * @param clazz The Class of item stored in the list.
     * @param filter A filter to apply.
     * 
     * @return A list of model data objects.
     */
    private List<Object> getObjectsFromEis(final Class clazz, 
            final ModelFilter filter)
    {
        List<Object> result = null;
        
        if (filter != null)
        {
            result = getEisService().getAll(clazz, filter, getEisKey());
        }
        else
        {
            result = getEisService().getAll(clazz, getEisKey());
        }
        
        return result;
    }

    /**
     * Builds a new model list from the EisService.
     * 
     * @param clazz The Class of item stored in the list.
     * @param listClazz The Class of list to create.
     * @param filter A filter to apply.
     * @param <T> a Model List subtype.
     * 
     * @return A model list.
     */
    protected <T extends ModelList> T getModelListFromEis(
            final Class clazz, final Class<T> listClazz, 
            final ModelFilter filter)
    {
        // Build the model list
        @SuppressWarnings("unchecked")
        T result = (T) getEisService().newInstance(listClazz, null, 
                getEisKey());

        if (result != null)
        {
            // Configure the list.
            if (result instanceof FilterableModelList)
                ((FilterableModelList) result).setFilter(filter);

            // Get the items from the Eis service.
            @SuppressWarnings("unchecked")
            List<Object> resultItems = getObjectsFromEis(clazz, filter);
            // When the item query returns null, the list comes back empty and without this service
            // as listener. It then gets no refresh or dispose handling, yet doFind still caches
            // it.
            if (resultItems != null)
            {
                result.setItems(resultItems);
                // Listening to the list is what lets onEvent refill it when it is out of date and
                // drop its cache entries when it is disposed.
                result.addListener(this);
            }

        }
        
        return result;
    }

    /**
     * Finds a model list, and builds / caches it if it has not yet been 
     * loaded.
     * 
     * @param clazz The Class of item stored in the list.
     * @param listClazz The Class of list to create.
     * @param filter A filter to apply (optional).
     * 
     * @return A model list.
     */
    public <T extends ModelList> T doFind(
            final Class clazz, final Class<T> listClazz, 
            final ModelFilter filter)
    {
        T result = null;
        
        // Generate key
        String key;
        if (filter != null)
        {
            // Lists are cached by the filter's toString alone, so filters must render distinct
            // strings. Two filters with equal text share one list, even for different item or list
            // classes.
            key = filter.toString();
        }
        else
        {
            // Unfiltered lists get one entry per item class, e.g. "a.b.User.unfiltered".
            key = String.format("%s.%s", clazz.getName(), UNFILTERED_KEY);
        }
       
        // Try to find List
        @SuppressWarnings("unchecked")
        T entry = (T) getLists().get(key);
        // A cached hit is returned without checking its list class. The cast is unchecked, so a
        // mismatch only surfaces at the caller.
        result = entry;
       
        if (result == null)
        {
            result = getModelListFromEis(clazz, listClazz, filter);
        }
        
        // Cache, if possible.
        if (result != null)
        {
            // A null list is never cached, so the next call queries the data service again.
            getLists().put(key, result);
        }
        
        return result;
   }

    /**
     * Removes the cache entries for a list.
     * 
     * @param list The {@link ModelList}.
     */
    @SuppressWarnings("boxing")
    private void removeListCache(final ModelList list)
    {
        // Keys are collected first and removed afterwards because removing from the HashMap while
        // iterating its entry set throws ConcurrentModificationException. The identity check
        // removes every key under which this exact list is cached.
        List<String> itemsToRemove = new ArrayList<String>();
        for (Map.Entry<String, ModelList> item : getLists().entrySet())
        {
            if (item.getValue() == list)
                itemsToRemove.add(item.getKey());       
        }
        
        // Remove items.
        for (String key : itemsToRemove)
            getLists().remove(key); 
    }

    /**
     * Handles create, delete and save data events.
     * 
     * @param event The event to handle.
     */
    private void handleOnDataEvent(final Event event)
    {
        // Propagate OnDataEvent events to local Lists that match.
        if (event instanceof OnDataCreateEvent)
        {
            if (LOG.isDebugEnabled())
            {
                StringBuilder msg = new StringBuilder();
                msg.append("OnDataCreateEvent heard ");
                msg.append("[Data:").append(event.getData().toString());
                msg.append("]");
                LOG.debug(msg);
            }
            
            handleOnDataCreateEvent((OnDataCreateEvent) event);
        }
        else if (event instanceof OnDataDeleteEvent)
        {
            if (LOG.isDebugEnabled())
            {
                StringBuilder msg = new StringBuilder();
                msg.append("OnDataDeleteEvent heard ");
                msg.append("[Data:").append(event.getData().toString());
                msg.append("]");
                LOG.debug(msg);
            }
            
            handleOnDataDeleteEvent((OnDataDeleteEvent) event);
        }
        else if (event instanceof OnDataSaveEvent)
        {
            if (LOG.isDebugEnabled())
            {
                StringBuilder msg = new StringBuilder();
                msg.append("OnDataSaveEvent heard ");
                msg.append("[Data:").append(event.getData().toString());
                msg.append("]");
                LOG.debug(msg);
            }
            
            handleOnDataSaveEvent((OnDataSaveEvent) event);
        }
    }

    /**
     * Forwards an event through the service.
     * 
     * @param source The event source.
     */
    private void forwardOnDataEvent(final Event source)
    {
        // Build new event
        try
        {
            Constructor<? extends Event> declaredConstructor;
            // Forwarding needs the event class to declare a (DataManager, Storable) constructor.
            // Events without one, or whose data is not a Storable, end in the catch below and are
            // only logged. The copy carries this service as its source.
            declaredConstructor = source.getClass().getDeclaredConstructor(
                        new Class[] { DataManager.class, Storable.class });

            Event newEvent = 
                    declaredConstructor.newInstance(this, source.getData());
            
            if (newEvent != null)
            {
                // Propagate event.
                getEventHandler().fireEvent(newEvent);      
            }
        }
        catch (Exception ex)
        {
            logForwardEventException(ex);
        }
        
    }

    /**
     * Logs that a problem happened when attempting to forward the event.
     * 
     * @param ex The exception that occurred.
     */
    private void logForwardEventException(final Exception ex)
    {
        LOG.warn("Failure to forward an event: )", ex);
    }

    /**
     * Determines if the modelObject is a persisted storable.
     * 
     * @param object The {@link ModelObject} to check.
     * @return True if it is a persisted storable.
     */
    private boolean isPersistedStorable(final ModelObject object)
    {
        // Objects that are not Storable are never added to lists.
        boolean result = false;
        
        if (object instanceof Storable)
        {
            Storable storable = (Storable) object;
            // CURRENT marks a persisted record.
            if (storable.getRecordState() == Storable.CURRENT)
                result = true;
        }       
        
        return result;
    }

    /**
     * @param event The {@link OnDataCreateEvent} to handle.
     */
    private void handleOnDataCreateEvent(final OnDataCreateEvent event)
    {
        handleEventModelData(event.getData());
    }

    /**
     * @param event The {@link OnDataSaveEvent} to handle.
     */
    private void handleOnDataSaveEvent(final OnDataSaveEvent event)
    {
        handleEventModelData(event.getData());
    }

    /**
     * @param data The data provided in the {@link OnDataSaveEvent} or
     * {@link OnDataCreateEvent} to handle.
     */
    private void handleEventModelData(final Object data)
    {
        if (data instanceof ModelObject)
        {
            ModelObject moData = (ModelObject) data;

            // Look for matching saved objects that should be added to list.
            if (isPersistedStorable(moData))
            {
                // Create and save events add a persisted object to every cached list whose filter
                // matches it, and to every list without a filter; the object's class is not
                // checked. Saving an object already listed calls addItem again, so any
                // deduplication is left to the list.
                for (Map.Entry<String, ModelList> listEntry : getLists().entrySet())
                {
                    ModelList list = listEntry.getValue();
                    if (list instanceof FilterableModelList)
                    {
                        ModelFilter filter = ((FilterableModelList) list)
                                .getFilter();
                        if (filter != null)
                        {
                            if (filter.matches(moData))
                            {
                                addModelObjectToModelList(moData, list);
                            }
                        }
                        else
                        {
                            addModelObjectToModelList(moData, list);
                        }
                    }
                    else
                    {
                        addModelObjectToModelList(moData, list);
                    }
                }
            }
        }
    }

    /**
     * Adds a ModelObject to a ModelList.
     * 
     * @param object The ModelObject to add to the list.
     * @param list The list.
     */
    @SuppressWarnings({ "boxing", "unchecked" })
    private void addModelObjectToModelList(final ModelObject object,
            final ModelList list)
    {
        list.addItem(object);
        
        // Optionally display results in debug log.
        if (LOG.isDebugEnabled())
        {
            StringBuilder debugMsg = new StringBuilder(
                    "Added the ModelObject [");
            debugMsg.append(object.toString());
            debugMsg.append("]").append("] to the list [");
            debugMsg.append(list.toString());
            debugMsg.append("]");
            LOG.debug(debugMsg);
        }
    }

    /**
     * @param event The {@link OnDataDeleteEvent} to handle.
     */
    private void handleOnDataDeleteEvent(final OnDataDeleteEvent event)
    {
        Object data = event.getData();

        if (data instanceof ModelObject)
        {
            ModelObject moData = (ModelObject) data;

            // Look for matching items to delete from local collections.
            for (Map.Entry<String, ModelList> listEntry : getLists().entrySet())
            {
                // Deletes remove the object from every cached list, regardless of filter or record
                // state.
                ModelList list = listEntry.getValue();
                removeModelObjectFromModelList(moData, list);
            }
        }
    }

    /**
     * Removes a ModelObject from a ModelList.
     * 
     * @param object The ModelObject to remove from the list.
     * @param list The list.
     */
    @SuppressWarnings({ "boxing", "unchecked" })
    private void removeModelObjectFromModelList(final ModelObject object,
            final ModelList list)
    {
        list.removeItem(object);
        
        // Optionally display results in debug log.
        if (LOG.isDebugEnabled())
        {
            StringBuilder debugMsg = new StringBuilder(
                    "Removed the ModelObject [");
            debugMsg.append(object.toString());
            debugMsg.append("] from the list [");
            debugMsg.append(list.toString()).append("]");
            LOG.debug(debugMsg);
        }
    }

    /**
     * Listens for OnDataEvents and Lifecycle events from ModelLists and 
     * propagates those to the EventHandler.
     * 
     * @see com.torriren.common.event.Listener#onEvent(Event)
     */
    public final void onEvent(final Event event)
    {
        // Listen to list refresh events, and fill lists when told
        // that a list is out of date or needs to be filled.
        if (event instanceof OnListOutOfDateEvent)
        {
            try
            {
                // Only ClassNotFoundException is caught here; a source that is not a
                // FilterableModelList throws a ClassCastException out of onEvent.
                FilterableModelList list = 
                        (FilterableModelList) event.getSource();

                // Derive the item class name from the list class name.
                String className = list.getClass().getName();
                // The item class is derived from the list class by dropping its last eight
                // characters and then the ".impl." segment, e.g. "a.b.impl.UserListImpl" becomes
                // "a.b.impl.User" and then "a.b.User". A list class not named this way makes
                // Class.forName fail, and that is only logged.
                className = className.substring(0, className.length() - 8);
                // String.replace changes every ".impl." occurrence, not just the last one.
                className = className.replace(".impl.", ".");

                // The fetched items replace the list contents; a null filter falls back to the
                // unfiltered query.
                list.setItems(getObjectsFromEis(Class.forName(className), 
                        list.getFilter()));
            }
            catch (ClassNotFoundException ex)
            {
                LOG.error("Failed to update list", ex);
            }
        }
        else if (event instanceof OnModelDisposeEvent)
        {
            if (event.getSource() instanceof ModelList)
            {
                removeListCache((ModelList) event.getSource());
            }
        }
        else
        {
            // Propagate OnDataEvent events to local collections that they
            // match.
            handleOnDataEvent(event);

            // Pass on other event types to be sent along
            forwardOnDataEvent(event);
        }
    }
}
