/*
 * Forwards one file that the page describes into a chat. execute checks the params and builds a
 * file message whose param is a JSON description of the file. It then queues, through the
 * inherited post, the launch of the forwarding-selection screen with that message and a selection
 * config attached. The page is told the call succeeded as soon as the launch is queued, not once a
 * chat is picked.
 */
package com.dornemex.xuntong.lightapp.runtime.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.BaseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.contact.domain.SelectBackConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送文件到会话
 */
public class ForwardFileHandler extends BaseOperation {
    private CommonDialog dialog = null;
    private Activity     hostActivity;

    public ForwardFileHandler(Activity pActivity) {
        super(pActivity);
        hostActivity = pActivity;
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        // Stored in the inherited fields, so later BaseOperation code sees the same request and
        // response.
        this.request = request;
        this.mResponse = response;
        // Set before validation, so every onFail below and the final succeed use a callback marked
        // to be kept.
        response.setKeepCallback(true);

        JSONObject params = request.getParams();
        if(params == null) {
//            参数错误
            response.onFail(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }

        // A missing array and an empty array both fail with the same parameter-error text.
        JSONArray filesList = params.optJSONArray("filesList");
        if(filesList == null
                || filesList.length() == 0) {
//            参数错误
            response.onFail(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }

        // Only the first entry is used. For example, with three files in filesList only index 0 is
        // forwarded.
        JSONObject file = filesList.optJSONObject(0);

        final Bundle bundle = new Bundle();

        // optString returns an empty string for an absent key, so missing fields are sent as empty
        // values rather than failing the call.
        final String fileId = file.optString("fileId");
        final String fileName = file.optString("fileName");
        final String fileExt = file.optString("fileExt");
        final String fileSize = file.optString("fileSize");
        final String fileTime = file.optString("fileTime");
        final String unreadMonitor = file.optString("unreadMonitor", "1");    //是否监控已读 0不监控  1监控   默认监控

        final SendMessageItem itemMsg = new SendMessageItem();
        itemMsg.msgType = 8;
        // For fileName "report.pdf" the content becomes FILE_NORMAL_CONTENT followed by
        // ":report.pdf".
        itemMsg.content = SendMessageItem.FILE_NORMAL_CONTENT + ":" + fileName;

        // The keys are renamed on the way in: fileId becomes file_id, fileTime becomes mtime,
        // fileName becomes name, fileExt becomes ext and fileSize becomes size.
        JSONObject v = new JSONObject();
        try {
            v.put("name", fileName);
            v.put("ext", fileExt);
            v.put("size", fileSize);
            v.put("file_id", fileId);
            v.put("mtime", fileTime);
            v.put("unreadMonitor", unreadMonitor); //是否监控已读 0不监控  1监控   默认监控
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure reports a different error text and stops before any screen is opened.
            response.onFail(SystemUtils.getString2(R.string.js_bridge_14));
            return;
        }

        itemMsg.param = v.toString();

        // The forwarding screen receives the message through the bundle under the "ShareMsg" key.
        bundle.putSerializable("ShareMsg", itemMsg);

        final SelectBackConfig config = new SelectBackConfig();
        config.setNeedOperateBusinessBack(true);
        // bundle and config are final so this Runnable can capture them. The intent is built only
        // when the queued task runs.
        post(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(hostActivity, ForwardingSelectActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("personcontactselect_needresult_type", config);
                intent.putExtra("ActionType", 1);
                hostActivity.startActivity(intent);
            }
        });

        // Success carries no data and only means that the picker was requested.
        response.succeed(null);
    }
}
