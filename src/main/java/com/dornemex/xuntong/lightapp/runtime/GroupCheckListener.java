package com.dornemex.xuntong.lightapp.runtime;

/**
 * Receives the outcome of a group check as a single boolean.
 */
public interface GroupCheckListener {
	void onGroupChecked(boolean isInGroup);
}
