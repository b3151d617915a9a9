package com.galvonex.ui.todonoticenew.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TodoCategoryRequest extends BaseRequest<TodoCategoryResult> {
    /**
     * Resolves the parameter to a full URL through UrlHelper and passes no callback.
     */
    public TodoCategoryRequest(String param) {
        this(UrlHelper.getDefaultUrl(param), null);
    }

    public TodoCategoryRequest(String param, NetworkResponse2.RequestCallback<TodoCategoryResult> callback) {
        super(param, callback);
    }

    @Override
    protected TodoCategoryResult parse(String dataResponse) throws JsonParseException2 {
        try {
            JSONObject jsonObject = new JSONObject(dataResponse);
            return new TodoCategoryResult(jsonObject);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    /**
     * 设置了openToken时，用它替换请求头中的openToken
     *
     * @return 头部参数
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers;
        // With mOpenToken empty, the base headers pass through unchanged.
        if (TextUtils.isEmpty(mOpenToken)) {
            headers = super.getHeaders();
        } else {
            headers = super.getHeaders();
            // The inherited token is dropped first. So when needOpenTokenInHeader returns false,
            // the request goes out with no openToken header at all.
            if (headers.containsKey("openToken")) {
                headers.remove("openToken");
            }
            if(needOpenTokenInHeader() && !TextUtils.isEmpty(mOpenToken)){
                headers.put("openToken", mOpenToken);
            }
        }
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonBody = new JSONObject();
        return jsonBody.toString();
    }

    /**
     * Empty by default, which keeps the header built by the base class.
     */
    public String mOpenToken = "";
}
