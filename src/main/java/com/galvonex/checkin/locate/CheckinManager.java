/*
 * Records a check-in for the current user. signIn asks LocationHelper for a position and sends a
 * ReportSignRequest, with real coordinates when the fix succeeds or with 0,0 when it fails. For
 * any non-null Sign the server returns, both paths show a toast, call refreshState, vibrate, hand
 * the sign to saveSignRecord for a background SignDao insert, and add a CheckinSignData row
 * through CheckinPersistenceModel. The manager is one shared instance, and its signStore is
 * created on the first save and reused after that.
 */
package com.galvonex.checkin.locate;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.checkin.dao.SignDao;
import com.galvonex.checkin.data.database.CheckinSignData;
import com.galvonex.checkin.domain.Sign;
import com.galvonex.checkin.homepage.signin.CheckinPersistenceModel;
import com.galvonex.checkin.request.ReportSignRequest;
import com.galvonex.location.LocationCallback;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationHelper;
import com.galvonex.location.LocationResult;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.utils.SoundPlayer;

public class CheckinManager {
    /**
     * Created on the first getInstance call and handed out to every later caller.
     */
    private static CheckinManager instance = null;
    /**
     * Created inside saveSignRecord's background task the first time a sign with status 1 is
     * saved, then reused for later inserts.
     */
    private SignDao signStore;

    private CheckinManager() {
    }

    /**
     * 播放一个声音
     */
    private void refreshState() {
        SoundPlayer.getInstance().playCalypso();
    }


    /**
     * When locationResult is null, no request is built or sent, so the user gets no toast or
     * feedback of any kind.
     */
    private void submitSign(LocationResult locationResult, final Context context, final Activity activity, final boolean isRemark) {
        if (locationResult != null) {
            ReportSignRequest request = new ReportSignRequest(new NetworkResponse2.RequestCallback<Sign>() {
                @Override
                protected void onSuccess(Sign sign) {
                    handleSign(sign);
                }

                @Override
                protected void onError(NetworkException e) {

                }

                protected void handleSign(Sign sign){
                    // The report time is stored before the null check, so it is updated even when
                    // the response carries no sign.
                    UserPrefs.setReportLocationTime(System.currentTimeMillis());

                    // Both values are needed below: context feeds the toast and
                    // CheckinPersistenceModel.
                    if (sign == null || context == null)
                        return;
                    ToastUtils.showShortToast(context, SystemUtils.getString2(R.string.checkin_success));
                    refreshState();
                    vibrateIfNeeded(activity);
                    saveSignRecord(sign);

                    // The local row copies fields from the returned sign, with clockInType fixed
                    // at 7 and recordId taken from featureNameDetail.
                    CheckinPersistenceModel checkinPersistenceModel = new CheckinPersistenceModel(context);

                    CheckinSignData checkinSignData = new CheckinSignData();
                    checkinSignData.photoIds = sign.photoIds;
                    checkinSignData.clockInType = 7;
                    checkinSignData.time = sign.datetime;
                    checkinSignData.feature = sign.featureName;
                    checkinSignData.recordId = sign.featureNameDetail;
                    checkinPersistenceModel.insertSignData(checkinSignData);
                }
            });
            // context must be non-null here, because getApplicationContext is called on it before
            // the request is sent.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Both branches set the same parameters and execute, so the request goes out whether
            // or not Wi-Fi is enabled.
            if (manager != null && manager.isWifiEnabled()) {
                // Longitude is passed before latitude.
                request.setParams(locationResult.getLongitude(), locationResult.getLatitude(), isRemark, "");
                RequestManager.getInstance().executeAsync(request);
            } else {
                request.setParams(locationResult.getLongitude(), locationResult.getLatitude(), isRemark, "");
                RequestManager.getInstance().executeAsync(request);
            }
        }
    }

    private void vibrateIfNeeded(Activity activity) {
        if (!ActivityUtils.isActivityFinishing(activity)) {
            // Vibrates for 200 ms, and only while the activity is not finishing.
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CheckinManager getInstance() {
        if (instance == null) {
            instance = new CheckinManager();
        }
        return instance;
    }

    //客户端不能定位时,启用wifi后,可以进行无位置签到.
    private void signWithoutLocation(final Context context, final Activity activity, final boolean isRemark) {
        // The Wi-Fi state is read here, and it decides below whether this fallback sends anything
        // at all.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ReportSignRequest request = new ReportSignRequest(new NetworkResponse2.RequestCallback<Sign>() {

            @Override
            protected void onSuccess(Sign sign) {
                handleSign(sign);
            }

            @Override
            protected void onError(NetworkException e) {

            }

            protected void handleSign(Sign sign){
                UserPrefs.setReportLocationTime(System.currentTimeMillis());

                if (sign == null)
                    return;

                // The toast uses the application-wide context instead of the one passed in.
                ToastUtils.showShortToast(MelvenixApplication.getContext(), SystemUtils.getString2(R.string.checkin_success));
                refreshState();
                vibrateIfNeeded(activity);
                saveSignRecord(sign);

                CheckinPersistenceModel checkinPersistenceModel = new CheckinPersistenceModel(context);

                CheckinSignData checkinSignData = new CheckinSignData();
                checkinSignData.photoIds = sign.photoIds;
                checkinSignData.clockInType = 7;
                checkinSignData.time = sign.datetime;
                checkinSignData.feature = sign.featureName;
                checkinSignData.recordId = sign.featureNameDetail;
                checkinPersistenceModel.insertSignData(checkinSignData);
            }
        });
        // When Wi-Fi is off or the service is missing, the request is built but never executed, so
        // no check-in is reported and no callback runs.
        if (manager != null && manager.isWifiEnabled()) {
            // The 0,0 coordinates mark a sign sent without a location.
            request.setParams(0, 0, isRemark, "");
            RequestManager.getInstance().executeAsync(request);
        }
    }

    private void saveSignRecord(final Sign sign) {
        // The insert runs as a TaskManager task with a null parameter. success and fail are empty,
        // so the caller is never told whether the insert worked.
        TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
            @Override
            public void run(Object param) throws AbsException {
                // Only signs whose status is 1 are written to SignDao. Any other status is dropped
                // here, although handleSign still stores its CheckinSignData row.
                if (1 == sign.status) {
                    if (signStore == null) {
                        signStore = new SignDao("");
                    }
                    signStore.insertSign(sign);
                }
            }

            @Override
            public void success(Object result) {

            }

            @Override
            public void fail(Object param, AbsException exception) {

            }
        });

    }


    /**
     * Public entry point. It makes one location request: a failure falls back to
     * signWithoutLocation, which needs Wi-Fi, and a success goes to submitSign.
     */
    public void signIn(final Context context, final Activity activity, final boolean isRemark) {
        LocationHelper.getInstance(context).requestLocation(new LocationCallback() {
            @Override
            public void onLocationFailed(@NonNull LocationClient locationClient, int i, @NonNull LocationError locationError, @Nullable String s) {
                signWithoutLocation(context, activity, isRemark);
            }

            @Override
            public void onLocationSuccess(@NonNull LocationClient locationClient, @NonNull LocationResult locationResult) {
                submitSign(locationResult, context, activity, isRemark);
            }
        });
    }
}
