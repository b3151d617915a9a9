/*
 * Deletes a batch of custom emoji in one call. Callers add ids to the list returned by
 * getEmojiIds. getJsonBody then wraps those ids in a JSON array under emojiIds, and init sets mode
 * 2 with the removeAll path.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = false)
public class RemoveEmotionsRequest extends BaseRequest {
    /**
     * There is no setter, so the list is filled through the getter, which returns this same
     * instance; it starts empty on every new request.
     */
    protected List<String> emojiIds = new ArrayList<>();

    @Override
    public Header[] getParams() {
        return new Header[]{};

    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        // Order is kept, so ids a and b give {"emojiIds":["a","b"]}; an empty list still sends the
        // key with an empty array.
        for (String id : emojiIds) {
            array.put(id);
        }
        object.put("emojiIds", array);
        return object;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/message/customemoji/removeAll.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public String toString() {
        return "RemoveEmotionsReq(mEmotionIds=" + getEmojiIds() + ")";
    }

}
