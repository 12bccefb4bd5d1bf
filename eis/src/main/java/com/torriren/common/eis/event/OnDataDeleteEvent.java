/*
 * Event that carries a DataManager as its source and the Storable that was deleted;
 * AbstractEisService re-fires it with itself as the source.
 */
package com.torriren.common.eis.event;

import com.torriren.common.eis.dao.DataManager;
import com.torriren.common.eis.model.Storable;
import com.torriren.common.event.Event;
import com.torriren.common.event.impl.AbstractEvent;

public class OnDataDeleteEvent<S extends DataManager, D extends Storable>
				extends AbstractEvent<S, D>
				implements Event<S, D> {

	public OnDataDeleteEvent(S source, D data) {
		super(source, data);
	}

}
