/*
 * Checked exception holding only a message, passed straight to Exception.
 */
package com.dornemex.eas.eclite.support.net;

public class RequestException extends Exception {
 
	public RequestException(String message) {
		super(message);
	}
}
