/*
 * Turns event-manager callbacks into wake notifications; only a successful wp.data event reaches
 * WakeupCallback.onSuccess.
 */
package com.galvonex.assistant.wakeup.baidu;

import android.util.Log;

import com.baidu.speech.EventListener;
import com.galvonex.assistant.wakeup.WakeupCallback;

public class BaiduWakeupEventListener implements EventListener {

    private WakeupCallback wakeupCallback;

    public BaiduWakeupEventListener(WakeupCallback wakeupCallback) {
        this.wakeupCallback = wakeupCallback;
    }

    @Override
    public void onEvent(String name, String params, byte[] byteData, int offset, int length) {
        Log.d("WakeupEventAdapter", "onEvent: " + params);

        if ("wp.data".equals(name)) { // 每次唤醒成功, 将会回调name=wp.data的事件, 被激活的唤醒词在params的word字段
            // parse reads errorCode and word for this event; a body that fails to parse leaves the
            // code at 0, which counts as success.
            BaiduWakeupResult baiduWakeupResult = BaiduWakeupResult.parse(name, params);
            int error = baiduWakeupResult.getErrorCode();

            if (!baiduWakeupResult.hasError()) {
                String word = baiduWakeupResult.getWord();
                wakeupCallback.onSuccess();
            }
        } else if ("wp.error".equals(name)) {
            // Error events are parsed but produce no callback, and exit and audio events are
            // likewise left unhandled.
            BaiduWakeupResult baiduWakeupResult = BaiduWakeupResult.parse(name, params);

            int error = baiduWakeupResult.getErrorCode();

            if (baiduWakeupResult.hasError()) {
                // nothing to do
            }
        } else if ("wp.exit".equals(name)) {

        } else if ("wp.audio".equals(name)) {

        }
    }
}
