/*
 * Signs the user in or out of work over Wi-Fi through a server request, then stores the result
 * locally, plays a sound and posts a status-bar notice. autoSign is the entry point. It installs a
 * callback on the shared instance, checks the configured time windows and calls signInAuto or
 * signOutAuto; these set signing and signType before any request. Sign-in sends a CheckInRequest
 * at once with the connected SSID and BSSID. Sign-out first gets a position through startLocation,
 * which stores the coordinates and then calls requestSign(true). The Sign status returned by the
 * server picks the outcome, and the outcome handlers clear signing and signType.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.ui.push.PushNotifier;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.activity.MobileCheckInActivity;
import com.galvonex.checkin.LocationResultHandler;
import com.galvonex.checkin.dao.SignDao;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.domain.Sign;
import com.galvonex.checkin.request.CheckInRequest;
import com.galvonex.checkin.request.UpdateClockInRequest;
import com.galvonex.location.LocationHelper;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationClient;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.utils.DeviceInfoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WifiSignManager {

    /**
     * Reports each step of a sign. type is a numeric code chosen at the call sites in this class,
     * for example 18 after a sign-in and 19 after a sign-out, and data is the text to show.
     */
    public interface SignCallback {
        void onFailure(int type, String data);
        void onSuccess(int type, String data);
    }

    private MediaPlayer player;
    private AudioManager audioManager;
    private Context context;
    /**
     * Sent with every request. These stay 0 until the first position fix and are never reset, so
     * later requests reuse the last fix.
     */
    private double mLat = 0;
    private double mLon = 0;
    private double locatedLatitude =0;
    private double locatedLongitude =0;

    /**
     * Kept from the last connection read; if Wi-Fi is off or there is no connection info, the
     * previous values are sent again.
     */
    private String ssid = "";
    private String bssid = "";
    private String clockInType = "auto";
    /**
     * Created lazily by getInstance, so the context passed on the first call is the one kept, and
     * later arguments are ignored.
     */
    private static WifiSignManager instance;
    private SignDao signStore;
    private SignCallback callback;
    /**
     * True from signInAuto or signOutAuto until an outcome handler clears it; autoSign returns
     * early while it is set, so only one sign runs at a time.
     */
    private boolean signing;
    private int signType = -1;// 1上班签到 2下班签退

    /**
     * The last Sign the server accepted with status 1; performSign stores it and submitShare sends
     * its id.
     */
    private Sign currentSign;

    public WifiSignManager(Context context) {
        this.context = context;
        signStore = new SignDao("");
    }

    /**
     * autoSign passes the application context here, so the kept instance does not hold an
     * activity.
     */
    public static WifiSignManager getInstance(Context context) {
        if (instance == null) {
            instance = new WifiSignManager(context);
        }
        return instance;
    }

    /**
     * When the Wi-Fi connects with the auto sign on: signs in within the sign-in times, or out
     * within the sign-out times; a success is kept as the day's sign and told in a notice.
     */
    public static void autoSign(Context context) {
        final WifiSignManager manager = getInstance(context.getApplicationContext());
        if (!UserPrefs.isOpenWifiSign() || manager.isSigning()) {
            return;
        }
        manager.setCallback(new SignCallback() {
            @Override
            public void onFailure(int type, String data) {
            }

            @Override
            public void onSuccess(int type, String data) {
                // Only the two success codes are recorded. The sign-out branch also raises the
                // count that isSignedToday reads. Other codes, such as 16 after a position fix,
                // return without a notice.
                if (type == 18) {
                    UserPrefs.setWifiAutoSignTimeOnStart(DateFormats.formatDate(new Date()));
                } else if (type == 19) {
                    UserPrefs.setWifiAutoSignTimeOnEnd(DateFormats.formatDate(new Date()));
                    UserPrefs.setWifiAutoCountOnEnd(UserPrefs.getWifiAutoCountOnEnd() + 1);
                } else {
                    return;
                }
                manager.showNotification(data);
            }
        });
        // The sign-in window is checked first, so if the two windows overlap, sign-in wins;
        // outside both windows nothing is sent and signing stays false.
        if (manager.isInSignTime(0)) {
            manager.signInAuto();
        } else if (manager.isInSignTime(1)) {
            manager.signOutAuto();
        }
    }

    /**
     * Field initializers run in source order, so content must come before mbShare, which appends
     * it to the check_in_auto text.
     */
    private String content = CursorUtils.getString(R.string.mobilewifisign_first);
    private String mbShare =CursorUtils.getString(R.string.check_in_auto) + content;

    /**
     * hasLocated is true only when called back after a position fix, which makes the request
     * "manual"; the ssid and bssid are read from the current connection each time.
     */
    private void requestSign(final boolean hasLocated) {
        final WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));

        boolean isWifiEnable = wifiManager.isWifiEnabled();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (isWifiEnable && wifiInfo != null) {
            // getSSID returns the network name wrapped in double quotes when it decodes as UTF-8,
            // so the quotes are stripped before sending.
            ssid = StringUtils2.normalize(StringUtils2.stripQuotes(wifiInfo.getSSID()));
            bssid = StringUtils2.normalize(wifiInfo.getBSSID());
        }
        // Only the call made after a position fix passes true, so a request carrying fresh
        // coordinates is marked manual.
        if(hasLocated){
            clockInType = "manual";
        }else {
            clockInType = "auto";
        }
        CheckInRequest request = new CheckInRequest(ssid, bssid, new NetworkResponse2.RequestCallback() {
            protected void handleSign(Sign sign) {
                if (sign != null) {
                    if (sign.status == 1) {
                        currentSign = sign;
                        // The sign is stored and the sound played before the callback runs, so the
                        // notice shown by autoSign follows a saved record.
                        performSign();
                        if (callback != null) {
                            switch (signType) {
                                case 1:
                                    callback.onSuccess(18, CursorUtils.getString(R.string.checkin_wifi_auto_3));
                                    break;
                                case 2:
                                    callback.onSuccess(19, CursorUtils.getString(R.string.checkin_wifi_auto_4));
                                    break;
                            }
                        }
                        signType = -1;
                        signing = false;
                    } else if (sign.status == 2) {
                        if (callback != null) {
                            callback.onFailure(67, CursorUtils.getString(R.string.checkin_wifi_auto_5));
                       }
                        signType = -1;
                        signing = false;
                    } else if(sign.status == 3) {
                        if (callback != null) {
                            callback.onFailure(68, CursorUtils.getString(R.string.checkin_wifi_auto_6));
                            startLocation();
                        }
                    }
                } else {
                    // A null Sign builds the message from signType (1 for sign-in, 2 for sign-out)
                    // plus the general error text, and sends it through notifyError.
                    String errorMessage = "";
                    if (signType == 1) {
                        errorMessage = CursorUtils.getString(R.string.checkin_wifi_auto_7);
                    } else if (signType == 2) {
                        errorMessage = CursorUtils.getString(R.string.checkin_wifi_auto_8);
                    }
                    errorMessage += CursorUtils.getString(R.string.checkin_error_case);
                    notifyError(errorMessage);
                    signType = -1;
                    signing = false;
                }
            }

            @Override
            protected void onError(NetworkException exception) {
                // Errors with code -998 produce no message, but the state below is still cleared
                // so the next sign can start.
                if(exception.getErrorCode() != -998 && exception != null) {
                    String errorMessage = "";
                    if (signType == 1) {
                        errorMessage = CursorUtils.getString(R.string.checkin_wifi_auto_7);
                   } else if (signType == 2) {
                        errorMessage = CursorUtils.getString(R.string.checkin_wifi_auto_8);
                    }
                    errorMessage += "签到失败，原因："+ "errorCode=" + exception.getErrorCode() + ";errorMessage :" + exception.getMessage();
                    notifyError(errorMessage);
                }
                signType = -1;
                signing = false;
            }

            @Override
            protected void onSuccess(Object result) {
                handleSign((Sign) result);
            }
        });
        // On a sign-in with no earlier fix, mLat and mLon are still 0 here.
        request.setParams(mLat, mLon, clockInType,false, DeviceInfoUtils.getDeviceInfo());
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Turns signType into failure code 50 for sign-in or 51 for sign-out; any other signType, such
     * as the reset value -1, reports nothing.
     */
    private void notifyError(final String error){
        if(callback != null) {
            switch (signType) {
                case 1:
                    callback.onFailure(50, error);
                    break;
                case 2:
                    callback.onFailure(51, error);
                    break;
            }
        }
    }


    /**
     * Used both for sign-out and when the server answers status 3. Each successful fix ends in a
     * new request, and each failure ends the sign.
     */
    private void startLocation(){
        LocationHelper.getInstance(context).requestLocation(new LocationResultHandler() {
            @Override
            public void onLocationFailed(@NonNull LocationClient locationStatus, int importance, @NonNull LocationError mLocationInfo, @Nullable String locateInfo) {

                String errorMsg = "定位失败，原因:" + "errorCode=" + locationStatus.getDesc() + ";errorMessage :" + locateInfo;
                if(callback != null){
                    switch (signType) {
                        case 1:
                            callback.onFailure(33, errorMsg);
                            break;
                        case 2:
                            callback.onFailure(34, errorMsg);
                            break;
                    }
                }
                signing = false;
                signType = -1;
            }
            @Override
            protected void onLocationReceived(@NonNull LocationClient status, @NonNull KDLocation kdLocation) {
                // mLat and mLon are what requestSign sends, so they must be set before the call
                // below.
                mLat = kdLocation.getLatitude();
                mLon = kdLocation.getLongitude();
                locatedLatitude = kdLocation.getLatitude();
                locatedLongitude = kdLocation.getLongitude();
                if (callback != null) {
                    callback.onSuccess(16, CursorUtils.getString(R.string.locate_success));
                }
                requestSign(true);
            }
        });
    }

    /**
     * The player is created once and reused. Its volume follows the ring stream: with the ring at
     * 5 of a maximum of 7, both channels play at about 0.71.
     */
    private void playSound() {
        if (player == null) {
            player = MediaPlayer.create(context, R.raw.calypso);
        }
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        float cur = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        float max = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        float rate = cur * 1.0f / max;
        player.setVolume(rate, rate);
        player.start();
    }

    /**
     * 同步签到门户有回应的信息
     */
    private void submitShare() {
        // Without a stored sign there is no id to update, so nothing is sent.
        if (currentSign != null) {
            UpdateClockInRequest updateCheckInReq = new UpdateClockInRequest(null);
            updateCheckInReq.setParams(currentSign.id, content, mbShare);
            RequestManager.getInstance().executeAsync(updateCheckInReq);
        }
    }

    /**
     * If a sign-in was already recorded today, failure code 52 is reported and no request is sent.
     */
    public void signInAuto() {
        if (hasSignedInToday()) {
            callback.onFailure(52, CursorUtils.getString(R.string.checkin_wifi_auto_2));
            return;
        }
        signing = true;
        signType = 1;
        requestSign(false);
    }

    /**
     * Unlike sign-in, sign-out always gets a position first, so its request carries coordinates
     * and is marked manual.
     */
    public void signOutAuto() {
        if (hasSignedOutToday()) {
            callback.onFailure(52, CursorUtils.getString(R.string.checkin_wifi_auto_1));
            return;
        }
        signing = true;
        signType = 2;
        startLocation();
    }

    public boolean hasSignedInToday(){
        return isSignedToday(0, UserPrefs.getWifiAutoSignTimeOnStart());
    }

    /**
     * When the last sign-out time is not today, the attempt count is reset to 0. This way the
     * limit checked in isSignedToday only counts attempts made on the same day.
     */
    public boolean hasSignedOutToday(){
        String nowDateStr = DateFormats.formatDate(DateFormats.startOfDay(new Date()));
        if(!DateFormats.isSameDay(nowDateStr, UserPrefs.getWifiAutoSignTimeOnEnd())){
            UserPrefs.setWifiAutoCountOnEnd(0);
        }
        return isSignedToday(1, UserPrefs.getWifiAutoSignTimeOnEnd());
    }

    public boolean isSigning() {
        return signing;
    }

    /**
     * The share text is set and uploaded only while the stored share flag for the current network
     * is 0; the flag is then set to 1, so this happens once per network value. The sign is stored
     * locally on every call that has one.
     */
    public void performSign() {
        playSound();
        if (currentSign != null) {
            int shareType =AppSettings.getSignWifiShare(SessionConfig.getNetwork());
            if (shareType == 0) {
                AppSettings.setSignWifiShare(SessionConfig.getNetwork(), 1);
                currentSign.content=content;
                currentSign.mbShare=mbShare;
                submitShare();
            }
            signStore.insertSign(currentSign);
        }
    }

    public void setCallback(SignCallback callback) {
        this.callback = callback;
    }

    /**
     * type 0 reads the sign-in window and any other value reads the sign-out window. The current
     * time is cut to hours and minutes and compared with strict before and after checks. With a
     * window from 08:00 to 09:00, 08:30 is inside, while 08:00 and 09:00 are both outside.
     */
    public boolean isInSignTime(int type) {

        String startTimeStr;
        String endTimeStr;
        if(type == 0){
            startTimeStr = UserPrefs.getWifiAutoSignStartFromTime();
            endTimeStr = UserPrefs.getWifiAutoSignStartToTime();
        } else {
            startTimeStr = UserPrefs.getWifiAutoSignEndFromTime();
            endTimeStr = UserPrefs.getWifiAutoSignEndToTime();
        }
        Date systemTime = new Date();
        return DateUtils.parseDateWithPattern(startTimeStr, DateFormats.TIME_FORMAT)
                .before(DateUtils.parseDateWithPattern(new SimpleDateFormat("HH:mm").format(systemTime), DateFormats.TIME_FORMAT))
                && DateUtils.parseDateWithPattern(endTimeStr, DateFormats.TIME_FORMAT)
                .after(DateUtils.parseDateWithPattern(new SimpleDateFormat("HH:mm").format(systemTime), DateFormats.TIME_FORMAT));
    }

    public void showNotification(final String msg) {

        Intent intent = new Intent();
        intent.setClass(context, MobileCheckInActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be the application context
        // rather than an activity. The extra tells MobileCheckInActivity that it was opened from
        // this notice.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putString("mobileCheckInFrom", "fromWifiSignNotification");
        intent.putExtras(bundle);

        PushNotifier.showStatusBarNotification(context, R.drawable.notify_sign_large_icon, msg,
                intent, null);

    }

    /**
     * For type 0, the check is whether lastWifiSignTime falls on today. Any other type uses
     * lastWifiSignTime only for the empty check and reads the stored sign-out time and count
     * again. For example, with a count of 2 and the last sign-out 90 seconds ago it returns true,
     * but 3 minutes ago it returns false.
     */
    public boolean isSignedToday(int type, String lastWifiSignTime) {
        String todayDateStr = DateFormats.formatDate(DateFormats.startOfDay(new Date()));
        // An empty stored time means no sign has been recorded yet, so it counts as not signed.
        if (StringUtils2.isEmpty(lastWifiSignTime)) {
            return false;
        }
        if (type == 0) {
            if (DateFormats.isSameDay(todayDateStr, lastWifiSignTime)) {
                return true;
            }
        } else {
            // Sign-out counts as done after 3 attempts or within 2 minutes of the last one
            Date clockInTime = DateUtils.parseDateWithPattern(UserPrefs.getWifiAutoSignTimeOnEnd(), DateFormats.DATE_FORMAT);
            if(clockInTime != null){
                if(UserPrefs.getWifiAutoCountOnEnd() >= 3){
                    return true;
                } else if((System.currentTimeMillis() - clockInTime.getTime()) < (2 * 60 * 1000)){
                    return true;
                }
            }
        }

        return false;
    }
}
