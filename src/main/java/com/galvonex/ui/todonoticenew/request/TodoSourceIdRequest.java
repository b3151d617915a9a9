package com.galvonex.ui.todonoticenew.request;

import android.text.TextUtils;

import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交待办来源ID的请求
 */
public class TodoSourceIdRequest extends BaseRequest<Void> {

    /**
     * Passes a null callback to the base request.
     */
    public TodoSourceIdRequest(String url) {
        this(url, null);
    }

    public TodoSourceIdRequest(String url, NetworkResponse2.RequestCallback<Void> callback) {
        super(url, callback);
    }

    @Override
    protected Void parse(String dataResponse) throws JsonParseException2 {
        return null;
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
        // An empty mOpenToken keeps the base headers as they are.
        if (TextUtils.isEmpty(mOpenToken)) {
            headers = super.getHeaders();
        } else {
            headers = super.getHeaders();
            // The base token is removed before the check below. So when needOpenTokenInHeader
            // returns false, no openToken header is sent.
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
        jsonBody.put("todosourceid", mId);
        return jsonBody.toString();
    }

    public String mOpenToken = "";
    public String mId = "";
}
