/*
 * Checked exception carrying a message and, optionally, an underlying cause, both passed straight
 * to Exception.
 */
package com.torriren.common.model.impl;

/**
 * Exception related to MethodReflectionModelHandler.
 *
 */
public class MethodReflectionModelHandlerException extends Exception {

	public MethodReflectionModelHandlerException(final String message) {
		super(message);
	}

	public MethodReflectionModelHandlerException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
