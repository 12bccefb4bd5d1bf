/*
 * Describes an event with a source object and serializable payload data.
 */
package com.torriren.common.event;

import java.io.Serializable;

public interface Event<S, D extends Serializable> extends Serializable  {

    S getSource();

    D getData();
}
