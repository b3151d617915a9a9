/*
 * Receives the share result from the Weibo SDK, relays it as a broadcast and closes. The API
 * object is created once in onCreate, which passes it the launch intent. Later intents reaching
 * onNewIntent go through the same object, and each response lands in onResponse.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 微博分享的回调
 */
public class WeiBoShareResponseActivity extends SwipeBackActivity implements IWeiboHandler.Response {

    /**
     * Stays null until onCreate, so onNewIntent handles an intent only once the API exists.
     */
    private IWeiboShareAPI weiboShareApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (weiboShareApi == null) {
            weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
            weiboShareApi.handleWeiboResponse(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (weiboShareApi != null) {
            weiboShareApi.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        int mStringRes = R.string.errcode_unknown;
        boolean isSuccess = false;
        int errCode = -2;
        Intent intent = new Intent("com.galvonex.share.invitejoingroup");
        // Code 0 gives the success text, errCode 0 and isSuccess true. Code 1 gives the cancel
        // text and keeps errCode -2. Code 2 and any other code keep the unknown-error text and
        // send errCode -1. The toast, broadcast and finish run for every code.
        switch (baseResponse.errCode) {
            case 0:
                mStringRes = R.string.errcode_success;
                errCode = 0;
                isSuccess = true;
                break;
            case 1:
                mStringRes = R.string.errcode_cancel;

                break;
            case 2:

                errCode = -1;
                break;
            default:
                errCode = -1;
                break;
        }
        Toast.makeText(this, mStringRes, Toast.LENGTH_LONG).show();
        intent.putExtra("isSuccess", isSuccess);
        intent.putExtra("extra_errCode", errCode);
        intent.putExtra("extra_transaction", baseResponse.transaction);
        intent.putExtra("extra_share_from", "weibo");
        sendBroadcast(intent);
        finish();

    }
}
