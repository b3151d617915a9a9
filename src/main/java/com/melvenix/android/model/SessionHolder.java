/*
 * Wraps one MessageCount session object, set at construction and returned by getSession.
 */
package com.melvenix.android.model;

import com.melvenix.android.domain.MessageCount;

public class SessionHolder {

	private MessageCount session;

	public SessionHolder(MessageCount session) {
		this.session = session;
	}

	public MessageCount getSession() {
		return session;
	}
}
