/*
 * Pulls the user's sign records from the server, stores them through SignDao, and reloads today's
 * signs from storage for the callback on the main thread. It also asks whether the user may set
 * check-in points and saves that flag in TeamSettings under "CAN_SET_ATTPOINT". setCallback must
 * be called before fetchSignList or notifySignList, because those paths call the callback without
 * a null check. Both requests report themselves canceled once the context is finishing.
 */
package com.galvonex.checkin.presenter;

import android.content.Context;

import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.ActivityUtils;
import com.galvonex.checkin.dao.SignDao;
import com.galvonex.checkin.domain.Sign;
import com.galvonex.checkin.domain.SignList;
import com.galvonex.checkin.request.GetAttendAdminRoleRequest;
import com.galvonex.checkin.request.SignListRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 拉取当前用户的签到记录并存入本地，以及读取是否可设置签到点的权限
 */

public class SignListPresenter {

    /**
     * Not null-checked in the fetch and notify paths, so it must be set before either runs.
     */
    private SignListCallback callback;
    private SignDao signDao;
    /**
     * Holds the latest loadTodaySigns result; the main-thread consumer reads this field, not the
     * emitted value.
     */
    private List<Sign> signList;
    /**
     * Used only to tell whether the screen is finishing, which marks requests as canceled.
     */
    private Context context;

    public SignListPresenter(Context context) {
        this.context = context;
        signDao = new SignDao("");
    }

    public void setCallback(SignListCallback callback) {
        this.callback = callback;
    }

    /**
     * Errors are ignored and nothing is stored. A missing "success" key makes getBoolean throw,
     * and a missing "data" object makes optBoolean throw; both are caught, leaving the stored flag
     * unchanged.
     */
    public void queryCanSetAttPoint() {
        GetAttendAdminRoleRequest getAttendAdminRoleRequest = new GetAttendAdminRoleRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException exception) {
            }

            @Override
            protected void onSuccess(Object o) {
                handleResponse((JSONObject)o);
            }

            protected void handleResponse(JSONObject resultJson){
                try {
                    if (resultJson != null && resultJson.getBoolean("success")){
                        JSONObject data = resultJson.optJSONObject("data");
                        boolean isCanSetAttPoint = data.optBoolean("isCanSetAttPoint");
                        TeamSettings.putBoolean("CAN_SET_ATTPOINT", isCanSetAttPoint);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Reports the request as canceled once the context is finishing.
            @Override
            protected boolean isCanceled() {
                return ActivityUtils.isContextFinishing(context);
            }
        });

        RequestManager.getInstance().executeAsync(getAttendAdminRoleRequest);
    }

    public void fetchSignList() {
        SignListRequest signListRequest = new SignListRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException exception) {
                Logger.info("checkin", "拉取签到数据失败");
                callback.onSignListLoaded(false, null);
            }

            @Override
            protected void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            @Override
            protected boolean isCanceled() {
                return ActivityUtils.isContextFinishing(context);
            }

            protected void handleResponse(JSONObject resultJson) {
                try {
                    // A null response returns without any callback, so the caller hears nothing in
                    // that case.
                    SignList signList = null;
                    if (resultJson != null) {
                        signList = new SignList(resultJson);
                    }
                    if (signList == null) {
                        return;
                    }
                    // Logs only the first sign's datetime, read as epoch milliseconds by Date.
                    if (signList.signs != null && signList.signs.size() >= 1) {
                        Logger.info("checkin", "拉取签到数据成功：时间：" + new Date(signList.signs.get(0).datetime).toString());
                    }
                    // Inserts before notifying, so today's query includes the records just
                    // fetched.
                    signDao.bulkInsert(signList.signs);
                    notifySignList();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures from parsing or insertion are reported as a failed load with no
                    // signs.
                    callback.onSignListLoaded(false, null);
                }
            }
        });
        RequestManager.getInstance().executeAsync(signListRequest);
    }

    public void notifySignList() {
        // With no subscribeOn, loadTodaySigns runs on the calling thread and only delivery moves
        // to the main thread. An exception in the load is caught before onNext, so no callback
        // fires at all.
        Observable.create(new ObservableOnSubscribe<List<Sign>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Sign>> e) throws Exception {
                try {
                    signList = signDao.loadTodaySigns();
                    e.onNext(signList);
                    e.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Sign>>() {
            @Override
            public void accept(List<Sign> signs) throws Exception {
                callback.onSignListLoaded(true, signList);
            }
        });
    }

    public void release(SignListCallback callback) {

    }

    /**
     * Receives today's signs on success, or false with null on failure.
     */
    public interface SignListCallback {
        public void onSignListLoaded(boolean success, List<Sign> signs);
    }

}
