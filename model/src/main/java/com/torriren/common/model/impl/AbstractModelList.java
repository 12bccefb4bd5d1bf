package com.torriren.common.model.impl;

import com.torriren.common.event.Listenable;
import com.torriren.common.event.Listener;
import com.torriren.common.model.ModelList;
import com.torriren.common.model.ModelObject;
import com.torriren.common.model.event.OnListItemAddedEvent;
import com.torriren.common.model.event.OnListItemRemovedEvent;
import com.torriren.common.model.event.OnPropertyChangeEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This is a model list that is not sorted but does
 * allow for unique ids on the items added to the list.
 * If you add an Item for the second time it keeps its existing id.
 *
 */
public abstract class AbstractModelList<T extends ModelObject> extends AbstractModelObject implements
        ModelList<T>, Listener {

    /**
     * Ids are keys in a LinkedHashMap, which keeps the order the items were added, and each id
     * maps to one item.
     */
    private Map<Long, T> items;
    /**
     * Only setItems resets the counter. Removals never free an id, so after ids 0, 1 and 2 and
     * removing 1, the next add gets 3.
     */
    private AtomicLong nextNumber = new AtomicLong();

    public AbstractModelList() {
        items = new LinkedHashMap<Long, T>();
    }

    /**
     * Returns the list of items in the list.
     *
     * @return the list of items.
     */
    @Override
    public synchronized List<T> getItems() {
        // A fresh copy each call, so callers can change it without touching the list.
        final List<T> result = new ArrayList<T>(items.values());
        return result;
    }

    /**
     * Iterates over a copy, so the map is not walked while listeners change.
     */
    private void removeChildListeners() {
        for (T item : getItems()) {
            if (item instanceof Listenable) {
                item.removeListener(this);
            }
        }
    }

    /**
     * Replaces all items in the list with the items specified. Every time this
     * method is called the list is cleared and you must provide a new list of
     * model objects.
     *
     * @param newItems the new items
     */
    @Override
    public synchronized void setItems(List<T> newItems) {
        // Old items stop notifying this list before they are dropped.
        removeChildListeners();
        items.clear();
        // Ids restart, so the first new item is 0 and the second is 1. Duplicates in newItems each
        // get their own id.
        nextNumber.set(0L);
        for (T item : newItems) {
            items.put(nextNumber.getAndIncrement(), item);
            if (item instanceof Listenable) {
                item.addListener(this);
            }
        }
        // Only one property change for "items" fires here, not per-item added or removed events.
        getEventHandler().fireEvent(new OnPropertyChangeEvent(this, "items"));
    }

    /**
     * Yields the model item corresponding to the given id.
     *
     * @param id the id
     * @return the model item or null if it's not found
     */
    @Override
    public synchronized T getItem(final Long id) {
        return items.get(id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void addItem(final T item) {
        // Re-adding an item equal to one already present reuses its id and replaces that entry; it
        // still fires an added event.
        final Long id = getNextSequenceId(item);
        items.put(id, item);
        if (this instanceof Listener) {
            item.addListener(this);
        }
        getEventHandler().fireEvent(new OnListItemAddedEvent(this, id));
    }

    private void removeItems(List<Long> itemsToRemove) {
        for (Long id : itemsToRemove) {
            T target = items.remove(id);
            if (target != null) {
                target.removeListener(this);

                getEventHandler().fireEvent(new OnListItemRemovedEvent(this, target));
            }
        }
    }

    @Override
    public synchronized void removeItem(T item) {
        List<Long> itemsToRemove = new ArrayList<Long>();
        // Ids are collected first and removed afterwards, so keySet is not changed while it is
        // being iterated.
        for (Long id : items.keySet()) {
            // Matching is by equals, so every entry equal to the item goes; a null item matches
            // nothing.
            if (items.get(id).equals(item)) {
                itemsToRemove.add(id);
            }
        }
        removeItems(itemsToRemove);
    }

    @Override
    public synchronized void removeAll() {
            // Each removal event fires while the items are still in the map; the map is cleared
            // only after all are sent.
            for (Long id : items.keySet()) {
                items.get(id).removeListener(this);
                getEventHandler().fireEvent(new OnListItemRemovedEvent(this, items.get(id)));
            }
            items.clear();

    }

    // Reuses the id of an item already in the list, otherwise takes the next number.
    private Long getNextSequenceId(T item) {
        Long result = null;
        // Equality is by equals, not identity; with ids 0 and 1 in use, re-adding the item at 1
        // returns 1, and a new item gets 2.
        if (items.containsValue(item)) {
            for (Map.Entry<Long, T> entry : items.entrySet()) {
                if (entry.getValue().equals(item)) {
                    result = entry.getKey();
                    break;
                }
            }
        }
        if (result == null) {
            result = nextNumber.getAndIncrement();
        }
        return result;
    }

}
