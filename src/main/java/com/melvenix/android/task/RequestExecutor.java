/*
 * Base for schedulers that run RequestTasks: it holds the thread pool, the running list and the
 * cancelOnFailure flag, hands out ids, and declares the submit, start, finish and cancel steps
 * that PriorityTaskScheduler implements.
 */
package com.melvenix.android.task;

import android.content.Context;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class RequestExecutor {

	/** 执行任务的线程池 */
	protected ExecutorService executor;
	protected LinkedList<RequestTask> runningTasks;
	protected boolean cancelOnFailure = false;

	protected RequestExecutor() {
	}

	/**
	 * Static, so ids are shared across all executors in the process; the first id is 0, and values
	 * wrap after Integer.MAX_VALUE.
	 */
	private static AtomicInteger idCounter = new AtomicInteger();

	public static int nextId() {
		return idCounter.getAndIncrement();
	}

	/**
	 * @param maxNum 最大允许同时执行的任务数
	 * @return
     */
	public static PriorityTaskScheduler create(int maxNum) {
		return new PriorityTaskScheduler(maxNum);
	}

	public int submit(ActionCallback request, Context c) {
		// The default priority 1 is the second-lowest of the 0..3 levels PriorityTaskScheduler
		// uses.
		return submit(request, c, 1);
	}

	public abstract int submit(ActionCallback request, Context c, int priority);

	/** 开始一个任务 */
	protected abstract void start(RequestTask t);

	/**
	 * 任务执行结束
	 * @param task
	 * @param success 结束原因，true:任务执行成功结束;false:任务执行失败结束
	 */
	public abstract void onTaskFinished(RequestTask task, boolean success);

	/**
	 * 删除一个正在运行的任务
	 * @param task
     * @return
     */
	protected abstract boolean removeRunningTask(RequestTask task);

	/** 取消所有的任务，释放所有资源 */
	public abstract void cancelAll();

	/**
	 * 释放所有资源
	 * @throws Throwable
	 */
	@Override
	protected void finalize() throws Throwable {
		cancelAll();
		super.finalize();
	}

	public abstract void cancelByContext(Context c, boolean interrupt);

	/** 取消一个指定的任务 */
	public abstract boolean cancelTask(int id, boolean interrupt);
}
