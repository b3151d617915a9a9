/*
 * Registers this app's id with the WeChat open SDK whenever the receiver gets a broadcast, by
 * creating an API instance from the receiving context.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 监听自己的app到微信sdk
 */
public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // 将该app注册到微信
        WXAPIFactory.createWXAPI(context, null).registerApp("YOUR_WECHAT_APP_ID");
    }

}
