/*
 * Looks up one stored value by key for a light app and returns it to the caller as a JSON object
 * under "value". The payload is checked before the session, so a missing or empty key fails with
 * the argument error even when the session is also null. Shared requests read the common
 * "LocalStorage" bucket instead of the app's own.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.storage;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.dao.HybridStorageDao;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.ActivityJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.StorageData;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AppSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取某个key对应的缓存数据
 */

public class GetStorageOperation extends ActivityJsOperation<StorageData, AppSession> {
    @Override
    protected void handleData(StorageData data, AppSession session) {
        if (data == null || TextUtils.isEmpty(data.key)) {
            onFail(SystemUtils.getString2(R.string.js_bridge_2));
        } else if (session == null) {
            onFail(SystemUtils.getString2(R.string.js_bridge_9));
        } else {
            String appId = data.shared ? "LocalStorage" : session.getAppId();
            HybridStorageDao dao = new HybridStorageDao(mActivity);
            String str = dao.getValue(appId, data.key);

            JSONObject resultObj = new JSONObject();
            try {
                // If the DAO returns null, org.json removes the key, so the caller receives an
                // empty object rather than a null "value".
                resultObj.put("value", str);
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(e.getMessage());
                // Returning here keeps a success callback from following the failure.
                return;
            }

            callbackSuccess(resultObj);
        }
    }
}
