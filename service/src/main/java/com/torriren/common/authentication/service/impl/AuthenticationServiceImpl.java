/*
 * Authenticates a credential string by asking a configured list of handlers in turn, accepting as
 * soon as one returns true. The list is injected through setHandlers. doStart reports failure and
 * logs an error when the list is null or empty, and authenticate then walks that same list.
 */
package com.torriren.common.authentication.service.impl;

import com.torriren.common.authentication.service.AuthenticationHandler;
import com.torriren.common.authentication.service.AuthenticationService;
import com.torriren.common.service.impl.AbstractService;

import java.util.List;

import org.apache.log4j.Logger;

public final class AuthenticationServiceImpl extends AbstractService
                                      implements AuthenticationService {

    private static final Logger LOG = Logger.getLogger(AuthenticationServiceImpl.class);

    /**
     * Order matters: authenticate stops at the first handler that accepts.
     */
    private List<AuthenticationHandler> handlers;

    public AuthenticationServiceImpl() {
        super("AuthenticationServiceImpl");
    }

    public AuthenticationServiceImpl(final String name) {
        super(name);
    }

    /**
     * @return the handlers
     */
    public List<AuthenticationHandler> getHandlers() {
        return this.handlers;
    }

    /**
     * @param authenticationHandlers the handlers to set
     */
    public void setHandlers(final List<AuthenticationHandler> authenticationHandlers) {
        this.handlers = authenticationHandlers;
    }

    public boolean doStart() {
        boolean result = false;

        // A missing or empty list, such as an empty ArrayList, makes start report false.
        if (this.handlers != null && this.handlers.size() > 0) {
            result = true;
        } else {
            LOG.error("No authentication handlers have been configured.");
        }

        return result;
    }

    public boolean doStop() {
        // Nothing is released here, so stopping always reports success.
        final boolean result = true;

        return result;
    }

    @Override
    public boolean authenticate(final String credentials) {
        boolean result = false;

        // Handlers are tried in list order, and the break means later handlers never see
        // credentials that an earlier one accepted.
        for(AuthenticationHandler handler : this.getHandlers()) {
            if (handler.authenticate(credentials)) {
                LOG.debug("Authenticated ok");
                result = true;
                break;
            }
        }

        // This stays false when every handler rejects the credentials.
        return result;
    }
}
