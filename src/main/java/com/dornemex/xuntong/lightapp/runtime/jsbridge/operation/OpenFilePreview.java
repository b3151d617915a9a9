/*
 * Handles a JS bridge request to preview a local file. The request params are turned into a
 * FileRecord, converted with toKdDocInfo and handed to FilePreviewActivity, which is started from
 * the hosting activity. Missing params and a record that cannot be built both end in the same
 * failure response.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.domain.FileRecord;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

/**
 * 接收JS传入的对象将其传递给文件预览接口打开本地文件预览页
 */
public class OpenFilePreview extends BaseOperation {

    public OpenFilePreview(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }

        // A null record from constructFromJson gets the same error string as missing params.
        FileRecord fileRecord = FileRecord.constructFromJson(params);
        if (fileRecord != null) {
            Intent intent = new Intent(mActivity, FilePreviewActivity.class);
            // The document reaches the preview screen in the previewfile extra, in the form
            // returned by toKdDocInfo.
            intent.putExtra("previewfile", fileRecord.toKdDocInfo());
            intent.putExtra("fromwherekey", "fromjs");
            mActivity.startActivity(intent);
        } else {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
        }
    }
}
