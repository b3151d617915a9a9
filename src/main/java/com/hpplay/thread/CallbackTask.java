/*
 * Base for background jobs whose result must reach a TaskCallback on the main thread. A subclass
 * implements doWork; run calls it on whatever thread executes the task, then posts the returned
 * object through a CallbackHandler that the constructor binds to the main looper.
 */
package com.hpplay.thread;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hpplay.listener.TaskCallback;

public abstract class CallbackTask implements Runnable {

	private Handler handler;

	TaskCallback callback;

	int resultCode;

	public CallbackTask(TaskCallback callback, int resultCode) {
		this.resultCode = resultCode;
		this.callback = callback;
		initHandler();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new CallbackHandler(this, Looper.getMainLooper());
	}

	public abstract Object doWork();

	@Override
	public void run() {
		Message msg = new Message();
		msg.obj = doWork();
		handler.sendMessage(msg);
	}

}
