/*
 * Contract for persisted records: a row id, a key array, a record state meant to hold one of the
 * four constants, a copy, and last-modifier details.
 */
package com.torriren.common.eis.model;

import java.io.Serializable;
import java.util.Date;

public interface Storable
				extends Serializable {

	public static final int NEW = 0;
	public static final int CURRENT = 1;
	public static final int SUPERCEDED = 2;
	public static final int DELETED = 3;

	long getRowId();
	Object[] getKey();

	int getRecordState();
	void setRecordState(int recordState);

	Object getCopy();

	String getModifiedBy();
	void setModifiedBy(String userId);

	Date getModifiedOn();
}
