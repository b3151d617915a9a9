// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): the speech engine is native and
// cloud-based and is not rebuilt here; the recognizer's callbacks, implemented by the app.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
