/*
 * Tests a session service wired to its own authentication service: a session's start and end with
 * their events, attributes and transactions inside a session, idle time-outs, and refusal to start
 * without a working authentication service. newService builds the pair and records every event the
 * session service raises; the @After method stops whichever service the test built last.
 */
package com.torriren.common.session.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torriren.common.authentication.service.AuthenticationHandler;
import com.torriren.common.authentication.service.impl.AuthenticationServiceImpl;
import com.torriren.common.authentication.service.impl.ConfigurationAuthenticationHandler;
import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;
import com.torriren.common.service.ServiceException;
import com.torriren.common.session.events.OnSessionEnd;
import com.torriren.common.session.events.OnSessionStart;
import com.torriren.common.session.model.SessionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class SessionServiceImplTest {

    /**
     * A synchronized list, so it can take events from any thread; JUnit makes a new test instance
     * per test, so each test starts with an empty list.
     */
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private SessionServiceImpl service;

    private SessionServiceImpl newService(List<AuthenticationHandler> handlers) {
        AuthenticationServiceImpl authentication = new AuthenticationServiceImpl();
        authentication.setHandlers(handlers);
        service = new SessionServiceImpl();
        service.setAuthenticationService(authentication);
        service.addListener(new Listener() {
            @Override
            public void onEvent(Event event) {
                events.add(event);
            }
        });
        return service;
    }

    /**
     * Accepts only the credential "good" and sets the time-out before starting.
     */
    private void startService(long timeOut) throws ServiceException {
        ConfigurationAuthenticationHandler handler = new ConfigurationAuthenticationHandler();
        handler.setValidCredentials(Collections.singletonList("good"));
        newService(Collections.<AuthenticationHandler>singletonList(handler));
        service.setTimeOut(timeOut);
        service.start();
    }

    @After
    public void stop() {
        if (service != null) {
            service.stop();
        }
    }

    @Test
    public void sessionLife() throws Exception {
        startService(60000);
        // Starting the session service has also started its authentication service.
        assertTrue(service.getAuthenticationService().isRunning());
        // A rejected credential yields no id and, as the later count of two shows, no event.
        assertNull(service.startSession("bad"));

        String id = service.startSession("good");
        assertNotNull(id);
        SessionContext session = service.getSession(id);
        session.setAttribute("colour", "red");
        assertEquals("red", session.getAttribute("colour"));
        // The transaction lives under the id startTx returns; after endTx the session no longer
        // finds it.
        String txId = session.startTx();
        session.getTransaction(txId).setAttribute("step", 1);
        assertEquals(1, session.getTransaction(txId).getAttribute("step"));
        session.endTx(txId);
        assertNull(session.getTransaction(txId));

        service.endSession(id);
        assertNull(service.getSession(id));
        // Exactly two events are expected: the start, and then the end, whose data is the session
        // id.
        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof OnSessionStart);
        assertTrue(events.get(1) instanceof OnSessionEnd);
        assertEquals(id, events.get(1).getData());
    }

    @Test
    public void idleSessionsTimeOut() throws Exception {
        startService(500);
        String idle = service.startSession("good");
        String used = service.startSession("good");

        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            SessionContext session = service.getSession(used);
            assertNotNull("a session in use must not time out", session);
            session.setAttribute("tick", System.currentTimeMillis());
            Thread.sleep(50);
        }
        assertNull(service.getSession(idle));
        assertTrue(events.get(events.size() - 1) instanceof OnSessionEnd);
        assertEquals(idle, events.get(events.size() - 1).getData());
    }

    /**
     * Fails twice: once with no authentication service at all, and once with one that has no
     * handlers. In the second case the authentication service itself fails to start, so it is left
     * not running.
     */
    @Test
    public void failsToStartWithoutWorkingAuthentication() {
        service = new SessionServiceImpl();
        try {
            service.start();
            fail("no authentication service");
        } catch (ServiceException expected) {
            assertTrue(service.isFailed());
        }
        // Replaces the failed first service, which is never stopped, though stop acts only on a
        // running service anyway.
        newService(Collections.<AuthenticationHandler>emptyList());
        try {
            service.start();
            fail("authentication service without handlers");
        } catch (ServiceException expected) {
            assertTrue(service.isFailed());
            assertFalse(service.getAuthenticationService().isRunning());
        }
    }
}
