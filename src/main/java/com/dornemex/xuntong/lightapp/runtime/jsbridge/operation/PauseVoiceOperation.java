/*
 * Pauses playback of a local voice file named by the page's localId, after checking the parameter
 * and that the file exists. Each failure is dispatched with its own error code.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.audio.AudioPlayerManager;
import com.melvenix.android.audio.player.AudioPlayer;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import java.io.File;

import org.json.JSONObject;

/**
 * Description: 对语音的暂停
 *
 * <br></br>

 */
public class PauseVoiceOperation extends BaseOperation {


    private AudioPlayer audioPlayer;

    public PauseVoiceOperation(Activity activity) {
        super(activity);
        // The player from AudioPlayerManager.getInstance() is fetched once at construction and
        // reused on every execute of this instance.
        audioPlayer = AudioPlayerManager.getInstance();
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        response.setKeepCallback(true);
        //只做暂停用，不去清理缓存
        JSONObject json = request.getParams();
        if (null == json) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(-1);
            response.dispatch();
            return;
        }

        //语音本地的localId
        String localId = json.optString("localId", null);
        if (TextUtils.isEmpty(localId)) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(-1);
            response.dispatch();
            return;
        }

        // localId is used directly as a file path. A missing file fails with code 1 instead of the
        // -1 used for missing parameters.
        boolean isExits = new File(localId).exists();
        if (!isExits) {
            response.setSuccess(false);
            response.setErrorCode(1);
            response.setError(SystemUtils.getString2(R.string.local_file_not_exist));
            response.dispatch();
            return;
        }

        audioPlayer.pause(localId);
        response.setSuccess(true);
        response.dispatch();
    }
}
