package com.dornemex.xuntong.lightapp.runtime.sa.webview;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the intents (share results and the like) that reach the page's activity, through
 * IntentModel.
 */
public interface ActivityResultListener2 {

    void onShareResult(Context context, Intent intent);
}
