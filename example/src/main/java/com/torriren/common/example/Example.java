/*
 * Builds the service chain by hand, as an application would: a credential handler inside an
 * authentication service, a session service over that, and a local EIS service holding an
 * in-memory DAO for Task. It then starts the EIS service and prints what startSession returns for
 * a wrong credential. With a session from the right credential it saves three tasks, loads one by
 * key and lists all of them. Last it ends the session and stops both services.
 */
package com.torriren.common.example;

import com.torriren.common.authentication.service.AuthenticationHandler;
import com.torriren.common.authentication.service.impl.AuthenticationServiceImpl;
import com.torriren.common.authentication.service.impl.ConfigurationAuthenticationHandler;
import com.torriren.common.eis.dao.DataAccessObject;
import com.torriren.common.eis.dao.impl.NonPersistantDataAccessObject;
import com.torriren.common.eis.model.impl.AbstractStorableModelObject;
import com.torriren.common.eis.service.impl.LocalEisService;
import com.torriren.common.session.service.impl.SessionServiceImpl;

import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * Wires the services as an application would, then stores, loads and lists a few tasks.
 */
public final class Example {

    private static final Logger LOG = Logger.getLogger(Example.class);

    /**
     * The application's own model class.
     */
    public static final class Task extends AbstractStorableModelObject {
        private String title;
        private int hours;
        private boolean done;

        @Override
        public String resolveIndexFor(String propertyName) {
            return null;
        }

        @Override
        public Object getCopy() {
            // Copies the three fields into a new Task of its own.
            Task result = new Task();
            result.title = title;
            result.hours = hours;
            result.done = done;
            return result;
        }

        @Override
        public String toString() {
            // Prints the row id, the title left-aligned in 14 characters, the hours in 2, and a
            // done marker only when done; a task with row id 2, "Fix the build", 5 hours and done
            // prints "#2 Fix the build   5 h  done".
            return String.format("#%d %-14s %2d h%s", getRowId(), title, hours, done ? "  done" : "");
        }
    }

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        ConfigurationAuthenticationHandler handler = new ConfigurationAuthenticationHandler();
        // The handler accepts only this one credential string, so any other is refused.
        handler.setValidCredentials(Collections.singletonList("alice:secret"));
        AuthenticationServiceImpl authentication = new AuthenticationServiceImpl();
        authentication.setHandlers(Collections.<AuthenticationHandler>singletonList(handler));
        SessionServiceImpl sessions = new SessionServiceImpl();
        sessions.setAuthenticationService(authentication);
        LocalEisService eis = new LocalEisService();
        eis.setSessionService(sessions);
        // The DAO map is keyed by model class, so eis.save and eis.load reach the in-memory DAO
        // through Task.class.
        eis.setDaos(Collections.<Class, DataAccessObject>singletonMap(Task.class,
            new NonPersistantDataAccessObject<Task>(sessions)));

        // Every setter runs before start, and the session id from the right credential is passed
        // to each data call below.
        eis.start();
        System.out.println("EIS service running: " + eis.isRunning());
        System.out.println("Session for a wrong credential: " + eis.startSession("alice:guess"));
        String session = eis.startSession("alice:secret");
        System.out.println("Session started: " + session);

        String[][] rows = {{"Write report", "3", "false"}, {"Fix the build", "5", "true"},
            {"Plan sprint", "2", "false"}};
        for (String[] row : rows) {
            Task task = new Task();
            // Names and values pair up by position and are converted to the field types, so "3"
            // gives 3 hours and "false" leaves done false.
            task.setFromString(new String[] {"title", "hours", "done"}, row);
            eis.save(task, session);
            System.out.println("Saved   " + task);
        }

        // The key array holds row id 1; load returns Object, hence the cast.
        Task loaded = (Task) eis.load(Task.class, new Object[] {1L}, session);
        System.out.println("Loaded  " + loaded + " by its key");
        System.out.println("All tasks:");
        for (Object task : eis.getAll(Task.class, session)) {
            System.out.println("  " + task);
        }

        // The session ends first, then the EIS service stops and, in a separate call, the session
        // service.
        eis.endSession(session);
        eis.stop();
        sessions.stop();
        LOG.info("Services stopped");
        System.out.println("Services stopped");
    }
}
