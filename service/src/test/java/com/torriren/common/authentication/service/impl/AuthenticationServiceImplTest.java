/*
 * Walks an authentication service through its lifecycle. A start with no handlers must throw and
 * leave it failed; once one handler with one valid credential is set, a second start succeeds,
 * since only a running service skips start. Authentication then accepts exactly that credential
 * and rejects one that differs only in letter case.
 */
package com.torriren.common.authentication.service.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torriren.common.authentication.service.AuthenticationHandler;
import com.torriren.common.service.ServiceException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class AuthenticationServiceImplTest {

    @Test
    public void lifecycleAndAuthentication() throws Exception {
        AuthenticationServiceImpl service = new AuthenticationServiceImpl();
        assertTrue(service.isStopped());
        try {
            service.start();
            fail("a service without handlers must not start");
        } catch (ServiceException expected) {
            assertTrue(service.isFailed());
        }

        ConfigurationAuthenticationHandler handler = new ConfigurationAuthenticationHandler();
        handler.setValidCredentials(Arrays.asList("user:secret"));
        service.setHandlers(Collections.<AuthenticationHandler>singletonList(handler));
        service.start();
        assertTrue(service.isRunning());
        assertTrue(service.authenticate("user:secret"));
        // Differs from the valid credential only by a capital S, so matching is case-sensitive.
        assertFalse(service.authenticate("user:Secret"));

        service.stop();
        assertTrue(service.isStopped());
    }
}
