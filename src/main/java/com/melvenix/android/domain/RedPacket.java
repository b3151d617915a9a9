/*
 * Holds the status and display text of a red packet returned by the server, plus the key and scene
 * names used around it. The JSON constructor reads fields leniently and substitutes a localized
 * default when the type name is blank.
 */
package com.melvenix.android.domain;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.StringUtils2;

import org.json.JSONObject;

public class RedPacket {

    // status = 0 可以抢
    public static final int STATUS_GRAB = 0;
    // status = 1 过期
    public static final int STATUS_EXPIRE = 1;
    // status = 2 抢完
    public static final int STATUS_OVER = 2;
    /**
     * Values 3–5 continue the status codes held in status.
     */
    public static final int STATUS_RECEIVE = 3;
    public static final int STATUS_OTHER = 4;
    public static final int STATUS_REWARD = 5;

    public static final String SCENE_MYREDPACKET = "MYREDPACKET";

    public static final String SCENE_SEND_PERSONAL = "SEND_PERSONAL";
    public static final String SCENE_SEND_RANDOM = "SEND_RANDOM";
    public static final String SCENE_SEND_NORMAL = "SEND_NORMAL";
    public static final String SCENE_SEND_ALL = "SEND_ALL";

    public static final String KEY_SCENEID = "sceneId";
    public static final String KEY_K = "k";
    public static final String KEY_P = "p";
    public static final String KEY_T = "t";
    public static final String KEY_GROUPID = "groupId";

    public static final String KEY_REDID = "redId";
    public static final String KEY_PARTICIPANTCOUNT = "participantCount";

    public static final String APPID = "10137";

    public static final int GRAB_TYPE_CHECK = 0;
    public static final int GRAB_TYPE_GRAB = 1;

    public int status;
    public String message;
    public String redId;
    public String totalAmount;
    public String typeName;
    public String content;
    public String button;
    public String amount;

    /**
     * optInt returns 0 for a missing "status". That value equals STATUS_GRAB, so a response
     * without a status reads as grabbable, and so does the no-arg constructor's default.
     */
    public RedPacket(JSONObject json) {
        if (json != null) {
            status = json.optInt("status");
            message = json.optString("message");
            redId = json.optString("redId");
            totalAmount = json.optString("totalAmount");
            typeName = json.optString("typeName");
            if (StringUtils2.isBlank(typeName)) {
                // Needs the application context to be available, because the fallback name comes
                // from a string resource.
                typeName = MelvenixApplication.getContext().getString(R.string.multexpression_item_redpaper);
            }
            content = json.optString("content");
            button = json.optString("button");
            amount = json.optString("amount");
        }
    }

    public RedPacket() {

    }
}
