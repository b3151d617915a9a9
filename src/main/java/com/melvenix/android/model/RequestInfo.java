/*
 * Bundles a user id, title, URL, integer timeout and cacheable flag, all set once by its
 * constructor.
 */
package com.melvenix.android.model;

public class RequestInfo {

	private String userId;
	private String title;
	private String url;
	private int timeout;
	private boolean cacheable;

	public RequestInfo(String userId, String title, String url, int timeout,
			boolean cacheable) {
		super();
		this.userId = userId;
		this.title = title;
		this.url = url;
		this.timeout = timeout;
		this.cacheable = cacheable;
	}

}
