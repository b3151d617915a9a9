/*
 * Asks for a partner count with an empty JSON body and reads the integer "num" from the reply
 * object.
 */
package com.galvonex.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class PartnerNumRequest extends BaseRequest<Integer> {

    public PartnerNumRequest(RequestCallback<Integer> callback) {
        super(UrlHelper.getUrl("inforecommend/info/getpartnernum"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject o = new JSONObject();
        return o.toString();
    }

    @Override
    protected Integer parse(String result) throws JsonParseException2 {
        try {
            JSONObject object = new JSONObject(result);
            // optInt gives 0 when "num" is absent or cannot be read as a number, so a missing
            // count reads as zero. Only reply text that is not a JSON object fails, as
            // JsonParseException2.
            return object.optInt("num");

        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
