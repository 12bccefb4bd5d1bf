/*
 * Runs a filtered query; the abstract DAO picks handlers by the filter's class name.
 */
package com.torriren.common.eis.dao;

import com.torriren.common.eis.model.Storable;

import java.util.List;

public interface DaoQueryHandler<T extends Storable> {
    List<T> getFiltered(Object filter);
}
