/*
 * Plays a local audio file named by the request's localId through the player held by
 * AudioPlayerManager, and reports progress over one kept callback. execute answers at once with
 * playStatus 0 when playback starts. The player later calls onCompletion, which dispatches a
 * second success with playStatus 1 and unregisters this listener. Failures use error code -1 for
 * missing parameters or localId, and 1 for a path that does not exist.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.audio.AudioPlayCallbacks;
import com.melvenix.android.audio.AudioPlayerManager;
import com.melvenix.android.audio.player.AudioPlayer;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放本地音频文件
 */
public class PlayAudioOperation extends BaseOperation implements AudioPlayCallbacks.Listener {

    /**
     * Registered as a listener in the constructor, before any execute call; only onCompletion
     * unregisters it.
     */
    private AudioPlayer audioPlayer = AudioPlayerManager.getInstance();

    public PlayAudioOperation(Activity mContext) {
        super(mContext);
        audioPlayer.register(this);
    }

    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {
        // Kept open because a successful play dispatches on the same callback twice: once here and
        // once from onCompletion.
        this.mResponse.setKeepCallback(true);
        JSONObject obj = jsRequest.getParams();

        if (obj == null) {
            jsResponse.setSuccess(false);
            jsResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
            jsResponse.setErrorCode(-1);
            this.mResponse.dispatch();
        } else {
            // The null fallback together with TextUtils.isEmpty treats an absent key and an empty
            // string the same way.
            String localId = obj.optString("localId", null);

            if (TextUtils.isEmpty(localId)) {
                jsResponse.setSuccess(false);
                jsResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
                jsResponse.setErrorCode(-1);
                this.mResponse.dispatch();
            } else {
                // localId is used directly as a file system path; it is checked for existence
                // before it reaches the player.
                File file = new File(localId);
                if (file.exists()) {
                    if (audioPlayer.play(localId)) {
                        jsResponse.setSuccess(true);
                        JSONObject data = new JSONObject();
                        try {
                            data.put("playStatus", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        this.mResponse.setData(data);
                        this.mResponse.dispatch();
                    } else {
                        // When play returns false, the result is a failure with no message and no
                        // error code.
                        jsResponse.setSuccess(false);
                        this.mResponse.dispatch();
                    }
                } else {
                    jsResponse.setSuccess(false);
                    jsResponse.setErrorCode(1);
                    jsResponse.setError(SystemUtils.getString2(R.string.local_file_not_exist));
                    this.mResponse.dispatch();
                }
            }
        }
    }

    @Override
    public void onCompletion() {
        mResponse.setSuccess(true);
        JSONObject data = new JSONObject();
        try {
            data.put("playStatus", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mResponse.setData(data);
        mResponse.dispatch();
        // This runs only after the final dispatch. An operation whose playback never completes
        // stays registered.
        audioPlayer.unregister(this);
    }
}
