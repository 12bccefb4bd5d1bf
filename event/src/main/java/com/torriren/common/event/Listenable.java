/*
 * Contract for objects that expose a settable event handler and typed listener registration and
 * removal.
 */
package com.torriren.common.event;

public interface Listenable<E extends Event<?, ?>> {

    EventHandler getEventHandler();

    void setEventHandler(EventHandler handler);

    void addListener(Listener<E> listener);

    void removeListener(Listener<E> listener);

    void removeAllListeners();
}
