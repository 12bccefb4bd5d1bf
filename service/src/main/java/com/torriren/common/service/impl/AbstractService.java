package com.torriren.common.service.impl;

import com.torriren.common.event.impl.AbstractListenable;
import com.torriren.common.event.impl.BlockingEventHandler;
import com.torriren.common.service.Service;
import com.torriren.common.service.ServiceException;

import org.apache.log4j.Logger;

/**
 * Keeps the state of a service; subclasses do the work in doStart and doStop. The state changes
 * before doStart and doStop run, so they see the service running or stopped already.
 */
public abstract class AbstractService extends AbstractListenable implements Service {

    private static final Logger LOG = Logger.getLogger(AbstractService.class);

    private static final int STOPPED = 0;
    private static final int RUNNING = 1;
    private static final int FAILED = 2;

    private final String name;
    private volatile int state = STOPPED;

    public AbstractService(final String serviceName) {
        this.name = serviceName;
        setEventHandler(new BlockingEventHandler());
    }

    /**
     * A stopped or failed service is started; a running one is left as it is.
     */
    @Override
    public final void start() throws ServiceException {
        if (!isRunning()) {
            LOG.info("Starting " + this.name);
            this.state = RUNNING;
            if (!doStart()) {
                this.state = FAILED;
                throw new ServiceException("Failed to start " + this.name);
            }
        }
    }

    @Override
    public final void stop() {
        if (isRunning()) {
            LOG.info("Stopping " + this.name);
            this.state = STOPPED;
            doStop();
        }
    }

    @Override
    public final boolean isRunning() {
        return this.state == RUNNING;
    }

    @Override
    public final boolean isStopped() {
        return this.state == STOPPED;
    }

    @Override
    public final boolean isFailed() {
        return this.state == FAILED;
    }

    public abstract boolean doStart();

    public abstract boolean doStop();
}
