/*
 * Asks the server for the app authorisation state and gives the appAuth flag, or the error text,
 * to the view supplied with each call.
 */
package com.melvenix.android.ui.appcenter;

import android.os.Message;

import com.dornemex.eas.eclite.message.openserver.AppAuthCheckRequest;
import com.dornemex.eas.eclite.message.openserver.AppAuthStatusResponse;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;

/**
 * Reports straight to the view passed to loadFlag instead of using listeners; AppFlagEvent has no
 * values and onDispatch is empty.
 */
public class AppFlagPresenter extends WeakPresenter<AppFlagPresenter.FlagView, AppFlagPresenter.AppFlagEvent> {
    public interface FlagView{
        void onFlagLoaded(boolean appAuth);
        void onFlagError(String errorMsg);
    }

    public enum AppFlagEvent{
    }

    public void loadFlag(final FlagView view){
        // Each call builds a fresh request and response, and each call reports only to the view
        // passed with it.
        NetRequestHelper.execute2(new AppAuthCheckRequest(), new AppAuthStatusResponse(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse response) {
                if (response.isOk()){
                    // The cast relies on execute2 returning the AppAuthStatusResponse that was
                    // passed in.
                    AppAuthStatusResponse statusResponse = (AppAuthStatusResponse) response;
                    // The view is checked for null in both branches, so passing null still sends
                    // the request but drops its result.
                    if (view != null){
                        view.onFlagLoaded(statusResponse.appAuth);
                    }
                }else{
                    if (view != null){
                        view.onFlagError(response.getError());
                    }
                }
            }
        });
    }

    @Override
    protected void onDispatch(FlagView view, AppFlagEvent event, Object... args) {
    }

    @Override
    protected void handleUiMessage(Message msg) {

    }
}
