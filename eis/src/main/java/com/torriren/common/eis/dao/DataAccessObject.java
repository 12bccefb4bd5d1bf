/*
 * Declares session-scoped creation, lookup by row id or composite key, listing, filtered listing,
 * saving and deleting of stored objects, with listeners told of changes.
 */
package com.torriren.common.eis.dao;

import com.torriren.common.eis.model.Storable;
import com.torriren.common.event.Listenable;

import java.util.List;

public interface DataAccessObject<T extends Storable> extends Listenable,DataManager{
    T newInstance(Object[] key, String session);
    T load(long id,String session);
    T load(Object[] key,String session);
    List<T> getAll(String session);
    List<T> getAll(Object filter, String session);
    boolean save(T obj, String session);
    boolean delete(T obj, String session);
}
