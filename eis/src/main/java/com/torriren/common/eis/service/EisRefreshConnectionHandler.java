/*
 * Probe the refresher thread calls each interval; false reports a failure.
 */
package com.torriren.common.eis.service;

public interface EisRefreshConnectionHandler {

	boolean checkConnection();
}
