/*
 * Shows or hides the shared loading dialog for a JS page. Missing params or a false show flag
 * dismiss the dialog and answer at once. Otherwise the dialog is shown with the requested title
 * and cancel options, and the response is answered later, when the dialog is dismissed. Both paths
 * run on the UI thread through runOnUiThread.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.DialogInterface;

import com.hqy.yzj.R;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowLoadingDialog extends BaseOperation {

    public ShowLoadingDialog(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void execute(final JsRequest request, final JsResponse response) throws Exception {
        // Kept open so the later onDismiss reply can still be delivered.
        response.setKeepCallback(true);
        // A request without params counts as a hide request, the same as show being false or
        // absent.
        boolean shouldInvisible = request.getParams() == null || !request.getParams().optBoolean("show");
        if (shouldInvisible) {//调用隐藏接口
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogHelper.getInstance().dismissDialog();
                    response.succeed(null);
                }
            });
        } else {//调用显示接口
            // Absent keys give an empty title and false for both cancel flags, because optString
            // and optBoolean default that way.
            String title = request.getParams() != null ? request.getParams().optString("title") : SystemUtils.getString2(R.string.loading_wait);
            boolean isCancelable = request.getParams() != null ? request.getParams().optBoolean("isCancelable") : true;
            boolean isCanceledOnTouchOutside = request.getParams() != null ? request.getParams().optBoolean("isCanceledOnTouchOutside") : true;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogHelper.getInstance().showWithDismissListener(mActivity, title, isCancelable, isCanceledOnTouchOutside, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The dismissal reply carries onFlashPopDismiss as the string
                                // "true", not as a JSON boolean.
                                jsonObject.put("onFlashPopDismiss", String.valueOf(true));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            response.succeed(jsonObject);
                        }
                    });
                }
            });

        }

    }

}
