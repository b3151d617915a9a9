/*
 * A process-wide singleton that wraps the server requests for the notification-focus feature and
 * keeps the results in FocusPushUtils storage. Each request method wraps an optional
 * FocusPushCallback in a network callback and runs the request asynchronously through
 * RequestManager. syncFromServer and syncSettings chain a fetch with local saves. syncFromServer
 * also broadcasts the new on or off state and posts a FocusPushStateEvent on the default EventBus.
 * The success flag and the info are passed on exactly as the network layer reports them.
 */
package com.galvonex.ui.activity.focuspush;

import android.text.TextUtils;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.ui.activity.focuspush.event.FocusPushStateEvent;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;
import com.galvonex.ui.activity.focuspush.request.GetPushFocusAttrRequest;
import com.galvonex.ui.activity.focuspush.request.GetPushFocusStateRequest;
import com.galvonex.ui.activity.focuspush.request.SetPushFocusAttrRequest;
import com.galvonex.ui.activity.focuspush.request.SwitchPushFocusStateRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * 免打扰
 */
public class FocusPushManager {

    /**
     * The private constructor together with the holder class below gives one instance. The JVM
     * creates it lazily and thread-safely the first time getInstance loads SingletonHolder.
     */
    private FocusPushManager() {
    }

    private static class SingletonHolder {
        private static final FocusPushManager instance = new FocusPushManager();
    }

    public static FocusPushManager getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * 同步免打扰状态和设置
     */
    public static void syncFromServer() {
        // On success with a non-empty state, an active state saves the state and the remind time,
        // and any other state clears local storage. In both cases a broadcast and a
        // FocusPushStateEvent carry the new flag. A failure or an empty state changes nothing and
        // notifies no one.
        getInstance().fetchConfig(new FocusPushCallback() {
            @Override
            public void onResult(boolean success, BaseFocusPushInfo info, NetworkException e) {
                if (!success || info == null) {
                    return;
                }
                String state = info.getState();
                if (TextUtils.isEmpty(state)) {
                    return;
                }
                boolean isOpen = FocusPushUtils.isActiveState(state);
                if (isOpen) {
                    FocusPushUtils.saveState(info.getState());
                    FocusPushUtils.saveRemindTip(info.getTime());
                } else {
                    FocusPushUtils.resetState();
                }
                FocusPushUtils.broadcastDndChange(isOpen);
                EventBus.getDefault().post(new FocusPushStateEvent(isOpen));
            }
        });

    }

    /**
     * 获取免打扰配置信息
     *
     * @param callback 请求结果回调
     */
    public void fetchConfig(final FocusPushCallback callback) {
        // A null callback is allowed; the request still runs and its result is discarded. On
        // success the exception argument is null, and on failure the info argument is null.
        GetPushFocusStateRequest request = new GetPushFocusStateRequest(
                new NetworkResponse2.RequestCallback<BaseFocusPushInfo>() {

                    @Override
                    protected void onSuccess(BaseFocusPushInfo respForCallback) {
                        if (callback != null) {
                            callback.onResult(true, respForCallback, null);
                        }
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        if (callback != null) {
                            callback.onResult(false, null, e);
                        }
                    }
                });
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * 根据类型获取配置信息
     *
     * @param type     获取的设置类型
     * @param callback 结果回调
     */
    public void fetchByType(String type, final FocusPushCallback callback) {
        GetPushFocusAttrRequest request = new GetPushFocusAttrRequest(
                new NetworkResponse2.RequestCallback<BaseFocusPushInfo>() {

                    @Override
                    protected void onSuccess(BaseFocusPushInfo respForCallback) {
                        if (callback != null) {
                            callback.onResult(true, respForCallback, null);
                        }
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        if (callback != null) {
                            callback.onResult(false, null, e);
                        }
                    }
                });
        // The type has to be set before executeAsync, because the request is sent with whatever
        // fields it holds when it is handed over.
        request.setType(type);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * 保存免打扰相关的设置
     *
     * @param type     要保存的类型
     * @param value    要保存的值
     * @param callback 结果回调
     */
    public void saveValue(String type, String value, final FocusPushCallback callback) {
        SetPushFocusAttrRequest request = new SetPushFocusAttrRequest(

                new NetworkResponse2.RequestCallback<BaseFocusPushInfo>() {

                    @Override
                    protected void onSuccess(BaseFocusPushInfo respForCallback) {
                        if (callback != null) {
                            callback.onResult(true, respForCallback, null);
                        }
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        if (callback != null) {
                            callback.onResult(false, null, e);
                        }
                    }
                });
        // The type and value pair must also be set before the request is executed.
        request.setTypeAndValue(type, value);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * 计算是否有1项免打扰功能开启
     */
    public boolean isAnyEnabled() {
        // Checks only locally stored state and makes no network call, so the result can lag behind
        // the server until syncFromServer has run.
        return FocusPushUtils.isMeetingState() || FocusPushUtils.isOffWorkState();
    }

    /**
     * 同步配置到本地
     */
    public void syncSettings() {
        // Does the same two fetches as FocusPushLoader.fetchRemoteSettings, but only caches the
        // values and updates no screen. Failed or empty results leave the cached values as they
        // were.
        fetchByType("meeting_duration", new FocusPushCallback() {
            @Override
            public void onResult(boolean success, BaseFocusPushInfo info, NetworkException e) {
                if (!success || info == null) {
                    return;
                }
                String value = info.getValue();
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                FocusPushUtils.saveTimestamp(value);
            }
        });
        fetchByType("working_day", new FocusPushCallback() {
            @Override
            public void onResult(boolean success, BaseFocusPushInfo info, NetworkException e) {
                if (!success || info == null) {
                    return;
                }
                String value = info.getValue();
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                FocusPushUtils.saveCountdown(value);
            }
        });

    }

    /**
     * 切换免打扰开关状态
     *
     * @param state    变化后的状态
     * @param callback 结果回调
     */
    public void queryState(String state, FocusPushCallback callback) {
        // Despite its name, this sends a SwitchPushFocusStateRequest carrying the given state. The
        // server's reply comes back through the callback.
        SwitchPushFocusStateRequest request = new SwitchPushFocusStateRequest(
                new NetworkResponse2.RequestCallback<BaseFocusPushInfo>() {
                    @Override
                    protected void onSuccess(BaseFocusPushInfo respForCallback) {
                        if (callback != null) {
                            callback.onResult(true, respForCallback, null);
                        }
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        if (callback != null) {
                            callback.onResult(false, null, e);
                        }
                    }
                });
        request.setState(state);
        RequestManager.getInstance().executeAsync(request);
    }


    /**
     * success is true only from the network onSuccess path, and info may still be null there, so
     * every caller in this file also checks info. e is non-null only on the failure path.
     */
    public interface FocusPushCallback {
        void onResult(boolean success, BaseFocusPushInfo info, NetworkException e);
    }

}
