/*
 * Fetches the department list with an empty JSON body. Gson reads the whole reply as a top-level
 * array of OrgGroupInfo, and the result is wrapped in a DeptListResult.
 */
package com.galvonex.request;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.domain.OrgGroupInfo;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

/**
 * 获取部门列表
 */
public class DeptListRequest extends BaseRequest<DeptListRequest.DeptListResult> {

    public DeptListRequest(RequestCallback<DeptListResult> callBack) {
        super(UrlHelper.getUrl("openapi/client/v1/msgassist/dept/listDepts.json"), callBack);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        return object.toString();
    }

    @Override
    protected DeptListResult parse(String result) throws JsonParseException2 {
        DeptListResult rst = new DeptListResult();
        // The anonymous TypeToken subclass keeps the generic List<OrgGroupInfo> type at run time,
        // so Gson can build typed elements. No catch surrounds this call, so Gson's own exceptions
        // on malformed text leave parse as they are, not as JsonParseException2.
        rst.depts = new Gson().fromJson(result, new TypeToken<List<OrgGroupInfo>>() {}.getType());
        return rst;
    }

    public class DeptListResult {
        public List<OrgGroupInfo> depts;
    }
}
