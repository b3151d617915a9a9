/*
 * Adapts the untyped RouteCallback to typed results: callback sends failures to onFailure and
 * successes to onSuccess, which does nothing unless overridden, while onResult passes its data on
 * to onComplete as CallbackData.
 */
package com.galvonex.framework.router;

public abstract class CallbackAdapter<CallbackData> implements RouteCallback {
    public abstract void onFailure(Object error);
    public abstract void onComplete(boolean isSuccess, CallbackData data);

    public void onSuccess(){

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(boolean isSuccess, Object data) {
        // Generic types are erased, so this cast checks nothing here; data of the wrong type only
        // fails where the subclass uses it as CallbackData.
        onComplete(isSuccess, (CallbackData) data);
    }

    @Override
    public void callback(boolean isSuccess, Object data) {
        if (!isSuccess) {
            onFailure(data);
        } else {
            onSuccess();
        }
    }
}
