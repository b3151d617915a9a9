/*
 * Shares one bounded thread pool, sized from the processor count, among all Runnables passed to
 * execute.
 */
package com.hpplay.thread;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 */
public class ThreadPoolManager {

	private final static int KEEP_ALIVE_TIME = 500;

	private final static int BLOCK_SIZE = 64;

	private final static int coreCount = Runtime.getRuntime()
			.availableProcessors();

	/**
	 * With 4 processors: 5 core threads and up to 9 in all; extra threads start only once the
	 * 64-slot queue is full and end after 500 ms idle.
	 */
	private final static int corePoolSize = coreCount + 1;

	private final static int maxPoolSize = coreCount * 2 + 1;

	private final static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
			BLOCK_SIZE);

	/**
	 * When every thread is busy and the queue is full, DiscardOldestPolicy silently drops the
	 * longest-queued task to admit the new one.
	 */
	private final static ThreadPoolExecutor executor = new ThreadPoolExecutor(
			corePoolSize, maxPoolSize, KEEP_ALIVE_TIME,
			TimeUnit.MILLISECONDS, workQueue,
			new ThreadPoolExecutor.DiscardOldestPolicy());

	public static void execute(Runnable runnable) {
		Log.d("ThreadPoolManager", coreCount + "  Queue size = "
				+ workQueue.size());
		try {
			if (!executor.isShutdown()) {
				executor.execute(runnable);
			}
		} catch (RejectedExecutionException e) {
			Log.e("ThreadPoolManager", e.toString());
		}
	}
}
