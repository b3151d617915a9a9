/*
 * Creates a group notice by posting a group id, title and content as JSON to the groupassist
 * notice create endpoint. setParam fills all three fields together and has to run before the body
 * is built. The reply text is never read.
 */
package com.galvonex.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class CreateGroupNoticeRequest extends BaseRequest<CreateGroupNoticeRequest.NoticeResult> {

    private String groupId;
    private String title;
    private String content;

    public CreateGroupNoticeRequest(NetworkResponse2.RequestCallback<NoticeResult> callback) {
        super(UrlHelper.buildServiceUrl("openapi/client/v1/groupassist/notice/create"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("title", title);
        json.put("content", content);
        return json.toString();
    }

    @Override
    protected NoticeResult parse(String s) throws JsonParseException2 {
        // The reply is ignored, so any completed call yields a fresh NoticeResult with no data.
        return new NoticeResult();
    }

    public void setParam(String groupId, String title, String content) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
    }

    /**
     * This is a non-static inner class with no fields, so an instance only marks completion and
     * keeps a reference to its enclosing request.
     */
    public class NoticeResult {

    }
}
