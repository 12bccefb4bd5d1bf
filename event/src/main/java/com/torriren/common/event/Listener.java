/*
 * Callback that is given each event of type E it receives.
 */
package com.torriren.common.event;

public interface Listener<E extends Event<?, ?>> {

    void onEvent(E event);
}
