/*
 * Builds a signed streaming request that sends invitation SMS messages. getJsonBody turns the
 * phone map into a Gson JSON string and joins the non-empty extIds into one comma-separated value.
 * It adds groupid only when groupid is non-empty, and puts regSource, invitetype and inviteFrom as
 * they were set, dropping any that are null.
 */
package com.dornemex.eas.eclite.message.openserver;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.support.net.SignedRequest;
import com.melvenix.android.util.StringUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发送邀请短信Req
 *
 */
public class SendInviteReq extends SignedRequest {

    /**
     * 手机号码列表
     */
    public Map<String, String> phones;
    /**
     * 关联的open person 关联id
     */
    public List<String> extIds;
    /**
     * 访问来源
     */
    public String regSource;

    /**
     * 邀请类型
     */
    public String invitetype;
    public String inviteFrom;

    public String groupid;

    public SendInviteReq() {
        super();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();

        if (phones != null && !phones.isEmpty()) {
            try {
                Gson gson = new Gson();
                // The map is stored as a JSON string value, not a nested object; if Gson throws,
                // the phones key is simply left out.
                json.put("phones", gson.toJson(phones, new HashMap<String, String>().getClass()));
            } catch (Exception e) {

            }
        }

        json.put("regSource", regSource);

        if (extIds != null) {
            StringBuilder sb = new StringBuilder();
            // Empty or null ids are skipped before joining: for ["a", "", "b"] the builder holds
            // "a,b," and the trailing comma is cut off to give "a,b".
            for (String eid : extIds) {
                if (!TextUtils.isEmpty(eid)) {
                    sb.append(eid);
                    sb.append(",");
                }
            }
            // If every id was empty, the builder stays empty and extids is not sent, which also
            // keeps substring from getting a negative end index.
            if (sb.length() > 0)
                json.put("extids", sb.substring(0, sb.length() - 1));
        }

        if (!StringUtils2.isEmpty(groupid)) {
            json.put("groupid", groupid);
        }
        json.put("invitetype", invitetype);
        json.put("inviteFrom", inviteFrom);

        return json;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/extcontact/sendinvite");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
