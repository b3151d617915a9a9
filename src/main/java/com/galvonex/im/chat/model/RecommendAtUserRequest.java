/*
 * Builds a request to the group-assist recommendation path, whose body is the JSON of a bean
 * holding only groupId. The reply is parsed as a JSON array of ChatPersonBean. Callers set the
 * group with setData before the request is sent.
 */
package com.galvonex.im.chat.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.List;

import org.json.JSONException;

public class RecommendAtUserRequest extends BaseRequest<List<ChatPersonBean>> {

    private static final String RECOMMEND = "/openapi/client/v1/groupassist/recommend/at/user";

    private class GroupIdBean {
        @SerializedName("groupId")
        String groupId;
    }

    /**
     * Created in the constructor so setData and getPureJSON never see null.
     */
    private GroupIdBean recommendUserBean;

    public RecommendAtUserRequest(NetworkResponse2.RequestCallback<List<ChatPersonBean>> callback) {
        super(UrlHelper.buildUrl(RECOMMEND), callback);
        recommendUserBean = new GroupIdBean();
    }

    @Override
    public String getPureJSON() throws JSONException {
        return ConfigUtils.getGson().toJson(recommendUserBean);
    }

    @Override
    protected List<ChatPersonBean> parse(String json) throws JsonParseException2 {
        // The anonymous TypeToken keeps the List element type, so Gson builds ChatPersonBean items
        // rather than untyped maps.
        List<ChatPersonBean> list = ConfigUtils.getGson().fromJson(json
                , new TypeToken<List<ChatPersonBean>>(){}.getType());
        return list;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public RecommendAtUserRequest setData(String groupId) {
        recommendUserBean.groupId = groupId;
        return this;
    }
}
