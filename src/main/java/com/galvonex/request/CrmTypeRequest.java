/*
 * Requests the CRM type list for the id stored by setEid, sent as the only body field. parse
 * decodes the whole reply with Gson as a JSON array of strings, so no wrapping object is expected.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmTypeRequest extends BaseRequest<List<String>> {
    private String eid;
    public CrmTypeRequest(RequestCallback<List<String>> requestCallback) {
        super(UrlHelper.getUrl("openaccess/extcontact/getCrmType"),requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject =new JSONObject();
        jsonObject.put("eid",eid);
        return jsonObject.toString();
    }

    @Override
    protected List<String> parse(String json) throws JsonParseException2 {
        List<String> crmList=null;
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<String> type so Gson can
            // build a typed list. A reply that is not a string array, or any other Gson failure,
            // is wrapped as JsonParseException2.
            crmList = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return crmList;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }
}
