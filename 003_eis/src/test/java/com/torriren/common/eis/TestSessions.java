package com.torriren.common.eis;

import com.torriren.common.authentication.service.AuthenticationHandler;
import com.torriren.common.authentication.service.impl.AuthenticationServiceImpl;
import com.torriren.common.authentication.service.impl.ConfigurationAuthenticationHandler;
import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;
import com.torriren.common.session.service.impl.SessionServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A session service that accepts the credential "good", as an application would wire it, and a
 * listener that keeps what it hears.
 */
public final class TestSessions {

    public static final class Recorder implements Listener {
        public final List<Event> heard = Collections.synchronizedList(new ArrayList<Event>());

        @Override
        public void onEvent(Event event) {
            heard.add(event);
        }
    }

    private TestSessions() {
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
