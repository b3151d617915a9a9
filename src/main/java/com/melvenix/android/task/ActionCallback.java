/*
 * Each request step wraps its data and links forward through next into a chain that RequestTask
 * walks. The final wrappers execute, proceedToNext, forwardError, notifySuccess and onError route
 * to runTask, onProceed, onChainError, onSuccess and onErrorData, passing the stored data or this
 * node.
 */
package com.melvenix.android.task;

import android.content.Context;

import com.melvenix.android.network.exception.AbsException;

/**
 * 请求行为抽象类，多个请求可通过 next 链接成请求链。<br>
 * runTask 可能运行在非UI线程，不能有任何UI方面的代码
 */
public abstract class ActionCallback<T> {

    private T mData;
    /**
     * Read by RequestTask on the following node: when false, an error from an earlier step ends
     * the chain at that node.
     */
    private boolean continueOnError = false;
    private ActionCallback next;
    private ActionCallback prev;

    public ActionCallback(T data) {
        mData = data;
    }

    public ActionCallback getPrevious() {
        return prev;
    }

    protected void setNext(final ActionCallback<T> next) {
        this.next = next;
    }

    public final void proceedToNext() {
        onProceed(this);
    }

    public boolean isContinueOnError() {
        return continueOnError;
    }

    /**
     * Follows next links to the tail; a lone node, or one whose links were released, returns
     * itself.
     */
    public ActionCallback getLast() {
        ActionCallback<?> actionCallback = this;
        while (actionCallback.getNext() != null) {
            actionCallback = actionCallback.getNext();
        }
        return actionCallback;
    }

    /**
     * Goes back through getPrevious to the head, then clears every next link forward from it, so
     * afterwards getNext on each node reached from the head returns null.
     */
    public void release() {
        ActionCallback callback = this;

        while (callback.getPrevious() != null) {
            callback = callback.getPrevious();
        }

        while (true) {
            ActionCallback next = callback.getNext();
            callback.setNext(null);
            if (next == null) {
                break;
            }
            callback = next;
        }
    }

    public ActionCallback getNext() {
        return next;
    }

    public AbsException createException(String exception, int code) {
        return new AbsException(exception, code);
    }

    public final void onError(int id, AbsException exception) {
        onErrorData(id, mData, exception);
    }

    public void onProceed(final ActionCallback<T> request) {
    }

    public void onChainError(final ActionCallback<T> request, AbsException e) {

    }

    public final void forwardError(AbsException exception) {
        onChainError(this, exception);
    }

    public final void execute(Context context) throws AbsException {
        runTask(mData, context);
    }

    public final void notifySuccess(int id) {
        onSuccess(id, mData);
    }

    public abstract void runTask(T d, Context context) throws AbsException;

    public abstract void onSuccess(int id, T d);

    public abstract void onErrorData(int id, T d, AbsException exception);
}
