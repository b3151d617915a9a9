/*
 * Public entry point for file transcription. It creates a RecognizerCallbackAdapter once, passes
 * itself as that adapter's listener, and forwards results to the caller's TranslateListener. After
 * release, transcribeFile does nothing until initialize is called again.
 */
package com.galvonex.speech;

import android.content.Context;

/**
 * 翻译会话
 */
public class TranslateSession implements TranslateCallbacks.TranslateListener {

    private Context mContext = null;
    private TranslateCallbacks.TranslateListener listener = null;
    private RecognizerCallbackAdapter recognizer = null;

    /**
     * 初始化
     *
     * @param listener 回调函数- {@link TranslateCallbacks.TranslateListener}
     */
    public boolean initialize(Context context, TranslateCallbacks.TranslateListener listener) {
        // Returns false only for a null context or listener. The adapter is built only on the
        // first call; later calls just replace the listener.
        if(context == null || listener == null){
            return false;
        }

        this.listener = listener;

        mContext = context;
        if (recognizer == null) {
            recognizer = new RecognizerCallbackAdapter(this);
            recognizer.initialize(mContext);
        }
        return true;
    }

    /**
     * 释放资源
     */
    public void release() {

        if (recognizer != null) {
            recognizer.release();
            recognizer = null;
        }
    }

    /**
     * 开始翻译文件
     *
     * @param filePath 文件路径
     * @param fileName 文件名字
     */
    public void transcribeFile(String filePath, String fileName) {

        if (recognizer == null) {
            return;
        }
        recognizer.transcribeFile(filePath, fileName);

    }


    @Override
    public void onFinished(boolean isSuccess) {
        // Callbacks that arrive while no listener is set are dropped.
        if (listener == null) {
            return;
        }

        listener.onFinished(isSuccess);
    }

    @Override
    public void onResultText(String text) {

        if (listener == null) {
            return;
        }

        listener.onResultText(text);
    }
}
