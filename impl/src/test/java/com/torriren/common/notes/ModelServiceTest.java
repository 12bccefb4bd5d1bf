/*
 * Runs a model service over a local EIS service with an in-memory Note DAO. The tests check that
 * doFind builds and reuses filterable lists, and that later saves and deletes update those lists
 * and are re-announced by the service. They also check that start fails on a refused credential or
 * a missing EIS service. wire builds the chain of authentication, sessions, a DAO with a
 * NoteFilter query handler, the EIS service and the model service; each test starts the service
 * itself and then opens the session that saved uses.
 */
package com.torriren.common.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torriren.common.authentication.service.AuthenticationHandler;
import com.torriren.common.authentication.service.impl.AuthenticationServiceImpl;
import com.torriren.common.authentication.service.impl.ConfigurationAuthenticationHandler;
import com.torriren.common.eis.dao.DaoQueryHandler;
import com.torriren.common.eis.dao.DataAccessObject;
import com.torriren.common.eis.dao.impl.NonPersistantDataAccessObject;
import com.torriren.common.eis.event.OnDataDeleteEvent;
import com.torriren.common.eis.event.OnDataSaveEvent;
import com.torriren.common.eis.model.impl.AbstractModelService;
import com.torriren.common.eis.service.impl.LocalEisService;
import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;
import com.torriren.common.event.impl.BlockingEventHandler;
import com.torriren.common.service.ServiceException;
import com.torriren.common.session.service.impl.SessionServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ModelServiceTest {

    private LocalEisService eis;
    private String sid;
    private AbstractModelService service;
    private final List<Event> heard = new ArrayList<Event>();

    @Before
    public void wire() throws Exception {
        ConfigurationAuthenticationHandler handler = new ConfigurationAuthenticationHandler();
        handler.setValidCredentials(Collections.singletonList("good"));
        AuthenticationServiceImpl authentication = new AuthenticationServiceImpl();
        authentication.setHandlers(Collections.<AuthenticationHandler>singletonList(handler));
        SessionServiceImpl sessions = new SessionServiceImpl();
        sessions.setAuthenticationService(authentication);

        // Declared final so the anonymous query handler can reach it.
        final NonPersistantDataAccessObject<Note> dao = new NonPersistantDataAccessObject<Note>(sessions);
        dao.setEventHandler(new BlockingEventHandler());
        Map<String, DaoQueryHandler> queries = new HashMap<String, DaoQueryHandler>();
        // Filter queries are routed by the filter's class name; the handler reads the test's sid
        // field when called, which holds a session id only after a test has called startSession,
        // and keeps the notes the filter matches.
        queries.put(NoteFilter.class.getName(), new DaoQueryHandler<Note>() {
            @Override
            public List<Note> getFiltered(Object filter) {
                List<Note> result = new ArrayList<Note>();
                for (Note note : dao.getAll(sid)) {
                    if (((NoteFilter) filter).matches(note)) {
                        result.add(note);
                    }
                }
                return result;
            }
        });
        dao.setQueryHandlers(queries);
        eis = new LocalEisService();
        eis.setSessionService(sessions);
        eis.setDaos(Collections.<Class, DataAccessObject>singletonMap(Note.class, dao));

        // An empty anonymous subclass is enough here; the credential given next is one the handler
        // accepts, and start uses it, as the failing test shows.
        service = new AbstractModelService("NoteService") {
        };
        service.setEisService(eis);
        service.setEisCredentials("good");
        service.addListener(new Listener() {
            @Override
            public void onEvent(Event event) {
                heard.add(event);
            }
        });
    }

    /**
     * Stops the model service before the EIS service; both calls run even in the test where start
     * failed.
     */
    @After
    public void stop() {
        service.stop();
        eis.stop();
    }

    /**
     * Saves through the EIS service, so the DAO's events reach the lists the service handed out.
     */
    private Note saved(String text) {
        Note result = new Note(text);
        eis.save(result, sid);
        return result;
    }

    @Test
    public void findsCachesAndFollowsTheData() throws Exception {
        // Starting the model service also starts the EIS service, as the next assertion checks.
        service.start();
        assertTrue(eis.isRunning());
        sid = eis.startSession("good");
        Note milk = saved("buy milk");
        saved("call home");

        // A null filter yields every note; repeating a call with equal arguments, even a new
        // filter object with the same word, returns the same list instance.
        NoteList all = service.doFind(Note.class, NoteList.class, null);
        NoteList buying = service.doFind(Note.class, NoteList.class, new NoteFilter("buy"));
        assertEquals(2, all.getItems().size());
        assertEquals(Collections.singletonList(milk), buying.getItems());
        assertSame(all, service.doFind(Note.class, NoteList.class, null));
        assertSame(buying, service.doFind(Note.class, NoteList.class, new NoteFilter("buy")));

        // Clearing isolates the next save, so index 0 is the service's re-fired save event, with
        // the service as source and the new note as data.
        heard.clear();
        Note bread = saved("buy bread");
        // Open lists are updated in place: the unfiltered list grows to 3 and the filtered one to
        // 2, since the new note holds buy.
        assertEquals(3, all.getItems().size());
        assertEquals(2, buying.getItems().size());
        assertTrue(heard.get(0) instanceof OnDataSaveEvent);
        assertSame(service, heard.get(0).getSource());
        assertSame(bread, heard.get(0).getData());

        // Deleting removes the note from both lists, and the service fires a delete event too.
        eis.delete(milk, sid);
        assertEquals(Collections.singletonList(bread), buying.getItems());
        assertEquals(2, all.getItems().size());
        assertTrue(heard.get(heard.size() - 1) instanceof OnDataDeleteEvent);
        assertSame(service, heard.get(heard.size() - 1).getSource());
    }

    @Test
    public void refillsOnNewFilterAndDropsDisposedLists() throws Exception {
        service.start();
        sid = eis.startSession("good");
        saved("buy milk");
        Note home = saved("call home");
        NoteList list = service.doFind(Note.class, NoteList.class, new NoteFilter("buy"));

        // Replacing the filter refills the list, and the call filter keeps only the note holding
        // call.
        list.setFilter(new NoteFilter("call"));
        assertEquals(Collections.singletonList(home), list.getItems());
        NoteFilter filter = new NoteFilter("zzz");
        list.setFilter(filter);
        assertTrue(list.getItems().isEmpty());
        // Changing the set filter's word to l refills again: both buy milk and call home contain
        // an l, so two notes match.
        filter.set("word", "l");
        assertEquals(2, list.getItems().size());

        // Once a list is disposed, the service builds a new one for the same arguments.
        list.dispose();
        NoteList again = service.doFind(Note.class, NoteList.class, new NoteFilter("buy"));
        assertNotNull(again);
        assertNotSame(list, again);
    }

    @Test
    public void failsWithRefusedCredentialsOrNoEisService() {
        // A credential the handler refuses makes start throw ServiceException and leaves the
        // service failed; starting with no EIS service does the same.
        service.setEisCredentials("bad");
        try {
            service.start();
            fail("refused credentials");
        } catch (ServiceException expected) {
            assertTrue(service.isFailed());
        }
        service.setEisService(null);
        try {
            service.start();
            fail("no EIS service");
        } catch (ServiceException expected) {
            assertTrue(service.isFailed());
        }
    }
}
