/*
 * Accepts a credential string only when it exactly matches an entry in a configured list of valid
 * strings. The list is set through setValidCredentials, and while it is null or empty every call
 * returns false.
 */
package com.torriren.common.authentication.service.impl;

import com.torriren.common.authentication.service.AuthenticationHandler;

import java.util.List;

import org.apache.log4j.Logger;

public final class ConfigurationAuthenticationHandler implements AuthenticationHandler {

	private static final Logger LOG = Logger.getLogger(ConfigurationAuthenticationHandler.class);
	
    private List<String> validCredentials;

	/**
	 * @return the validCredentials
	 */
	public List<String> getValidCredentials() {
		return validCredentials;
	}

	/**
	 * @param credentials the validCredentials to set
	 */
	public void setValidCredentials(List<String> credentials) {
		validCredentials = credentials;
	}

	@Override
	public boolean authenticate(String credentials) {
		
		boolean result = false;
		
		// With a null or empty list nothing can match, so the loop is skipped and false is
		// returned.
		if (this.getValidCredentials() != null && 
			this.getValidCredentials().size() > 0) {

			for (String valid : this.getValidCredentials()) {
				// compareTo returns 0 only for identical characters, so the match is
				// case-sensitive: "abc" against "ABC" fails.
				if (credentials.compareTo(valid) == 0) {
					LOG.debug("Found valid credentials");
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
}
