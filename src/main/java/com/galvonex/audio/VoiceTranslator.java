/*
 * Records voice through AudioRecorder, converts recordings between .xtp and .amr, transcribes them
 * with a TranslateSession, and plays audio through the shared AudioPlayer. The recording mode is
 * chosen by type: type 3 records straight to an .amr file, and type 4 records an .xtp file on a
 * background thread. When a type 4 recording is stopped by the user, recordListener starts a
 * 15-second countdown, shows a dialog, and runs the AMR conversion and the transcription side by
 * side. The conversion and transcription callbacks each set a done flag, and the one that finishes
 * second delivers the result. If the countdown ends first, an empty result is reported instead.
 * Dialog, timer and toast work is posted to a main-looper Handler, and the static environment is
 * shared by every instance.
 */
package com.galvonex.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvonex.audio.core.OnConvertListener;
import com.galvonex.audio.core.OnRecordListener;
import com.galvonex.audio.engine.player.AudioPlayer;
import com.galvonex.audio.core.record.AudioRecorder;
import com.galvonex.speech.TranslateCallbacks;
import com.galvonex.speech.TranslateSession;
import com.galvonex.speech.Uploader;
import com.galvonex.audio.ui.TranslateDialog;
import com.galvonex.audio.util.EuterpeLog;
import com.galvonex.audio.util.EuterpeSettings;
import com.galvonex.audio.util.FileUtils2;

import java.io.File;

public class VoiceTranslator implements TranslateCallbacks.TranslateListener {
    /**
     * Message codes for mUiHandler: each send* helper posts one of them, and handleMessage turns
     * it into a dialog, countdown or result action on the main thread.
     */
    private static int MSG_SHOW_DIALOG = 1;
    private static int MSG_HIDE_DIALOG = 2;
    private static int MSG_FINISH_RESULT = 3;
    private static int MSG_START_COUNTDOWN = 4;
    private static int MSG_STOP_COUNTDOWN = 5;

    /**
     * Shared by all instances. When it is null, init skips settings initialisation and
     * saveXtpRecord always deletes the .xtp file.
     */
    public static AudioEnvironment environment = null;

    private AudioRecorder recorder = null;

    /**
     * mFileName holds the .xtp recording name and amrFileName the .amr name; startRecordWithMode
     * derives both from one System.nanoTime stamp, so a pair always shares its base name.
     */
    private String mFileName = "";
    private String mFilePath = "";
    private String amrFileName = "";
    /**
     * When true, onFinished and convertListener skip saveXtpRecord, so the .xtp file survives the
     * translation flow.
     */
    private boolean keepRecord = false;

    private RecordResultListener resultListener = null;

    /**
     * 3 means record to .amr only, and 4 means record .xtp then convert and transcribe. 2 is
     * handled only by stopRecord; startRecordWithMode starts no recorder for it.
     */
    private int mType = 0;

    /**
     * Accumulates non-empty fragments from onResultText; it is cleared at the start of each
     * recording.
     */
    private String translatedText = "";
    private TranslateSession translateSession = null;

    private Context mContext = null;
    private TranslateDialog progressDialog = null;
    /**
     * Copy of stopRecord's forceStop; recordListener continues into conversion and transcription
     * only when this is true.
     */
    private boolean userStopped = false;
    private CountDownTimer mCountDownTimer = null;
    /**
     * Completion and success flags for the two parallel jobs and the timeout; the last callback to
     * finish reads all of them to pick the outcome.
     */
    private boolean convertDone = false;
    private boolean translateDone = false;
    private boolean countdownDone = false;
    private boolean translateSuccess = false;
    private boolean convertSuccess = false;
    /**
     * Elapsed translation time from EuterpeLog.logTranslateTotal; it is reported to
     * onRecordFinished only when both jobs succeed.
     */
    private long translateDuration = 0;

    /**
     * The field initialisers for mUiHandler, recordListener and convertListener run before this
     * body, so they exist before init creates the recorder.
     */
    public VoiceTranslator(Context mContext) {
        this.mContext = mContext;
        init();
    }

