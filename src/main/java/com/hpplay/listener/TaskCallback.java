/*
 * Receives a task's result plus the result code given when the task was created.
 */
package com.hpplay.listener;

public interface TaskCallback {

	public void onTaskResult(Object result, int resultCode);

}
