/*
 * Tests the in-memory DAO and a DAO that passes work on to others by class, using sessions from
 * TestSessions. Each test starts a session service and opens a session with the accepted
 * credential. It passes that session id to every DAO call and stops the service afterwards. DAOs
 * get a BlockingEventHandler, so a Recorder has heard every event by the time the call returns,
 * and the counts can be asserted right away. One further test checks that key text keeps distinct
 * keys apart.
 */
package com.torriren.common.eis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torriren.common.eis.dao.DaoQueryHandler;
import com.torriren.common.eis.dao.DataAccessObject;
import com.torriren.common.eis.dao.impl.AbstractDelegatedDataAccessObject;
import com.torriren.common.eis.dao.impl.NonPersistantDataAccessObject;
import com.torriren.common.eis.event.OnDataDeleteEvent;
import com.torriren.common.eis.event.OnDataSaveEvent;
import com.torriren.common.eis.model.Storable;
import com.torriren.common.event.Event;
import com.torriren.common.event.impl.BlockingEventHandler;
import com.torriren.common.object.KeyBuilder;
import com.torriren.common.session.service.SessionService;
import com.torriren.common.session.service.impl.SessionServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataAccessTest {

    /**
     * Items whose name starts with "a" go to the Item DAO, the others to the Named DAO.
     */
    static final class ByFirstLetter extends AbstractDelegatedDataAccessObject<Item> {
        ByFirstLetter(SessionService service) {
            super(Item.class, service);
        }

        /**
         * An item is routed through its key form, so an item and its key always pick the same DAO.
         */
        @Override
        protected Class getDecriminator(Item obj) {
            return getDecriminator(obj.getKey());
        }

        @Override
        protected Class getDecriminator(Object[] key) {
            // The first key part must be a String: keys starting with "a" go to the DAO under
            // Item.class, and all others go to the one under Named.class.
            return ((String) key[0]).startsWith("a") ? Item.class : Named.class;
        }
    }

    private SessionServiceImpl sessions;
    private String sid;

    @Before
    public void startSessions() throws Exception {
        sessions = TestSessions.sessionService();
        sessions.start();
        sid = sessions.startSession("good");
    }

    @After
    public void stopSessions() {
        sessions.stop();
    }

    private NonPersistantDataAccessObject<Item> dao() {
        NonPersistantDataAccessObject<Item> result = new NonPersistantDataAccessObject<Item>(sessions);
        result.setEventHandler(new BlockingEventHandler());
        return result;
    }

    @Test
    public void inMemoryDao() {
        NonPersistantDataAccessObject<Item> dao = dao();
        TestSessions.Recorder recorder = new TestSessions.Recorder();
        dao.addListener(recorder);
        Item pen = new Item("pen");
        Item ink = new Item("ink");

        assertTrue(dao.save(pen, sid));
        assertTrue(dao.save(ink, sid));
        assertEquals(Storable.CURRENT, pen.getRecordState());
        // Each save of a new item is expected to give it its own row id.
        assertTrue(pen.getRowId() != ink.getRowId());
        // Saving a current item again succeeds and counts as one more save event.
        assertTrue(dao.save(pen, sid));
        assertSame(ink, dao.load(ink.getRowId(), sid));
        assertSame(pen, dao.load(new Object[] {"pen"}, sid));
        assertEquals(Arrays.asList(pen, ink), dao.getAll(sid));

        // Query handlers are looked up by the filter's class name, so a String filter returns a
        // new item of that name.
        dao.setQueryHandlers(TestSessions.itemForEachName());
        assertEquals("ink", dao.getAll("ink", sid).get(0).getName());

        assertTrue(dao.delete(pen, sid));
        assertNull(dao.load(new Object[] {"pen"}, sid));
        assertEquals(Arrays.asList(ink), dao.getAll(sid));
        // A deleted item cannot be saved again, and this refused save fires no event.
        assertFalse(dao.save(pen, sid));

        // Four events: three successful saves and one delete, and the delete carries the deleted
        // item.
        assertEquals(4, recorder.heard.size());
        assertTrue(recorder.heard.get(2) instanceof OnDataSaveEvent);
        assertTrue(recorder.heard.get(3) instanceof OnDataDeleteEvent);
        assertSame(pen, recorder.heard.get(3).getData());
    }

    @Test
    public void inMemoryDaoRefusesWhatItCannotDo() {
        NonPersistantDataAccessObject<Item> dao = dao();
        Item pen = new Item("pen");
        // An unknown session id makes each call refuse, returning false or null.
        assertFalse(dao.save(pen, "no such session"));
        assertFalse(dao.delete(pen, sid));
        assertTrue(dao.save(pen, sid));
        assertNull(dao.load(pen.getRowId(), "no such session"));
        assertNull(dao.getAll("no such session"));
        // With no query handlers, or with an empty map, a filtered getAll returns null.
        assertNull(dao.getAll("filter", sid));
        dao.setQueryHandlers(new HashMap<String, DaoQueryHandler>());
        assertNull(dao.getAll("filter", sid));

        // Records in state SUPERCEDED or DELETED can be neither saved nor deleted.
        pen.setRecordState(Storable.SUPERCEDED);
        assertFalse(dao.save(pen, sid));
        assertFalse(dao.delete(pen, sid));
        pen.setRecordState(Storable.DELETED);
        assertFalse(dao.save(pen, sid));
        assertFalse(dao.delete(pen, sid));
    }

    @Test
    public void keyTextTellsKeysApart() {
        assertEquals(KeyBuilder.keyToString(new Object[] {"a", 1L}), KeyBuilder.keyToString(new Object[] {"a", 1L}));
        // Without quoting, the single part a,b and the two parts a and b would give the same text.
        assertFalse(KeyBuilder.keyToString(new Object[] {"a,b"}).equals(KeyBuilder.keyToString(new Object[] {"a", "b"})));
        // Quotes inside a part are escaped, so a part that contains a quoted separator still gives
        // different text.
        assertFalse(KeyBuilder.keyToString(new Object[] {"a\",\"b"}).equals(KeyBuilder.keyToString(new Object[] {"a", "b"})));
        // A null part is written bare, while the string null is quoted.
        assertFalse(KeyBuilder.keyToString(new Object[] {null}).equals(KeyBuilder.keyToString(new Object[] {"null"})));
        assertEquals("null", KeyBuilder.keyToString(null));
    }

    @Test
    public void delegatedDaoRoutesMergesAndRefires() {
        NonPersistantDataAccessObject<Item> items = dao();
        NonPersistantDataAccessObject<Item> named = dao();
        ByFirstLetter delegated = new ByFirstLetter(sessions);
        delegated.setEventHandler(new BlockingEventHandler());
        Map<Class, DataAccessObject> daos = new HashMap<Class, DataAccessObject>();
        daos.put(Item.class, items);
        daos.put(Named.class, named);
        delegated.setDaos(daos);
        TestSessions.Recorder recorder = new TestSessions.Recorder();
        delegated.addListener(recorder);

        Item apple = new Item("apple");
        Item bean = new Item("bean");
        assertTrue(delegated.save(apple, sid));
        assertTrue(delegated.save(bean, sid));
        assertEquals(Arrays.asList(apple), items.getAll(sid));
        assertEquals(Arrays.asList(bean), named.getAll(sid));
        assertSame(bean, delegated.load(new Object[] {"bean"}, sid));
        // A key starting with "a" is routed to the items DAO, which holds no avocado, so nothing
        // is loaded.
        assertNull(delegated.load(new Object[] {"avocado"}, sid));
        // Loading by row id needs no routing key and is expected to find the item.
        assertNotNull(delegated.load(apple.getRowId(), sid));

        // Repeated calls give the same size, so merging the two DAOs' lists does not build up
        // between calls.
        assertEquals(2, delegated.getAll(sid).size());
        assertEquals(2, delegated.getAll(sid).size());
        // No query handlers are set on the delegated DAO, so a filtered getAll returns null.
        assertNull(delegated.getAll("no handlers", sid));
        assertTrue(delegated.delete(apple, sid));
        assertEquals(Arrays.asList(bean), delegated.getAll(sid));
        assertEquals(Arrays.asList(bean), named.getAll(sid));

        // The recorder listens only on the delegated DAO, yet it hears events sourced from both
        // inner DAOs and from the delegated one. The last event carries the deleted apple.
        List<Object> sources = new ArrayList<Object>();
        for (Event event : recorder.heard) {
            sources.add(event.getSource());
        }
        assertTrue(sources.contains(items));
        assertTrue(sources.contains(named));
        assertTrue(sources.contains(delegated));
        assertSame(apple, recorder.heard.get(recorder.heard.size() - 1).getData());
    }
}
