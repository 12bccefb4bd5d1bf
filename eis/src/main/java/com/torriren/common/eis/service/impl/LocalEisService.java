/*
 * Concrete EisService that only supplies the default instance name "LocalEisService"; all
 * behaviour comes from AbstractEisService.
 */
package com.torriren.common.eis.service.impl;

import com.torriren.common.eis.service.EisService;

import org.apache.log4j.Logger;

public final class LocalEisService
				extends AbstractEisService
				implements EisService {

	private static final Logger LOG =
					Logger.getLogger(LocalEisService.class);

	public LocalEisService() {
		super("LocalEisService");

	}

	public LocalEisService(String instanceName) {
		super(instanceName);
	}

}
