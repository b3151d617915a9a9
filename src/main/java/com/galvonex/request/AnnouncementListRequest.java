/*
 * Requests a page of group announcements. Callers set groupId and noticeId, and optionally count,
 * through setParam before the request is sent. getPureJSON serializes those fields. parse maps
 * each element of the top-level JSON array reply to an AnnouncementEntity and returns them in an
 * AnnouncementListResult.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.ui.activity.announcement.AnnouncementEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementListRequest extends BaseRequest<AnnouncementListRequest.AnnouncementListResult> {

    private String groupId;
    private String noticeId;
    /**
     * Page size sent in the body. It stays 10 unless the three-argument setParam changes it.
     */
    private int count = 10;

    public AnnouncementListRequest(NetworkResponse2.RequestCallback<AnnouncementListResult> requestCallback) {
        super(UrlHelper.getUrl("openapi/client/v1/groupassist/notice/list"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("groupId", groupId);
        // A null noticeId makes org.json's put remove the key, so the body then has no noticeId at
        // all.
        jo.put("noticeId", noticeId);
        jo.put("count", count);
        return jo.toString();
    }

    @Override
    protected AnnouncementListResult parse(String result) throws JsonParseException2 {
        AnnouncementListResult nalr = new AnnouncementListResult();
        try {
            List<AnnouncementEntity> notices = new ArrayList<>();
            // The reply must be a JSON array at top level; an object reply throws here and is
            // reported as JsonParseException2.
            JSONArray ja = new JSONArray(result);

            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                AnnouncementEntity entity = new AnnouncementEntity();
                // optString and optLong fall back to "" and 0 for absent fields, so an incomplete
                // entry still yields an entity instead of failing the parse.
                entity.setId(jo.optString("noticeId"));
                entity.setPublisher(jo.optString("creator"));
                entity.setTitle(jo.optString("title"));
                entity.setContent(jo.optString("content"));
                entity.setPublishTime(jo.optLong("createTime"));
                notices.add(entity);
            }
            nalr.notices = notices;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return nalr;
    }

    /**
     * Leaves count as it is, so it keeps the default of 10 or a value set by an earlier
     * three-argument call.
     */
    public void setParam(String groupId, String noticeId) {
        this.groupId = groupId;
        this.noticeId = noticeId;
    }


    public void setParam(String groupId, String noticeId, int count) {
        this.groupId = groupId;
        this.noticeId = noticeId;
        this.count = count;
    }

    public class AnnouncementListResult {
        public List<AnnouncementEntity> notices;
    }

}
