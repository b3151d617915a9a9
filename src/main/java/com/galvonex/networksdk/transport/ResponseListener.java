/*
 * Callback for an asynchronous request: onSuccess receives the raw response and onError the
 * failure.
 */
package com.galvonex.networksdk.transport;

import com.galvonex.networksdk.exception.NetworkException;

public interface ResponseListener {
	void onSuccess(NetworkResponse response);

	void onError(NetworkException exception);
}
