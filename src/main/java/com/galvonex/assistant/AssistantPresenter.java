/*
 * Runs the voice assistant loop. Recognizer callbacks send the final text to the intent-detect
 * request, and the reply goes through handleResult, which shows a reply model and then either
 * speaks the title or calls openResult directly. When speaking, the TTS completion callback calls
 * openResult. openResult closes the screen, resumes listening or routes to a URL through
 * ActivityCloser. ControlHandler starts the recorder and the wakeup listener after short delays,
 * and toggleVoice switches between the two. The owner calls onResume, pause and onDestroy, and
 * onDestroy must run to unregister the receiver and release the engines.
 */
package com.galvonex.assistant;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.UrlUtils;
import com.tencent.mars.xlog.Log;
import com.galvonex.assistant.adapter.model.BaseReply;
import com.galvonex.assistant.adapter.model.ButtonReply;
import com.galvonex.assistant.adapter.model.ListReply;
import com.galvonex.assistant.adapter.model.PlainReply;
import com.galvonex.assistant.recognition.Recognizer;
import com.galvonex.assistant.recognition.RecognizerFactory;
import com.galvonex.assistant.recognition.RecognitionCallback;
import com.galvonex.assistant.request.IntentDetectRequest;
import com.galvonex.assistant.request.NickNameRequest;
import com.galvonex.assistant.model.IntentResult;
import com.galvonex.assistant.synthesis.Synthesizer;
import com.galvonex.assistant.synthesis.SynthesizerFactory;
import com.galvonex.assistant.synthesis.SynthesisCallback;
import com.galvonex.assistant.ui.AssistantActivity;
import com.galvonex.assistant.wakeup.Wakeup;
import com.galvonex.assistant.wakeup.WakeupCallback;
import com.galvonex.assistant.wakeup.WakeupFactory;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.utils.SoundPlayer;

import java.util.UUID;

public class AssistantPresenter {

    private static final String TAG = AssistantPresenter.class.getSimpleName();

    private AssistantActivity activity;
    private AssistantView view;
    private Recognizer voiceRecognizer;
    private Wakeup speechRestarter;
    private Synthesizer tts;
    private ActivityCloser finishCallback;
    /**
     * The last reply handled; openResult reads it, including later from the TTS completion
     * callback.
     */
    private IntentResult currentResult;
    private ControlHandler controlHandler;

    /**
     * Created lazily by getSessionId and cleared at each speech start, so each utterance gets a
     * fresh id.
     */
    private String sessionId;
    /**
     * Lets onResume skip the first resume, which follows construction.
     */
    private boolean isFirst = true;
    /**
     * Static and loaded from saved settings when the class loads, so every presenter shares it;
     * fetchNickName replaces it when the server returns a different value.
     */
    private static String nickName = AppSettings.getAssistantNickname();
    private NetworkBroadcast networkReceiver;

    /**
     * fetchNickName only needs view, so it can run first; the open request is sent last and no
     * callback is passed for it here.
     */
    public AssistantPresenter(AssistantActivity activity, AssistantView view, NetworkBroadcast.NetworkStateListener listener) {
        this.activity = activity;
        this.view = view;
        fetchNickName();
        registerNetworkReceiver(listener);
        initComponents();
        init();
        RequestManager.getInstance().executeAsync(IntentDetectRequest.newOpenRequest());
    }

