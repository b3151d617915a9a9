/*
 * Searches customers by keyword, one page at a time. setParams stores the id, page, page size and
 * keyword, and getPureJSON adds "oid" from CurrentUser when the body is built. parse follows the
 * customer list request, copying the reply's top-level "appId" onto each CustomerInfo.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.domain.CustomerInfo;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSearchRequest extends BaseRequest<List<CustomerInfo>>{
    private String eid;
    private int page;
    private int pageSize;
    private String keyword;
    public CustomerSearchRequest(RequestCallback<List<CustomerInfo>> requestCallback) {
        super(UrlHelper.getUrl("openaccess/user/getCustomerByName"),requestCallback);

    }
    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject =new JSONObject();
        jsonObject.put("eid",eid);
        // Concatenating with "" sends the numbers as strings, the same form the list request
        // produces with String.valueOf.
        jsonObject.put("page",""+page);
        jsonObject.put("pageSize",""+pageSize);
        jsonObject.put("keyword",keyword);
        // oid is not a setParams argument. It is read from CurrentUser.get() each time the body is
        // built, so it follows that object's state at that moment.
        jsonObject.put("oid", CurrentUser.get().oId);
        return jsonObject.toString();
    }

    @Override
    protected List<CustomerInfo> parse(String json) throws JsonParseException2 {
        List<CustomerInfo> customerInfoList=null;
        try {
            // The list is created first, so an empty reply yields an empty list, not null. A
            // non-empty reply without "list" still throws in getJSONArray and becomes
            // JsonParseException2.
            customerInfoList = new ArrayList<>();
            if (!StringUtils.isEmpty(json)) {
                JSONObject jsobObj = new JSONObject(json);
                JSONArray jsonArray = jsobObj.getJSONArray("list");
                String appId = jsobObj.optString("appId");
                for (int i = 0; i < jsonArray.length(); i++) {
                    CustomerInfo customerInfo = null;
                    JSONObject obj = jsonArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped rather than failing the page.
                    if (obj != null) {
                        customerInfo = new CustomerInfo(obj);
                        customerInfo.appId = appId;
                        customerInfoList.add(customerInfo);
                    }
                }
            }
        } catch(Exception e){
            throw new JsonParseException2(e);
        }
        return customerInfoList;
    }

    public void setParams(String eid,int page,int pageSize,String keyword){
        this.eid=eid;
        this.page=page;
        this.pageSize=pageSize;
        this.keyword=keyword;
    }
}
