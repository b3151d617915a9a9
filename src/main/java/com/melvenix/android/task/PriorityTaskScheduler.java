/*
 * Runs request tasks on a fixed thread pool, at most maxTaskNum at once, keeping the rest in four
 * pending lists indexed by priority 0 to 3. submit starts a task right away or queues it; when a
 * task finishes, onTaskFinished frees its slot and starts the next pending one, higher index first
 * and first-in first-out within a level. Cancellation can target one id, every task of a Context,
 * or everything. runningTasks and priorityQueues are the shared state, locked on themselves in
 * most methods.
 */
package com.melvenix.android.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Executors;

public class PriorityTaskScheduler extends RequestExecutor {

	private int maxTaskNum = 0;
	private LinkedList<ArrayList<RequestTask>> priorityQueues;

	public PriorityTaskScheduler(int maxNum) {
		super();

		// Accepts 1 to 30; 0, a negative value or 31 throws, and the accepted value also sizes the
		// thread pool.
		if(maxNum > 30 || maxNum <= 0) {
			throw new RuntimeException(String.format("maxTaskNum exception,The maxTaskNum of value should be in 0 and %d.", 30));
		}
		maxTaskNum = maxNum;
		executor = Executors.newFixedThreadPool(maxTaskNum);

		runningTasks = new LinkedList<RequestTask>();
		priorityQueues = new LinkedList<ArrayList<RequestTask>>();

		final int priorityCount = 4;
		for(int i = 0; i < priorityCount; i ++) {
			priorityQueues.add(new ArrayList<RequestTask>());
		}
	}

	/**
	 * 轮询下一个可执行任务
	 * @return
	 */
	private RequestTask pollNextPending() {
		synchronized (priorityQueues) {
			// Scans from index 3 down, so level 3 is served first; remove(0) takes the oldest task
			// of that level.
			for(int i = 3; i >= 0; i --) {
				final ArrayList<RequestTask> queue = priorityQueues.get(i);
				if(queue.size() > 0) {
					return queue.remove(0);
				}
			}
		}

		return null;
	}

	private void enqueuePending(RequestTask task) {
		priorityQueues.get(task.getPriority()).add(task);
	}

	private RequestTask findRunning(int id) {
		synchronized (runningTasks) {
			for(RequestTask t : runningTasks) {
				if(t.mId == id) {
					return t;
				}
			}

			return null;
		}
	}

	private RequestTask findPending(int id) {
		final int count = 4;
		synchronized (priorityQueues) {
			for(int i = 0; i < count; i ++) {
				ArrayList<RequestTask> queue = priorityQueues.get(i);
				for(RequestTask t : queue) {
					if(t.mId == id) {
						return t;
					}
				}
			}

			return null;
		}
	}

	private boolean isQueueEmptyFrom(int priority) {
		for(int i = priority; i <= 3; i ++) {
			if(priorityQueues.get(i).size() > 0) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int submit(ActionCallback request, Context context, int priority) {
		RequestTask task = new RequestTask(nextId(), request, this, context);
		// Clamps into 0..3, e.g. priority 7 becomes 3 and -2 becomes 0.
		task.setPriority(Math.max(0, Math.min(priority, 3)));

		// Starts now only with a free slot and nothing waiting at the same or a higher level, so a
		// new task never jumps ahead of queued equal or higher ones; with max 2 and two running,
		// any new task queues.
		if(runningTasks.size() < maxTaskNum && isQueueEmptyFrom(task.getPriority())) {
			start(task);
		} else {
			enqueuePending(task);
		}

		return task.getId();
	}

	@Override
	protected void start(RequestTask task) {
		synchronized (runningTasks) {
			runningTasks.add(task);
		}

		task.executeOn(executor);
	}

	@Override
	public void onTaskFinished(RequestTask task, boolean success) {
		removeRunningTask(task);

		// When cancelOnFailure is set a failure cancels everything; otherwise one pending task
		// fills the freed slot.
		if(!success && cancelOnFailure) {
			cancelAll();
		} else {
			RequestTask next = pollNextPending();
			if(next != null) {
				start(next);
			}
		}
	}

	@Override
	protected boolean removeRunningTask(RequestTask task) {
		synchronized (runningTasks) {
			return runningTasks.remove(task);
		}
	}

	protected boolean removePending(RequestTask task) {
		return priorityQueues.get(task.getPriority()).remove(task);
	}

	@Override
	public void cancelAll() {
		synchronized (executor) {
			// The executor is shut down here and is not replaced anywhere in this class.
			executor.shutdownNow();
		}

		synchronized (runningTasks) {
			for(int i = 0; i < runningTasks.size(); i ++) {
				runningTasks.get(i).cancel(true);
			}
			runningTasks.clear();
		}

		final int count = 4;
		for(int i = 0; i < count; i ++) {
			ArrayList<RequestTask> tasks = priorityQueues.get(i);
			for(int j = 0; j < tasks.size(); j ++) {
				tasks.get(j).cancel(true);
			}
			tasks.clear();
		}
	}

	/**
	 * 释放所有资源
	 * @throws Throwable
	 */
	@Override
	protected void finalize() throws Throwable {
		cancelAll();
		super.finalize();
	}

	@Override
	public void cancelByContext(Context c, boolean interrupt) {
		synchronized (runningTasks) {
			// Iterates backwards so remove(i) does not shift entries not yet visited; Contexts are
			// matched by hashCode, not identity.
			for(int i = runningTasks.size() - 1; i >= 0; i --) {
				RequestTask task = runningTasks.get(i);
				if(task.getContext().hashCode() == c.hashCode()) {
					task.cancel(interrupt);
					runningTasks.remove(i);
				}
			}
		}

		synchronized (priorityQueues) {
			final int count = 4;
			for(int i = 0; i < count; i ++) {
				ArrayList<RequestTask> tasks = priorityQueues.get(i);
				for(int j = tasks.size() - 1; j >= 0; j --) {
					RequestTask task = tasks.get(j);
					if(task.getContext().hashCode() == c.hashCode()) {
						task.cancel(interrupt);
						tasks.remove(j);
					}
				}
			}
		}
	}

	@Override
	public boolean cancelTask(int id, boolean interrupt) {
		// Looks in the running list first, then in the pending lists; an unknown id returns false.
		RequestTask task = findRunning(id);
		if(task != null) {
			removeRunningTask(task);
			return task.cancel(interrupt);
		} else {
			task = findPending(id);
			if(task != null) {
				removePending(task);
				return task.cancel(interrupt);
			}
		}
		return Boolean.FALSE;
	}
}
