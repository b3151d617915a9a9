/*
 * Reports which group the user picked from the search results. The caller fills the public fields,
 * getPureJSON turns them into the JSON body, and parse hands back the response text unchanged.
 */
package com.galvonex.search.groupchat.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSelectReportRequest extends BaseRequest<String> {
    public String userId;
    public String criteria;
    public String groupId;
    public int index;

    public GroupSelectReportRequest(NetworkResponse2.RequestCallback<String> callback) {
        super(UrlHelper.getUrl("api/sapphire/c/search/event/log/selectedGroup"), callback);
    }


    @Override
    public String getPureJSON() throws JSONException {
        // putOpt leaves out userId, criteria or groupId when it is null. index is an int, so it is
        // always sent, and it is 0 unless set.
        JSONObject param = new JSONObject();
        param.putOpt("userId", userId);
        param.putOpt("criteria", criteria);
        param.putOpt("groupId", groupId);
        param.putOpt("index", index);

        Logger.debug("asos", "GroupSelectReportRequest getPureJSON: " + param.toString());
        return param.toString();
    }

    @Override
    protected String parse(String rawResultData) throws JsonParseException2 {
        Logger.debug("asos", "GroupSelectReportRequest result: " + rawResultData);
        return rawResultData;
    }
}
