package com.torriren.common.model;

/**
 * This model list allows a model filter to be
 * applied. Applying a model filter will
 * remove all existing items in the list.
 * You must use the methods on the list to add
 * and remove items so that events
 * will fire.
 * <p>
 *     Fires the OnListOutOfDate event if the
 *     filter changes and the list cannot sort if out.
 * </p>
 * <p>
 *     Does not fire the OnListItemAdded if an item
 *     is added that matches the filter. You have to monitor
 *     for the OnListDataChanged and track the object
 *     instance yourself.
 * </p>
 */
public interface FilterableModelList<L extends ModelObject, F extends ModelFilter> extends
        ModelList<L> {

    /**
     * Returns the filter currently applied, or null when no filter has been set.
     */
    F getFilter();
    /**
     * Setting a filter empties the list, so callers must reload items after the OnListOutOfDate
     * event.
     */
    void setFilter(F filter);

}
