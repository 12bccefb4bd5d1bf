package com.torriren.common.model;

import java.util.List;

/**
 * Implementations of this interface should not
 * be sorted. It should be sorted by
 * the items when they are drawn on to a list
 * but actually should be stored and
 * retrieved in the order they were added.
 *
 */
public interface ModelList<T extends ModelObject> extends ModelObject {

    /**
     * Returns a list of items.
     *
     * @return the list of items
     */
    List<T> getItems();

    /**
     * Replaces the whole contents instead of merging with the current items.
     */
    void setItems(List<T> itemsParam);

    /**
     * Adds an item to the list. Every item must be a unique
     * object.
     * @param itemParam the item to add
     */
    void addItem(T itemParam);

    /**
     * Returns the model item with the specified id.
     *
     * @param id the id of the model item
     * @return the model item or null if not found
     */
    T getItem(final Long id);

    /**
     * Removes every entry equal to the given item.
     */
    void removeItem(T itemParam);

    /**
     * Empties the list and fires a removal for each item.
     */
    void removeAll();

}
