/*
 * Posts the timestamp given at construction as updateTime to the extUpdatePersonIds endpoint and
 * maps the JSON reply onto Resp with a new Gson instance.
 */
package com.galvonex.request;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

/**
 * <Ul>
 * <Li> 增量拉取所有用户接口ExtUpdatePersonsRequest</Li>
 */
public class ExtUpdatePersonsRequest extends BaseRequest<ExtUpdatePersonsRequest.Resp> {
    private long ts;//更新时间

    public ExtUpdatePersonsRequest(long ts, NetworkResponse2.RequestCallback<Resp> callback) {
        super(UrlHelper.buildServiceUrl("xuntong/ecLite/convers/extUpdatePersonIds"), callback);
        this.ts = ts;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("updateTime", ts);
        return o.toString();
    }

    @Override
    protected Resp parse(String s) throws JsonParseException2 {
        // A null or empty reply makes Gson return null. Malformed JSON throws Gson's unchecked
        // JsonSyntaxException, which is not wrapped in JsonParseException2.
        return new Gson().fromJson(s, Resp.class);
    }

    /**
     * Gson fills these fields by matching key names. Keys missing from the reply leave more false,
     * updateTime 0 and list null.
     */
    public static class Resp implements IProguardKeeper {
        public boolean more;
        public long updateTime;
        public List<String> list;
    }
}
