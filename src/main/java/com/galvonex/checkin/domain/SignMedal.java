/*
 * Carries the medal or alert data attached to a check-in result. Sign.constructJson fills it from
 * its medal object.
 */
package com.galvonex.checkin.domain;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

import org.json.JSONObject;

public class SignMedal implements IProguardKeeper, Serializable {
    public boolean isAlert;
    public String title;
    public String content;
    public String detailAddress;
    public int priority;
    public String leftBtnText;
    public String rightBtnText;
    public String picUrl;
    public int medalLevel;
    public int rank;
    public int points;
    public int alertType;
    public String appId;

    public SignMedal() {

    }

    /**
     * A null object leaves every field at its Java default. Otherwise absent keys become empty
     * strings, 0 or false through the org.json opt accessors.
     */
    public SignMedal(JSONObject object) {
        if (object != null) {
            // The server key is alert, not isAlert.
            isAlert = object.optBoolean("alert");
            title = object.optString("title");
            content = object.optString("content");
            detailAddress = object.optString("detailAddress");
            priority = object.optInt("priority");
            leftBtnText = object.optString("leftBtnText");
            rightBtnText = object.optString("rightBtnText");
            picUrl = object.optString("picUrl");
            medalLevel = object.optInt("medalLevel");
            rank = object.optInt("rank");
            points = object.optInt("points");
            alertType = object.optInt("alertType");
            appId = object.optString("appId");
        }
    }
}
