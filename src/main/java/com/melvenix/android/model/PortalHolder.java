/*
 * Holds a PortalModel and an integer type that starts at 1 until setType changes it.
 */
package com.melvenix.android.model;

import com.dornemex.eas.eclite.model.PortalModel;

public class PortalHolder {
	private int mType = 1;
	private PortalModel mPortalModel;

	public int getType() {
		return mType;
	}

	public void setPortalModel(PortalModel p) {
		mPortalModel = p;
	}

	public void setType(int t) {
		mType = t;
	}
}
