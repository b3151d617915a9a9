/*
 * Captures the start of a screen-cast session and serializes it as a startcast JSON record. The
 * record holds the source type and info, the receiver's name, MAC and model, a wall-clock time and
 * a token. Getters expose the source fields and the token to other code after construction.
 */
package com.hpplay.statistic;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始投屏日志
 */
public class StartCastLog extends StatisticUploader.StatisticItem {

    private String type = "startcast";

    private String time;
    /**
     * 投屏的源类型
     */
    private String castType;
    /**
     * 投屏的源的信息
     */
    private String castInfo;
    /**
     * 接收端名称
     */
    private String clientName;
    /**
     * 接收端MAC
     */
    private String clientMac;
    /**
     * 接收端设备的型号
     */
    private String clientModel;
    /**
     * 由SystemClock.elapsedRealtime()生成的令牌
     */
    private String token;

    /**
     * Parameter order puts the MAC before the name, unlike the field order, so callers must pass
     * clientMac third and clientName fourth.
     */
    public StartCastLog(String castType, String castInfo, String clientMac, String clientName, String clientModel) {
        super();
        this.castType = castType;
        this.castInfo = castInfo;
        this.clientMac = clientMac;
        this.clientName = clientName;
        this.clientModel = clientModel;
        // Milliseconds since boot, including sleep, as a decimal string; two logs built in the
        // same millisecond get the same token.
        this.token = SystemClock.elapsedRealtime() + "";
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public String getCastType() {
        return castType;
    }

    public String getCastInfo() {
        return castInfo;
    }

    public String getToken() {
        return token;
    }

    /**
     * Any null field is left out of the JSON, and a JSONException only prints its trace.
     */
    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("time", time);
            jsonObject.put("cast_type", castType);
            jsonObject.put("cast_info", castInfo);
            jsonObject.put("client_name", clientName);
            jsonObject.put("client_mac", clientMac);
            jsonObject.put("client_model", clientModel);
            jsonObject.put("token", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
