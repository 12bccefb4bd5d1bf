package com.torriren.common.model;

/**
 * Represents a filter that can be used to filter
 * a list of model objects.
 * The usual implementation will be matching certain
 * property values.
 * The model objects passed into the matches
 * filter should be the same instances that
 * are in the list. Property lookup methods should
 * not have side effects.
 *
 */
public interface ModelFilter extends ModelObject {

    /**
     * Returns true if the filter does match the model
     * class. If model is null return false.
     * @param model the model to be checked
     * @return true if a match
     */
    boolean matches(ModelObject model);
}
