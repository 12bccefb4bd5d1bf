/*
 * Contract for managing sessions: start one from credentials and get its id, end one by id, and
 * look one up by id.
 */
package com.torriren.common.session.service;

import com.torriren.common.service.Service;
import com.torriren.common.session.model.SessionContext;

public interface SessionService extends Service
{

    String startSession(String credentials);

    void endSession(String sessionId);

    SessionContext getSession(String sessionId);
}
