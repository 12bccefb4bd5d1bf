package com.torriren.common.service;

import com.torriren.common.event.Listenable;

/**
 * A named part of an application that is started and stopped, and is at any time stopped,
 * running or failed.
 */
public interface Service extends Listenable {

    /**
     * Starts the service; throws when it fails to start, and leaves it failed.
     */
    void start() throws ServiceException;

    void stop();

    boolean isRunning();

    boolean isStopped();

    boolean isFailed();
}
