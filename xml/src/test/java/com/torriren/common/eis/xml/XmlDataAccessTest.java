/*
 * Tests the XML data access object through FruitDao, which turns each fruit element of a loaded
 * document into a saved Fruit. Before each test a session service is started with an
 * authentication service that accepts one credential, and one session is opened; every DAO call
 * passes that session id. The tests load documents from the classpath, including one inside a jar,
 * and from the filesystem. They check that a missing file or an unknown prefix loads nothing, and
 * they create instances both directly and through a delegating DAO.
 */
package com.torriren.common.eis.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torriren.common.authentication.service.AuthenticationHandler;
import com.torriren.common.authentication.service.impl.AuthenticationServiceImpl;
import com.torriren.common.authentication.service.impl.ConfigurationAuthenticationHandler;
import com.torriren.common.eis.dao.DataAccessObject;
import com.torriren.common.eis.dao.impl.AbstractDelegatedDataAccessObject;
import com.torriren.common.eis.model.Storable;
import com.torriren.common.session.service.SessionService;
import com.torriren.common.session.service.impl.SessionServiceImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlDataAccessTest {

    /**
     * Stores each fruit element of a document.
     */
    static final class FruitDao extends AbstractXMLDataAccessObject<Fruit> {
        /**
         * Passes the credential "good", the same one the session setup accepts.
         */
        FruitDao(SessionService service, String uri) {
            super(Fruit.class, service, uri, "good");
        }

        /**
         * Saves one Fruit per fruit element, taken from any depth in document order and named by
         * its name attribute; returning true reports that loading worked.
         */
        @Override
        protected boolean doInit(Document root, String sessionId) {
            NodeList fruits = root.getElementsByTagName("fruit");
            for (int idx = 0; idx < fruits.getLength(); idx++) {
                save(new Fruit(((Element) fruits.item(idx)).getAttribute("name")), sessionId);
            }
            return true;
        }
    }

    /**
     * Both are set anew before each test by startSessions.
     */
    private SessionServiceImpl sessions;
    private String sid;

    @Before
    public void startSessions() throws Exception {
        ConfigurationAuthenticationHandler handler = new ConfigurationAuthenticationHandler();
        handler.setValidCredentials(Collections.singletonList("good"));
        AuthenticationServiceImpl authentication = new AuthenticationServiceImpl();
        authentication.setHandlers(Collections.<AuthenticationHandler>singletonList(handler));
        sessions = new SessionServiceImpl();
        sessions.setAuthenticationService(authentication);
        sessions.start();
        sid = sessions.startSession("good");
    }

    @After
    public void stopSessions() {
        sessions.stop();
    }

    /**
     * Keeps the order of the fruits, so the asserts check order as well as content.
     */
    private static List<String> names(List<Fruit> fruits) {
        List<String> result = new ArrayList<String>();
        for (Fruit fruit : fruits) {
            result.add(fruit.getName());
        }
        return result;
    }

    @Test
    public void loadsClasspathDocumentWithImports() {
        FruitDao dao = new FruitDao(sessions, "classpath:fruit.xml");
        // The classpath document is expected to yield apple, plum and pear in that order.
        assertEquals(Arrays.asList("apple", "plum", "pear"), names(dao.getAll(sid)));
        Fruit pear = dao.load(new Object[] {"pear"}, sid);
        // A fruit loaded by its name key reports CURRENT as its record state.
        assertEquals(Storable.CURRENT, pear.getRecordState());
        assertTrue(dao.delete(pear, sid));
        assertNull(dao.load(new Object[] {"pear"}, sid));
        Fruit fig = new Fruit("fig");
        assertTrue(dao.save(fig, sid));
        // After a save, loading by the fig's row id returns an equal fruit.
        assertEquals(fig, dao.load(fig.getRowId(), sid));

        // A document inside a jar on the classpath, here log4j's own pom.
        FruitDao inJar = new FruitDao(sessions, "classpath:META-INF/maven/log4j/log4j/pom.xml");
        // The jar's document has no fruit elements, so the result is an empty list rather than
        // null, which shows the document was found and read.
        assertTrue(inJar.getAll(sid).isEmpty());
    }

    @Test
    public void loadsFilesystemDocument() throws Exception {
        // Writes a one-fruit document to a temporary file and loads it through the "filesystem:"
        // prefix.
        File file = File.createTempFile("fruit", ".xml");
        file.deleteOnExit();
        Writer writer = new FileWriter(file);
        writer.write("<fruits><fruit name=\"lime\"/></fruits>");
        writer.close();
        FruitDao dao = new FruitDao(sessions, "filesystem:" + file.getPath());
        assertEquals(Collections.singletonList("lime"), names(dao.getAll(sid)));
    }

    @Test
    public void missingFileOrOtherPrefixLoadsNothing() {
        // A missing file gives null from getAll, unlike the empty list from a document without
        // fruit.
        assertNull(new FruitDao(sessions, "filesystem:/no/such/fruit.xml").getAll(sid));
        // A URI with neither the classpath nor the filesystem prefix loads nothing, so load
        // returns null.
        assertNull(new FruitDao(sessions, "http://localhost/fruit.xml").load(new Object[] {"apple"}, sid));
    }

    @Test
    public void newInstancesComeFromTheConfiguration() {
        FruitDao dao = new FruitDao(sessions, "classpath:fruit.xml");
        // The new instance takes its name from the key and is in state NEW; an unknown session id
        // yields null instead.
        Fruit kiwi = dao.newInstance(new Object[] {"kiwi"}, sid);
        assertEquals("kiwi", kiwi.getName());
        assertEquals(Storable.NEW, kiwi.getRecordState());
        assertNull(dao.newInstance(new Object[] {"kiwi"}, "no such session"));

        // Both getDecriminator methods return Fruit.class for any object or key, so every call is
        // routed to the DAO mapped under Fruit.class.
        AbstractDelegatedDataAccessObject<Fruit> delegated = new AbstractDelegatedDataAccessObject<Fruit>(Fruit.class, sessions) {
            @Override
            protected Class getDecriminator(Fruit obj) {
                return Fruit.class;
            }

            @Override
            protected Class getDecriminator(Object[] key) {
                return Fruit.class;
            }
        };
        delegated.setDaos(Collections.<Class, DataAccessObject>singletonMap(Fruit.class, dao));
        assertEquals("lemon", delegated.newInstance(new Object[] {"lemon"}, sid).getName());
        // Plum comes from the classpath document, read through the delegate.
        assertNotNull(delegated.load(new Object[] {"plum"}, sid));
    }
}
