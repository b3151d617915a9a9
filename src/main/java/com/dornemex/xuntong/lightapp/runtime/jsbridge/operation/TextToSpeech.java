/*
 * Turns text from a web page into a local audio file and returns the file's details. execute
 * validates the params, stores shouldLoading and voiceName in fields, then posts a runnable that
 * can show a loading dialog and asks VoiceTranslator to synthesize into AppPaths.voiceDir. A zero
 * download state schedules a reply after 500 ms with the file's path, duration, format and size.
 * Any other state, or a synthesize error, dismisses the dialog and replies with success false and
 * error code -1. The runnable reads shouldLoading and voiceName from the fields, so a later call
 * on the same object overwrites them.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.LoadingDialogHelper;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.audio.VoiceTranslator;
import com.galvonex.speech.Uploader;
import com.galvonex.audio.util.FileUtils2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TextToSpeech extends BaseOperation {

    /**
     * Holds the last validated text; the runnable captures the local variable with the same value
     * instead.
     */
    private String text;
    private boolean shouldLoading = false;
    /**
     * Default voice when params name none; it is overwritten on each valid call.
     */
    private String voiceName = "xiaoyu";

    public TextToSpeech(Activity activity) {
        super(activity);
        text = "";
    }

    @Override
    public void execute(JsRequest json, final JsResponse response) throws Exception {
            response.setKeepCallback(true);
            JSONObject params = json.getParams();
            // Missing params end the call at once with success false, error code -1 and no
            // synthesis.
            if (params == null) {
                response.setSuccess(false);
                response.setError("");
                response.setErrorCode(-1);
                mResponse.dispatch();
                return;
            }
            // optString falls back to an empty string, so a missing text key is rejected by the
            // same check as an empty one.
            String text = params.optString("text", "");
            if (TextUtils.isEmpty(text)) {
                response.setSuccess(false);
                response.setError("");
                response.setErrorCode(-1);
                mResponse.dispatch();
                return;
            }
            shouldLoading = params.optBoolean("shouldLoading", false);
            // The same default applies here, so a call without voiceName resets any voice set by
            // an earlier call.
            voiceName = params.optString("voiceName", "xiaoyu");
            this.text = text;
            post(new Runnable() {
                @Override
                public void run() {
                    // The directory string ends with a separator, and the reply paths add another.
                    // With separator / and a file name n, localId is voiceDir + "//" + n.
                    final String tempAudioDir = AppPaths.voiceDir + File.separator;
                    if (shouldLoading) {
                        // The dialog is shown only when the page asked for it; the dismiss
                        // listener passed here does nothing.
                        LoadingDialogHelper.getInstance().showWithDismissListener(mActivity, "", false, false, dialog -> {
                        });
                    }
                    new VoiceTranslator(MelvenixApplication.getContext()).uploadAndTranslate(text, tempAudioDir, voiceName, new Uploader.UploadListener() {
                        @Override
                        public boolean onSynthesized(final String name, int downloadState) {
                            // Any non-zero download state is a failure; in that branch the loading
                            // dialog is dismissed on the UI thread.
                            if (downloadState != 0) {
                                mActivity.runOnUiThread(() -> LoadingDialogHelper.getInstance().dismissDialog());
                                mResponse.setSuccess(false);
                                mResponse.setError("");
                                mResponse.setErrorCode(-1);
                                mResponse.dispatch();
                            } else {
                                // The success reply waits 500 ms before reading the file's
                                // duration and size.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONObject data = new JSONObject();
                                        try {
                                            data.put("localId", tempAudioDir + File.separator + name);
                                            data.put("len", FileUtils2.getAudioDuration(tempAudioDir + File.separator + name));
                                            // The format is fixed to amr whatever the voice.
                                            data.put("format", "amr");
                                            // File.length returns 0 if the file is missing, so
                                            // size can be 0.
                                            data.put("size", new File(tempAudioDir + File.separator + name).length());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        mResponse.setSuccess(true);
                                        mResponse.setError("");
                                        mResponse.setErrorCode(-1);
                                        mResponse.setData(data);
                                        mResponse.dispatch();
                                        // The dialog is dismissed only after the reply has been
                                        // dispatched.
                                        LoadingDialogHelper.getInstance().dismissDialog();
                                    }
                                }, 500);
                            }
                            // Both branches return false to the uploader.
                            return false;
                        }

                        @Override
                        public boolean onSynthesizeError(final int reqCode) {
                            // Only the dismissal is sent to the UI thread; the failure reply is
                            // dispatched directly from this callback.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialogHelper.getInstance().dismissDialog();
                                }
                            });
                            mResponse.setSuccess(false);
                            mResponse.setError("");
                            mResponse.setErrorCode(-1);
                            mResponse.dispatch();
                            return false;
                        }
                    });

                }
            });


    }
}
