/*
 * Asks the server for custom emoji using the last known modification time. The single field goes
 * into the JSON body, and init sets mode 2 with the get path.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

import lombok.Data;

@Data
public class SyncEmotionRequest extends BaseRequest {
    private String lastModifiedTime;

    @Override
    public Header[] getParams() {
        return new Header[]{};
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        object.put("lastModifiedTime", lastModifiedTime);
        return object;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/message/customemoji/get.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public String toString() {
        return "SyncEmotionReq(mLastModifiedTime=" + getLastModifiedTime() + ")";
    }
}
