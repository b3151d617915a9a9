/*
 * Tells the doc service that a user previewed or downloaded a file in a message thread.
 * addParameter fills the body before sending. No callback is passed to the base request, and parse
 * returns null without reading the reply.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkDocMessageRequest extends BaseRequest<Void> {
    /**
     * operateType values for addParameter: preview is 0 and download is 1.
     */
    public static final int O_TYPE_PREVIEW = 0;
    public static final int O_TYPE_DOWNLOAD = 1;
    public static final String InterfaceUrl = "docrest/doc/user/markdocmessgae";
    private JSONObject mJsonObject;

    public MarkDocMessageRequest() {
        super(UrlHelper.getDocUrl(InterfaceUrl), null);
        mJsonObject = new JSONObject();
    }

    /**
     * Writes into the shared body, so a second call overwrites the same keys. A put failure is
     * only printed and leaves the earlier keys in place.
     */
    public void addParameter(String networkId, String userId, String threadId, String messageId, String fileId, int operateType) {
        try {
            mJsonObject.put("networkId", networkId);
            mJsonObject.put("threadId", threadId);
            mJsonObject.put("messageId", messageId);
            mJsonObject.put("fileId", fileId);
            mJsonObject.put("userId", userId);
            mJsonObject.put("operateType", operateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPureJSON() throws JSONException {
        return mJsonObject.toString();
    }

    @Override
    protected Void parse(String result) throws JsonParseException2 {
        return null;
    }

}
