/*
 * Shared test fixtures: a session service whose authentication accepts the credential good, a
 * listener that records events, and query handlers that answer a String filter with one new item
 * of that name. Each call builds new objects, and the session service is returned unstarted, so
 * callers start and stop it.
 */
package com.torriren.common.eis;

import com.torriren.common.authentication.service.AuthenticationHandler;
import com.torriren.common.authentication.service.impl.AuthenticationServiceImpl;
import com.torriren.common.authentication.service.impl.ConfigurationAuthenticationHandler;
import com.torriren.common.eis.dao.DaoQueryHandler;
import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;
import com.torriren.common.session.service.impl.SessionServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A session service that accepts the credential "good", as an application would wire it, a
 * listener that keeps what it hears, and query handlers for String filters.
 */
public final class TestSessions {

    public static final class Recorder implements Listener {
        /**
         * Synchronized because events may arrive on other threads, such as the refresh thread in
         * EisServiceTest.
         */
        public final List<Event> heard = Collections.synchronizedList(new ArrayList<Event>());

        @Override
        public void onEvent(Event event) {
            heard.add(event);
        }
    }

    private TestSessions() {
    }

    /**
     * Answers a String filter with one new item of that name.
     */
    public static Map<String, DaoQueryHandler> itemForEachName() {
        Map<String, DaoQueryHandler> result = new HashMap<String, DaoQueryHandler>();
        // Keyed by the filter class's name, which is how the DAOs here pick a handler for a
        // filter.
        result.put(String.class.getName(), new DaoQueryHandler<Item>() {
            @Override
            public List<Item> getFiltered(Object filter) {
                // The filter is cast to String, so this handler only suits String filters.
                return Collections.singletonList(new Item((String) filter));
            }
        });
        return result;
    }

    public static SessionServiceImpl sessionService() {
        ConfigurationAuthenticationHandler handler = new ConfigurationAuthenticationHandler();
        handler.setValidCredentials(Collections.singletonList("good"));
        AuthenticationServiceImpl authentication = new AuthenticationServiceImpl();
        authentication.setHandlers(Collections.<AuthenticationHandler>singletonList(handler));
        SessionServiceImpl result = new SessionServiceImpl();
        result.setAuthenticationService(authentication);
        return result;
    }
}
