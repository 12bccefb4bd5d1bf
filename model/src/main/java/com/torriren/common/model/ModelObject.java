package com.torriren.common.model;

import com.torriren.common.event.Listenable;

import java.io.Serializable;

/**
 * This allows for property setting and getting.
 * This interface should be implemented
 * by models passed to and from the core.
 *
 */
public interface ModelObject extends Listenable, Serializable {

    /**
     * Sets a single named property on this model.
     */
    void set(String propertyName, Object value);

    /**
     * Names and values are paired by index, so the arrays must be the same length.
     */
    void set(String[] propertyName, Object[] propertyValue);

    /**
     * Takes the value as text, for callers holding string input.
     */
    void setFromString(String propertyName, String propertyValue);

    void setFromString(String[] propertyName, String[] propertyValue);

    /**
     * Returns the raw value; getAsString returns it as text.
     */
    Object get(String propertyName);

    String getAsString(String propertyName);

    String resolveIndexFor(String propertyName);

    /**
     * This is called when a model will no longer be
     * used in the system. Calling this should release
     * resources.
     */
    void dispose();

}
