/*
 * Reads and writes model properties by asking the subclass for a DataAccessor for each property
 * name, then calling get, set or setFromString on it and firing events on the model's own event
 * handler. Setters first drop names found in the global ignore set or in the set for the model's
 * class. They log and swallow any exception, and fire a change event and then an accessed event
 * only after the store succeeds. The array setters fire one such pair listing every name stored.
 * Getters fire only an accessed event. parsePropertyName and getListType are helpers for
 * subclasses that resolve dotted, bracketed and List-typed properties.
 */
package com.torriren.common.model.impl;

import com.torriren.common.model.ModelHandler;
import com.torriren.common.model.ModelObject;
import com.torriren.common.model.event.OnPropertyAccessedEvent;
import com.torriren.common.model.event.OnPropertyChangeEvent;
import com.torriren.common.model.impl.dataaccessor.DataAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Abstract class that implements the basic functionality for Model property handling.
 *
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractReflectionModelHandler implements ModelHandler {

	private static final Logger LOG = Logger.getLogger(AbstractReflectionModelHandler.class);

	/**
	 * Immutable result of parsePropertyName; index stays -1 unless the bracket text parses as an
	 * int.
	 */
	protected static final class PropertyHolder {

		private String propertyName;
		private String propertyId;
		private String subPropertyName;
		private String indexString;
		private int index;

		protected PropertyHolder(final String propName, final String propId, final String subPropName, final String idxStr, final int idx) {
			this.propertyName = propName;
			this.propertyId = propId;
			this.subPropertyName = subPropName;
			this.indexString = idxStr;
			this.index = idx;
		}

		/**
		 * @return the propertyName
		 */
		public String getPropertyName() {
			return propertyName;
		}

		/**
		 * @return the propertyId
		 */
		public String getPropertyId() {
			return propertyId;
		}

		/**
		 * @return the subPropertyName
		 */
		public String getSubPropertyName() {
			return subPropertyName;
		}

		/**
		 * @return the indexString
		 */
		public String getIndexString() {
			return indexString;
		}

		/**
		 * @return the index
		 */
		public int getIndex() {
			return index;
		}

	}

	/**
	 * Element types getListType may report; any other type argument makes it fall back to String.
	 */
	private static final List<Class> SUPPORTED_LIST_TYPES = new ArrayList<Class>();
	static {
		SUPPORTED_LIST_TYPES.add(Boolean.class);
		SUPPORTED_LIST_TYPES.add(Calendar.class);
		SUPPORTED_LIST_TYPES.add(Date.class);
		SUPPORTED_LIST_TYPES.add(Double.class);
		SUPPORTED_LIST_TYPES.add(Float.class);
		SUPPORTED_LIST_TYPES.add(Integer.class);
		SUPPORTED_LIST_TYPES.add(Long.class);
		SUPPORTED_LIST_TYPES.add(String.class);
	}

	/**
	 * Both ignore collections start empty; the setters store the given references without copying,
	 * so they must not be null, since ignoreField dereferences them.
	 */
	private Set<String> ignoreFields = new HashSet<String>();
	private Map<String,Set<String>> ignoreClassFields = new HashMap<String,Set<String>>();

	/**
	 * Set the set of fields that should be skipped on property changes.
	 *
	 * @param fields Set<String> of field names that should not be set.
	 */
	public final void setIgnoreFields(final Set<String> fields) {
		this.ignoreFields = fields;
	}

	/**
	 * Set the set of fields that should be skipped on property changes per model class.
	 *
	 * @param fields <Map<String,Set<String>> of classes, and their field names that should not be set.
	 */
	public final void setIgnoreClassFields(final Map<String,Set<String>> fields) {
		this.ignoreClassFields = fields;
	}

	/**
	 * The per-class map is keyed by the exact runtime class name, so an entry for a superclass
	 * does not apply to its subclasses.
	 */
	private boolean ignoreField(final ModelObject model, final String fieldName) {
		boolean result = this.ignoreFields.contains(fieldName);
		if (!result) {
			final Set<String> classFields = this.ignoreClassFields.get(model.getClass().getName());
			if (classFields != null) {
				result = classFields.contains(fieldName);
			}
		}
		return result;
	}

	@Override
	public final void set(final ModelObject model, final String propertyName, final Object propertyValue) {
		// An ignored name is skipped silently, with no event and no log.
		if (!ignoreField(model, propertyName)) {
			try {
				setPropertyValue(model, propertyName, propertyValue);
				// Change fires before accessed; if the accessor throws, neither event fires.
				model.getEventHandler().fireEvent(new OnPropertyChangeEvent(model, propertyName));
				model.getEventHandler().fireEvent(new OnPropertyAccessedEvent(model, propertyName));
			} catch (final Exception ex) {
				// The failure is only logged, so the caller cannot tell that nothing was stored.
				LOG.error("Failed to set " + propertyName + " to " + propertyValue, ex);
			}
		}
	}

	@Override
	public final void set(final ModelObject model, final String[] propertyName, final Object[] propertyValue) {
		// Arrays of different lengths make the call do nothing at all, without logging.
		if (propertyName.length == propertyValue.length) {
			final StringBuilder propNames = new StringBuilder();
			String name = null;
			Object value = null;
			for (int idx = 0; idx < propertyName.length; idx++) {
				name = propertyName[idx];
				value = propertyValue[idx];
				if (!ignoreField(model, name)) {
					try {
						setPropertyValue(model, name, value);
						// Only names stored without error are listed; for {"a","b","c"} where "b"
						// throws, the events carry "a,c".
						if (propNames.length() > 0) {
							propNames.append(",");
						}
						propNames.append(name);
					} catch (final Exception ex) {
						LOG.error("Failed to set " + name + " to " + value, ex);
					}
				}
			}
			// If every name was ignored or failed, no event is fired.
			if (propNames.length() > 0) {
				model.getEventHandler().fireEvent(new OnPropertyChangeEvent(model, propNames.toString()));
				model.getEventHandler().fireEvent(new OnPropertyAccessedEvent(model, propNames.toString()));
			}
		}
	}

	@Override
	public final void setFromString(final ModelObject model, final String propertyName, final String propertyValue) {
		if (!ignoreField(model, propertyName)) {
			try {
				setPropertyValueFromString(model, propertyName, propertyValue);
				model.getEventHandler().fireEvent(new OnPropertyChangeEvent(model, propertyName));
				model.getEventHandler().fireEvent(new OnPropertyAccessedEvent(model, propertyName));
			} catch (final Exception ex) {
				LOG.error("Failed to set " + propertyName + " to " + propertyValue, ex);
			}
		}
	}

	@Override
	public final void setFromString(final ModelObject model, final String[] propertyName, final String[] propertyValue) {
		// Same flow as the Object[] overload, converting each value from its string form.
		if (propertyName.length == propertyValue.length) {
			final StringBuilder propNames = new StringBuilder();
			String name = null;
			String value = null;
			for (int idx = 0; idx < propertyName.length; idx++) {
				name = propertyName[idx];
				value = propertyValue[idx];
				if (!ignoreField(model, name)) {
					try {
						setPropertyValueFromString(model, name, value);
						if (propNames.length() > 0) {
							propNames.append(",");
						}
						propNames.append(name);
					} catch (final Exception ex) {
						LOG.error("Failed to set " + name + " to " + value, ex);
					}
				}
			}
			if (propNames.length() > 0) {
				model.getEventHandler().fireEvent(new OnPropertyChangeEvent(model, propNames.toString()));
				model.getEventHandler().fireEvent(new OnPropertyAccessedEvent(model, propNames.toString()));
			}
		}
	}

	@Override
	public final Object get(final ModelObject model, final String propertyName) {
		Object result = null;
		// The model is passed as both model and target; unlike the setters, accessor exceptions
		// reach the caller here, and then no accessed event fires.
		final DataAccessor dataAccessor = getDataAccessor(model, model, propertyName);
		result = dataAccessor.get();
		model.getEventHandler().fireEvent(new OnPropertyAccessedEvent(model, propertyName));

		return result;
	}

	@Override
	public final String getAsString(final ModelObject model, final String propertyName) {
		String result = null;
		final DataAccessor dataAccessor = getDataAccessor(model, model, propertyName);
		result = dataAccessor.getAsString();
		model.getEventHandler().fireEvent(new OnPropertyAccessedEvent(model, propertyName));

		return result;
	}

	/**
	 * Its checked exceptions are caught and logged by the public setters.
	 */
	private void setPropertyValue(final ModelObject model, final String propertyName, final Object propertyValue) throws NoSuchFieldException, IllegalAccessException {
		final DataAccessor dataAccessor = getDataAccessor(model, model, propertyName);
		dataAccessor.set(propertyValue);
	}

	private void setPropertyValueFromString(final ModelObject model, final String propertyName, final String propertyValue) throws NoSuchFieldException, IllegalAccessException {
		final DataAccessor dataAccessor = getDataAccessor(model, model, propertyName);
		dataAccessor.setFromString(propertyValue);
	}

	/**
	 * Subclasses map a property name to an accessor for the given target; this class always passes
	 * the model itself as the target.
	 */
	abstract protected DataAccessor getDataAccessor(final ModelObject model, final Object target, final String propertyName);

	/**
	 * The part after the first '.' is split off first, then the rest is split at '['. Example:
	 * "items['#3'].name" gives subProperty "name" and base "items['#3']", then propName "items",
	 * idxStr "3" and idx 3; propId comes from model.resolveIndexFor("items").
	 */
	protected final PropertyHolder parsePropertyName(final ModelObject model, final String propertyName) {
		LOG.debug("Parsing " + propertyName);
		String propName = null;
		String propId = null;
		String subProperty = null;
		String idxStr = null;
		int idx = -1;

		propName = propertyName;
		// Dot Annotation
		int ix = propName.indexOf('.');
		if (ix > -1) {
			subProperty = propName.substring(ix + 1);
			propName = propName.substring(0, ix);
		}
		// Bracket Annotation
		ix = propName.indexOf('[');
		if (ix > -1) {
			// The index text runs to the first ']', so a ']' must follow the '['.
			idxStr = propName.substring(ix + 1, propName.indexOf(']'));
			propName = propName.substring(0, ix);
			propId = model.resolveIndexFor(propName);

			// removing quotes
			idxStr = idxStr.replace("\"", "");
			idxStr = idxStr.replace("'", "");

			// Empty brackets, as in "items[]", leave idxStr empty and idx -1.
			if (!idxStr.isEmpty()) {
				// validating if numeric
				if (idxStr.charAt(0) == '#') {
					// hash means index
				}
				try {
					// Every '#' is removed, not only a leading one. If parsing fails, idxStr keeps
					// its '#' and idx stays -1: "#x" stays "#x", while "key" becomes a lookup key
					// with idx -1.
					final String newIdxStr = idxStr.replace("#", "");
					LOG.debug("Parsing .... " + newIdxStr);
					idx = Integer.parseInt(newIdxStr);
					idxStr = newIdxStr;
				} catch (final Exception ex) {
					// not a number
				}
			}
		}

		final PropertyHolder holder = new PropertyHolder(propName, propId, subProperty, idxStr, idx);
		LOG.debug("Found propertyName:" + holder.getPropertyName() + " propertyId:" + holder.getPropertyId()
			+ " subPropertyName:" + holder.getSubPropertyName() + " indexString:" + holder.getIndexString());

		return holder;
	}

	/**
	 * Returns the data type defined for List fields.
	 *
	 * @param fld the List field.
	 * @return the defined data type.
	 * @throws IllegalArgumentException if the field is not a List type.
	 */
	protected Class getListType(final Field fld) {
		// A raw List field with no type argument is reported as String.
		if (!List.class.isAssignableFrom(fld.getType())) {
			throw new IllegalArgumentException("Field '" + fld.getName() + "' is not a List");
		}
		final Type fieldType = fld.getGenericType();
		return getListType(fieldType);
	}

	/**
	 * Return the data type specified for a List<?> return method.
	 *
	 * @param method method to inspect.
	 * @return the data type specified for the method.
	 * @throws IllegalArgumentException if the method does not define a List return type.
	 */
	protected Class getListType(final Method method) {
		if (!List.class.isAssignableFrom(method.getReturnType())) {
			throw new IllegalArgumentException("Method '" + method.getName() + "' does not return a List");
		}
		final Type returnType = method.getGenericReturnType();
		return getListType(returnType);
	}

	/**
	 * Only the first type argument counts, and only when it is a plain Class in
	 * SUPPORTED_LIST_TYPES. List<Integer> gives Integer, while List<BigDecimal> and List<? extends
	 * Number> both give String.
	 */
	private Class getListType(final Type propertyType) {
		Class result = String.class;
		if (propertyType instanceof ParameterizedType) {
			final ParameterizedType pType = (ParameterizedType)propertyType;
			final Type typeArg = pType.getActualTypeArguments()[0];
			if (typeArg instanceof Class) {
				final Class actualType = (Class) typeArg;
				if (SUPPORTED_LIST_TYPES.contains(actualType)) {
					result = actualType;
				}
			}
		}
		return result;
	}

}
