/*
 * Shows an invite share dialog for a page's JavaScript call and reports whether the invite was
 * shared. The constructor registers a broadcast receiver on the activity straight away, and
 * execute posts the dialog setup using the request's "shareWay". The reply comes from either the
 * dialog's cancel button or the share-result broadcast. Each path unregisters the receiver through
 * unregisterMyReceiver, whose flag prevents a second unregister call.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.InviteShareDialog;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONException;

public class ShareInviteOperation extends BaseOperation {
    /**
     * Created on the first execute and reused by later ones; its share way, text and cancel
     * listener are set again each time.
     */
    private InviteShareDialog shareDialog = null;
    /**
     * True from construction until the first unregister. It guards against a second
     * unregisterReceiver call, which Android rejects with IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    public ShareInviteOperation(Activity activity, Object... args) {
        super(activity, args);
        IntentFilter myFilter = new IntentFilter();
        // Two actions are registered, but onReceive acts only on the invite-join broadcast; the
        // add-friend action arrives and is ignored.
        myFilter.addAction("define_extcontact_add_friend");
        myFilter.addAction("com.galvonex.share.invitejoingroup");
        activity.registerReceiver(myBroadcastReceiver, myFilter);
        receiverRegistered = true;
    }

    private void unregisterMyReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            mActivity.unregisterReceiver(myBroadcastReceiver);
        }
    }

    @Override
    public void execute(final JsRequest request, JsResponse response) throws Exception {
        // The callback stays open because the reply comes later, from the cancel click or the
        // broadcast.
        response.setKeepCallback(true);
        post(new Runnable() {
            public void run() {
                try {
                    if (ShareInviteOperation.this.shareDialog == null) {
                        ShareInviteOperation.this.shareDialog = new InviteShareDialog(ShareInviteOperation.this.mActivity);
                    }
                    // getString throws JSONException when "shareWay" is missing. The catch only
                    // logs it, so the dialog is not shown and no reply is sent.
                    ShareInviteOperation.this.shareDialog.setShareWay(request.getParams().getString("shareWay"));
                    ShareInviteOperation.this.shareDialog.setContentText(CursorUtils.getString(R.string.ext_578));
                    ShareInviteOperation.this.shareDialog.showDialog();
                    ShareInviteOperation.this.shareDialog.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareInviteOperation.this.shareDialog.dismiss();
                            // A cancel replies with failure, error code 1 and the user-cancel
                            // text.
                            ShareInviteOperation.this.mResponse.setSuccess(false);
                            ShareInviteOperation.this.mResponse.setError(CursorUtils.getString(R.string.user_cancel));
                            ShareInviteOperation.this.mResponse.setErrorCode(1);
                            ShareInviteOperation.this.mResponse.dispatch();
                            // Cancel and the share result broadcast may both come; only the
                            // first unregisters the receiver.
                            ShareInviteOperation.this.unregisterMyReceiver();
                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action get no reply and do not unregister the receiver.
            if ("com.galvonex.share.invitejoingroup".equals(intent.getAction())) {//邀请分享结果的广播
                if (intent != null) {
                    // isSuccess defaults to false, so a broadcast without the extra counts as a
                    // cancel with error code 1. A success sends error code 0 and a share-success
                    // text.
                    if (intent.getBooleanExtra("isSuccess", false)) {
                        ShareInviteOperation.this.mResponse.setSuccess(true);
                        ShareInviteOperation.this.mResponse.setError(CursorUtils.getString(R.string.share_success));
                        ShareInviteOperation.this.mResponse.setErrorCode(0);
                        ShareInviteOperation.this.mResponse.dispatch();
                    } else {
                        ShareInviteOperation.this.mResponse.setSuccess(false);
                        ShareInviteOperation.this.mResponse.setError(CursorUtils.getString(R.string.user_cancel));
                        ShareInviteOperation.this.mResponse.setErrorCode(1);
                        ShareInviteOperation.this.mResponse.dispatch();
                    }
                    ShareInviteOperation.this.unregisterMyReceiver();
                } else {
                    ShareInviteOperation.this.unregisterMyReceiver();
                    return;
                }
            }
        }
    };
}
