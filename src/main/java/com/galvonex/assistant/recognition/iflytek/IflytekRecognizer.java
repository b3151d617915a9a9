/*
 * Adapts the SDK speech recognizer to the Recognizer interface, sending all of its events through
 * one listener that forwards them to the callback. Construction sets endpoint detection and turns
 * push-to-talk off. Starting does nothing while a session is already active.
 */
package com.galvonex.assistant.recognition.iflytek;

import android.content.Context;

import com.iflytek.cloud.SpeechRecognizer;
import com.galvonex.assistant.recognition.RecognitionCallback;
import com.galvonex.assistant.recognition.Recognizer;

public class IflytekRecognizer implements Recognizer {

    private SpeechRecognizer recognizer;

    private IflytekRecognizerListener recognizerListener;

    public IflytekRecognizer(Context context, RecognitionCallback callback) {
        recognizerListener = new IflytekRecognizerListener(callback);
        recognizer = SpeechRecognizer.createRecognizer(context, null);
        recognizer.setParameter("vad_bos", "6000");//设置前端端点
        recognizer.setParameter("vad_eos", "1500");//设置后端端点
        setPushToTalk(false);
    }

    @Override
    public void destroy() {
        recognizer.destroy();
    }

    @Override
    public void setNoiseFilter(boolean enabled) {
        recognizerListener.setNoiseFilter(enabled);
    }

    public void setPushToTalk(boolean pushToTalk) {
        // Keeps the SDK parameter and the listener flag in step; the listener uses the flag to
        // decide whether result fragments are separated by spaces.
        recognizer.setParameter("asr_ptt", pushToTalk ? "1" : "0");
        recognizerListener.setPushToTalk(pushToTalk);
    }

    @Override
    public boolean isListening() {
        return recognizer.isListening();
    }

    public void startListeningToFile(String filepath) {
        recognizer.setParameter("asr_audio_path", filepath);
        if (!recognizer.isListening()) {
            recognizer.startListening(recognizerListener);
        }
    }

    @Override
    public void startListening() {
        startListeningToFile(null);
    }

    @Override
    public void stopListening() {
        if (recognizer.isListening()) {
            // Set before stopping so that, if the stop ends in an error while no text has been
            // gathered, the listener ends the session without calling onError.
            recognizerListener.setCancelled(true);
            recognizer.stopListening();
        }
    }
}
