package com.torriren.common.application;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * The application's configuration: it makes the objects configured under a name, the name of a
 * class or interface, as prototype beans of a Spring application context.
 */
public final class ApplicationConfiguration {

    private static final Logger LOG = Logger.getLogger(ApplicationConfiguration.class);

    private final ApplicationContext context;

    public ApplicationConfiguration(final ApplicationContext applicationContext) {
        this.context = applicationContext;
    }

    /**
     * Returns a new object configured under the name; a key that is not null goes to the object's
     * constructor.
     */
    public Object newInstance(final String name, final Object[] key) {
        Object result = null;
        LOG.debug("Creating an instance of " + name);
        if (key == null) {
            result = this.context.getBean(name);
        } else {
            result = this.context.getBean(name, key);
        }
        return result;
    }
}
