/*
 * Adds a single credential check to the Service type, returning true on acceptance.
 */
package com.torriren.common.authentication.service;

import com.torriren.common.service.Service;

public interface AuthenticationService extends Service {

    public boolean authenticate(String credentials);
}
