/*
 * Runs one ActionCallback chain as a background task and reports back to the chain and its
 * scheduler. runChain executes each step in order and records a failure in error. onPostExecute
 * and onCancelled then notify the callback, tell the scheduler whether the task succeeded so it
 * can start the next one, and release the chain links.
 */
package com.melvenix.android.task;

import android.content.Context;

import com.melvenix.android.network.error.ErrorMessages;
import com.melvenix.android.network.exception.AbsException;
import com.lib.async.BaseAsyncTask;

public class RequestTask extends BaseAsyncTask {

	private final Context mContext;
	private final ActionCallback<?> request;
	private AbsException error;

	protected int mId;
	private RequestExecutor scheduler;
	private int priority = 1;

	public RequestTask(int id, ActionCallback<?> request, RequestExecutor s, Context c) {
		super();

		scheduler = s;
		this.request = request;
		mContext = c;
		mId = id;
	}

	/**
	 * 执行请求执行链中的所有任务
	 * @param request
	 * @return
	 */
	private int runChain(ActionCallback<?> request) {
		ActionCallback<?> current = request;

		do {
			//执行当前任务
			try {
				current.execute(mContext);
			} catch (Exception e) {
				// Any exception becomes an AbsException with code 0; error is never cleared, so
				// once set it stays set for the later steps and for onChainFinished.
				error = current.createException(ErrorMessages.getExceptionMessage(e), 0);
			}

			//有下一个继续调用
			ActionCallback<?> next = current.getNext();
			if(next != null) {
				if(error == null) {
					next.proceedToNext();
				} else {
					next.forwardError(error);

					//出错的任务不允许继续，则需要结束整个请求链
					if(!next.isContinueOnError()) {
						// Example: in A→B→C where A throws and B does not continue on error, B
						// only gets onChainError, it is never executed, and the reported error
						// becomes this cancel message.
						error = current.createException("Cancel LinkPacket Request", 0);
						next = null;
					}
				}
			}

			current = next;
		} while (current != null);

		return 0;
	}

	protected Long runInBackground(Object... arg0) {
		return Long.valueOf(runChain(request));
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runInBackground(params);
	}

	protected void onChainFinished(Long result) {
		super.onPostExecute(result);

		//没有错误提示执行成功
		if(error == null) {
			ActionCallback<?> actionCallback = request;
			if(actionCallback.getNext() != null) {
				actionCallback = actionCallback.getLast();
			}
			// Success goes to the tail of the chain, or to the request itself when it stands
			// alone.
			actionCallback.notifySuccess(mId);

			if(scheduler != null) {
				scheduler.onTaskFinished(this, true);
			}
		}
		else {
			ActionCallback<?> actionCallback = request;
			if(actionCallback.getNext() != null) {
				actionCallback.getLast();
			}
			// A failure is reported to the head callback whatever the chain length.
			request.onError(mId, error);

			if(scheduler != null) {
				scheduler.onTaskFinished(this, false);
			}
		}

		//清除所有引用，以便垃圾回收，只是为了确保释放所有资源
		request.release();
	}

	public Context getContext() {
		return mContext;
	}

	public int getId() {
		return mId;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		ActionCallback<?> actionCallback = request;
		if(actionCallback.getNext() != null) {
			actionCallback = actionCallback.getLast();
		}
		actionCallback.onError(mId, actionCallback.createException("task cancel", 0));

		if(scheduler != null)
			scheduler.onTaskFinished(this, false);

		request.release();
	}

	@Override
	protected void onPostExecute(Object result) {
		onChainFinished((Long) result);
	}
}
