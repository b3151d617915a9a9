/*
 * Verifies the current user for a light app and, when the check passes, fetches a ticket for that
 * app. execute posts all of its work. The "type" parameter selects a fingerprint, password or
 * gesture check, and the fingerprint check falls back to the password check when no hardware is
 * present. A passed check calls requestTicket. requestTicket shows a progress dialog, sends
 * AcquireTicketRequest through NetRequestHelper.execute2, and dispatches the ticket or an error.
 * Error codes: 13400 when the user cancels, 13401 for a wrong password, 13402 when the ticket
 * request fails.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.openaccess.request.AcquireTicketRequest;
import com.dornemex.openaccess.request.TicketResponse;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.security.fingerprint.FingerprintManager;
import com.galvonex.security.fingerprint.callback.FingerprintListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyUser extends BaseOperation {

    /**
     * Created for each fingerprint attempt so that the cancel button can stop the authentication
     * in progress.
     */
    private FingerprintManager fingerprintManager;
    /**
     * A field rather than a local so that the network callback in requestTicket can dismiss it.
     */
    private ProgressDialog mProgressDialog;

    public VerifyUser(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(final JsRequest request, final JsResponse response) throws Exception {
        // Every reply comes later, from a dialog button or a network callback.
        response.setKeepCallback(true);
        post(new Runnable() {

            @Override
            public void run() {
                JSONObject params = request.getParams();

                if (params == null) {
                    response.setSuccess(false);
                    response.setError(SystemUtils.getString2(R.string.js_bridge_2));
                    response.dispatch();
                    return;
                }

                String type = params.optString("type");
                // optString yields "" for absent keys; an empty lightAppId is still sent in the
                // ticket request.
                final String lightAppId = params.optString("lightAppId");
                String reason = params.optString("prompt");

                // Any type other than "touchID", "password" or "gesture", including an absent one,
                // ends at the generic failure at the bottom.
                if ("touchID".equals(type)) {
                    fingerprintManager = new FingerprintManager(mActivity.getApplicationContext(), new FingerprintListener.ErrorListener() {

                        // Errors from the fingerprint manager are dropped; only the dialog and the
                        // authenticate callbacks report to the page.
                        @Override
                        public void onError(Throwable e) {
                        }
                    });

                    if (fingerprintManager.isHardwareAvailable()) {
                        String msg = SystemUtils.getString2(R.string.fp_start);
                        // With a prompt, the message is the prompt, a comma, then the standard
                        // text; for example, "Confirm" becomes "Confirm," followed by the standard
                        // text.
                        if (!TextUtils.isEmpty(reason)) {
                            msg = reason + "," + msg;
                        }
                        // The cancel button stops the fingerprint check and replies with code
                        // 13400 and the user-cancel text.
                        final CommonDialog dialog = (CommonDialog) DialogUtils.showDialog(mActivity, R.drawable.ic_fp_40px, msg, SystemUtils.getString2(R.string.ext_580), new DialogClickListener() {

                            @Override
                            public void onButtonClick(View v) {
                                fingerprintManager.cancelAuth();

                                ActivityUtils.hideKeyboard(mActivity);
                                response.setSuccess(false);
                                response.setErrorCode(13400);
                                response.setError(SystemUtils.getString2(R.string.user_cancel_check));
                                response.dispatch();
                            }
                        }, false, false);
                        dialog.show();

                        // Only a match goes on to requestTicket. The other callbacks just change
                        // the dialog text and dispatch nothing, so the page waits until a match or
                        // a cancel.
                        fingerprintManager.authenticate(3, new FingerprintListener.FingerprintCallback() {

                            @Override
                            public void onSuccess() {
                                // The dialog is closed before the ticket request starts, so its
                                // cancel button can no longer send a 13400 reply.
                                if (null != dialog && dialog.isShowing()) {
                                    dialog.cancel();
                                }

                                requestTicket(lightAppId, response);
                            }

                            @Override
                            public void onStartFailed() {
                                dialog.setLeftText(SystemUtils.getString2(R.string.fp_start_failed));
                            }

                            @Override
                            public void onFailed(boolean isDeviceLocked) {
                                dialog.setLeftText(SystemUtils.getString2(R.string.fp_failed));
                            }

                            @Override
                            public void onNotMatch(int availableTimes) {
                                // The count passed to onNotMatch is formatted into the not-match
                                // message.
                                dialog.setLeftText(SystemUtils.getFormattedString(R.string.fp_not_match, availableTimes));
                            }
                        });

                        // Returning here skips the password branch once the fingerprint dialog is
                        // up.
                        return;
                    } else {
                        // No fingerprint hardware: fall back to the password check
                        type = "password";
                    }
                }

                // Password and gesture both use the same password dialog.
                if ("password".equals(type) || "gesture".equals(type)) {
                    String msg = SystemUtils.getString2(R.string.input_yzj_pwd);
                    if (!TextUtils.isEmpty(reason)) {
                        msg = reason + "," + msg;
                    }

                    DialogUtils.showNoticeDialog(mActivity, "", msg, "", SystemUtils.getString2(R.string.ext_580), new DialogClickListener() {

                        @Override
                        public void onButtonClick(View v) {
                            ActivityUtils.hideKeyboard(mActivity);
                            response.setSuccess(false);
                            response.setErrorCode(13400);
                            response.setError(SystemUtils.getString2(R.string.user_cancel_check));
                            response.dispatch();
                        }
                    }, SystemUtils.getString2(R.string.btn_dialog_ok), new DialogClickListener() {

                        @Override
                        public void onButtonClick(View v) {
                            // The entered password is read from the tag of the clicked view; only
                            // a match with UserPrefs leads to the ticket request.
                            String pwd = (String) v.getTag();
                            ActivityUtils.hideKeyboard(mActivity);
                            if (UserPrefs.isPasswordMatch(pwd)) {
                                requestTicket(lightAppId, response);
                            } else {
                                response.setSuccess(false);
                                response.setErrorCode(13401);
                                response.setError(SystemUtils.getString2(R.string.pwd_check_error));
                                response.dispatch();
                            }
                        }
                    }).show();

                    return;
                }

                // Reached only for unrecognised types.
                response.setSuccess(false);
                response.setError(SystemUtils.getString2(R.string.js_bridge_2));
                response.dispatch();
            }
        });
    }


    /**
     * Shows a progress dialog that does not close on an outside touch, then requests a ticket for
     * appId. The callback dismisses the dialog before replying.
     */
    private void requestTicket(final String appId, final JsResponse response) {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(SystemUtils.getString2(R.string.checkding));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        AcquireTicketRequest request = new AcquireTicketRequest();
        request.setAppid(appId);

        NetRequestHelper.execute2(request, new TicketResponse(), new ResultCallback() {
            @Override
            public void onResult(Object o) {
                handleResponse((BaseResponse) o);
            }

            public void handleResponse(BaseResponse baseResponse) {
                // 消除mProgressDialog
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // On success the reply carries data of the form {"ticket": value} and is
                // dispatched without calling setSuccess here.
                if (baseResponse.isOk()) {
                    try {
                        String ticket = ((TicketResponse) baseResponse).getTicket();
                        JSONObject res = new JSONObject();
                        res.put("ticket", ticket);
                        response.setData(res);
                        response.dispatch();
                    } catch (JSONException e) {
                        response.setSuccess(false);
                        response.setError(SystemUtils.getString2(R.string.ticket_error));
                        response.dispatch();
                    }
                } else {
                    // Any response that is not ok is reported as 13402.
                    response.setSuccess(false);
                    response.setErrorCode(13402);
                    response.setError(SystemUtils.getString2(R.string.get_ticket_fail));
                    response.dispatch();
                }
            }
        });
    }
}
