/*
 * Base Storable that keeps the row id, record state and modification stamp in private fields; the
 * state starts as NEW, and setting the modifier also records the current time.
 */
package com.torriren.common.eis.model.impl;

import com.torriren.common.eis.model.Storable;

import java.util.Calendar;
import java.util.Date;

public abstract class AbstractStorable
				implements Storable {

	private long id;
	private int recordState = Storable.NEW;
	private String modifiedBy;
	private Date modifiedOn;

	/* (non-Javadoc)
	 * @see com.torriren.common.eis.model.Storable#getRowId()
	 */
	public final long getRowId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.torriren.common.eis.model.Storable#getRecordState()
	 */
	public final int getRecordState() {
		return recordState;
	}

	/* (non-Javadoc)
	 * @see com.torriren.common.eis.model.Storable#setRecordState(int)
	 */
	public final void setRecordState(int recordState) {
		this.recordState = recordState;
	}

	/* (non-Javadoc)
	 * @see com.torriren.common.eis.model.Storable#getModifiedBy()
	 */
	public String getModifiedBy() {
		return modifiedBy;
	}

	/* (non-Javadoc)
	 * @see com.torriren.common.eis.model.Storable#setModifiedBy(java.lang.String)
	 */
	public void setModifiedBy(String userId) {
		this.modifiedBy = userId;
		// Stamped with the current time on each call, so getModifiedOn stays null until a modifier
		// is first set.
		this.modifiedOn = Calendar.getInstance().getTime();
	}

	/* (non-Javadoc)
	 * @see com.torriren.common.eis.model.Storable#getModifiedOn()
	 */
	public Date getModifiedOn() {
		return modifiedOn;
	}

}
