/*
 * Creates the recognizer the app uses; every call returns a new instance bound to the given
 * callback.
 */
package com.galvonex.assistant.recognition;

import android.content.Context;

import com.galvonex.assistant.recognition.iflytek.IflytekRecognizer;

/**
 * @see Recognizer
 */
public class RecognizerFactory {

    public static Recognizer create(Context context, RecognitionCallback callback) {
        return new IflytekRecognizer(context, callback);
    }
}
