/*
 * Keeps two server-side notification settings in step with the app: the do-not-disturb time window
 * and the focus mode switch. Each method sends a request and turns the reply into an event, which
 * it posts to the main thread through the shared bus. Do-not-disturb calls report through
 * NoDisturbDetailEvent, with business type 0 for a read and 1 for an update. Focus calls report
 * through FocusEvent. Focus reads compare the server value with the stored "is_focus_attention"
 * setting and post a change only when the two differ. refreshFocusAttention skips its read unless
 * the "focus_attention" timestamp, written after a successful read, is older than the caller's.
 */
package com.galvonex.im.focusAttention;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.EmptyBodyResponse;
import com.dornemex.eas.eclite.message.UpdateDoNotDisturbRequest;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.galvonex.domain.SwitchRange;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.DoNotDisturbRequest;
import com.galvonex.request.PushImportantMsgRequest;
import com.galvonex.request.SetPushImportantMsgRequest;
import com.galvonex.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class FocusAttentionManager {

    /**
     * Sends the new do-not-disturb state and window, and reports the outcome only as a
     * NoDisturbDetailEvent with business type 1, so isCommitUpdate() is true for it. from and to
     * are passed to the server unchanged.
     */
    public static void updateNoDisturb(final boolean enable, final String from, final String to, final boolean showExtError) {
        UpdateDoNotDisturbRequest request = new UpdateDoNotDisturbRequest();
        request.setEnable(enable);
        request.setFrom(from);
        request.setTo(to);
        NetRequestHelper.execute2(request, new EmptyBodyResponse(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse baseResponse) {
                // On success the event echoes the values that were sent, not values read back from
                // the server.
                if (baseResponse.isSuccess()) {
                    Logger.debug("UpdateDoNotDisturbRequest invoke:" + enable);
                    // The boolean becomes the integer form that SwitchRange and
                    // NoDisturbDetailEvent.getEnable use: true gives 1 and false gives 0.
                    SwitchRange switchRange = new SwitchRange(enable ? 1 : 0, from, to);
                    BusProvider.getBus().postToMainThread(new NoDisturbDetailEvent(1, switchRange));
                } else {
                    // showExtError takes precedence over the other messages. Otherwise disabling
                    // (enable false) picks quit_focus_fail and enabling picks open_focus_fail.
                    String errorMsg = showExtError ? SystemUtils.getString2(R.string.ext_128) : !enable ? SystemUtils.getString2(R.string.quit_focus_fail) : SystemUtils.getString2(R.string.open_focus_fail);
                    BusProvider.getBus().postToMainThread(new NoDisturbDetailEvent(1, false, errorMsg));
                }
            }
        });
    }

    /**
     * Pads each part to at least two digits without truncating. For example, (9, 5) gives "09:05",
     * (14, 30) gives "14:30", and 123 stays "123".
     */
    public static String formatTimeRange(int hour, int minute) {
        StringBuilder sb = new StringBuilder();
        sb.append(hour < 10 ? "0" + hour : String.valueOf(hour));
        sb.append(":");
        sb.append(minute < 10 ? "0" + minute : String.valueOf(minute));
        return sb.toString();
    }

    /**
     * Reads the focus switch without the timestamp gate and without writing "focus_attention", so
     * it runs on every call.
     */
    public static void fetchFocusAttention() {
        PushImportantMsgRequest request = new PushImportantMsgRequest(null);
        RequestManager.getInstance().executeObservable(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NetworkResponse2<PushImportantMsgRequest.PushImportantMsgResult>>() {
                    @Override
                    public void accept(NetworkResponse2<PushImportantMsgRequest.PushImportantMsgResult> pushImportantMsgResultNetworkResponse2) throws Exception {
                        if (pushImportantMsgResultNetworkResponse2.isSuccess()) {
                            Logger.debug("getFocusAttention2 invoke:" + pushImportantMsgResultNetworkResponse2.getResult().value);
                            // String.valueOf turns a null Boolean into "null", so a missing local
                            // setting differs from both "true" and "false" and causes an event.
                            Boolean focusAttention = TeamSettings.getBooleanSetting("is_focus_attention");
                            // The server value is compared as a string. If stored true meets
                            // server "true", nothing is posted. If stored true meets server
                            // "false", an event with isFocus false is posted.
                            if (!TextUtils.equals(String.valueOf(focusAttention), pushImportantMsgResultNetworkResponse2.getResult().value)) {
                                // Only the exact string "true" counts as focus on. Any other
                                // value, including null, gives false.
                                boolean isFocus = TextUtils.equals(pushImportantMsgResultNetworkResponse2.getResult().value, String.valueOf(true));
                                BusProvider.getBus().postToMainThread(new FocusEvent(0, true, isFocus, null));
                            }
                        } else {
                            BusProvider.getBus().postToMainThread(new FocusEvent(0, false, false));
                        }
                    }
                });
    }

    /**
     * Reads the remote do-not-disturb window. Every outcome posts a NoDisturbDetailEvent with
     * business type 0. Failures carry no error message and leave enable, from and to at their
     * defaults.
     */
    public static void fetchRemoteNoDisturb() {
        NetworkResponse2.RequestCallback requestCallback = new NetworkResponse2.RequestCallback<SwitchRange>() {
            @Override
            protected void onSuccess(SwitchRange switchRange) {
                // A successful reply with no body counts as a failure, the same as a network
                // error.
                if (switchRange != null) {
                    Logger.debug("getRemoteDisallowDisturb invoke:" + switchRange.getEnable());
                    BusProvider.getBus().postToMainThread(new NoDisturbDetailEvent(0, switchRange));
                } else {
                    BusProvider.getBus().postToMainThread(new NoDisturbDetailEvent(0, false));
                }
            }

            @Override
            protected void onError(NetworkException e) {
                BusProvider.getBus().postToMainThread(new NoDisturbDetailEvent(0, false));
            }
        };
        DoNotDisturbRequest request = new DoNotDisturbRequest(requestCallback);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Skips the network call when the caller's timestamp is not newer than the one last stored.
     * With 1000 stored, a call with 1500 requests and a call with 1000 does not.
     */
    public static void refreshFocusAttention(final long currentTimestamp) {
        long lastTimestamp = TeamSettings.getLongSetting("focus_attention");
        // A stored value of zero or below counts as no earlier read and always triggers the
        // request.
        if (lastTimestamp <= 0 || currentTimestamp > lastTimestamp) {
            requestFocusAttention(currentTimestamp);
        }
    }

    /**
     * Shares the comparison logic of fetchFocusAttention and adds the timestamp write.
     */
    private static void requestFocusAttention(final long currentTimestamp) {
        PushImportantMsgRequest request = new PushImportantMsgRequest(null);
        RequestManager.getInstance().executeObservable(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NetworkResponse2<PushImportantMsgRequest.PushImportantMsgResult>>() {
                    @Override
                    public void accept(NetworkResponse2<PushImportantMsgRequest.PushImportantMsgResult> pushImportantMsgResultNetworkResponse2) throws Exception {
                        if (pushImportantMsgResultNetworkResponse2.isSuccess()) {
                            Logger.debug("getFocusAttention1 invoke:" + pushImportantMsgResultNetworkResponse2.getResult().value);
                            // The timestamp is stored only when the request succeeds, so a failed
                            // read leaves the old value and a later refresh with the same
                            // timestamp retries.
                            TeamSettings.putLong("focus_attention", currentTimestamp);
                            Boolean focusAttention = TeamSettings.getBooleanSetting("is_focus_attention");
                            if (!TextUtils.equals(String.valueOf(focusAttention), pushImportantMsgResultNetworkResponse2.getResult().value)) {
                                boolean isFocus = TextUtils.equals(pushImportantMsgResultNetworkResponse2.getResult().value, String.valueOf(true));
                                BusProvider.getBus().postToMainThread(new FocusEvent(0, true, isFocus, null));
                            }
                        } else {
                            BusProvider.getBus().postToMainThread(new FocusEvent(0, false, false));
                        }
                    }
                });
    }

    /**
     * The posted result reflects the value the server returns, not the requested value. The
     * failure message is still chosen from the requested isFocus.
     */
    public static void setFocusAttention(final boolean isFocus) {
        // The tracking report is sent before the request, so it is recorded even when the update
        // fails.
        TrackUtils.reportWithLabel("focusmodel", isFocus ? "focusmodel_open" : "focusmodel_close");
        SetPushImportantMsgRequest request = new SetPushImportantMsgRequest(null);
        // The switch goes to the server as the string "true" or "false".
        request.setParam(String.valueOf(isFocus));
        RequestManager.getInstance().executeObservable(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NetworkResponse2<SetPushImportantMsgRequest.PushMsgStatus>>() {
                    @Override
                    public void accept(NetworkResponse2<SetPushImportantMsgRequest.PushMsgStatus> pushMsgStatusNetworkResponse2) throws Exception {
                        if (pushMsgStatusNetworkResponse2.isSuccess()) {
                            Logger.debug("setFocusAttention invoke:" + pushMsgStatusNetworkResponse2.getResult().value);
                            boolean focus = TextUtils.equals(pushMsgStatusNetworkResponse2.getResult().value, String.valueOf(true));
                            BusProvider.getBus().postToMainThread(new FocusEvent(1, true, focus));
                        } else {
                            String errorMsg = !isFocus ? SystemUtils.getString2(R.string.quit_focus_fail) : SystemUtils.getString2(R.string.open_focus_fail);
                            BusProvider.getBus().postToMainThread(new FocusEvent(1, false, errorMsg));
                        }
                    }
                });
    }
}
