/*
 * Unchecked exception that carries only a message, for errors in the JavaScript bridge.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge;

public class JsBridgeException  extends RuntimeException {
	public JsBridgeException(String exceptionMessage){
		super(exceptionMessage);
	}
}
