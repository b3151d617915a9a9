/*
 * Builds a plain BaseRequest with streaming enabled that stores the screenshot auto-upload switch
 * and the pop flag on the security center path. Both values are sent as params and again in the
 * JSON body.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import lombok.Data;
import lombok.experimental.Accessors;

import org.json.JSONObject;

/**
 * Lombok strips the m prefix, so the generated accessors are named setOpenSwitch, getOpenSwitch,
 * setHasPop and getHasPop.
 */
@Data
@Accessors(prefix = "m")
public class SetAutoUploadScreenShotReq extends BaseRequest {

    /**
     * Both default to the string "0", so a request left untouched sends "0" for each value.
     */
    private String mOpenSwitch = "0";
    private String mHasPop = "0";


    @Override
    public Header[] getParams() {
        return Header.withHeader("openSwith", mOpenSwitch)
                .withHeader("hasPop", mHasPop)
                .build();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("openSwith", mOpenSwitch);
        jsonObject.put("hasPop", mHasPop);

        return jsonObject;
    }

    @Override
    public void init() {
        /****** 设置url Path *****/
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/securitycenter/user/setScreen.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
