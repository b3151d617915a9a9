/*
 * Keeps one shared presenter through which any code can tell registered AppParamsListener views
 * that settings changed, with no data attached.
 */
package com.melvenix.android.ui.appcenter;

import android.os.Message;

/**
 * 当应用的常用设置发生状态变化的时候，通知各view进行相关界面更新
 *
 */
public class AppParamsPresenter extends WeakPresenter<AppParamsPresenter.AppParamsListener, AppParamsPresenter.AppParamsEvent> {

    public interface AppParamsListener{
        void onAppParamsChanged();
    }

    public enum AppParamsEvent{
        APP_PARAMS_CHANGE,
    }

    /**
     * volatile, together with the two null checks in getInstance, lets threads share a fully built
     * instance while taking the lock only until that instance exists.
     */
    private static volatile AppParamsPresenter instance = null;

    public static AppParamsPresenter getInstance(){
        if (instance == null){
            synchronized (AppParamsPresenter.class){
                if (instance == null){
                    instance = new AppParamsPresenter();
                }
            }
        }
        return instance;
    }

    public void notifyAppParamsChange(){
        // The event carries no arguments, so listeners must re-read whatever state they display.
        notifyListeners(AppParamsEvent.APP_PARAMS_CHANGE);
    }

    @Override
    protected void onDispatch(AppParamsListener view, AppParamsEvent event, Object... args) {
        switch (event){
            case APP_PARAMS_CHANGE:
                view.onAppParamsChanged();
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {

    }
}
