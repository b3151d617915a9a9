/*
 * Builds the body for a paged query of one application's messages in a group and turns the reply
 * into a page of ShareMessage objects. setParams stores the five query values and getPureJSON
 * reads them, so setParams must be called first. If it is not, groupId goes out unset and limit
 * and direction go out as 0. parse reads the "list" array into ShareMessage objects and the
 * "hasMore" flag, and returns both in an AppMessageListResult.
 */
package com.galvonex.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.domain.ShareMessage;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

/**
 * 查看某个应用的消息列表
 */
public class AppMessageListRequest extends BaseRequest<AppMessageListRequest.AppMessageListResult> {
    private String groupId;
    private String appid;
    private String messageId;
    private int limit;
    private int direction;

    public AppMessageListRequest(RequestCallback<AppMessageListResult> callBack) {
        super(UrlHelper.getUrl("openapi/client/v1/msgassist/lightAppMessage/listAppMsg.json"), callBack);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("groupId", groupId);
        // appid and messageId are put only when non-empty, so a null or "" value leaves the key
        // out of the body rather than sending an empty string.
        if (!TextUtils.isEmpty(appid)) {
            object.put("appid", appid);
        }
        if (!TextUtils.isEmpty(messageId)) {
            object.put("messageId", messageId);
        }

        object.put("limit",limit);
        object.put("direction",direction);
        return object.toString();
    }

    @Override
    protected AppMessageListResult parse(String result) throws JsonParseException2 {
        try {
            JSONObject o = new JSONObject(result);
            // getJSONArray throws when "list" is missing or is not an array; the catch below wraps
            // that, and any other failure, in JsonParseException2.
            JSONArray arr = o.getJSONArray("list");
            AppMessageListResult ssr = new AppMessageListResult();
            // optBoolean gives false when "hasMore" is absent, so a reply without the flag reads
            // as the last page.
            ssr.hasMore=o.optBoolean("hasMore");
            List<ShareMessage> msgs = new ArrayList<ShareMessage>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jAppItem = arr.optJSONObject(i);
                // Entries that are not JSON objects are skipped rather than failing the whole
                // page, so the returned list can be shorter than the array.
                if (jAppItem != null) {
                    msgs.add(new ShareMessage(jAppItem));
                }
            }
            ssr.messages = msgs;
            return ssr;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }

    }

    /**
     * @param groupId 群id
     * @param appid 应用id
     * @param messageId 参考消息ID
     * @param limit 获取消息数量
     * @param direction 方向
     */
    public void setParams(String groupId,String appid ,String messageId,int limit,int direction) {
        this.groupId = groupId;
        this.appid = appid;
        this.messageId=messageId;
        this.limit=limit;
        this.direction=direction;
    }

    // 请求结果实体类
    public class AppMessageListResult {
        public boolean hasMore;
        public List<ShareMessage> messages;
    }
}
