/*
 * Keeps stored objects in memory: a list for listing, plus maps by row id and by key string for
 * lookups. Saving a NEW object assigns a row id if it has none, marks it CURRENT and adds it to
 * all three. Saving a CURRENT object changes nothing, and deleting a CURRENT object removes it
 * from all three and marks it DELETED. Row ids come from a counter that skips ids already stored,
 * and are written by reflection into the first field named id found up the class hierarchy.
 */
package com.torriren.common.eis.dao.impl;

import com.torriren.common.eis.dao.DataAccessObject;
import com.torriren.common.eis.model.Storable;
import com.torriren.common.object.KeyBuilder;
import com.torriren.common.session.service.SessionService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public final class NonPersistantDataAccessObject<T extends Storable> extends AbstractDataAccessObject<T> implements DataAccessObject<T> {

    private final static Logger LOG = Logger.getLogger(NonPersistantDataAccessObject.class);
    /**
     * Kept in insertion order and returned as the live list, not a copy, so callers of getAll
     * share it.
     */
    private List<T> data;
    private Map<Long, T> lookupById;
    /**
     * Keyed by KeyBuilder.keyToString of the object's key; when two objects give the same string,
     * the later save replaces the earlier map entry, while the list keeps both.
     */
    private Map<String, T> lookupByKey;

    /**
     * Both constructors start with empty stores and pass no data class.
     */
    public NonPersistantDataAccessObject() {
        super(null, null);
        data = new LinkedList<T>();
        lookupById = new HashMap<Long, T>();
        lookupByKey = new HashMap<String, T>();
    }

    public NonPersistantDataAccessObject(SessionService sessionSvc) {
        super(null, sessionSvc);
        data = new LinkedList<T>();
        lookupById = new HashMap<Long, T>();
        lookupByKey = new HashMap<String, T>();
    }

    @Override
    protected final T doLoad(long id, String sessionId) {
        // The long is boxed to Long, matching how doSave stores getRowId().
        return lookupById.get(id);
    }

    @Override
    protected final T doLoad(Object[] key, String sessionId) {        
        LOG.debug("Looking for " + KeyBuilder.keyToString(key));
        return lookupByKey.get(KeyBuilder.keyToString(key));
    }

    @Override
    protected final List<T> doGetAll(String sessionId) {
        return data;
    }

    @Override
    protected final int doSave(T obj, String sessionId) {
        int result = FAILED;
        LOG.info("Saving " + obj);
        try {
            // Only NEW and CURRENT records change anything.
            switch (obj.getRecordState()) {
                case Storable.NEW:
                    LOG.debug("Saving a new record");
                    // A row id the caller has already set is kept; if another stored object has
                    // that id, lookupById then points to the newer one.
                    if (obj.getRowId() == 0L) {
                        setRowId(obj, sessionId);
                    }
                    // Set to CURRENT before storing, so a later save of the same object takes the
                    // no-op update path.
                    obj.setRecordState(Storable.CURRENT);
                    data.add(obj);
                    lookupById.put(obj.getRowId(), obj);
                    lookupByKey.put(KeyBuilder.keyToString(obj.getKey()), obj);
                    result = INSERTED;
                    break;
                case Storable.CURRENT:
                    // NOP
                    LOG.debug("Updating at existing record");
                    result = UPDATED;
                    break;
                case Storable.SUPERCEDED:
                    LOG.error("Can't update an superceded record");
                    break;
                case Storable.DELETED:
                    LOG.error("Can't deleted an deleted record");
                    break;
                default:
                    LOG.error("Record state unknown");
            }

        } catch (Exception ex) {
            LOG.error(obj + " failed to save", ex);
        }
        return result;
    }

    @Override
    protected final boolean doDelete(T obj, String sessionId) {
         boolean result = false;
        LOG.info("Deleting " + obj);
        try {
            switch (obj.getRecordState()) {
                case Storable.NEW:
                    // An unsaved record is not stored, so nothing is removed
                    break;
                case Storable.CURRENT:
                    data.remove(obj);
                    lookupByKey.remove(KeyBuilder.keyToString(obj.getKey()));
                    lookupById.remove(Long.valueOf(obj.getRowId()));
                    // Marked deleted, so a later save of the same object is refused.
                    obj.setRecordState(Storable.DELETED);
                    result = true;
                    break;
                case Storable.SUPERCEDED:
                    LOG.error("Can't delete an superceded record");
                    break;
                case Storable.DELETED:
                    LOG.error("Can't delete an delete record");
                    break;
                default:
                    LOG.error("Record state unknown");
            }

        } catch (Exception ex) {
            LOG.error(obj + " failed to save", ex);
        }
        return result;
    }
    /**
     * Starts at 1, since a row id of 0 means not yet assigned.
     */
    private AtomicLong ids = new AtomicLong(1);

    /**
     * Skips ids that already hold an object: if a caller-set row id of 5 was saved, the counter on
     * reaching 5 moves on to 6. Each probe goes through the public load, so it passes the session
     * check, and an invalid session makes load return null, so the first candidate is taken.
     */
    private long getNextId(String sessionId) {
        long result = ids.getAndIncrement();
        T check = load(result, sessionId);
        while (check != null) {
            result = ids.getAndIncrement();
            check = load(result, sessionId);
        }
        return result;
    }

    private void setRowId(T obj, String sessionId) {
        long id = getNextId(sessionId);
        try {
            Field fld = findId(obj);
            fld.setAccessible(true);
            // setLong needs a primitive long field; a missing or differently typed field throws,
            // and that becomes the RuntimeException below.
            fld.setLong(obj, id);
        } catch (Exception ex) {
            throw new RuntimeException("Fail to set id", ex);
        }
    }

    /**
     * Walks from the object's class up through its superclasses, so a private id in a base class
     * is found; returns null when no class declares one.
     */
    private Field findId(T obj) {
        Field result = null;
        Class clazz = obj.getClass();
        while (clazz != null) {
            try {
                LOG.debug("Looking in class " + clazz.getName());
                result = clazz.getDeclaredField("id");
                break;
            } catch (NoSuchFieldException ex) {
                clazz = clazz.getSuperclass();
            }
        }
        return result;
    }
}
