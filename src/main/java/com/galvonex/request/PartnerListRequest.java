/*
 * Requests one page of partners for a user and parses the reply, a top-level JSON array, into a
 * PartnerList. getPureJSON sends userId, pageNo and type from the setters. It reads lastTime from
 * UserPrefs each time the body is built and always sends isNewVersion as true. An empty reply
 * yields null, not an empty PartnerList.
 */
package com.galvonex.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.model.PartnerList;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class PartnerListRequest extends BaseRequest<PartnerList> {
    private String userId;
    private int pageNo;
    /**
     * type starts at 0 and is sent as 0 unless setType changes it.
     */
    private int type = 0;
    private long lastTime;

    public PartnerListRequest(RequestCallback<PartnerList> callback) {
        super(UrlHelper.getUrl("inforecommend/info/getpartner"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("userId", userId);
        o.put("pageNo", pageNo);
        o.put("type", type);
        // The stored update time is read at body-build time, so building the body twice can send
        // different values if the preference changes in between.
        o.put("lastTime", UserPrefs.getRecommendExtFriendWebUpdateTime());
        o.put("isNewVersion", true);
        return o.toString();
    }

    @Override
    protected PartnerList parse(String result) throws JsonParseException2 {
        PartnerList rst = null;
        try {
            // A null or empty reply returns null, so callers must handle a null result.
            if (StringUtils2.isEmpty(result)) {
                return rst;
            }

            JSONArray arr = new JSONArray(result);
            // A reply that is a JSON object rather than an array throws JSONException here, which
            // is wrapped as JsonParseException2.
            rst = new PartnerList(arr);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
        return rst;
    }
    
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
