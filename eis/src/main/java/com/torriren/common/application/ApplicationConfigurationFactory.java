/*
 * Lazily builds the single ApplicationConfiguration around a Spring context loaded from the
 * classpath file on the first call. The method is synchronized, so concurrent first calls create
 * only one context.
 */
package com.torriren.common.application;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Gives the application's one configuration, read once from applicationContext.xml on the
 * classpath.
 */
public final class ApplicationConfigurationFactory {

    private static final String CONTEXT_FILE = "applicationContext.xml";

    private static ApplicationConfiguration configuration;

    private ApplicationConfigurationFactory() {
    }

    public static synchronized ApplicationConfiguration getConfiguration() {
        if (configuration == null) {
            configuration = new ApplicationConfiguration(new ClassPathXmlApplicationContext(CONTEXT_FILE));
        }
        return configuration;
    }
}
