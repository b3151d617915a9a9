/*
 * Builds a signed request that asks whether a paid app has expired, sending the id passed to
 * setAppId as the appId key.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import lombok.EqualsAndHashCode;

import org.json.JSONObject;

/**
 * 判断收费应用是否过期
 *
 */
@EqualsAndHashCode
public class ExpireByFeeAppRequest extends SignedRequest{

    /**
     * Stays null until setAppId is called, and a null value leaves appId out of the body.
     */
    private String mAppId;


    @Override
    public JSONObject getJsonBody() throws Exception {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appId",mAppId);

        return jsonObject;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3,"openaccess/lightapp/isExpireByFeeApp");
    }

    public void setAppId(String appId){
        mAppId = appId;
    }

}
