/*
 * Base for requests that send a JSON body. The method code is fixed at 1; subclasses supply the
 * body through getPureJSON, and getMediaType declares it as application/json.
 */
package com.galvonex.networksdk.request;

import com.galvonex.networksdk.transport.NetworkResponse2;

import java.io.Serializable;

import org.json.JSONException;

public abstract class BaseRequest<T> extends ApiRequest<T> implements Serializable {

	private static final String APPLICATION_JSON = "application/json";
	
	public BaseRequest(String url, NetworkResponse2.RequestCallback<T> listener) {
		super(1, url, listener);
	}
	
	public abstract String getPureJSON() throws JSONException;
	
	public String getMediaType() {
		return APPLICATION_JSON;
	}
}
