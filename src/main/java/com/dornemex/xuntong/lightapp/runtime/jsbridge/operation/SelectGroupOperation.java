/*
 * Serves a JS bridge call that opens GroupSelectListActivity and returns the chosen groups to the
 * page as JSON. execute starts the screen on the UI thread with the multi-choice flag and keyword
 * from the request, and onActivityResult builds the reply. The chosen groups come back through the
 * shared SelectedPersonStore, which buildGroupsResult reads and then clears.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.GroupSelectListActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组选择 JS调用
 */
public class SelectGroupOperation extends BaseOperation implements ActivityResultListener {

    /**
     * Request code used both to start the group screen and to match its result in
     * onActivityResult.
     */
    private final int REQUEST_CODE = 0x00000001;
    public SelectGroupOperation(Activity activity, Object... objs) {
        super(activity, objs);
    }

    /**
     * Copies the stored list into a new one before the store is cleared, and a missing list gives
     * an empty groups array. Each entry takes the stored Person's id and name as groupId and
     * groupName. A JSON error makes it return null, which onActivityResult then passes to succeed.
     */
    private JSONObject buildGroupsResult() {
        List<Person> list = (List<Person>) SelectedPersonStore.getInstance().getObject();
        List<Person> groups = new ArrayList<>();
        if (list != null) {
            groups.addAll(list);
        }
        SelectedPersonStore.getInstance().clear();
        JSONObject data;
        try {
            JSONArray groupArr = new JSONArray();
            for (int i = 0; i < groups.size(); i++) {
                JSONObject groupJson = new JSONObject();
                groupJson.put("groupId", groups.get(i).id);
                groupJson.put("groupName", groups.get(i).name);
                groupArr.put(i, groupJson);
            }
            data = new JSONObject();
            data.put("groups", groupArr);
        } catch (JSONException e) {
            data = null;
        }
        return data;
    }

    @Override
    public void execute(final JsRequest jsRequest, JsResponse res) throws Exception {
        final JSONObject params = jsRequest.getParams();
        // keepCallback is set on mResponse before the params check, so it is also set on the
        // failure path.
        mResponse.setKeepCallback(true);
        if (params == null) {
            mResponse.onFail(SystemUtils.getString2(R.string.js_bridge_2));
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mActivity, GroupSelectListActivity.class);
                    // optBoolean gives false and optString gives an empty string when a key is
                    // missing.
                    intent.putExtra("forward_multi_mode", params.optBoolean("isMulti"));
                    intent.putExtra("keyword", params.optString("keyword"));
                    intent.putExtra("from_select_groups_bridge", true);
                    mActivity.startActivityForResult(intent, REQUEST_CODE);
                }
            });
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK with data returns the groups. RESULT_OK without data fails with an empty
        // message. Any other result under this code fails with an empty message. Any other request code fails
        // with an empty message.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    mResponse.succeed(buildGroupsResult());
                } else {
                    mResponse.onFail("");
                }
            } else {
                mResponse.onFail("");
            }
        } else {
            mResponse.onFail("");
        }
        return false;
    }

}
