/*
 * Wraps one process-wide speech recognizer and rebroadcasts its callbacks to every registered
 * RecognizeCallback.Listener. Each recognizer callback becomes an Event plus arguments, and the
 * per-listener notifyListeners override below turns it back into the matching Listener method. The
 * recognizer is created on first use, destroyed right after end of speech, and rebuilt by
 * getRecognizer on the next call, so callers reach it through getRecognizer and not through the
 * field.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.speech;

import android.os.Message;

import com.melvenix.android.base.ListenerManager;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.assistant.recognition.RecognitionCallback;
import com.galvonex.assistant.recognition.Recognizer;
import com.galvonex.assistant.recognition.RecognizerFactory;

public class RecognizeManager extends ListenerManager<RecognizeCallback.Listener, RecognizeManager.Event> implements RecognizeCallback {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed manager.
     */
    private volatile static RecognizeManager instance = null;
    private Recognizer recognizer;

    private RecognizeManager() {
        initRecognizer();
    }

    public static RecognizeManager getInstance() {
        if (null == instance) {
            synchronized (RecognizeManager.class) {
                if (null == instance) {
                    instance = new RecognizeManager();
                }
            }
        }
        return instance;
    }

    public boolean isListening() {
        // Goes through getRecognizer, so asking after end of speech builds a fresh, idle
        // recognizer instead of failing on a null field.
        return getRecognizer().isListening();
    }

    @Override
    protected void handleMessage(Message message) {
    }

    public void startListening() {
        getRecognizer().startListening();
    }

    public void stopListening() {
        // Checks the field directly, so stopping when no recognizer exists does nothing instead of
        // creating one just to stop it.
        if (null != recognizer) {
            getRecognizer().stopListening();
        }
    }

    private void initRecognizer() {
        recognizer = RecognizerFactory.create(CursorUtils.getContext(), new RecognitionCallback() {
            @Override
            public void onVolume(float volume) {
                notifyListeners(Event.VOLUME, volume);
            }

            @Override
            public void onResult(String result, boolean isLast, String allResult) {
                notifyListeners(Event.RESULT, new RecognizeResult(result, isLast, allResult));
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                notifyListeners(Event.ERROR, new RecognizeError(errorCode, errorMessage));
            }

            @Override
            public void onBeginOfSpeech() {
                notifyListeners(Event.START);
            }

            @Override
            public void onEndOfSpeech() {
                notifyListeners(Event.END);
                // Runs after END is sent, so listeners hear end of speech first; the null field
                // makes the next getRecognizer call build a new recognizer.
                if (null != recognizer) {
                    recognizer.destroy();
                    recognizer = null;
                }
            }
        });
        recognizer.setNoiseFilter(false);
    }

    private Recognizer getRecognizer() {
        if (null == recognizer) {
            initRecognizer();
        }
        return recognizer;
    }

    @Override
    protected void notifyListeners(RecognizeCallback.Listener listener, Event event, Object... args) {
        switch (event) {
            case START:
                listener.onBeginOfSpeech();
                break;
            case VOLUME:
                // The VOLUME argument is the boxed float passed from onVolume in initRecognizer,
                // so this unboxing cast matches what is sent.
                listener.onVolumeChanged((float) args[0]);
                break;
            case RESULT:
                RecognizeResult result = (RecognizeResult) args[0];
                listener.onResult(result.result, result.isLast, result.allResult);
                break;
            case ERROR:
                RecognizeError error = (RecognizeError) args[0];
                listener.onError(error.errorCode, error.errorMessage);
                break;
            case END:
                listener.onEndOfSpeech();
                break;
        }
    }

    public enum Event {
        START, VOLUME, RESULT, ERROR, END
    }
}
