package com.torriren.common.model.impl;

import com.torriren.common.event.impl.AbstractListenable;
import com.torriren.common.event.impl.BlockingEventHandler;
import com.torriren.common.model.ModelHandler;
import com.torriren.common.model.ModelObject;
import com.torriren.common.model.event.OnModelDisposeEvent;

/**
 * Abstract modelObject.
 *
 */
public abstract class AbstractModelObject extends AbstractListenable implements ModelObject {

	private ModelHandler modelHandler;
	private transient String txId;

	public AbstractModelObject() {
		setEventHandler(new BlockingEventHandler());
	}

	@Override
	public final void set(final String propertyName, final Object propertyValue) {
		// The handler fires the change event, and only once the value is stored.
		getModelHandler().set(this, propertyName, propertyValue);
	}

	@Override
	public final void set(final String[] propertyName, final Object[] propertyValue) {
		// The handler fires a single change event with the names it set, joined by commas.
		getModelHandler().set(this, propertyName, propertyValue);
	}

	@Override
	public final void setFromString(final String propertyName, final String propertyValue) {
		getModelHandler().setFromString(this, propertyName, propertyValue);
	}

	@Override
	public final void setFromString(final String[] propertyName, final String[] propertyValue) {
		getModelHandler().setFromString(this, propertyName, propertyValue);
	}

	@Override
	public final Object get(final String propertyName) {
		return getModelHandler().get(this, propertyName);
	}

	@Override
	public final String getAsString(final String propertyName) {
		return getModelHandler().getAsString(this, propertyName);
	}

	@Override
	public void dispose() {
		getEventHandler().fireEvent(new OnModelDisposeEvent(this));
	}

	/**
	 * @return the modelHandler
	 */
	public final ModelHandler getModelHandler() {
		// The handler is created lazily on first use, so a handler set before the first access
		// replaces the default field-reflection one.
		if (this.modelHandler == null) {
			this.modelHandler = new FieldReflectionModelHandler();
		}
		return this.modelHandler;
	}

	/**
	 * @param handler the modelHandler to set
	 */
	public final void setModelHandler(final ModelHandler handler) {
		this.modelHandler = handler;
	}

}