    /**
     * 播放音频文件
     */
    public static void playAudio(Context mContext, String audioDir, String fileName, final int streamType, MediaPlayer.OnCompletionListener listener) {
        // The playback path comes from the persisted setting, which playWithAudioTrackFallback
        // switches off after a MediaPlayer error.
        playAudioWithMode(mContext, audioDir, fileName, streamType, listener, EuterpeSettings.isUseMediaPlay());
    }

    public static void playAudioWithMode(final Context mContext, String audioDir, String fileName,
                                         final int streamType, final MediaPlayer.OnCompletionListener listener, boolean isUseMediaPlay) {
        // Without MediaPlayer, playback goes through playAmrFile, which converts to .xtp if needed
        // and plays with AudioTrack; otherwise MediaPlayer is tried first, with AudioTrack as the
        // fallback.
        if (!isUseMediaPlay) {
            playAmrFile(audioDir, fileName, listener);
        } else {
            playWithAudioTrackFallback(mContext, audioDir, fileName, streamType, listener);
        }
    }

    public static void setEnvironment(AudioEnvironment env) {
        VoiceTranslator.environment = env;
        // A null environment leaves EuterpeLog.enabled at whatever it already was.
        if (VoiceTranslator.environment != null) {
            EuterpeLog.enabled = VoiceTranslator.environment.isEnabled();
        }
    }

    public static void playFile(String audioDir, String fileName, MediaPlayer.OnCompletionListener listener) {
        // Joins directory and name with the platform separator and plays through AudioTrack on the
        // shared player, replacing its previous path and listener.
        AudioPlayer.getInstance().setPath(audioDir + File.separator +  fileName).setOnCompletionListener(listener).playWithAudioTrack();
    }

