/*
 * Starts an in-app payment from JS parameters and reports the outcome when a broadcast comes back.
 * The constructor registers a receiver on the activity. execute copies the seven payment fields
 * and posts a call to WeChatShareHelper.payWithWeChat. The receiver then maps the broadcast's
 * "extra_errCode" to a result on mResponse and dispatches it. The receiver unregisters itself on
 * the first broadcast with its action; execute unregisters it instead when the parameters are
 * null.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hqy.yzj.R;
import com.melvenix.android.util.WeChatShareHelper;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

public class PayOrder extends BaseOperation {

    private String partnerId;
    private String prepayId;
    private long timestamp;
    private String nonceStr;
    private String pkg;
    private String signType;
    private String paySign;

    public PayOrder(Activity activity, Object... args) {
        super(activity, args);
        // Registration happens at construction, so the receiver is already listening before the
        // payment call is posted.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galvonex.share.invitejoingroup");
        activity.registerReceiver(myBroadcastReceiver, filter);
    }

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receiveStr = "com.galvonex.share.invitejoingroup";
            boolean isSuccess = false;
            // Default error code: any errCode other than 0 or -2, including -1 when the extra is
            // missing, is reported as 40101.
            int errorCode = 40101;
            if (receiveStr.equals(intent.getAction())) {
                // Unregistering here stops later broadcasts with this action from reaching this
                // operation.
                mActivity.unregisterReceiver(this);
                if (intent != null) {
                    int errCode = intent.getIntExtra("extra_errCode", -1);
                    switch (errCode) {
                        case 0: // paid
                            isSuccess = true;
                            break;
                        case -2: // cancelled by the user
                            isSuccess = false;
                            errorCode = 40102;
                            break;
                        default:
                            break;
                    }
                    if (isSuccess) {
                        mResponse.setSuccess(true);
                        mResponse.setError(mActivity.getResources().getString(R.string.errcode_success_pay));
                        mResponse.setErrorCode(0);
                        mResponse.dispatch();
                    } else {
                        mResponse.setSuccess(false);
                        mResponse.setErrorCode(errorCode);
                        mResponse.dispatch();
                    }

                }

            }
        }
    };

    @Override
    public void execute(JsRequest request, final JsResponse response) throws Exception {
        JSONObject json = request.getParams();

        // With no parameters there is no payment to wait for, so the receiver registered in the
        // constructor is removed here.
        if (json == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(-1);
            response.onFail(SystemUtils.getString2(R.string.js_bridge_2));
            mActivity.unregisterReceiver(myBroadcastReceiver);
            return;
        }
        partnerId = json.optString("partnerId");
        prepayId = json.optString("prepayId");
        // optLong yields 0 when "timestamp" is absent or not numeric.
        timestamp = json.optLong("timestamp");
        nonceStr = json.optString("nonceStr");
        pkg = json.optString("package");
        signType = json.optString("signType");
        paySign = json.optString("paySign");
        // The payment call is posted rather than run inline; its outcome reaches the page only
        // through the broadcast.
        post(new Runnable() {

            @Override
            public void run() {
                WeChatShareHelper helper = new WeChatShareHelper(mActivity);
                helper.payWithWeChat(partnerId, prepayId, timestamp, nonceStr, pkg, signType, paySign);
            }
        });
    }

}
