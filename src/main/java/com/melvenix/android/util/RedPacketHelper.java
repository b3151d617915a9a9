/*
 * Builds light-app MenuItems that open red-packet pages, and performs the grab request for a red
 * packet. Each factory fills a query string with groupId, p, participantCount, sceneId and redId
 * as given. It then appends a timestamp and a signature over the current user's ids, the chosen
 * token and that time. requestRedPacket shows a loading dialog and runs GrabRedPacketRequest
 * asynchronously. On success it opens the red-packet page or shows the result details; a
 * non-trusted-device error leads to phone verification.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DetailDialog;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.RedPacket;
import com.melvenix.android.domain.ShareUser;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.account.login.activity.TrustedDevicePhoneActivity;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.GrabRedPacketRequest;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RedPacketHelper {
    /**
     * Resolved once, when the class loads, from string resources.
     */
    public static final String[] redPacketScenes = new String[]{SystemUtils.getString2(R.string.ext_449), SystemUtils.getString2(R.string.ext_450), SystemUtils.getString2(R.string.ext_451), SystemUtils.getString2(R.string.ext_452)};

    /**
     * Carries only the red id, so the URL gets no t/k signature.
     */
    public static MenuItem createOpenRedPacket(String redPacketId) {
        return buildRedPacket(null, null, -1, null, SystemUtils.getString2(R.string.ext_445), redPacketId);
    }

    /**
     * No group or person is given, so only sceneId=MYREDPACKET is set and no signature is added.
     */
    public static MenuItem createMyRedPacket() {
        return buildRedPacket(null, null, -1, "MYREDPACKET", SystemUtils.getString2(R.string.ext_443), null);
    }

    /**
     * The person id is both sent as p and used as the signing token.
     */
    public static MenuItem createPersonalRedPacket(String personId) {
        return buildRedPacket(null, personId, -1, "SEND_PERSONAL", SystemUtils.getString2(R.string.ext_444), null);
    }

    /**
     * Signed with groupId as the token, because no person id is given.
     */
    public static MenuItem createSendRandomRedPacket(String groupId, int participantCount) {
        return buildRedPacket(groupId, null, participantCount, "SEND_RANDOM", SystemUtils.getString2(R.string.ext_446), null);
    }

    /**
     * Example: groupId "g1", count 5 and scene SEND_RANDOM give
     * "groupId=g1&participantCount=5&sceneId=SEND_RANDOM&t=<ms>&k=<sig>". The trailing '&' is
     * removed, and the URL is set only when the result is non-empty.
     */
    private static MenuItem buildRedPacket(String groupId, String personId, int participantCount, String sceneId, String appName, String redPacketId) {
        String items;

        MenuItem newMenuItem = new MenuItem();
        newMenuItem.setAppid("10137");
        newMenuItem.setName(appName);
        StringBuilder url = new StringBuilder();
        if (!TextUtils.isEmpty(groupId)) {
            url.append("groupId").append("=").append(groupId).append("&");
        } else {
            groupId = null;
        }
        if (!TextUtils.isEmpty(personId)) {
            url.append("p").append("=").append(personId).append("&");
        } else {
            // With no person id, the group id becomes the signing token; if both are empty, no t/k
            // pair is added.
            personId = groupId;
        }
        if (participantCount != -1) {
            url.append("participantCount").append("=").append(participantCount).append("&");
        }
        if (!TextUtils.isEmpty(sceneId)) {
            url.append("sceneId").append("=").append(sceneId).append("&");
        }
        if (!TextUtils.isEmpty(redPacketId)) {
            url.append("redId").append("=").append(redPacketId).append("&");
        }
        if (!TextUtils.isEmpty(personId)) {
            // The same time value is placed in the URL and signed, so the two always match.
            String time = String.valueOf(System.currentTimeMillis());
            url.append("t").append("=").append(time).append("&").append("k").append("=").append(createSignature(personId, time)).append("&");
        }
        if (url.length() > 0) {
            items = url.substring(0, url.length() - 1);
        } else {
            items = null;
        }
        if (!TextUtils.isEmpty(items)) {
            newMenuItem.setUrl(items);
        }
        return newMenuItem;
    }

    /**
     * Returns the value after the first "redId=", up to whitespace or one of the listed ASCII or
     * full-width punctuation marks. Returns null for empty text or no match. Example:
     * "...?redId=abc123&x=1" gives "abc123".
     */
    public static String extractRedId(String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = Pattern.compile("redId=([^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$\uff0c\uff1b\uff1a\u201c\u201d\u3002\uff01\u3001\uff1f]+)").matcher(text);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    /**
     * Concatenates open_eid, oId, token and time in that order and hashes the result with
     * Md5Util.md5.
     */
    private static String createSignature(String token, String time) {
        return Md5Util.md5(new StringBuilder(String.valueOf(CurrentUser.get().open_eid)).append(CurrentUser.get().oId).append(token).append(time).toString());
    }

    /**
     * type, eid and redId become the request parameters. The loading dialog opened here is
     * dismissed in both callbacks.
     */
    public static void requestRedPacket(final Activity activity, int type, final String eid, final String redId, final Message2 msg, final DetailDialog detailDialog, final List<ShareUser> participates, final String pid, final String flag) {
        LoadingDialogHelper.getInstance().showMessage(activity, SystemUtils.getString2(R.string.xlistview_header_hint_loading), true, false);
        GrabRedPacketRequest request = new GrabRedPacketRequest(new NetworkResponse2.RequestCallback<RedPacket>() {
            // A null response only dismisses the loading dialog.
            protected void handleResult(RedPacket response) {
                Person owner = null;
                LoadingDialogHelper.getInstance().dismissDialog();
                if (response != null) {
                    // Status 3 closes any showing detail dialog and opens the red-packet page for
                    // redId; every other status shows the details.
                    switch (response.status) {
                        case 3:
                            if (detailDialog != null && detailDialog.isShowing()) {
                                detailDialog.dismiss();
                            }
                            LightAppLauncher.openLightAppWithParams(activity, createOpenRedPacket(redId), null);
                            return;
                        default:
                            if (msg != null) {
                                // The sender is looked up by the message's fromUserId; without a
                                // message, owner stays null.
                                owner = Cache.getPersonByWbId(msg.fromUserId);
                            }
                            // Without a dialog, a new person dialog is shown; otherwise the
                            // existing dialog is refilled unless the activity is finishing.
                            if (detailDialog == null) {
                                DialogUtils.showPersonDialog(activity, eid, owner, response, msg, participates, pid, response.status, flag);
                                return;
                            } else if (!ActivityUtils.isActivityFinishing(activity)) {
                                detailDialog.bindData(eid, owner, response, msg, participates, pid);
                                return;
                            } else {
                                return;
                            }
                    }
                }
            }

            @Override
            protected void onError(NetworkException e) {
                LoadingDialogHelper.getInstance().dismissDialog();
                // Non-trusted-device errors show a dialog whose button opens phone verification
                // with the bound phone. The dialog uses the server's message when present, else
                // ext_447.
                if (e.getErrorCode() == ExceptionCodeMessage.CODE_NON_TRUSTED_DEVICE) {
                    String desc = e.getErrorMessage();
                    String message = ListUtils.isEmpty(desc) ? activity.getString(R.string.ext_447) : desc;
                    DialogUtils.showDialog(activity, null, message, activity.getString(R.string.ext_448), new DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            TrustedDevicePhoneActivity.start(activity, UserPrefs.getBindPhone());
                        }
                    });
                    return;
                }
                // Any other error is shown as a toast.
                ToastUtils.showShortToast(activity, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(RedPacket result) {
                handleResult(result);
            }
        });
        request.setParams(type, eid, redId);
        RequestManager.getInstance().executeAsync(request);
    }
}
