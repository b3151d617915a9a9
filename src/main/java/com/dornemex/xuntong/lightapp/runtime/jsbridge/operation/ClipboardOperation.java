/*
 * Reads or writes the system clipboard for a web page, answering through the JsResponse from a
 * posted Runnable. The "type" param picks the action: "getString" returns the clipboard text,
 * URL-encoded as UTF-8, under "string", and "setString" copies the "string" param to the clipboard
 * and returns an empty data object.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 读取或写入粘贴板内容
 */
public class ClipboardOperation extends BaseOperation {

    public ClipboardOperation(Activity act) {
        super(act);
    }

    @Override
    public void execute(final JsRequest request, final JsResponse response) throws Exception {
        response.setKeepCallback(true);
        post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = request.getParams();
                // Missing params and an unknown type both fail with the js_bridge_2 string and
                // return before setData.
                if (params == null) {
                    response.setSuccess(false);
                    response.setError(SystemUtils.getString2(R.string.js_bridge_2));
                    response.dispatch();
                    return;
                }

                JSONObject obj = new JSONObject();
                String type = params.optString("type");
                // Defaults to "", so a setString request without a "string" param writes empty
                // text.
                String content = params.optString("string", "");

                if ("getString".equals(type)) {
                    try {
                        String data = SystemUtils.getClipboardText(mActivity);
                        // Empty or null clipboard text is stored without encoding; an encoding or
                        // put exception is printed, and the response is still dispatched.
                        if (!TextUtils.isEmpty(data)) {
                            data = URLEncoder.encode(data, "UTF-8");
                        }
                        obj.put("string", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if ("setString".equals(type)) {
                    SystemUtils.copyToClipboard(mActivity, content);

                } else {
                    response.setSuccess(false);
                    response.setError(SystemUtils.getString2(R.string.js_bridge_2));
                    response.dispatch();
                    return;
                }
                response.setData(obj);
                response.dispatch();
            }
        });
    }
}
