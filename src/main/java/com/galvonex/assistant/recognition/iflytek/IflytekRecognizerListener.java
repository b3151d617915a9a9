/*
 * Turns recognizer SDK events into RecognitionCallback calls and builds one trimmed transcript per
 * session from result fragments. Each fragment is appended and the running text is reported; a
 * last result or an error clears the buffer and signals end of speech. The cancelled flag keeps
 * errors that follow a requested stop away from onError. The noise filter mutes quiet input until
 * the volume first gets loud enough.
 */
package com.galvonex.assistant.recognition.iflytek;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.galvonex.assistant.recognition.RecognitionCallback;
import com.galvonex.ui.extfriend.ResUtil;

public class IflytekRecognizerListener implements RecognizerListener {

    private static final String TAG = IflytekRecognizerListener.class.getSimpleName();

    private RecognitionCallback callback;

    private StringBuilder resultBuilder;

    private boolean cancelled;
    /**
     * Becomes true on the first volume reading of 8 or more while the noise filter is on, and is
     * reset at each beginning of speech.
     */
    private boolean speechStarted = false;
    private boolean noiseFilter = true;
    private boolean pushToTalk;

    public IflytekRecognizerListener(RecognitionCallback callback) {
        this.callback = callback;
        this.resultBuilder = new StringBuilder();
    }

    public void setNoiseFilter(boolean enabled) {
        this.noiseFilter = enabled;
    }

    public void setPushToTalk(boolean pushToTalk) {
        this.pushToTalk = pushToTalk;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void onBeginOfSpeech() {
        // Clears the flags from the previous session and empties the buffer, so earlier text never
        // leaks into this transcript.
        cancelled = false;
        speechStarted = false;
        callback.onBeginOfSpeech();
        resultBuilder.delete(0, resultBuilder.length());
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(SpeechError speechError) {
        // Text already gathered takes priority over the error: it is reported as a final result,
        // so a session cut off mid-speech still yields its transcript.
        if (!TextUtils.isEmpty(resultBuilder.toString().trim())) {
            callback.onResult("", true, resultBuilder.toString().trim());
            resultBuilder.delete(0, resultBuilder.length());
            callback.onEndOfSpeech();
        } else if (speechError != null && speechError.getErrorCode() == 10118) {//没有识别到说话
            callback.onEndOfSpeech();
        } else {
            if (!cancelled) {
                String errorCode = speechError != null ? speechError.getErrorCode() + "" : "1";
                String errorDesc = speechError != null ? speechError.getErrorDescription() : "error";
                callback.onError(errorCode, errorDesc);
                callback.onEndOfSpeech();
            } else {
                callback.onEndOfSpeech();
            }
        }
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        Log.d(TAG, "onResult: " + recognizerResult + ";isLast:" + isLast);
        if (null != recognizerResult) {
            ResUtil resUtil = ConfigUtils.getGson().fromJson(recognizerResult.getResultString(), ResUtil.class);
            // In push-to-talk mode fragments are joined directly; otherwise each is followed by a
            // space, which the trim removes from the end. For example, fragments open and mail
            // give "open mail" when push-to-talk is off.
            resultBuilder.append(resUtil.getResult()).append(pushToTalk ? "" : " ");
            if (!TextUtils.isEmpty(resultBuilder.toString().trim())) {
                callback.onResult(resUtil.getResult(), isLast, resultBuilder.toString().trim());
            }
        }

        if (isLast) {
            resultBuilder.delete(0, resultBuilder.length());
            callback.onEndOfSpeech();
        }
    }

    @Override
    public void onVolumeChanged(int volume, byte[] bytes) {
        Log.d(TAG, "onVolumeChanged: " + volume);
        if (noiseFilter) {
            if (!speechStarted) {
                if (volume < 8)
                    volume = 0;
                else
                    speechStarted = true;
            }
        }
        // Volume is scaled by 1/30, so 15 becomes 0.5. With the filter on, a reading of 5 before
        // speech has started is sent as 0.
        callback.onVolume(volume / 30f);
    }
}
