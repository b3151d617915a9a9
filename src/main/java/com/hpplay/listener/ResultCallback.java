/*
 * Single-method callback that hands back a result of any type as Object.
 */
package com.hpplay.listener;

public interface ResultCallback {

	public void onResult(Object obj);

}
