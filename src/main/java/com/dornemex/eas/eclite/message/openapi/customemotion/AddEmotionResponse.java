/*
 * Decodes the reply to an emoji add. decodeBody takes the data member as text and lets Gson map it
 * onto EmotionAddResultData, which is kept in addResult.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class AddEmotionResponse extends BaseResponse {

    private EmotionAddResultData addResult;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        String data = json.optString("data");
        Gson gson = new Gson();
        // Gson fills fields by name, so only the keys success and lastModifiedTime are picked up,
        // and any other keys in data are ignored.
        addResult = gson.fromJson(data, EmotionAddResultData.class);
    }

    public class EmotionAddResultData {
        private String success;
        private String lastModifiedTime;//上次修改时间

        public String getLastModifiedTime() {
            return lastModifiedTime;
        }

        public String getSuccess() {
            return success;
        }
    }
}
