package com.dornemex.xuntong.lightapp.runtime.sa.operation.speech;

import com.melvenix.android.base.ListenerManager;

/**
 * Events from the speech recognizer, sent through RecognizeManager to every registered listener.
 */
public interface RecognizeCallback {

    /**
     * Callbacks arrive in the order begin, volume/result updates, end; onError may come at any
     * point.
     */
    interface Listener extends ListenerManager.Listener {
        /**
         * 开始录音
         */
        void onBeginOfSpeech();

        /**
         * 音量改变
         *
         * @param volume 音量
         */
        void onVolumeChanged(float volume);

        /**
         * 识别结果
         *
         * @param result    识别结果
         * @param isLast    识别结束标识 true 表示最终结果
         * @param allResult 返回结果全文
         */
        void onResult(String result, boolean isLast, String allResult);

        /**
         * 录音结束
         */
        void onEndOfSpeech();

        /**
         * 识别出错
         *
         * @param errorCode    错误码
         * @param errorMessage 错误信息
         */
        void onError(String errorCode, String errorMessage);
    }
}
