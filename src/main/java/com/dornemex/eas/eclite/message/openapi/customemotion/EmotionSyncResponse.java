/*
 * Parses an emoji sync reply: the data member is handed to Gson as text and mapped onto
 * EmotionSyncData, which is stored in syncData.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class EmotionSyncResponse extends BaseResponse {
    private EmotionSyncData syncData;//add+lastModifiedTime

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        String data = json.optString("data");
        Gson gson = new Gson();
        syncData = gson.fromJson(data, EmotionSyncData.class);

    }

    public class EmotionSyncData {
        /**
         * Unlike the list reply, add here is a single EmotionDetail rather than a list, so data
         * must carry an object, not an array, under add.
         */
        private EmotionDetail add;
        private String lastModifiedTime;

        public EmotionDetail getAdd() {
            return add;
        }

        public String getLastModifiedTime() {
            return lastModifiedTime;
        }
    }
}