    /**
     * Only starts recording: recorder.startRecording runs on a new thread so the caller returns at
     * once, and the outcome arrives later through the listener. The null check runs on that
     * thread, so a recorder released before it starts means nothing is recorded.
     */
    private void translateInBackground(final String filePath, final String fileName, final OnRecordListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (recorder != null) {
                    recorder.startRecording(filePath, fileName, listener);
                }
            }
        }).start();
    }

    public static AudioEnvironment getEnvironment() {
        return environment;
    }

    public void init() {
        recorder = new AudioRecorder();
        if (environment != null)
            EuterpeSettings.init(environment.getAppContext());
    }

    /**
     * Deletes the .amr recording; stopRecordOnly calls this when the stop was not forced, which
     * discards the take.
     */
    private void saveAmrRecord() {
        FileUtils2.deleteFile(mFilePath, amrFileName);
    }

    /**
     * The .xtp file is deleted only when there is no environment or it reports disabled; otherwise
     * it is kept.
     */
    private void saveXtpRecord() {
        if (environment == null || !environment.isEnabled()) {
            FileUtils2.deleteFile(mFilePath, mFileName);
        }
    }

    /**
     * Callbacks arrive on recorder, converter and session threads, so these helpers post to
     * mUiHandler and all UI and timer work then happens on the main thread in posting order.
     */
    private void sendStopCountdown() {
        Message msg = new Message();
        msg.what = MSG_STOP_COUNTDOWN;
        mUiHandler.sendMessage(msg);
    }

    private void sendStartCountdown() {
        Message msg = new Message();
        msg.what = MSG_START_COUNTDOWN;
        mUiHandler.sendMessage(msg);
    }

    private void sendHideDialog() {
        Message msg = new Message();
        msg.what = MSG_HIDE_DIALOG;
        mUiHandler.sendMessage(msg);
    }

    private void sendShowDialog() {
        Message msg = new Message();
        msg.what = MSG_SHOW_DIALOG;
        mUiHandler.sendMessage(msg);
    }

    private void sendFinishResult() {
        Message msg = new Message();
        msg.what = MSG_FINISH_RESULT;
        mUiHandler.sendMessage(msg);
    }

    /**
     * Picks one of four outcomes from the two success flags. With both true, it reports the text,
     * the .amr name, true and the duration. With only conversion true, it reports empty text but
     * keeps the .amr name and shows the timeout toast. If conversion failed, it reports empty text
     * and an empty name with the failure toast, whatever the translation result.
     */
    private void handleFinishResult() {
        if (translateSuccess && convertSuccess) {
            if (resultListener != null) {
                resultListener.onTextReceived(translatedText);
                resultListener.onRecordFinished(amrFileName, true, translateDuration);
            }
        } else if (!translateSuccess && convertSuccess) {
            if (resultListener != null) {
                resultListener.onTextReceived("");
                resultListener.onRecordFinished(amrFileName, false, 0);
            }
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(ResIds.StringIds.audio_translate_timeout_text), Toast.LENGTH_SHORT).show();
            }
        } else if (translateSuccess && !convertSuccess) {
            if (resultListener != null) {
                resultListener.onTextReceived("");
                resultListener.onRecordFinished("", false, 0);
            }
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(ResIds.StringIds.audio_transform_failed_text), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (resultListener != null) {
                resultListener.onTextReceived("");
                resultListener.onRecordFinished("", false, 0);
            }

            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(ResIds.StringIds.audio_transform_failed_text), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Nulling the timer makes repeated stop messages harmless no-ops.
     */
    private void cancelCountdown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    public static void pausePlayback() {
        EuterpeLog.log("\u6682\u505c\u8bed\u97f3\u64ad\u653e");
        AudioPlayer.getInstance().stop();
    }

    public static boolean isPlaying2() {
        return AudioPlayer.getInstance().isPlaying();
    }

    /**
     * Resets the setting to MediaPlayer mode, so the next playAudio tries MediaPlayer again even
     * after an earlier fallback.
     */
    public static void releasePlayer() {
        EuterpeLog.log("\u91ca\u653e\u8bed\u97f3\u8d44\u6e90");
        AudioPlayer.getInstance().release();
        EuterpeSettings.setUseMediaPlay(true);
    }

    /**
     * Plays through MediaPlayer on the shared player and installs an error listener that can
     * switch playback paths.
     */
    public static void playWithAudioTrackFallback(final Context mContext, final String audioDir, final String fileName,
                                                  final int streamType, final MediaPlayer.OnCompletionListener listener) {
        AudioPlayer.getInstance().setContext(mContext).setStreamType(streamType).setPath(audioDir + File.separator + fileName).setOnCompletionListener(listener)
                .setErrorListener(new AudioPlayer.PlayErrorListener() {

                    @Override
                    public boolean onPlayError(int error) {
                        // For error codes 401 to 403, the saved setting switches to
                        // non-MediaPlayer mode, so later playAudio calls go straight to
                        // playAmrFile, and this file is replayed that way now. Every code returns
                        // false.
                        switch (error) {
                            case 401:
                            case 402:
                            case 403:
                                EuterpeLog.log("MediaPlayer \u8bed\u97f3\u5931\u8d25\uff0c\u8f6c AudioTrack \u64ad\u653e");
                                EuterpeSettings.setUseMediaPlay(false);
                                playAmrFile(audioDir, fileName, listener);
                                return false;
                        }
                        return false;
                    }
                }).playWithMediaPlayer();
    }

    /**
     * Plays the .xtp copy of a file, converting it first if no copy exists; for example, "a.amr"
     * looks for "a.xtp" in the same directory.
     */
    public static void playAmrFile(String dir, String fileName, final MediaPlayer.OnCompletionListener listener) {
        String newFileName = "";
        if (fileName.contains(".amr")) {
            newFileName = fileName.replace(".amr", ".xtp");
        } else if (fileName.contains(".xt")) {
            newFileName = fileName.replace(".xt", ".xtp");
        }
        if (FileUtils2.exists(dir, newFileName)) {
            playFile(dir, newFileName, listener);
        } else {
            // If conversion fails, onCompletion(null) is still called so the caller learns
            // playback ended; listener must be non-null on this path.
            AudioRecorder.convertAmrToPcm(dir, fileName, newFileName, new OnConvertListener() {

                @Override
                public void onConvertResult(boolean isSuccess, String filePath, String fileName) {
                    if (!isSuccess) {
                        listener.onCompletion(null);
                    } else {
                        playFile(filePath, fileName, listener);
                    }
                }
            });
        }
    }

    public static void convertAmrToXtp(String filePath, String sourceName, String targetName, OnConvertListener listener) {
        AudioRecorder.convertAmrToPcm(filePath, sourceName, targetName, listener);
    }

    private void recordToFile(String filePath, String amrName) {
        if (recorder != null) {
            // Mode 3 is passed to the recorder, which writes amrName directly with no later
            // conversion step.
            recorder.setModeAndRecord(3, filePath, amrName);
        }
    }

    /**
     * translateStatus is true only when a session is created and initialised here. In every other
     * case translateDone is set and no transcription starts, so only convertListener can finish
     * the flow. A failed session is released at once so no half-initialised one is kept.
     */
    private void startRealtimeTranslate(String filePath, String fileName) {
        boolean translateStatus = false;
        if (translateSession == null) {
            translateSession = new TranslateSession();
            translateStatus = translateSession.initialize(mContext, VoiceTranslator.this);
            if (!translateStatus) {
                translateSession.release();
                translateSession = null;
            }
        }

        if (!translateStatus) {
            translateDone = true;
        } else {
            translateSession.transcribeFile(filePath, fileName);
        }
    }

    /**
     * Called by the session when transcription ends. It records timing and releases the session,
     * and if conversion is already done it finishes the flow. The countdownDone check stops a
     * second report after the timeout has already reported, but the countdown is still cancelled.
     */
    @Override
    public void onFinished(boolean isSuccess) {
        translateDone = true;
        translateSuccess = isSuccess;

        EuterpeLog.markTranslateEnd();
        translateDuration = EuterpeLog.logTranslateTotal();
        EuterpeLog.log("\u7ffb\u8bd1\u7ed3\u675f: isSuccess:" + isSuccess + " mFileName:" + mFileName);
        if (translateSession != null) {
            translateSession.release();
            translateSession = null;
        }
        if (convertDone) {
            if (!keepRecord) {
                saveXtpRecord();
            }
            sendStopCountdown();
            if (!countdownDone) {
                sendHideDialog();
                sendFinishResult();
            }
        }
    }

    /**
     * Can be called several times per recording; fragments are concatenated in arrival order, and
     * empty or null ones are dropped.
     */
    @Override
    public void onResultText(String text) {
        EuterpeLog.log("\u7ffb\u8bd1\u7ed3\u679c:" + text);
        if (!TextUtils.isEmpty(text)) {
            translatedText += text;
        }
    }

    /**
     * Timeout path: always reports isRealTime false and a zero duration.
     */
    private void reportResult(String text, String amrFileName) {
        if (resultListener != null) {
            resultListener.onTextReceived(text);
            resultListener.onRecordFinished(amrFileName, false, 0);
        }
    }

    /**
     * Called with 15000 ms and 1000 ms ticks from the handler. If it fires before both jobs
     * finish, it sets countdownDone so their later callbacks skip the result. It reports empty
     * text, with the .amr name only if conversion finished, and chooses the toast from the flags;
     * when both jobs succeeded no toast appears.
     */
    private void startCountdown(long time, long interval) {
        EuterpeLog.log("\u5f00\u59cb\u5012\u8ba1\u65f6 " + time / 1000 + "s");
        countdownDone = false;
        mCountDownTimer = new CountDownTimer(time, interval) {

            @Override
            public void onTick(long millisUntilFinished) {
                EuterpeLog.log("\u8fd8\u5269" + millisUntilFinished / 1000 + "\u79d2");
            }

            @Override
            public void onFinish() {
                EuterpeLog.log("\u5012\u8ba1\u65f6\u5b8c\u6bd5\u4e86");
                countdownDone = true;
                if (convertDone) {
                    reportResult("", amrFileName);
                } else {
                    reportResult("", "");
                }
                sendHideDialog();
                if (convertSuccess && !translateSuccess) {
                    if (mContext != null)
                        Toast.makeText(mContext, mContext.getString(ResIds.StringIds.audio_translate_timeout_text), Toast.LENGTH_SHORT).show();
                } else if (!convertSuccess && translateSuccess) {
                    if (mContext != null)
                        Toast.makeText(mContext, mContext.getString(ResIds.StringIds.audio_transform_failed_text), Toast.LENGTH_SHORT).show();
                } else if (!convertSuccess && !translateSuccess) {
                    if (mContext != null) {
                        Toast.makeText(mContext, mContext.getString(ResIds.StringIds.audio_transform_failed_text),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.start();
    }

    public void startRecord(int type, RecordResultListener listener, String filePath) {
        // isXtpMode is the inverse of the MediaPlayer setting, so keepRecord is true while
        // AudioTrack playback is in use.
        startRecordWithMode(type, listener, filePath, !EuterpeSettings.isUseMediaPlay());
    }

    public void startRecordWithMode(int type, RecordResultListener listener, String filePath, boolean isXtpMode) {
        EuterpeLog.log("\u5f00\u59cb\u5f55\u97f3");
        mType = type;
        // For example, a stamp of 123456789 gives "123456789.xtp" for recording and
        // "123456789.amr" as the conversion target.
        String milliseconds = System.nanoTime() + "";
        mFilePath = filePath;
        mFileName = milliseconds + ".xtp";
        amrFileName = milliseconds + ".amr";

        keepRecord = isXtpMode;
        translatedText = "";
        userStopped = false;
        resultListener = listener;
        // countdownDone is not reset here. convertSuccess and translateSuccess stay false until
        // the callbacks set them again.
        convertDone = false;
        translateDone = false;
        convertSuccess = false;
        translateSuccess = false;

        // stopRecordOnly and stopMediaRecordAndTranslate null the recorder, so it is recreated
        // here before each new recording.
        if (recorder == null) {
            recorder = new AudioRecorder();
        }
        // Other types only store state; no recorder starts.
        if (mType == 3) {
            recordToFile(mFilePath, amrFileName);
        } else if (mType == 4) {
            translateInBackground(mFilePath, mFileName, recordListener);
        }
    }

    /**
     * forceStop must not be null, because assigning it to userStopped unboxes it. The stop path is
     * chosen by the mType set at start.
     */
    public void stopRecord(Boolean forceStop) {
        EuterpeLog.log("\u505c\u6b62\u5f55\u97f3");
        userStopped = forceStop;
        if (mType == 2) {
            stopMediaRecordAndTranslate(forceStop);
        } else if (mType == 3) {
            stopRecordOnly(forceStop);
        } else if (mType == 4) {
            stopRecordAndTranslate(forceStop);
        }
    }

    /**
     * Only stops the recorder; conversion and transcription follow in recordListener once the
     * recorder reports its result.
     */
    private void stopRecordAndTranslate(Boolean forceStop) {
        EuterpeLog.log("stopAudioRecoderAndStartTranslate");

        if (recorder != null) {
            recorder.stopRecording();
        }

    }

    /**
     * When forced, the .amr name is reported with isRealTime true and zero duration and no text
     * callback. When not forced, the .amr file is deleted.
     */
    private void stopRecordOnly(Boolean forceStop) {
        EuterpeLog.log("stopJustRecoder");
        if (recorder != null) {
            recorder.releaseRecorder();
            recorder = null;
        }
        if (!forceStop) {
            saveAmrRecord();
        } else {
            if (resultListener != null) {
                resultListener.onRecordFinished(amrFileName, true, 0);
            }
        }
    }

    /**
     * An unforced stop discards the .xtp file and returns. A forced stop transcribes mFileName
     * with the dialog shown, but starts no countdown, so only onFinished can end this path.
     */
    private void stopMediaRecordAndTranslate(Boolean forceStop) {
        EuterpeLog.log("stopMediaRecoderAndStartTranslate");
        if (recorder != null) {
            recorder.releaseRecorder();
            recorder = null;
        }

        if (!forceStop) {
            saveXtpRecord();
            return;
        }

        boolean translateStatus = false;
        if (translateSession == null) {
            translateSession = new TranslateSession();
            translateStatus = translateSession.initialize(mContext, VoiceTranslator.this);
            if (!translateStatus) {
                translateSession.release();
                translateSession = null;
            }
        }
        if (translateStatus) {
            sendShowDialog();
            translateSession.transcribeFile(mFilePath, mFileName);
        }

    }

    /**
     * Fires when a type 4 recording ends. If the user did not force the stop, the .xtp file is
     * discarded. A failed recording posts a finish result with both flags false, which reports
     * empty values and the failure toast. On success, the countdown and dialog are posted before
     * both jobs start.
     */
    private OnRecordListener recordListener = new OnRecordListener() {

        @Override
        public void onRecordResult(boolean isSuccess, String filePath, String mFileName) {
            EuterpeLog.logRecordTotal();
            EuterpeLog.log("\u5f55\u97f3\u7ed3\u679c: isSuccess:" + isSuccess + " filePath:" + filePath + " fileName:" + mFileName);
            if (!userStopped) {
                saveXtpRecord();
                return;
            }
            if (!isSuccess) {
                sendFinishResult();
                return;
            }
            sendStartCountdown();
            sendShowDialog();
            EuterpeLog.markTranslateStart();
            EuterpeLog.markConvertStart();
            if (mType == 4) {
                // Conversion starts before transcription, and both use the same recorded .xtp
                // file; the .amr target comes from startRecordWithMode.
                convertAmr(filePath, mFileName, amrFileName, convertListener);
                startRealtimeTranslate(filePath, mFileName);
            }
        }
    };

    public void convertAmr(String filePath, String sourceName, String targetName, OnConvertListener listener) {
        AudioRecorder.convertFileToAmr(filePath, sourceName, targetName, listener);
    }

    /**
     * Mirrors onFinished: records the conversion outcome, and if transcription is already done it
     * cancels the countdown and, unless the timeout already reported, hides the dialog and posts
     * the result.
     */
    private OnConvertListener convertListener = new OnConvertListener() {

        @Override
        public void onConvertResult(boolean isSuccess, String filePath, String fileName) {
            EuterpeLog.markConvertEnd();
            EuterpeLog.logConvertTotal();
            EuterpeLog.log("\u8f6c\u6362\u7ed3\u675f: isSuccess:" + isSuccess + " filePath:" + filePath + " fileName:" + fileName);
            convertDone = true;
            convertSuccess = isSuccess;
            if (translateDone) {
                if (!keepRecord) {
                    saveXtpRecord();
                }
                sendStopCountdown();
                if (!countdownDone) {
                    sendHideDialog();
                    sendFinishResult();
                }
            }
        }
    };

    /**
     * Uploads via Uploader and, once the service returns a file, converts that .xtp into an .amr
     * in filePath. For example, "r.xtp" becomes "r.amr". The caller's listener then gets the .amr
     * name with type 0, or error -1 if conversion failed. Both wrapper callbacks return false.
     */
    public void uploadAndTranslate(final String fileName, final String filePath, String type, final Uploader.UploadListener listener) {
        Uploader uploader = new Uploader();
        uploader.start(mContext, fileName, filePath, type, new Uploader.UploadListener() {

            @Override
            public boolean onSynthesized(String remoteFileName, int type) {
                String newFileName = "";
                if (remoteFileName.contains(".xtp")) {
                    newFileName = remoteFileName.replace(".xtp", ".amr");
                }
                final String convertName = newFileName;
                AudioRecorder.convertFileToAmr(filePath, remoteFileName, newFileName, new OnConvertListener() {

                    @Override
                    public void onConvertResult(boolean isSuccess, String filePath,
                                                String fileName) {
                        if (!isSuccess) {
                            if (listener != null) {
                                listener.onSynthesizeError(-1);
                            }
                        } else {
                            if (listener != null) {
                                listener.onSynthesized(convertName, 0);
                            }
                        }
                    }
                });
                return false;
            }

            @Override
            public boolean onSynthesizeError(int errorType) {
                if (listener != null) {
                    listener.onSynthesizeError(errorType);
                }
                return false;
            }
        });
    }

    /**
     * Returns 0 when no recorder exists, for example after stopRecordOnly released it.
     */
    public int getRecordVolume() {
        return recorder == null ? 0 : recorder.getVolumeLevel();
    }

    /**
     * Bound to the main looper so dialogs, toasts and the CountDownTimer are created on the UI
     * thread.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_DIALOG) {
                // Only one dialog is created; show messages are ignored while it exists, and hide
                // clears it so the next show builds a new one.
                if (progressDialog == null) {
                    progressDialog = new TranslateDialog(mContext, ResIds.DialogIds.dialog);
                    progressDialog.show();
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                }
            } else if (msg.what == MSG_HIDE_DIALOG) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else if (msg.what == MSG_FINISH_RESULT) {
                handleFinishResult();
            } else if (msg.what == MSG_START_COUNTDOWN) {
                // 15-second timeout with one-second ticks that only log the remaining time.
                startCountdown(15 * 1000, 1000);
            } else if (msg.what == MSG_STOP_COUNTDOWN) {
                cancelCountdown();
            }
        }
    };

}
