/*
 * Builds a JavaScript snippet that adds a script tag to the page head, loading the relative file
 * cloudhub-js-bridge-android.js. It then runs the snippet in the given WebViewBridge by loading it
 * as a javascript: URL.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common;

import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;

/**
 * Javascript bridge注入
 */
public class BridgeScriptInjector {
    private static String scriptSource = null;

    /**
     * 注入javascript前端通信桥
     *
     * @param webViewBridge 要注入的WebView
     */
    public static void injectBridgeScript(WebViewBridge webViewBridge, JsInjectionCallback callback) {
        // The snippet never changes, so it is assembled on the first call, kept in the static
        // field and reused by every later injection.
        if (scriptSource == null) {
            scriptSource = "var scriptBlock = document.createElement('script');";
            scriptSource += "scriptBlock.src='./cloudhub-js-bridge-android.js';";
            scriptSource += "scriptBlock.type = 'text/javascript';";
            scriptSource += "scriptBlock.language = 'javascript';";
            scriptSource += "scriptBlock.onload=function(){console.log('--- jsBridgeClient onLoad ---');};";
            scriptSource += "document.getElementsByTagName('head')[0].appendChild(scriptBlock);";
        }
        webViewBridge.loadUrl("javascript:" + scriptSource);
    }
}
