/*
 * Loads one page of customers. setParams stores the ids, page number, page size and find type,
 * getPureJSON sends them, and parse turns the reply's "list" array into CustomerInfo objects. The
 * top-level "appId" of the reply is copied onto every customer, because the reply carries it once
 * per page, not per entry.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.domain.CustomerInfo;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerListRequest extends BaseRequest<List<CustomerInfo>>{
    /**
     * Candidate values for the findType argument of setParams. They are not final, so an
     * assignment anywhere changes what every later caller passes.
     */
    public  static String FIND_TYPE_ALL = "all";
    public  static String FIND_TYPE_MY = "my";
    public  static String FIND_TYPE_PART ="part";
    public  static String FIND_TYPE_FOLLOW = "follow";
    private String eid;
    private String oid;
    private int page;
    private int pageSize;
    private String findType;

    public CustomerListRequest(RequestCallback<List<CustomerInfo>> requestCallback) {
        super(UrlHelper.getUrl("openaccess/user/getCustomerList"), requestCallback);
    }


    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("eid",eid);
        jsonObject.put("oid",oid);
        // page and pageSize go out as strings, not JSON numbers, e.g. page 2 and pageSize 20 are
        // sent as "2" and "20". Both are 0 if setParams was never called.
        jsonObject.put("page",String.valueOf(page));
        jsonObject.put("pageSize",String.valueOf(pageSize));
        jsonObject.put("findType",findType);
        return jsonObject.toString();
    }

    @Override
    protected List<CustomerInfo> parse(String json) throws JsonParseException2 {
        List<CustomerInfo> customerInfoList = null;
        try {
            JSONObject obj = new JSONObject(json);
            // getJSONArray, unlike optJSONArray, throws when "list" is missing, so such a reply
            // becomes JsonParseException2 rather than an empty list.
            JSONArray arr = obj.getJSONArray("list");
            String appId = obj.optString("appId");
            customerInfoList = new ArrayList<>();
            for (int i=0;i<arr.length();i++){
                CustomerInfo customerInfo =null;
                JSONObject customerObj = arr.optJSONObject(i);
                // Array entries that are not objects are skipped, so the returned list can be
                // shorter than the array.
                if(customerObj!=null){
                    customerInfo =new CustomerInfo(customerObj);
                    customerInfo.appId=appId;
                    customerInfoList.add(customerInfo);
                }
            }
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return customerInfoList;
    }

    public void setParams(String eid,String oid,int page,int pageSize,String findType){
        this.eid=eid;
        this.oid=oid;
        this.page=page;
        this.pageSize=pageSize;
        this.findType=findType;
    }
}
