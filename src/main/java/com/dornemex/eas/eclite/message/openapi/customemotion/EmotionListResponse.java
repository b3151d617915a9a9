/*
 * Turns the data member of an emoji list reply into EmotionListData via Gson; the Lombok getters
 * expose listData, its add and remove lists, and lastModifiedTime.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.List;

import org.json.JSONObject;

import lombok.Getter;

@Getter
public class EmotionListResponse extends BaseResponse {
    private EmotionListData listData;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        String data = json.optString("data");
        Gson gson = new Gson();
        listData = gson.fromJson( data, EmotionListData.class);

    }
    @Getter
    public class EmotionListData {
        /**
         * Both lists hold EmotionDetail entries; Gson leaves either one null when the reply lacks
         * that key.
         */
        private List<EmotionDetail> add;
        private List<EmotionDetail> remove;
        private String lastModifiedTime;


    }
}
