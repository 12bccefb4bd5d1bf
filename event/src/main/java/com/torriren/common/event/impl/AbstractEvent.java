/*
 * Base event that requires a non-null source and may carry non-null data; both are fixed at
 * construction and read through final getters.
 */
package com.torriren.common.event.impl;

import com.torriren.common.event.Event;

import java.io.Serializable;

public abstract class AbstractEvent<S, D extends Serializable> implements Event<S, D> {

    /**
     * Transient, so a deserialized event returns null from getSource, while data is written with
     * it.
     */
    private transient S source;
    private D data;

    public AbstractEvent(final S eventSource) {
        if (null == eventSource) {
            throw new IllegalArgumentException("Cannot create an event with a null source!");
        }
        this.source = eventSource;
    }

    /**
     * This form rejects null data; the one-argument form leaves data null, so getData returns
     * null.
     */
    public AbstractEvent(final S eventSource, final D eventData) {
        this(eventSource);
        if (null == eventData) {
            throw new IllegalArgumentException("eventData was null!");
        }
        this.data = eventData;
    }

    @Override
    public final S getSource() {
        return this.source;
    }

    @Override
    public final D getData() {
        return this.data;
    }
}
