/*
 * Shares a mini program card from a JS request and reports the outcome later. execute reads the
 * card fields, trims long text, starts the share through ShareHelper and keeps the returned share
 * id. It then registers itself as a listener on the intent model. When a result intent with the
 * matching transaction arrives, onShareResult answers the stored response with success or failure
 * and unregisters.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.util.ShareHelper;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener2;

import org.json.JSONObject;

public class ShareMiniProgram extends BaseOperation implements ActivityResultListener2 {

    /**
     * Transaction id returned by ShareHelper; onShareResult ignores any result whose
     * extra_transaction differs from it.
     */
    private String shareId = null;

    public ShareMiniProgram(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        if (params == null) {
            response.onFail(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }
        // Keeps the JS callback alive, because the answer only comes later through onShareResult.
        response.setKeepCallback(true);

        String webpageUrl = params.optString("webpageUrl");
        int miniprogramType = params.optInt("miniprogramType", 0);
        String userName = params.optString("userName");
        String path = params.optString("path");
        String title = params.optString("title");
        // Caps the title at 512 characters: a 600-character title keeps its first 512. The
        // description below is capped the same way at 1024.
        if (title != null && title.length() > 512) {
            title = title.substring(0, 512);
        }

        String description = params.optString("description");
        if (description != null && description.length() > 1024) {
            description = description.substring(0, 1024);
        }
        String thumbData = params.optString("thumbData");
        boolean withShareTicket = params.optBoolean("withShareTicket", false);

        ShareHelper shareHelper = new ShareHelper(mActivity);
        shareId = shareHelper.shareMiniProgram(webpageUrl,
                miniprogramType,
                userName,
                path,
                title,
                description,
                thumbData,
                withShareTicket);

        // Registered after the share starts; without it the result intent would not reach this
        // operation.
        getIntentModel().addListener(this);
    }

    @Override
    public void onShareResult(Context context, Intent intent) {
        // Only invitejoingroup actions are considered, and isSuccess defaults to false, so a
        // missing flag is reported as failure.
        if (intent != null && "com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
            boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
            String transaction = intent.getStringExtra("extra_transaction");
            if (shareId != null && shareId.equals(transaction)) {
                if (isSuccess) {
                    mResponse.succeed(null);
                } else {
                    // 取消或者错误
                    mResponse.onFail(SystemUtils.getString2(R.string.js_bridge_1));
                }

                getIntentModel().removeListener(this);
            }
        }
    }


}
