package com.dornemex.xuntong.lightapp.runtime.sa.common;

/**
 * Where BridgeScriptInjector takes the bridge script from: FILE, the script file served beside the
 * page (cloudhub-js-bridge-android.js).
 */
public enum JsInjectionCallback {
    FILE
}
