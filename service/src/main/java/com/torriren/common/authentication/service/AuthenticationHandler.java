/*
 * Contract for one credential check that returns true when the string is accepted.
 */
package com.torriren.common.authentication.service;

public interface AuthenticationHandler {

    public boolean authenticate(String credentials);
}
