/*
 * Passes a CallbackTask's doWork result, carried in msg.obj, and the task's result code to its
 * TaskCallback on this handler's looper; a null callback is skipped.
 */
package com.hpplay.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CallbackHandler extends Handler {

	final CallbackTask task;

	CallbackHandler(CallbackTask task, Looper looper) {
		super(looper);
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg) {
		if (task.callback != null) {
			task.callback.onTaskResult(msg.obj, task.resultCode);
		}
	}

}
