package com.torriren.common.service;

/**
 * Thrown when a service fails to start.
 */
public class ServiceException extends Exception {

    public ServiceException(final String message) {
        super(message);
    }
}