    /**
     * Listens for two app-defined broadcast actions; onDestroy unregisters it, and without that
     * the receiver would keep the activity registered.
     */
    private void registerNetworkReceiver(NetworkBroadcast.NetworkStateListener listener) {
        networkReceiver = new NetworkBroadcast(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dornemex.xt.net_state");
        filter.addAction("com.dornemex.network.connect.success");
        activity.registerReceiver(networkReceiver, filter);
    }

    /**
     * Picks the reply model by priority: a non-empty list wins over a button, and otherwise plain
     * text is used. For example, a result with three list items and a button shows a ListReply.
     * Display is optional, but the follow-up runs either way: speaking defers openResult until TTS
     * completes, otherwise it runs at once.
     */
    private void handleResult(IntentResult result, boolean showHint) {

        // Stored before display because openResult reads it, possibly later from the TTS callback.
        this.currentResult = result;

        if (this.currentResult.isShowing()) {
            BaseReply reply;
            if (this.currentResult.getList() != null && !this.currentResult.getList().isEmpty()) {
                reply = new ListReply(this.currentResult);
            } else if (this.currentResult.getButton() != null) {
                reply = new ButtonReply(this.currentResult);
            } else {
                reply = new PlainReply(this.currentResult);
            }
            this.view.showResult(reply, showHint);
        }

        if (this.currentResult.isBroadcasting()) {
            this.tts.speak(this.currentResult.getTitle());
        } else {
            openResult();
        }
    }

    private void initComponents() {
        this.tts = SynthesizerFactory.create(this.activity, new SynthesisCallback() {
            @Override
            public void onComplete() {
                // TTS completion is what moves a spoken reply on to openResult.
                openResult();
            }
        });
        this.voiceRecognizer = RecognizerFactory.create(this.activity, new RecognitionCallback() {
            @Override
            public void onVolume(float volume) {
                view.onVolumeChanged(volume);
            }

            @Override
            public void onResult(String uttId, boolean isLast, String resultRecognition) {
                // Partial results update the shown text under the current session id; only the
                // last one is sent to the server.
                view.showRecognizedText(getSessionId(), resultRecognition);
                if (isLast) {
                    sendSentence(resultRecognition);
                }
            }

            @Override
            public void onError(String errorType, String error) {
                // Recognition errors become a canned error result shown with the hint flag on.
                handleResult(IntentResult.iflyError(), true);
            }

            @Override
            public void onBeginOfSpeech() {
                view.onSpeechStarted();
                // Clearing makes getSessionId create a new id for this utterance.
                sessionId = null;
                // The wakeup listener is cancelled while the user is speaking.
                speechRestarter.cancel();
            }

            @Override
            public void onEndOfSpeech() {
                view.onSpeechEnded();
                // Once speech ends, the wakeup listener restarts after 250 ms.
                scheduleRestart();
            }
        });
        this.speechRestarter = WakeupFactory.createDefault(this.activity, new WakeupCallback() {
            @Override
            public void onSuccess() {
                toggleVoice();
            }
        });
        this.controlHandler = new ControlHandler();
    }

    private void fetchNickName() {

        // The cached name is shown at once; a server failure leaves it unchanged, since onError
        // does nothing.
        view.setNickName(nickName);

        NickNameRequest request = new NickNameRequest(new NetworkResponse2.RequestCallback<String>() {
            @Override
            protected void onSuccess(String newNick) {
                // Only a name that differs is saved to settings and shown.
                if (!TextUtils.equals(newNick, nickName)) {
                    nickName = newNick;
                    AppSettings.setAssistantNickname(nickName);
                    view.setNickName(nickName);
                }
            }

            @Override
            protected void onError(NetworkException error) {
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Does nothing without a result, and an exit result closes the assistant and skips the rest.
     * Otherwise continue-record toggles voice. The jump URL comes from the auto-jump list item
     * when valid, else from the button. For example, an auto-jump index of 1 picks the second list
     * item's URL.
     */
    private void openResult() {
        if (this.currentResult != null) {
            if (this.currentResult.isExit()) {
                this.activity.closeAssistant();
                return;
            }
            String url = null;
            if (this.currentResult.isContinueRecord()) {
                toggleVoice();
            }
            if (this.currentResult.hasValidListJump()) {
                url = currentResult.getList().get(currentResult.getAutoJump().getIndex()).getUrl();
            } else if (this.currentResult.hasValidButtonJump()) {
                url = this.currentResult.getButton().getUrl();
            }
            // A non-empty URL opens a statistics session keyed by the result id; finishCallback
            // then closes this screen only if routing succeeds.
            if (!TextUtils.isEmpty(url)) {
                StatisticsTracker.getInstance().start(currentResult.getId());
                SchemeRouter.routeUri(this.activity, url, null, this.finishCallback);
            }
        }
    }

    private void scheduleRestart() {
        controlHandler.sendEmptyMessageDelayed(ControlHandler.RESTART_VOICE_WAKEUP, ControlHandler.DELAYED);
    }

    /**
     * Must run before openResult can route, since routeUri receives finishCallback.
     */
    private void init() {
        this.finishCallback = new ActivityCloser(this.activity);
    }

    private void sendSentence(final String str) {
        Log.d(TAG, "requestServer=" + str);
        view.setLoading(true);
        IntentDetectRequest detectRequest = new IntentDetectRequest(
                UrlUtils.getDefaultUrl("gateway/robot-assistant/intentDetect"),
                new NetworkResponse2.RequestCallback<IntentResult>() {
                    protected void handleResponse(IntentResult object) {
                        // A reply that arrives after the activity started finishing is dropped,
                        // and the loading state is left as is.
                        if (AssistantPresenter.this.activity.isFinishing()) {
                            return;
                        }
                        AssistantPresenter.this.view.setLoading(false);
                        AssistantPresenter.this.handleResult(object, false);
                    }

                    @Override
                    protected void onSuccess(IntentResult response) {
                        handleResponse(response);
                    }

                    @Override
                    protected void onError(NetworkException error) {
                        // A network failure is shown as a canned server-error result.
                        handleResult(IntentResult.serverError(), false);
                        view.setLoading(false);
                    }
                });

        detectRequest.setSentence(str);
        RequestManager.getInstance().executeAsync(detectRequest);
    }

    /**
     * Switches between listening and idle. Stopping ends the speech UI and restarts wakeup after
     * 250 ms. Starting cancels wakeup and any speech, plays the start sound and begins recording
     * 500 ms later. Returns true when recording is being started.
     */
    public boolean toggleVoice() {
        boolean listenOrNot;
        if (this.voiceRecognizer.isListening()) {
            this.voiceRecognizer.stopListening();
            this.view.onSpeechEnded();
            android.util.Log.d(TAG, "openOrCloseVoice: open wakeup");
            scheduleRestart();
            listenOrNot = false;
        } else {
            android.util.Log.d(TAG, "openOrCloseVoice: close wakeup");
            this.speechRestarter.cancel();
            this.tts.stopSpeaking();
            this.view.onVoiceClosed();
            SoundPlayer.getInstance().playAssistantStart();
            controlHandler.sendEmptyMessageDelayed(ControlHandler.START_VOICE_RECORD, ControlHandler.INTERVAL);
            listenOrNot = true;
        }
        return listenOrNot;
    }

    public String getSessionId() {
        if (this.sessionId == null) {
            this.sessionId = UUID.randomUUID().toString();
        }
        return this.sessionId;
    }

    public void onDestroy() {
        // Pending messages are removed first so no start or restart fires on engines that are
        // about to be released.
        this.controlHandler.removeCallbacksAndMessages(null);
        activity.unregisterReceiver(networkReceiver);
        this.voiceRecognizer.stopListening();
        this.voiceRecognizer.destroy();
        this.tts.stopSpeaking();
        this.tts.destroy();
    }

    // Delays restarting the wakeup listener and starting voice recording.
    @SuppressLint("HandlerLeak")
    private class ControlHandler extends Handler {

        /**
         * Milliseconds between the start sound and the start of recording.
         */
        private static final long INTERVAL = 500;
        /**
         * Milliseconds before the wakeup listener is restarted.
         */
        private static final long DELAYED = 250;

        private static final int START_VOICE_RECORD = 2;
        private static final int RESTART_VOICE_WAKEUP = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_VOICE_RECORD:
                    voiceRecognizer.startListening();
                    break;
                case RESTART_VOICE_WAKEUP:
                    speechRestarter.start();
                    break;
            }
        }
    }

    /**
     * Later resumes restart wakeup after 250 ms, undoing the cancel done in pause.
     */
    public void onResume() {
        if (this.isFirst) {
            this.isFirst = false;
            return;
        }
        scheduleRestart();
    }

    /**
     * Stops recording, speech and the wakeup listener.
     */
    public void pause() {
        this.voiceRecognizer.stopListening();
        this.tts.stopSpeaking();
        this.speechRestarter.cancel();
    }

    public void stopSpeaking() {
        tts.stopSpeaking();
    }

}
