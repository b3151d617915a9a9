/*
 * Single-method callback signalling completion with an untyped result object.
 */
package com.hpplay.listener;

/**
 * 通用接口
 */
public interface SimpleCallback {
	
	public void onDone(Object result);
}
