/*
 * Adapts IflytekRecognizer to a VoiceTextCallback: it registers itself as the recognizer's
 * observer and passes each text result and the end signal straight through. create must run before
 * recognize or release, because the recognizer field stays null until then.
 */
package com.galvonex.ui.iflytek;

public class IflytekRecognizerController implements VoiceCallbacks.VoiceTextObserver {

    private VoiceCallbacks.VoiceTextCallback listener = null;

    private IflytekRecognizer recognizer = null;

    public IflytekRecognizerController(VoiceCallbacks.VoiceTextCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onRecognitionEnd() {
        listener.onRecognitionEnd();
    }

    public void create() {
        recognizer = new IflytekRecognizer(this);
    }

    public void release(){
        recognizer.release();
    }


    @Override
    public void onTextResult(String text) {
        listener.onTextResult(text);
    }

    public void recognize(String fileName){
        recognizer.recognize(fileName);
    }



}
