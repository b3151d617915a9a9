/*
 * Deletes a group notice by id. setParam sets noticeId, getPureJSON sends it as the only field,
 * and parse returns an empty result without reading the reply.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGroupNoticeRequest extends BaseRequest<DeleteGroupNoticeRequest.DeleteGroupNoticeResult> {

    private String noticeId;

    public DeleteGroupNoticeRequest(RequestCallback<DeleteGroupNoticeResult> callback) {
        super(UrlHelper.getUrl("openapi/client/v1/groupassist/notice/delete"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject root = new JSONObject();
        // An unset noticeId is removed by put, leaving the body as {}.
        root.put("noticeId", noticeId);
        return root.toString();
    }

    @Override
    protected DeleteGroupNoticeResult parse(String result) throws JsonParseException2 {
        // The reply text is not inspected, so any body handed to parse gives a result.
        return new DeleteGroupNoticeResult();
    }

    public void setParam(String noticeId) {
        this.noticeId = noticeId;
    }

    /**
     * Inner class with no fields; instances only mark a completed parse.
     */
    public class DeleteGroupNoticeResult {

    }
}
