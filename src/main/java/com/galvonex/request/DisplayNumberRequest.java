/*
 * Fetches display numbers grouped by company, sending an empty JSON body. The reply is read as an
 * object in which every key is a company name mapped to an array of entries. Each key becomes one
 * PhoneContactInfo holding that company's "number" values.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.domain.PhoneContactInfo;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取显示号码
 */

public class DisplayNumberRequest extends BaseRequest<DisplayNumberRequest.DisplayNumberResult> {

    public DisplayNumberRequest(RequestCallback<DisplayNumberResult> requestCallback) {
        super(UrlHelper.getUrl("openapi/client/v1/smartcall/app/getDisplayNumber"),requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    @Override
    protected DisplayNumberResult parse(String json) throws JsonParseException2 {
        // An empty reply gives null rather than an empty result, so the callback has to check for
        // null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        DisplayNumberResult result = new DisplayNumberResult();
        result.companyNumbers = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                PhoneContactInfo phoneContactInfo = new PhoneContactInfo();
                phoneContactInfo.companyName = iterator.next();
                // Example: {"A":[{"number":"1"},{"number":"2"}]} yields one PhoneContactInfo with
                // companyName "A" and phones "1" and "2". getJSONArray and getJSONObject throw if
                // a value is not an array or an entry is not an object, which fails the whole
                // parse.
                JSONArray jsonArrayChild = jsonObject.getJSONArray(phoneContactInfo.companyName);
                for (int i = 0; i < jsonArrayChild.length(); i++) {
                    phoneContactInfo.phones.add(jsonArrayChild.getJSONObject(i).optString("number"));
                }
                result.companyNumbers.add(phoneContactInfo);
            }
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return result;
    }



    /**
     * Holder for the per-company entries, filled in key order by parse.
     */
    public class DisplayNumberResult {
        public List<PhoneContactInfo> companyNumbers;
    }
}
