/*
 * Result handler with a required onResult and optional empty start and finish hooks.
 */
package com.dornemex.eas.eclite.ui.callback;

public abstract class ResultCallback<T> {


    public abstract void onResult(T result);

    public void onStart(T request) {

    }

    public void onFinish(T request) {

    }
}
