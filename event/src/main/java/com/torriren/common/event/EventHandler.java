/*
 * Contract for registering listeners, dispatching events to them, and stopping or restarting
 * delivery.
 */
package com.torriren.common.event;

public interface EventHandler {

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void removeAllListeners();

    void fireEvent(Event event);

    void stopHandler();

    void startHandler();
}
