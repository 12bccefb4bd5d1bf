package com.torriren.common.model.impl;

import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;
import com.torriren.common.model.FilterableModelList;
import com.torriren.common.model.ModelFilter;
import com.torriren.common.model.ModelObject;
import com.torriren.common.model.event.OnListDataChangedEvent;
import com.torriren.common.model.event.OnListOutOfDateEvent;
import com.torriren.common.model.event.OnPropertyChangeEvent;

/**
 * <p>
 * This list is a list of models that can have a filter applied to it.
 * </p>
 * <p>
 * The items in the filter must meet a certain criteria
 * </p>
 * <p>
 * When a model is added to the list the list will fire off events which will
 * translate the property changes over.
 * </p>
 * <p>
 * If a model in the list changes and no longer matches the filter, it is
 * removed from the list.
 * </p>
 *
 */
public abstract class AbstractFilterableList<L extends ModelObject, F extends ModelFilter>
        extends AbstractModelList<L> implements FilterableModelList<L, F>, Listener {

    /**
     * When null, no filtering happens and every item change is passed on as a data change.
     */
    private F filter;

    @Override
    public synchronized F getFilter() {
        return filter;
    }

    @Override
    public synchronized void setFilter(F newFilter) {

        if (filter != null) {
            // The old filter's changes no longer concern this list.
            filter.removeListener(this);
        }

        // Assigned first, so the events below already see the new filter through getFilter.
        filter = newFilter;

        if (filter != null) {
            // Lets changes on the filter itself reach onEvent and mark the list out of date.
            filter.addListener(this);
        }

        // empty the list.
        removeAll();

        // Fired after removeAll, so listeners have already seen one removal event per item.
        getEventHandler().fireEvent(new OnPropertyChangeEvent(this, "filter"));
        getEventHandler().fireEvent(new OnListOutOfDateEvent(this));
    }

    /**
     * Items that changed are checked against the filter; addItem itself does not test the filter.
     */
    public void onEvent(final Event event) {
        if (event instanceof OnPropertyChangeEvent) {
            final OnPropertyChangeEvent sourceEvent = (OnPropertyChangeEvent) event;
            if (getFilter() != null) {
                // A change on the filter cannot be applied item by item, so listeners are only
                // told to reload.
                if (getFilter().equals(event.getSource())) {
                    getEventHandler().fireEvent(new OnListOutOfDateEvent(this));
                } else {
                    final L item = (L) event.getSource();
                    // The item is dropped as soon as it stops matching, which fires
                    // OnListItemRemoved.
                    if (!getFilter().matches(item)) {
                        removeItem(item);
                    } else {
                        getEventHandler()
                                .fireEvent(new OnListDataChangedEvent(this, sourceEvent));
                    }
                }
            } else {
                getEventHandler().fireEvent(new OnListDataChangedEvent(this, sourceEvent));
            }
        }
    }
}
