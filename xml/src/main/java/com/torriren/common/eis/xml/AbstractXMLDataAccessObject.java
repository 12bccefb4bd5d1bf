/*
 * Serves the DAO's load, get-all, save and delete calls from an in-memory store that is built from
 * XML the first time any of them runs. The private init method parses the document named by the
 * uri and opens a session with the stored credentials. It lets the subclass's doInit fill the
 * store from that root, then loads each import element's document and passes it to doInit as well,
 * ending the session afterwards. The cache field is the shared state: once built it is reused,
 * while a refused document or import leaves it null so a later call rebuilds it.
 */
package com.torriren.common.eis.xml;

import com.torriren.common.eis.dao.DataAccessObject;
import com.torriren.common.eis.dao.impl.AbstractDataAccessObject;
import com.torriren.common.eis.dao.impl.NonPersistantDataAccessObject;
import com.torriren.common.eis.model.Storable;
import com.torriren.common.session.service.SessionService;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractXMLDataAccessObject<T extends Storable> extends AbstractDataAccessObject<T> implements
                DataAccessObject<T> {

    private static final Logger LOG = Logger.getLogger(AbstractXMLDataAccessObject.class);
    
    // In-memory store populated from the XML on first use.
    private DataAccessObject<T> cache;
    
    /**
     * Must start with classpath: or filesystem:, which loadXML strips to find the document.
     */
    private String uri;
    /**
     * Handed to startSession in init; when the session service returns no key, the store is not
     * built.
     */
    private String eisCredentials;
    
    /**
     * Basic constructor.
     */
    public AbstractXMLDataAccessObject(Class clazz, SessionService service, String filename, String credentials) {
        super(clazz, service);
        this.uri = filename;
        this.eisCredentials = credentials;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
    
    public String getEisCredentials() {
        return eisCredentials;
    }

    public void setEisCredentials(String eisCredentials) {
        this.eisCredentials = eisCredentials;
    }

    @Override
    protected T doLoad(long id, String sessionId) {
        // Null both when the store cannot be built and when it has no match for the id.
        T result = null;
        if (init()) {
            result = cache.load(id, sessionId);
        }
        return result;
    }

    @Override
    protected T doLoad(Object[] key, String sessionId) {
        T result = null;
        if (init()) {
            result = cache.load(key, sessionId);
        }
        return result;
    }
    
    @Override
    protected List<T> doGetAll(String sessionId) {
        // A failed build gives null here, not an empty list.
        List<T> result = null;
        if (init()) {
            result = cache.getAll(sessionId);
        }
        return result;
    }
    
    @Override
    protected int doSave(T obj, String sessionId) {
        int result = FAILED;
        if (init()) {
            if (cache.save(obj, sessionId)) {
                // SAVED is returned when the in-memory save succeeds, and FAILED when loading or
                // saving fails.
                result = SAVED;
            }
        }
        return result;
    }

    @Override
    protected boolean doDelete(T obj, String sessionId) {
        boolean result = false;
        if (init()) {
            result = cache.delete(obj, sessionId);
        }
        return result;
    }

    /**
     * Returns true at once when the store already exists; otherwise it reports whether the main
     * document and every import were accepted.
     */
    private boolean init() {

        boolean result = false;
        
        if (this.cache == null) {
            Document root = loadXML(getUri());
            if (root != null) {
                // The session lives only for the build; the finally block ends it even when doInit
                // throws.
                String key = getSessionService().startSession(this.getEisCredentials());
                if (key != null) {
                    try {
                        // Set before doInit runs, so a save made through this DAO while doInit
                        // fills the store reaches doSave, finds the cache set in init and goes
                        // straight to the store without starting a second build.
                        cache = new NonPersistantDataAccessObject(getSessionService());
                        if (doInit(root, key)) {                        
                            result = true;
                        } else {
                            cache = null;
                        }
                        // Imports are read only after the main document was accepted.
                        if (result) {
                            result = processImports(root, key);
                        }
                    } finally {
                        // Close the session, also when initialising throws.
                        getSessionService().endSession(key);
                    }
                } else {
                    LOG.error("DAO does have correct eis credentials to initialise correctly.");
                }
            } else {
                LOG.error("Failed to load XML for " + getUri());
            }
        } else {
            result = true;
        }
        
        return result;
    }

    protected abstract boolean doInit(Document root, String sessionId);
    
    private Document loadXML(String file) {

       LOG.debug("Attempting to load xml file:" + file);
       Document result = null;

       try {
           DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
           // Do not resolve external entities.
           docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
           docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           docBuilderFactory.setExpandEntityReferences(false);
           DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
           if (file.startsWith("classpath:")) {
               // "classpath:" is 10 characters, so "classpath:data.xml" gives the resource name
               // "data.xml".
               String name = file.substring(10);
               // The URL's own text, so a resource in a jar or under a path with spaces is read.
               result = docBuilder.parse(ClassLoader.getSystemResource(name).toString());
           } else if (file.startsWith("filesystem:")) {
               // "filesystem:" is 11 characters, so only the path after the prefix remains.
               String name = file.substring(11);
               result = docBuilder.parse(new File(name));            
           } else {
               // The result stays null, so init logs a load failure and builds nothing.
               LOG.error("Invalid filename, must start with either claspath: or filesystem:");       
           }
       } catch (Exception ex) {
           LOG.error("Failed to load xml", ex);
           // A parse or I/O error, or a classpath resource that does not exist and so has a null
           // URL, ends up here as a null document.
           result = null;
       }

       if (result != null) {
           // Merges adjacent text nodes so subclasses read each text value as one node.
           result.normalize();
       }

       return result;
    }

    // Parse imports section.

    private boolean processImports(Document root, String key) {

        boolean result = true;

        // Searches the whole main document in document order; import elements inside imported
        // documents are not followed.
        NodeList imports = root.getElementsByTagName("import");
        if ((imports != null) && (imports.getLength() > 0)) {
            for (int idx = 0; idx < imports.getLength(); idx++) {
                if (!processImport(imports.item(idx), key)) {
                    result = false;
                    // Stops at the first failed import, and the store has already been cleared by
                    // then.
                    break;
                }
            }
        } else {
            LOG.debug("No imports to process");
        }

        return result;
    }

    private boolean processImport(Node node, String key) {

        boolean result = false;

        NamedNodeMap attributes = node.getAttributes();

        // Get the value of the required uri attribute; without it no document is loaded.
        String importUri = valueFor(attributes.getNamedItem("uri"));
        
        // The uri attribute needs the same classpath: or filesystem: prefix as the main file.
        // An import that can't be loaded fails like one that doInit refuses.
        Document importRoot = loadXML(importUri);
        if (importRoot != null && doInit(importRoot, key)) {
            result = true;
        } else {
            // Clearing the store discards what the main document and earlier imports added, so the
            // next call rebuilds from the start.
            cache = null;
        }

        return result;
    }
    
    /**
     * Returns an attribute's text, or null when the attribute is absent.
     */
    protected String valueFor(Node node) {
        String result = null;
        if (node != null) {
           result = node.getNodeValue();
        }
        return result;
    }
}
