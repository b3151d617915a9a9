/*
 * Owns a SpeechRecognizerHelper and relays its recognition callbacks unchanged to a
 * TranslateListener. initialize must run first, because release and transcribeFile both call the
 * helper that it creates.
 */
package com.galvonex.speech;

import android.content.Context;

/**
 * 语音识别器到回调
 */
public class RecognizerCallbackAdapter implements TranslateCallbacks.RecognitionListener {
    /**
     * 回调TranslateListener监听器
     */
    private TranslateCallbacks.TranslateListener listener = null;
    /**
     * SpeechRecognizerHelper语音识别helper
     */
    private SpeechRecognizerHelper recognizerHelper = null;

    public RecognizerCallbackAdapter(TranslateCallbacks.TranslateListener listener) {
        this.listener = listener;
    }

    /**
     * 释放资源
     */
    public void release(){
        recognizerHelper.destroyRecognizer();
    }

    /**
     * 初始化语音识别器
     **/
    public boolean initialize(Context context){

        recognizerHelper =
                new SpeechRecognizerHelper(context, this);
       // Returns whether the speech SDK recognizer could be created and configured.
       return recognizerHelper.initRecognizer();
    }

    public void transcribeFile(String filePath, String fileName){
        recognizerHelper.transcribeFile(filePath, fileName);
    }

    @Override
    public void onFinished(boolean isSuccess) {
        listener.onFinished(isSuccess);
    }

    @Override
    public void onResultText(String result) {
        listener.onResultText(result);
    }
}
