package com.torriren.common.model;

/**
 * This handles the model classes and allows setting and getting of
 * properties on the class.
 * If you want your property to be detected as changed you need to add
 * the following code in your model class:
 * <code>
 *     if (setter(newValue)) {
 *         getEventHandler().fireEvent(new OnPropertyChangeEvent(this, propertyName));
 *     }
 * </code>
 *
 *
 */
public interface ModelHandler {

    /**
     * Sets one property on the given model rather than on the handler's own state.
     */
    void set(ModelObject model, String propertyName, Object propertyValue);
    /**
     * Names and values are paired by index, so both arrays must be the same length.
     */
    void set(ModelObject model, String[] propertyNames, Object[] propertyValues);
    /**
     * Takes the value as text, for callers that only hold string input.
     */
    void setFromString(ModelObject model, String propertyName, String propertyValue);
    void setFromString(ModelObject model, String[] propertyNames, String[] propertyValues);

    /**
     * Returns the raw property value; getAsString returns it as text.
     */
    Object get(ModelObject model, String propertyName);
    String getAsString(ModelObject model, String propertyName);

}
