/*
 * Session-scoped data access contract: callers get an id from startSession, pass it to every
 * create, load, query, save or delete, and release it with endSession.
 */
package com.torriren.common.eis.service;

import com.torriren.common.eis.dao.DataManager;
import com.torriren.common.eis.model.Storable;
import com.torriren.common.event.Listener;
import com.torriren.common.service.Service;

import java.util.List;

public interface EisService
				extends Service, Listener, DataManager {


	String startSession(String credentials);
	void endSession(String sessionId);

	Object newInstance(Class clazz, Object[] key, String sessionId);

	Object load(Class clazz, long id, String sessionId);
	Object load(Class clazz, Object[] key, String sessionId);
	/**
	 * True when a load by this key returns an object.
	 */
	boolean doesExist(Class clazz, Object[] key, String sessionId);
	List getAll(Class clazz, String sessionId);
	List getAll(Class clazz, Object filter, String sessionId);

	boolean save(Storable obj, String sessionId);
	void delete(Storable obj, String sessionId);

}
