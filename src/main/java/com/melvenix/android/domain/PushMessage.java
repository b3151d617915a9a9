/*
 * Builds a PushMessage from a push JSON payload. The payload takes one of three shapes: a
 * top-level "content" form, an "aps"/"userinfo" form, or a fallback that keeps the raw string as
 * content. Call, channel, group and badge fields are read in every case. The type string decides
 * isXTMessage, and the numeric mode decides the call-mode checks.
 */
package com.melvenix.android.domain;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements Serializable {
    private static final long serialVersionUID = -1910538696085376894L;

    /**
     * Mode values that come from the payload's "mode" key.
     */
    private static final int MODE_VOICE_CALL = 3;
    private static final int MODE_LIVE_CALL = 5;

    public String networkId;
    public String content;
    public String type;
    public String groupId;
    public String groupName;
    public String id;
    public String bizId;
    public String t;
    public String publicId;
    public String date;
    public String yzjChannelId;
    public String yzjRoomId;
    public int mode;
    public boolean muteRing;
    public int badge;
    public String eid;


    public static PushMessage parseMessage(String data) throws JSONException {
        // Messages parsed without an id get "" as their id.
        return parseMessage(data, "");
    }

    public static PushMessage parseMessage(String data, String id) throws JSONException {
        PushMessage message = new PushMessage();
        message.id = id;
        parseMessage(message, data);
        return message;
    }

    /**
     * Parses the JSON payload into the given message.
     *
     * @param message the message to fill
     * @param data    the JSON payload
     * @throws JSONException
     */
    protected static void parseMessage(@NonNull PushMessage message, String data) throws JSONException {

        // Throws JSONException when data is not a JSON object, so the raw-content branch below
        // runs only for valid JSON that has neither "content" nor "aps".
        JSONObject jsonObject = new JSONObject(data);


        if (jsonObject.has("content")) {
            message.content = jsonObject.getString("content");
            // A missing or empty "t", or a value of "0", becomes "-1". That is exactly the set of
            // cases for which isXTMessage returns true. The t field keeps the raw value, which is
            // "" when the key is absent.
            String type = TextUtils.isEmpty(jsonObject.optString("t")) ? "-1" : jsonObject.optString("t");
            message.type = type.equalsIgnoreCase("0") ? "-1" : type;
            message.bizId = jsonObject.optString("msgId");
            message.t = jsonObject.optString("t");
        } else if (jsonObject.has("aps")) {
            // Unlike the other branch, this one uses strict getters. A userinfo object lacking
            // "t", "i" or "n" makes the whole parse throw.
            JSONObject apsObject = jsonObject.getJSONObject("aps");
            if (apsObject.has("alert"))
                message.content = apsObject.getString("alert");
            if (jsonObject.has("userinfo")) {
                JSONObject userInfoObject = jsonObject.getJSONObject("userinfo");
                message.type = userInfoObject.getString("t");
                message.bizId = userInfoObject.getString("i");
                message.networkId = userInfoObject.getString("n");
            }
        } else {
            message.content = data;
        }

        // These keys are read from the top level for every payload shape. A missing key gives 0,
        // "" or false.
        message.mode = jsonObject.optInt("mode");
        message.groupId = jsonObject.optString("groupId");
        message.publicId = jsonObject.optString("publicId");
        message.yzjRoomId = jsonObject.optString("yzjRoomId");
        message.yzjChannelId = jsonObject.optString("channelId");
        message.muteRing = jsonObject.optBoolean("muteRing");
        message.badge = jsonObject.optInt("badge");
    }

    public boolean isXTMessage() {
        return "-1".equals(type);
    }

    public boolean isVoiceCallMode() {
        return mode == MODE_VOICE_CALL;
    }

    public boolean isVideoCallMode(){
        return mode == MODE_LIVE_CALL;
    }

    public boolean isMultiTalkMode() {
        // True for mode 3 (voice) or mode 5 (video).
        return mode == MODE_VOICE_CALL ||isVideoCallMode();
    }
}
