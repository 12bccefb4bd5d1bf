package com.torriren.common.eis.model.impl;

import com.torriren.common.eis.model.Storable;
import com.torriren.common.event.EventHandler;
import com.torriren.common.event.Listener;
import com.torriren.common.event.impl.BlockingEventHandler;
import com.torriren.common.model.ModelHandler;
import com.torriren.common.model.ModelObject;
import com.torriren.common.model.event.OnModelDisposeEvent;
import com.torriren.common.model.impl.FieldReflectionModelHandlerImpl;
import com.torriren.common.object.KeyBuilder;

import org.apache.log4j.Logger;

/**
 * A storable, updatable ModelObject.
 */
public abstract class
        AbstractStorableModelObject
        extends AbstractStorable implements Storable, ModelObject
{

    /**
     * Log4j Logger reference.
     */
    private static final Logger LOG =
        Logger.getLogger(AbstractStorableModelObject.class);

    /**
     * A reference to the ModelHandler that handles this model object.
     */
    private transient ModelHandler modelHandler;

    /**
     * Provides access to event handler to allow listener registration.
     */
    private transient EventHandler eventHandler = new BlockingEventHandler();

    /**
     * The transaction ID associated with the data.
     */
    private String txId;

    /**
     * Creates the model object.
     */
    protected AbstractStorableModelObject()
    {
        // Start the event handler.
        eventHandler.startHandler();

        // Initialize the model handler.
        modelHandler = new FieldReflectionModelHandlerImpl();
    }

    /**
     * Returns the configured {@link EventHandler}.
     * 
     * @see com.torriren.common.event.Listenable#getEventHandler()
     */
    public final EventHandler getEventHandler()
    {
        return eventHandler;
    }

    /**
     * Sets the configured {@link EventHandler}.
     * 
     * @see com.torriren.common.event.Listenable#setEventHandler(EventHandler).
     */
    public final void setEventHandler(final EventHandler handler)
    {
        // Only the reference is replaced. Listeners registered on the previous handler stay with
        // it, and the new handler is not started here the way the constructor starts the default
        // one.
        eventHandler = handler;
    }

    /**
     * Adds a listener to the event handler.
     * 
     * @see com.torriren.common.event.Listenable#addListener(Listener)
     */
    public final void addListener(final Listener listener)
    {
        // Listeners go to whichever handler is current, so they must be added after any
        // setEventHandler call.
        eventHandler.addListener(listener);
    }

    /**
     * Removes a listener from the event handler.
     * 
     * @see com.torriren.common.event.Listenable#removeListener(Listener)
     */
    public final void removeListener(final Listener listener)
    {
        eventHandler.removeListener(listener);
    }

    /**
     * Removes all listeners from the event handler.
     * 
     * @see com.torriren.common.event.Listenable#removeAllListeners()
     */
    public final void removeAllListeners()
    {
        eventHandler.removeAllListeners();
    }

    /**
     * Sets a specific property value.
     * 
     * @param propertyName
     *            The name of the property.
     * @param propertyValue
     *            The value of the property.
     * 
     * @see com.torriren.common.model.ModelObject#set(String, Object)
     */
    public void set(final String propertyName, final Object propertyValue)
    {
        // The handler fires the change event after the value is stored, so listeners reading the
        // property see the new value; a failed or ignored set fires none.
        getModelHandler().set(this, propertyName, propertyValue);
    }

    /**
     * Sets specific property values.
     * 
     * @param propertyName
     *            An array of the property names.
     * @param propertyValue
     *            An array of the property values.
     * 
     * @see com.torriren.common.model.ModelObject#set(String[], Object[])
     */
    public void set(final String[] propertyName, final Object[] propertyValue)
    {
        // The handler fires one change event after all values are stored, with the names it set
        // joined by commas, so a listener sees the whole batch applied.
        getModelHandler().set(this, propertyName, propertyValue);
    }

    /**
     * Sets a specific property value.
     * 
     * @param propertyName
     *            The name of the property.
     * @param propertyValue
     *            A string representation of the property value to set.
     */
    public void setFromString(final String propertyName, 
            final String propertyValue)
    {
        // As with set, the handler's change event follows the conversion and store.
        getModelHandler().setFromString(this, propertyName, propertyValue);
    }

    /**
     * Sets specific property values.
     * 
     * @param propertyName
     *            An array of the property names.
     * @param propertyValue
     *            An array of strings of the property values to set.
     */
    public void setFromString(final String[] propertyName, 
            final String[] propertyValue)
    {
        getModelHandler().setFromString(this, propertyName, propertyValue);
    }

    /**
     * Retrieves a specific property value.
     * 
     * @param propertyName
     *            The name of the property to retrieve.
     * @return The property value.
     * 
     * @see com.torriren.common.model.ModelObject#get(String)
     */
    public Object get(final String propertyName)
    {
        return getModelHandler().get(this, propertyName);
    }

    /**
     * Retrieves a specific property value.
     * 
     * @param propertyName
     *            The name of the property to retrieve.
     * @return The property value, as a string.
     * 
     * @see com.torriren.common.model.ModelObject#getAsString(String)
     */
    public String getAsString(final String propertyName)
    {
        return getModelHandler().getAsString(this, propertyName);
    }

    /**
     * Provides access to the reference to the ModelHandler instance.
     * 
     * @return The reference.
     */
    public final ModelHandler getModelHandler()
    {
        return modelHandler;
    }

    /**
     * Sets the reference to the ModelHandler handling this object.
     * 
     * @param handler the Model Handler reference to set.
     */
    public final void setModelHandler(final ModelHandler handler)
    {
        // All property reads and writes go through this handler, so it must be non-null before get
        // or set is called.
        modelHandler = handler;
    }

    /**
     * Provides access to a key that can be used to uniquely identify a
     * ModelObject.
     * 
     * @return An object array that acts as a key.
     * 
     * @see com.torriren.common.eis.model.Storable#getKey()
     */
    public Object[] getKey()
    {
        // Only the row id goes into the key, so objects of different classes with the same row id
        // give KeyBuilder the same input.
        return KeyBuilder.buildKey(new Object[] { getRowId() });
    }

    /**
     * Performs the dispose operation.
     * @see com.torriren.common.model.ModelObject#dispose()
     */
    public void dispose()
    {
        // Let listeners know.
        getEventHandler().fireEvent(new OnModelDisposeEvent(this));
    }
}
