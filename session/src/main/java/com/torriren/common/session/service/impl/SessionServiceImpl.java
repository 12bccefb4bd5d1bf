/*
 * Runs sessions in memory on top of an authentication service. doStart starts that service,
 * creates the session map and launches a background monitor thread; startSession authenticates the
 * credentials, creates a SessionContextImpl, registers this service as its listener and records
 * the start time. Each OnSessionAccessed a session fires refreshes its time in lastAccessed, and
 * the monitor, waking every timeOut milliseconds, ends each session idle for longer than timeOut.
 * endSession removes both map entries, fires OnSessionEnd and disposes the session, and doStop
 * interrupts the monitor.
 */
package com.torriren.common.session.service.impl;

import com.torriren.common.authentication.service.AuthenticationService;
import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;
import com.torriren.common.service.ServiceException;
import com.torriren.common.service.impl.AbstractService;
import com.torriren.common.session.events.OnSessionAccessed;
import com.torriren.common.session.events.OnSessionEnd;
import com.torriren.common.session.events.OnSessionStart;
import com.torriren.common.session.model.SessionContext;
import com.torriren.common.session.model.impl.SessionContextImpl;
import com.torriren.common.session.service.SessionService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public final class SessionServiceImpl extends AbstractService implements SessionService, Listener
{

    private static final Logger LOG = Logger.getLogger(SessionServiceImpl.class);
    /**
     * Default idle limit in milliseconds: 1,800,000 ms is 30 minutes.
     */
    private static final long DEFAULT_TIMEOUT = 1800000;
    private AuthenticationService authenticationService;
    /**
     * Created only by a successful doStart, so startSession, endSession and getSession need the
     * service to have started first.
     */
    private Map<String, SessionContext> sessions;
    /**
     * Last activity time per session id, kept in step with sessions by startSession and endSession
     * and refreshed by onEvent; the monitor scans its keys.
     */
    private Map<String, Calendar> lastAccessed;
    /**
     * Serves as both the sleep between monitor checks and the idle limit, in milliseconds.
     */
    private long timeOut;
    private _TimeOutMonitor monitor;

    public SessionServiceImpl()
    {
        super("SessionServiceImpl");
        this.lastAccessed = new HashMap<String, Calendar>();
        this.timeOut = DEFAULT_TIMEOUT;
    }

    public SessionServiceImpl(String name)
    {
        super(name);
        this.lastAccessed = new HashMap<String, Calendar>();
        this.timeOut = DEFAULT_TIMEOUT;
    }

    @Override
    public boolean doStart()
    {
        boolean result = false;
        // Start succeeds only when an authentication service is set, has not failed and is
        // currently stopped; if it is already running, no branch sets result and doStart returns
        // false.
        if (getAuthenticationService() != null)
        {
            if (getAuthenticationService().isFailed())
            {
                LOG.error("AuthenticationService has previously failed !!");
            }
            else
            {
                if (getAuthenticationService().isStopped())
                {
                    LOG.info("Starting AuthenticationService");
                    try
                    {
                        getAuthenticationService().start();
                        // The map and monitor are created only after the authentication service
                        // starts, so a failed start leaves no monitor thread running.
                        sessions = new HashMap<String, SessionContext>();
                        monitor = new _TimeOutMonitor(this);
                        monitor.start();
                        result = true;
                    }
                    catch (ServiceException ex)
                    {
                        LOG.error("Failed to start authentication service", ex);
                    }
                }
            }
        }
        else
        {
            LOG.error("Not Authentication Service configured");
        }
        return result;
    }

    @Override
    public boolean doStop()
    {
        // The monitor's loop ends once the service is no longer running; interrupting wakes it.
        if (monitor != null)
        {
            monitor.interrupt();
            monitor = null;
        }
        return true;
    }

    public AuthenticationService getAuthenticationService()
    {
        return this.authenticationService;
    }

    public void setAuthenticationService(AuthenticationService service)
    {
        this.authenticationService = service;
    }

    public long getTimeOut()
    {
        return this.timeOut;
    }

    public void setTimeOut(long timeOut)
    {
        this.timeOut = timeOut;
    }

    private boolean checkAuth(String credentials)
    {
        // Credentials are checked only while the authentication service runs; otherwise false is
        // returned without calling authenticate.
        boolean result = getAuthenticationService().isRunning();
        if (result)
        {
            result = getAuthenticationService().authenticate(credentials);
        }
        else
        {
            LOG.error("Can not authenticate credentials, service is not running");
        }
        return result;
    }

    @Override
    public String startSession(String credentials)
    {
        String result = null;
        // Failed authentication returns null and creates nothing.
        if (checkAuth(credentials))
        {
            SessionContext session = new SessionContextImpl();
            // Listening to the session makes its use count as activity.
            session.addListener(this);
            sessions.put(session.getSessionId(), session);
            // Recording the start time means a session that is never used still times out, counted
            // from its creation.
            lastAccessed.put(session.getSessionId(), Calendar.getInstance());
            // The event fires after both maps hold the session, so a listener can already fetch it
            // with getSession.
            getEventHandler().fireEvent(new OnSessionStart(this, session.getSessionId()));
            result = session.getSessionId();
        }
        return result;
    }

    @Override
    public void endSession(String sessionId)
    {
        // Entries are removed before the event and dispose, so OnSessionEnd listeners see
        // getSession return null; an unknown id fires no event.
        SessionContext session = sessions.remove(sessionId);
        lastAccessed.remove(sessionId);
        if (session != null)
        {
            getEventHandler().fireEvent(new OnSessionEnd(this, session.getSessionId()));
            session.dispose();
        }
    }

    @Override
    public SessionContext getSession(String sessionId)
    {
        return sessions.get(sessionId);
    }

    @Override
    public void onEvent(Event event)
    {
        // The event data is the session id; overwriting its time with now restarts that session's
        // idle period.
        if (event instanceof OnSessionAccessed)
        {
            Calendar now = Calendar.getInstance();
            this.lastAccessed.put((String) event.getData(), now);
        }
    }

    /**
     * Monitor thread that looks for idle sessions every timeOut milliseconds while the service
     * runs, reading the outer instance's timeOut and lastAccessed directly.
     */
    class _TimeOutMonitor extends Thread
    {

        SessionService parent;

        _TimeOutMonitor(SessionService parent)
        {
            this.parent = parent;
        }

        @Override
        public void run()
        {
            LOG.debug("Starting the timeout monitor");
            while (parent.isRunning())
            {
                try
                {
                    // Checks happen only every timeOut, so a session may stay idle nearly twice
                    // that long: with 1,800,000 ms, one accessed 1 ms after a check survives the
                    // next check at about 1,800,000 ms and is ended at the following one, about
                    // 3,600,000 ms later.
                    Thread.sleep(timeOut);
                    Calendar now = Calendar.getInstance();
                    // iterate over a copy, endSession removes from the map
                    for (String id : new ArrayList<String>(lastAccessed.keySet()))
                    {
                        // The stored Calendar is cloned because add mutates it; without the clone
                        // each check would push the recorded access time forward.
                        Calendar checkValue = (Calendar) lastAccessed.get(id).clone();
                        // timeOut is narrowed to int, so it must stay below Integer.MAX_VALUE
                        // milliseconds, about 24.8 days, for this deadline to be right.
                        checkValue.add(Calendar.MILLISECOND, (int) timeOut);
                        // The comparison is strict, so a session exactly at its deadline survives
                        // until the next check.
                        if (now.after(checkValue))
                        {
                            // Going through endSession fires OnSessionEnd and disposes the
                            // session, just as an explicit end does.
                            parent.endSession(id);
                        }
                    }
                }
                catch (InterruptedException ex)
                {
                    // doStop interrupts the sleep; the loop ends as the service is not running.
                    LOG.debug("timeout monitor interrupted");
                }
                catch (Exception ex)
                {
                    // Any other exception is logged and the loop carries on with the next sleep,
                    // so a failure in one pass does not stop the monitor.
                    LOG.error("FAILED to sleep !!!!!", ex);
                }
            }
            LOG.warn("timeout monitor stopped");
        }
    }
}
