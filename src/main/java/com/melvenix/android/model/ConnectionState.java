/*
 * Holds a single read-only enabled flag for connection state.
 */
package com.melvenix.android.model;

public class ConnectionState {

	private boolean enabled;

	public boolean isEnabled() {
		return enabled;
	}
}
