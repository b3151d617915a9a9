/*
 * Registers a custom emoji under an id and a file name. init sets mode 2 with the add path,
 * getJsonBody sends both values under emojiId and fileName, and the header list stays empty.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Lombok strips the m prefix, so the accessors are getEmotionId/setEmotionId and
 * getFileName/setFileName, which the hand-written toString relies on.
 */
@Data
@Accessors(prefix = "m")
public class AddEmotionRequest extends BaseRequest {
    private String mEmotionId;
    private String mFileName;

    @Override
    public Header[] getParams() {
        return new Header[]{};
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        object.put("emojiId", mEmotionId);
        object.put("fileName", mFileName);
        return object;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/message/customemoji/add.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public String toString() {
        // Because a toString is written here, @Data does not generate its own; the text reads the
        // values through the prefix-stripped getters.
        return "AddEmotionReq(mEmotionId=" + getEmotionId() + ", mFileName=" + getFileName() + ")";
    }

}
