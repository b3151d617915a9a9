/*
 * Callbacks the presenter uses to drive the assistant screen: results, volume and speech state,
 * recognized text, loading and nickname.
 */
package com.galvonex.assistant;

import com.galvonex.assistant.adapter.model.BaseReply;

public interface AssistantView {

    void showResult(BaseReply reply, boolean showHint);

    void onVolumeChanged(float volume);

    void onVoiceClosed();

    void onSpeechStarted();

    void onSpeechEnded();

    void showRecognizedText(String sessionId, String text);

    void setLoading(boolean loading);

    void setNickName(String nickName);
}
