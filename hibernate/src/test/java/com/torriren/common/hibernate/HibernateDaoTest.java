/*
 * Exercises the Hibernate-backed DAO against its own in-memory HSQL database per test. wire builds
 * a session factory from Book.hbm.xml, starts a session service with one accepted credential and
 * attaches a recording listener to the DAO. Each test can then check return values, the rows as
 * stored and the events heard. The tests cover soft deletion, audited updates, HQL, filter and key
 * queries, caching, instance creation, the HQL text helpers and the connection-refresh handler.
 * close stops the session service and closes the factory after each test.
 */
package com.torriren.common.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torriren.common.authentication.service.AuthenticationHandler;
import com.torriren.common.authentication.service.impl.AuthenticationServiceImpl;
import com.torriren.common.authentication.service.impl.ConfigurationAuthenticationHandler;
import com.torriren.common.eis.event.OnDataCreateEvent;
import com.torriren.common.eis.event.OnDataDeleteEvent;
import com.torriren.common.eis.event.OnDataSaveEvent;
import com.torriren.common.eis.model.Storable;
import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;
import com.torriren.common.event.impl.BlockingEventHandler;
import com.torriren.common.hibernate.impl.AbstractHibernateDAOQueryHandler;
import com.torriren.common.hibernate.impl.HibernateRefreshConnectionHandlerImpl;
import com.torriren.common.hibernate.utils.HSQLTool;
import com.torriren.common.session.service.SessionService;
import com.torriren.common.session.service.impl.SessionServiceImpl;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.classic.Session;
import org.hibernate.context.ManagedSessionContext;
import org.hibernate.stat.Statistics;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HibernateDaoTest {

    static final class BookDao extends AbstractHibernateDAO<Book> {
        /**
         * getKeyFieldNames names title as the key field, so a lookup such as load(new Object[]
         * {title}, sid) matches the value Book.getKey is built from.
         */
        BookDao(Class clazz, SessionService service, SessionFactory factory) {
            super(clazz, service, factory);
        }

        @Override
        public String[] getKeyFieldNames() {
            return new String[] {"title"};
        }
    }

    /**
     * Answers an Integer filter with the books of at least that many pages.
     */
    static final class MinPages extends AbstractHibernateDAOQueryHandler<Book> {
        /**
         * Returns only the condition part of the query, and a filter that is not an Integer fails
         * the cast; 250 yields "pages >= 250", which matches the books of 412 and 300 pages in the
         * queries test.
         */
        @Override
        protected String filterToHSQL(Object filter) {
            return "pages >= " + ((Integer) filter).intValue();
        }
    }

    /**
     * Appended to the HSQL URL, the counter gives each test a database of its own (books0, books1,
     * ...), so the schema created for it never holds rows from an earlier test.
     */
    private static int databases;
    private SessionFactory factory;
    private SessionServiceImpl sessions;
    private String sid;
    private BookDao dao;
    /**
     * Events the DAO delivered to the listener, in order; tests index into it right after a call,
     * so they rely on each event arriving before that call returns.
     */
    private final List<Event> heard = new ArrayList<Event>();

    @Before
    public void wire() throws Exception {
        // hbm2ddl create builds the Book table when the factory is built, and the managed session
        // context lets the refresh tests bind a session through ManagedSessionContext.
        factory = new Configuration()
            .setProperty("hibernate.connection.driver_class", "org.hsqldb.jdbcDriver")
            .setProperty("hibernate.connection.url", "jdbc:hsqldb:mem:books" + (databases++))
            .setProperty("hibernate.connection.username", "sa")
            .setProperty("hibernate.connection.autocommit", "true")
            .setProperty("hibernate.dialect", "org.hibernate.dialect.HSQLDialect")
            .setProperty("hibernate.hbm2ddl.auto", "create")
            .setProperty("hibernate.current_session_context_class", "managed")
            .addResource("Book.hbm.xml")
            .buildSessionFactory();
        ConfigurationAuthenticationHandler handler = new ConfigurationAuthenticationHandler();
        handler.setValidCredentials(Collections.singletonList("good"));
        AuthenticationServiceImpl authentication = new AuthenticationServiceImpl();
        authentication.setHandlers(Collections.<AuthenticationHandler>singletonList(handler));
        sessions = new SessionServiceImpl();
        sessions.setAuthenticationService(authentication);
        // The session service is started before startSession, and sid is the id every DAO call
        // below passes.
        sessions.start();
        sid = sessions.startSession("good");
        dao = new BookDao(Book.class, sessions, factory);
        // The event handler is set before the listener is added.
        dao.setEventHandler(new BlockingEventHandler());
        dao.addListener(new Listener() {
            @Override
            public void onEvent(Event event) {
                heard.add(event);
            }
        });
    }

    @After
    public void close() {
        sessions.stop();
        factory.close();
    }

    /**
     * Reads the row by HQL straight through the template with no record-state condition, so
     * superseded and deleted rows stay visible here while dao.load hides them; rows.get(0) throws
     * when no row has that id.
     */
    private Book stored(long id) {
        List rows = dao.getHibernateTemplate().find("from Book where id=" + id);
        return (Book) rows.get(0);
    }

    @Test
    public void savesUpdatesAndDeletes() {
        Book dune = new Book("Dune", 412);
        assertTrue(dao.save(dune, sid));
        // The first save inserts: the database assigns row id 1, the row is current, the session
        // id is stamped as modifier and a create event fires.
        assertEquals(1L, dune.getRowId());
        assertEquals(Storable.CURRENT, stored(1).getRecordState());
        assertEquals(sid, stored(1).getModifiedBy());
        assertTrue(heard.get(0) instanceof OnDataCreateEvent);

        // Saving the same object again is an update and fires a save event instead.
        assertTrue(dao.save(dune, sid));
        assertTrue(heard.get(1) instanceof OnDataSaveEvent);

        assertEquals("Dune", dao.load(1L, sid).getTitle());
        assertEquals(1L, dao.load(new Object[] {"Dune"}, sid).getRowId());
        // Delete keeps the row and sets its state to deleted, since stored(1) still finds it;
        // loads by id or key then return null, and save or delete on the deleted object return
        // false.
        assertTrue(dao.delete(dune, sid));
        assertEquals(Storable.DELETED, stored(1).getRecordState());
        assertTrue(heard.get(2) instanceof OnDataDeleteEvent);
        assertNull(dao.load(1L, sid));
        assertNull(dao.load(new Object[] {"Dune"}, sid));
        assertFalse(dao.save(dune, sid));
        assertFalse(dao.delete(dune, sid));
    }

    @Test
    public void auditedUpdateKeepsTheOldRow() {
        // With auditing on, the second save writes a new row: the object moves to id 2, row 1
        // stays as superseded, and only the create and one save event fire, with the saved object
        // as data.
        dao.setAuditing(true);
        Book emma = new Book("Emma", 300);
        assertTrue(dao.save(emma, sid));
        assertTrue(dao.save(emma, sid));
        assertEquals(2, heard.size());
        assertTrue(heard.get(1) instanceof OnDataSaveEvent);
        assertSame(emma, heard.get(1).getData());
        assertEquals(2L, emma.getRowId());
        assertEquals(Storable.SUPERCEDED, stored(1).getRecordState());
        assertEquals(Storable.CURRENT, stored(2).getRecordState());
        // getAll counts only the current row.
        assertEquals(1, dao.getAll(sid).size());
        // An object marked superseded is refused on save.
        emma.setRecordState(Storable.SUPERCEDED);
        assertFalse(dao.save(emma, sid));
    }

    @Test
    public void queries() {
        // Three books of 412, 300 and 90 pages; the HQL query under 100 pages finds one, and the
        // key lookup by a title holding an apostrophe relies on the quote doubling shown in
        // hqlText.
        dao.save(new Book("Dune", 412), sid);
        dao.save(new Book("Emma", 300), sid);
        dao.save(new Book("It's", 90), sid);
        assertEquals(3, dao.getAll(sid).size());
        assertEquals(1, dao.getAll("from Book where pages < 100", sid).size());
        assertEquals("It's", dao.load(new Object[] {"It's"}, sid).getTitle());
        // No handler is registered for Integer yet, so the filter query returns null; handlers are
        // looked up by the filter's class name.
        assertNull(dao.getAll(Integer.valueOf(250), sid));
        dao.setQueryHandlers(Collections.<String, HibernateDaoQueryHandler>singletonMap(
            Integer.class.getName(), new MinPages()));
        assertEquals(2, dao.getAll(Integer.valueOf(250), sid).size());

        // Each call with a session id the service never issued returns null or false rather than
        // throwing.
        assertNull(dao.getAll("no such session"));
        assertNull(dao.getAll("from Book", "no such session"));
        assertNull(dao.load(1L, "no such session"));
        assertFalse(dao.save(new Book("Kim"), "no such session"));
        assertNull(dao.newInstance(new Object[] {"Kim"}, "no such session"));
    }

    @Test
    public void cacheAnswersOnceSwitchedOn() {
        Book dune = new Book("Dune", 412);
        dao.save(dune, sid);
        dao.save(new Book("Emma", 300), sid);
        // Credentials for the cache's own session are set before caching is switched on.
        dao.setCacheSessionCredentials("good");
        dao.setCaching(true);
        // The delete also reaches the cache, so the deleted book is no longer answered from it.
        assertTrue(dao.delete(dao.load(2L, sid), sid));
        assertNull("a deleted record is gone from the cache", dao.load(2L, sid));
        // bulkUpdate empties the table behind the DAO; the loads and getAll that follow still find
        // the remaining book, so they are answered from the cache.
        dao.getHibernateTemplate().bulkUpdate("delete from Book");
        assertEquals(1L, dao.load(1L, sid).getRowId());
        assertEquals("Dune", dao.load(new Object[] {"Dune"}, sid).getTitle());
        assertEquals(1, dao.getAll(sid).size());
    }

    @Test
    public void newInstancesAndImplClassFromTheConfiguration() {
        // newInstance fills the key field from the given values and leaves the object new, not
        // stored.
        Book kim = dao.newInstance(new Object[] {"Kim"}, sid);
        assertEquals("Kim", kim.getTitle());
        assertEquals(Storable.NEW, kim.getRecordState());
        // A DAO built for the Titled interface is expected to report Book, the mapped class that
        // implements it.
        assertSame(Book.class, new BookDao(Titled.class, sessions, factory).getImplClass());
    }

    @Test
    public void hqlText() {
        // The load query puts recordState=1 ahead of the id; clause text joins pairs with and,
        // writes numbers bare and quotes strings, doubling an embedded single quote; a null
        // condition leaves only the state condition before the order by.
        assertEquals("from Book where recordState=1 and id=5", HSQLTool.buildLoadHSQL(Book.class, 5));
        assertEquals("title='It''s' and pages=90",
            HSQLTool.buildClauseHSQL(new String[] {"title", "pages"}, new Object[] {"It's", 90}));
        assertEquals("from Book where recordState=1 and pages>1 order by title",
            HSQLTool.buildHSQL("Book", "pages>1", "title"));
        assertEquals("from Book where recordState=1 order by title",
            HSQLTool.buildHSQL("Book", null, "title"));
    }

    @Test
    public void refreshHandlerReconnectsOnlyForADisconnectedSession() throws Exception {
        // Statistics count the sessions the factory opens and closes; this session is opened on
        // its own JDBC connection and bound as the current session.
        HibernateRefreshConnectionHandlerImpl handler = new HibernateRefreshConnectionHandlerImpl();
        handler.setSessionFactory(factory);
        Statistics statistics = factory.getStatistics();
        statistics.setStatisticsEnabled(true);
        Session session = (Session) factory.openSession(
            DriverManager.getConnection("jdbc:hsqldb:mem:refresh", "sa", ""));
        ManagedSessionContext.bind(session);
        try {
            // While that session is connected, checkConnection reports true and opens nothing, so
            // the open count stays at this test's one.
            assertTrue(handler.checkConnection());
            assertEquals(1, statistics.getSessionOpenCount());
            // disconnect hands back the JDBC connection, which is then closed; checkConnection is
            // expected to close the stale session and open a new one, giving two opens and one
            // close.
            session.disconnect().close();
            assertTrue(handler.checkConnection());
            assertEquals(2, statistics.getSessionOpenCount());
            assertEquals(1, statistics.getSessionCloseCount());
        } finally {
            // Unbinding keeps later use of this factory on this thread from finding the test's
            // session.
            ManagedSessionContext.unbind(factory);
            session.close();
        }
    }

    @Test
    public void refreshHandlerGoesOnWithNoBoundSession() throws Exception {
        final HibernateRefreshConnectionHandlerImpl handler = new HibernateRefreshConnectionHandlerImpl();
        handler.setSessionFactory(factory);
        final Object[] outcome = new Object[1];
        // ManagedSessionContext binds per thread, so a fresh thread has no current session;
        // outcome keeps either the return value or a runtime exception, so a failure shows in the
        // assertion instead of ending with the thread.
        Thread refresher = new Thread() {
            @Override
            public void run() {
                try {
                    outcome[0] = handler.checkConnection();
                } catch (RuntimeException ex) {
                    outcome[0] = ex;
                }
            }
        };
        refresher.start();
        // join makes the thread's write to outcome visible before it is read.
        refresher.join();
        assertEquals(Boolean.TRUE, outcome[0]);
    }
}
