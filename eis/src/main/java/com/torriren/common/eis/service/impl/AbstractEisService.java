/*
 * Routes session-checked data requests to per-class DataAccessObjects and relays their data events
 * to its own listeners. setDaos registers the service as a listener on each DAO. Every load,
 * query, save or delete first confirms the session through the SessionService, then resolves a DAO
 * by exact class or by a directly declared interface. doStart needs a session service and a
 * non-empty DAO map. When refresh handlers exist, it also starts a background thread that probes
 * each handler every interval, and doStop interrupts that thread. Failures mostly surface as
 * logged errors with null or false results rather than exceptions.
 */
package com.torriren.common.eis.service.impl;

import com.torriren.common.application.ApplicationConfiguration;
import com.torriren.common.application.ApplicationConfigurationFactory;
import com.torriren.common.eis.dao.DataAccessObject;
import com.torriren.common.eis.event.OnDataCreateEvent;
import com.torriren.common.eis.event.OnDataDeleteEvent;
import com.torriren.common.eis.event.OnDataLoadEvent;
import com.torriren.common.eis.event.OnDataSaveEvent;
import com.torriren.common.eis.model.Storable;
import com.torriren.common.eis.service.EisRefreshConnectionHandler;
import com.torriren.common.eis.service.EisService;
import com.torriren.common.event.Event;
import com.torriren.common.service.ServiceException;
import com.torriren.common.service.events.OnServiceFailed;
import com.torriren.common.service.impl.AbstractService;
import com.torriren.common.session.service.SessionService;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractEisService
				extends AbstractService
				implements EisService {

	private static final Logger LOG = Logger.getLogger(AbstractEisService.class);

	/**
	 * In minutes; doStart multiplies the interval by 60000 to get the sleep in milliseconds, so 30
	 * gives 1,800,000 ms.
	 */
	private static final long DEFAULT_REFRESH_INTERVAL = 30; // 30 minutes

	/**
	 * Keyed by model class or interface; getDAO tries the exact class before any interface.
	 */
	private Map<Class, DataAccessObject> daos;
	private SessionService sessionService;
	private ApplicationConfiguration config;

	private List<EisRefreshConnectionHandler> refreshHandlers;
	/**
	 * Minutes between connection probes; zero means unset and is replaced by the default at start.
	 */
	private long refreshInterval;

	/**
	 * Non-null only while a refresher has been started and not yet stopped; startRefreshProcess
	 * refuses to start a second one.
	 */
	private Thread refresherThread;

	public AbstractEisService() {
		super("EisServiceImpl");
	}

	public AbstractEisService(String instanceName) {
		super(instanceName);
	}

	public Map<Class, DataAccessObject> getDaos() {
		return daos;
	}

	/**
	 * Detaches this service from every DAO in the current map, so a replaced map stops delivering
	 * events here; null entries are skipped.
	 */
	private void removeDaoListeners() {
		if (daos != null) {
			for (Map.Entry<Class, DataAccessObject> item : getDaos().entrySet()) {
				DataAccessObject dao = item.getValue();
				if (dao != null) {
					dao.removeListener(this);
				}
			}
		}
	}

	private void addDaoListeners() {
		if (daos != null) {
			for (Map.Entry<Class, DataAccessObject> item : getDaos().entrySet()) {
				DataAccessObject dao = item.getValue();
				if (dao != null) {
					dao.addListener(this);
				}
			}
		}
	}

	/**
	 * Order matters: listeners are removed from the old map before the field changes and added to
	 * the new one after, otherwise old DAOs would keep notifying this service.
	 */
	public void setDaos(Map<Class, DataAccessObject> daos) {
		removeDaoListeners();
		this.daos = daos;
		addDaoListeners();
	}

	public SessionService getSessionService() {
		return sessionService;
	}

	public void setSessionService(SessionService sessionService) {
		this.sessionService = sessionService;
	}

	public List<EisRefreshConnectionHandler> getRefreshHandlers() {
		return refreshHandlers;
	}

	public void setRefreshHandlers(List<EisRefreshConnectionHandler> refreshHandlers) {
		this.refreshHandlers = refreshHandlers;
	}

	public long getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(long refreshInterval) {
		this.refreshInterval = refreshInterval;
	}


// ******************************** Service methods *******************************
	@Override
	public boolean doStart() {
		// Starts false, so a missing session service ends the start with false and skips the DAO
		// and refresh checks.
		boolean result = false;

		if (getSessionService() == null) {
			LOG.error("No SessionService is configured");
			result = false;
		}
		else {
			// A stopped session service is started here; a ServiceException is only logged, and
			// the result below then depends on whether the session service reports running.
			if (getSessionService().isStopped()) {
				try {
					getSessionService().start();
				}
				catch (ServiceException ex) {
					LOG.error("Failed to start SessionService. ", ex);
				}
			}
			else if (getSessionService().isFailed()) {
				LOG.error("EisService has already failed");
			}

			// The result depends on the DAO map and on a running session service; one that failed
			// to start makes the start fail too.
			if (getDaos() == null) {
				LOG.error("No DataAccessObject have been configured");
				result = false;
			}
			else if (getDaos().isEmpty()) {
				LOG.error("No DataAccessObject have been configured");
				result = false;
			}
			else {
				result = getSessionService().isRunning();
			}

			// The refresher runs only when everything above succeeded and at least one handler is
			// configured; its start result replaces the overall result.
			if (result && getRefreshHandlers() != null && getRefreshHandlers().size() > 0) {
				// Example: an unset interval of 0 becomes 30 minutes, so the thread sleeps 30 *
				// 60000 = 1,800,000 ms between probes.
				if (getRefreshInterval() == 0) {
					setRefreshInterval(DEFAULT_REFRESH_INTERVAL);
				}
				result = startRefreshProcess(getRefreshInterval() * 60000);
			}
		}

		return result;
	}

	@Override
	public boolean doStop() {
		// Always reports success; the refresher's sleep catches the interrupt and returns, and
		// clearing the field lets a later doStart create a new thread.
		boolean result = true;

		if (refresherThread != null && refresherThread.isAlive()) {
			refresherThread.interrupt();
		}
		refresherThread = null;

		return result;
	}


// *********************************** EisService methods *******************************

	@Override
	public String startSession(String credentials) {
		// Delegates straight to the session service; the returned id is what every other method
		// passes to checkSession.
		return getSessionService().startSession(credentials);
	}

	@Override
	public void endSession(String sessionId) {
		getSessionService().endSession(sessionId);
	}

	@Override
	public Object newInstance(Class clazz, Object[] key, String sessionId) {
		// With a valid session, the class's DAO builds the instance; when no DAO resolves, the
		// application configuration creates one by class name instead, though getDAO still logs a
		// missing-DAO error. An invalid session yields null.
		Object result = null;

		if (checkSession(sessionId)) {
			DataAccessObject dao = getDAO(clazz);
			if (dao != null) {
				result = dao.newInstance(key, sessionId);
			}
			else {
				result = getConfig().newInstance(clazz.getName(), key);
			}
		}
		else {
			LOG.error("No session for sessionId " + sessionId);
		}

		return result;
	}

	@Override
	public Object load(Class clazz, long id, String sessionId) {
		// Returns null both for an unknown session and for a class with no DAO.
		Object result = null;

		if (checkSession(sessionId)) {
			DataAccessObject dao = getDAO(clazz);
			if (dao != null) {
				result = dao.load(id, sessionId);
			}
		}
		else {
			LOG.error("No session for sessionId " + sessionId);
		}

		return result;
	}

	@Override
	public Object load(Class clazz, Object[] key, String sessionId) {
		// Same checks as the id-based load, but the DAO looks the record up by its key array.
		Object result = null;

		if (checkSession(sessionId)) {
			DataAccessObject dao = getDAO(clazz);
			if (dao != null) {
				result = dao.load(key, sessionId);
			}
		}
		else {
			LOG.error("No session for sessionId " + sessionId);
		}

		return result;
	}

	@Override
	public boolean doesExist(Class clazz, Object[] key, String sessionId) {
		// Existence is decided by a full key load, so a bad session or a missing DAO also yields
		// false, and the loaded object is discarded.
		boolean result = false;

		if (load(clazz, key, sessionId) != null) {
			result = true;
		}

		return result;
	}

	@Override
	public List getAll(Class clazz, String sessionId) {
		// Null, not an empty list, comes back when the session or DAO check fails.
		List result = null;

		if (checkSession(sessionId)) {
			DataAccessObject dao = getDAO(clazz);
			if (dao != null) {
				result = dao.getAll(sessionId);
			}
		}
		else {
			LOG.error("No session for sessionId " + sessionId);
		}

		return result;
	}

	@Override
	public List getAll(Class clazz, Object filter, String sessionId) {
		// The filter is passed to the DAO unchanged; its form is up to that DAO.
		List result = null;

		if (checkSession(sessionId)) {
			DataAccessObject dao = getDAO(clazz);
			if (dao != null) {
				result = dao.getAll(filter, sessionId);
			}
		}
		else {
			LOG.error("No session for sessionId " + sessionId);
		}

		return result;
	}

	@Override
	public boolean save(Storable obj, String sessionId) {
		boolean result = false;

		if (checkSession(sessionId)) {
			// The DAO is resolved from the object's runtime class, so a subclass without its own
			// entry is matched only through the interfaces it declares directly.
			DataAccessObject dao = getDAO(obj.getClass());
			if (dao != null) {
				result = dao.save(obj, sessionId);
			}
		}
		else {
			LOG.error("No session for sessionId " + sessionId);
		}

		return result;
	}

	@Override
	public void delete(Storable obj, String sessionId) {
		// Failures are only logged; the caller gets no sign that nothing was deleted.
		if (checkSession(sessionId)) {
			DataAccessObject dao = getDAO(obj.getClass());
			if (dao != null) {
				dao.delete(obj, sessionId);
			}
		}
		else {
			LOG.error("No session for sessionId " + sessionId);
		}
	}


// ***************************** Private utility methods ************************************
	private boolean checkSession(String sessionId) {
		// A session is valid exactly when the session service returns a non-null session for the
		// id.
		boolean result = false;

		if (getSessionService().getSession(sessionId) != null) {
			result = true;
		}

		return result;
	}

	private DataAccessObject getDAO(Class clazz) {
		// Lookup order is the exact class, then the interfaces declared directly by that class in
		// declaration order; superclasses and their interfaces are not searched. Example: for Foo
		// implements A, B with DAOs under both A and B, A's DAO is used.
		DataAccessObject result = getDaos().get(clazz);
		if (result == null) {
			// Fall back to a DAO registered for one of the class's interfaces
			Class[] classes = clazz.getInterfaces();
			for (int ii = 0; ii < classes.length; ii++) {
				result = getDaos().get(classes[ii]);
				if (result != null) {
					break;
				}
			}

			if (result == null) {
				LOG.error("No DAO found for class " + clazz.getName());
			}
		}

		return result;
	}

	private ApplicationConfiguration getConfig() {
		// Fetched lazily on first use; only newInstance needs it, when no DAO resolves.
		if (config == null) {
			config = ApplicationConfigurationFactory.getConfiguration();
		}

		return config;
	}

	private boolean startRefreshProcess(long sleep) {
		boolean result = false;

		LOG.debug("Starting refresher process");
		// Guards against a second refresher; doStop clears the field so a restart can create a new
		// thread.
		if (refresherThread == null) {
			refresherThread = new Thread(new _RefresherProcess(sleep, this),
					"Refresher Process");
			refresherThread.start();
			result = true;
		}
		else {
			LOG.warn("refresher process already started!");
			result = false;
		}

		return result;
	}


// ***************************** Event methods ***************************************
	@Override
	public void onEvent(Event event) {
		// Each DAO event is re-fired with this service as its source, so listeners of the service
		// see one source whichever DAO produced the data.
		if (event instanceof OnDataCreateEvent) {
			getEventHandler().fireEvent(new OnDataCreateEvent(this, (Storable) event.getData()));
		}
		else if (event instanceof OnDataDeleteEvent) {
			getEventHandler().fireEvent(new OnDataDeleteEvent(this, (Storable) event.getData()));
		}

		// None of the four event classes extends another, so at most one of these branches fires
		// for a given event.
		if (event instanceof OnDataLoadEvent) {
			getEventHandler().fireEvent(new OnDataLoadEvent(this, (Storable) event.getData()));
		}
		if (event instanceof OnDataSaveEvent) {
			getEventHandler().fireEvent(new OnDataSaveEvent(this, (Storable) event.getData()));
		}
	}

	final class _RefresherProcess
					implements Runnable {

		/**
		 * Used as the source of the failure event; the handler list and the event handler come
		 * from the enclosing service.
		 */
		private final EisService parent;
		private final long interval;

		_RefresherProcess(long interval, EisService parent) {
			this.interval = interval;
			this.parent = parent;
		}

		@Override
		public void run() {
			// Loops until interrupted; the probe runs after each sleep, so the first check comes
			// one full interval after start.
			while (true) {
				try {
					Thread.sleep(interval);
				}
				catch  (InterruptedException ex) {
					LOG.error("Failed to sleep!!!!!");
					// Interrupted by doStop(); end the refresher
					return;
				}

				// The handler list is re-read on each pass. Every failing handler fires its own
				// OnServiceFailed and the loop keeps running, so a persistent failure is reported
				// again each interval.
				for (EisRefreshConnectionHandler handler : getRefreshHandlers()) {
					if (!handler.checkConnection()) {
						// Connection test failed; report the service as failed.
						LOG.error("A refresh handler has failed!");
						getEventHandler().fireEvent(new OnServiceFailed(parent,
							"Refresh handler failed"));
					}
				}
			}
		}
	}
}
