/*
 * Plays a local audio file named by the request's "localId" through the player obtained from
 * MediaFactory, and replies with playStatus 1 once play is called. Null parameters, an empty id or
 * a file that does not exist each dispatch a failure with error code 1.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.media.MediaFactory;
import com.melvenix.android.audio.player.AudioPlayer;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayAudio extends BaseOperation{

    private AudioPlayer player;

    public PlayAudio(Activity activity) {
        super(activity);
        player = MediaFactory.getPlayer();
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception{
        // Sets keep-callback on mResponse from the base class, while the rest of the method fills
        // the response passed in.
        this.mResponse.setKeepCallback(true);
        JSONObject json = request.getParams();

        if(json == null){
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.dispatch();
            return;
        }

        // The null fallback makes an absent key fail the isEmpty check below.
        String localId = json.optString("localId",null);
        if(TextUtils.isEmpty(localId)){
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.dispatch();
            return;
        }

        File audioFile = new File(localId);

        if(!audioFile.exists()){
            response.setSuccess(false);
            response.setErrorCode(1);
            response.setError(SystemUtils.getString2(R.string.local_file_not_exist));
            response.dispatch();
            return;
        }
        // The reply goes out right after play is called, so it reports that playback started, not
        // that it finished.
        player.play(localId);

        JSONObject res = new JSONObject();
        try {
            res.put("playStatus", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setSuccess(true);
        response.setData(res);
        response.dispatch();
    }
}
