// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): the speech engine is native and
// cloud-based and is not rebuilt here; it keeps the parameters, and as there is no engine every start answers
// ErrorCode.ERROR_ENGINE_NOT_AVAILABLE and tells the listener that error, later on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Map<String, String> parameters = new HashMap<>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            // told later, as an engine reports readiness after it was created
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.ERROR_ENGINE_NOT_AVAILABLE);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public int startListening(final RecognizerListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError(ErrorCode.ERROR_ENGINE_NOT_AVAILABLE, "speech engine not available"));
                }
            });
        }
        return ErrorCode.ERROR_ENGINE_NOT_AVAILABLE;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        return ErrorCode.ERROR_ENGINE_NOT_AVAILABLE;
    }

    public boolean isListening() {
        return false;
    }

    public void stopListening() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}
