/*
 * Tests LocalEisService. Starting it needs a session service and DAOs, data calls are passed to
 * the DAO for the object's class, and a refresh thread reports failed connection checks. Each test
 * builds a fresh service through newService and stops it afterwards. Events from the inner DAO are
 * expected to reach the service's listeners with the service as their source.
 */
package com.torriren.common.eis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torriren.common.eis.dao.DataAccessObject;
import com.torriren.common.eis.dao.impl.NonPersistantDataAccessObject;
import com.torriren.common.eis.event.OnDataDeleteEvent;
import com.torriren.common.eis.event.OnDataSaveEvent;
import com.torriren.common.eis.service.EisRefreshConnectionHandler;
import com.torriren.common.eis.service.impl.LocalEisService;
import com.torriren.common.event.Event;
import com.torriren.common.event.impl.BlockingEventHandler;
import com.torriren.common.service.ServiceException;
import com.torriren.common.service.events.OnServiceFailed;
import com.torriren.common.session.service.impl.SessionServiceImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class EisServiceTest {

    private LocalEisService service;
    private NonPersistantDataAccessObject<Item> dao;

    /**
     * Only Named.class is mapped, yet the tests use Item.class, so the service is expected to find
     * a DAO registered under an interface that the class implements.
     */
    private void newService() {
        service = new LocalEisService();
        service.setSessionService(TestSessions.sessionService());
        // The DAO shares the service's session service, so sessions opened through the service are
        // valid for it.
        dao = new NonPersistantDataAccessObject<Item>(service.getSessionService());
        dao.setEventHandler(new BlockingEventHandler());
        dao.setQueryHandlers(TestSessions.itemForEachName());
        Map<Class, DataAccessObject> daos = new HashMap<Class, DataAccessObject>();
        daos.put(Named.class, dao);
        service.setDaos(daos);
    }

    /**
     * This runs even for the services in failsToStartWithoutSessionsOrDaos that failed to start.
     */
    @After
    public void stop() {
        service.stop();
    }

    @Test
    public void dataThroughTheService() throws Exception {
        newService();
        TestSessions.Recorder recorder = new TestSessions.Recorder();
        service.addListener(recorder);
        service.start();
        assertTrue(service.getSessionService().isRunning());
        // The credential bad is not accepted, so no session id is returned.
        assertNull(service.startSession("bad"));
        String sid = service.startSession("good");

        // newInstance passes the key as constructor arguments, here building a StringBuilder from
        // the text made.
        assertEquals("made", service.newInstance(StringBuilder.class, new Object[] {"made"}, sid).toString());
        Item pen = new Item("pen");
        assertTrue(service.save(pen, sid));
        assertSame(pen, service.load(Item.class, pen.getRowId(), sid));
        assertSame(pen, service.load(Item.class, new Object[] {"pen"}, sid));
        assertTrue(service.doesExist(Item.class, new Object[] {"pen"}, sid));
        assertFalse(service.doesExist(Item.class, new Object[] {"ink"}, sid));
        assertEquals(Arrays.asList(pen), service.getAll(Item.class, sid));
        assertEquals("ink", ((Item) service.getAll(Item.class, "ink", sid).get(0)).getName());
        // A class with no matching DAO gives null rather than an error.
        assertNull(service.getAll(String.class, sid));

        service.delete(pen, sid);
        assertTrue(service.getAll(Item.class, sid).isEmpty());
        // Only two events reach the service's listeners, one save and one delete, both with the
        // service as source and carrying the item.
        assertEquals(2, recorder.heard.size());
        assertTrue(recorder.heard.get(0) instanceof OnDataSaveEvent);
        assertTrue(recorder.heard.get(1) instanceof OnDataDeleteEvent);
        for (Event event : recorder.heard) {
            assertSame(service, event.getSource());
            assertSame(pen, event.getData());
        }

        // After the session ends, its id is refused by load, save and newInstance.
        service.endSession(sid);
        assertNull(service.load(Item.class, new Object[] {"pen"}, sid));
        assertFalse(service.save(new Item("ink"), sid));
        assertNull(service.newInstance(StringBuilder.class, null, sid));
    }

    @Test
    public void failsToStartWithoutSessionsOrDaos() {
        service = new LocalEisService();
        try {
            service.start();
            fail("no session service");
        } catch (ServiceException expected) {
            assertTrue(service.isFailed());
        }
        newService();
        // An empty DAO map counts as having no DAOs.
        service.setDaos(new HashMap<Class, DataAccessObject>());
        try {
            service.start();
            fail("no DAOs");
        } catch (ServiceException expected) {
            assertTrue(service.isFailed());
        }
        newService();
        // A session service with no authentication service set fails to start, and the EIS service
        // fails with it.
        service.setSessionService(new SessionServiceImpl());
        try {
            service.start();
            fail("a session service that fails to start");
        } catch (ServiceException expected) {
            assertTrue(service.isFailed());
        }
    }

    /**
     * The timeout bounds the polling loop in case no failure is ever reported.
     */
    @Test(timeout = 180000)
    public void failedConnectionIsReportedEachIntervalUntilStopped() throws Exception {
        newService();
        TestSessions.Recorder recorder = new TestSessions.Recorder();
        service.addListener(recorder);
        service.setRefreshHandlers(Collections.<EisRefreshConnectionHandler>singletonList(
            new EisRefreshConnectionHandler() {
                @Override
                public boolean checkConnection() {
                    return false;
                }
            }));
        // A refresh handler that always fails makes the service report OnServiceFailed from its
        // refresh thread at this interval.
        service.setRefreshInterval(1);
        service.start();
        while (recorder.heard.isEmpty()) {
            Thread.sleep(200);
        }
        assertTrue(recorder.heard.get(0) instanceof OnServiceFailed);
        assertSame(service, recorder.heard.get(0).getSource());
        service.stop();
        // After stop and a short wait, no live thread named Refresher Process may remain.
        Thread.sleep(500);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.isAlive() && "Refresher Process".equals(thread.getName()));
        }
    }
}
