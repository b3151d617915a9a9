/*
 * Opens a signature screen configured by the page and returns the drawn image to it. execute
 * parses the request into SignParams, keeps the callback open and posts a launch of SignActivity
 * with requestCode30, passing pen, stamp, size, orientation and record settings as extras. For
 * that code, onActivityResult fills responseParams from the returned Base64 image and its size,
 * converts it to JSON with gson and answers through mResponse. A cancel or any other result code
 * fails the call.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.jsparams.SignParams;
import com.galvonex.checkin.activity.SignActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SignOperation extends BaseOperation implements ActivityResultListener {

    private SignParams.RequestParams requestParams;
    /**
     * A single instance per operation, filled only on an OK result that carries data.
     */
    private SignParams.ResponseParams responseParams = new SignParams.ResponseParams();
    final int canvasWidth = 1080;
    final int canvasHeight = 1080;
    private String consultTag = "Consult";

    public SignOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.dispatch();
            return;
        }
        // As with missing params, an unparsable request is answered at once with error code 1.
        requestParams = parseParams(params.toString(), SignParams.RequestParams.class);
        if (requestParams == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.dispatch();
            return;
        }
        // Keeping the callback open lets the result be sent later from onActivityResult instead of
        // ending with execute.
        mResponse.setKeepCallback(true);
        // requestParams is a field so this posted runnable can still read it after execute has
        // returned.
        post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(mActivity, SignActivity.class);
                intent.putExtra("extra_max_width", requestParams.getMaxWidth());
                intent.putExtra("extra_max_height", requestParams.getMaxHeight());
                intent.putExtra("extra_pen_type", requestParams.getPenType());
                intent.putExtra("extra_pen_color", requestParams.getPenColor());
                intent.putExtra("extra_pen_width", requestParams.getPenWidth());
                intent.putExtra("extra_add_stamp", requestParams.isAddStamp());
                intent.putExtra("extra_stamp_string", requestParams.getStampString());
                intent.putExtra("extra_web_width", requestParams.getWebWidth());
                intent.putExtra("extra_web_height", requestParams.getWebHeight());
                intent.putExtra("extra_orientation", requestParams.getOrientation());
                intent.putExtra("extra_url", requestParams.getUrl());
                intent.putExtra("extra_user_name", requestParams.getUserName());
                intent.putExtra("extra_record_id", requestParams.getRecordId());
                intent.putExtra("extra_field_name", requestParams.getFieldName());
                mActivity.startActivityForResult(intent, RequestCodes.requestCode30);
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.requestCode30) {
            if (resultCode == Activity.RESULT_OK) {
                // With null data the call still succeeds, sending whatever responseParams already
                // holds.
                if (data != null) {
                    String base64 = data.getStringExtra("extra_base64");
                    // Width and height default to 0 when the signature screen does not return
                    // them.
                    int width = data.getIntExtra("extra_width", 0);
                    int height = data.getIntExtra("extra_height", 0);

                    responseParams.setBitmap(base64);
                    responseParams.setHeight(height);
                    responseParams.setWidth(width);
                }
                JSONObject jsonObject;
                try {
                    // gson serializes responseParams and org.json parses that text back, so
                    // succeed receives a JSONObject. A parse failure sends the JSON format error
                    // instead, and that branch also returns false.
                    jsonObject = new JSONObject(gson.toJson(responseParams));
                } catch (JSONException e) {
                    mResponse.onFail(SystemUtils.getString2(R.string.json_format_error));
                    return false;
                }
                mResponse.succeed(jsonObject);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                mResponse.onFail(SystemUtils.getString2(R.string.user_cancel));
            } else {
                mResponse.onFail("");
            }
        }
        return false;
    }
}
