/*
 * Keeps one lazily created Otto bus for the app and wraps its register, post and unregister calls
 * so that any exception is logged by its message instead of thrown. postToMainThread delivers an
 * event on the main thread, passing it to a main-looper Handler when called from another thread.
 */
package com.melvenix.android.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.galvonex.utils.Logger;

public final class BusProvider {
	private static MainThreadBus bus = null;

	public static MainThreadBus getBus() {
		if (bus != null)
			return bus;
		else {
			// ThreadEnforcer.ANY lets the bus accept calls from any thread; the instance is
			// created on first use and reused after that.
			bus = new MainThreadBus(ThreadEnforcer.ANY);
			return bus;
		}
	}

	public static void register(Object subscriber) {
		try {
			getBus().register(subscriber);
		} catch (Exception e) {
			Logger.error("BusProvider", e.getMessage());
		}
	}

	public static void post(Object event) {
		try {
			getBus().post(event);
		} catch (Exception e) {
			Logger.error("BusProvider", e.getMessage());
		}
	}

	public static void postToMainThread(Object event) {
		try {
			getBus().postToMainThread(event);
		} catch (Exception e) {
			Logger.error("BusProvider", e.getMessage());
		}
	}

	public static void unregister(Object subscriber) {
		try {
			getBus().unregister(subscriber);
		} catch (Exception e) {
			Logger.error("BusProvider", e.getMessage());
		}
	}

	public static class MainThreadBus extends Bus {

		public MainThreadBus() {
		}

		public MainThreadBus(ThreadEnforcer threadEnforcer) {
			super(threadEnforcer);
		}

		/**
		 * Bound to the main looper, so Runnables posted here run on the main thread whichever
		 * thread built the bus.
		 */
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		public void postToMainThread(final Object event) {
			if (Looper.myLooper() == Looper.getMainLooper())// 在UI线程
				super.post(event);
			else
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						post(event);
					}
				});
		}

	}
}
