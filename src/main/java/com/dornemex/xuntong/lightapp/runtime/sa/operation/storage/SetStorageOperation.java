/*
 * Inserts or overwrites one key/value entry for a light app, then reports the outcome through the
 * bridge callbacks. Checks run in a fixed order: empty key or value, key length, value length,
 * missing session, then the storage quota. The first check that fails picks the failure message.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.storage;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.dao.HybridStorageDao;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.ActivityJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.StorageData;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AppSession;

/**
 * 插入或者更新元素
 */

public class SetStorageOperation extends ActivityJsOperation<StorageData, AppSession> {
    @Override
    protected void handleData(StorageData data, AppSession session) {
        if (data == null || TextUtils.isEmpty(data.key) || TextUtils.isEmpty(data.value)) {
            onFail(SystemUtils.getString2(R.string.js_bridge_2));
        } else if (data.key != null && data.key.length() > 1024) {
            onFail(SystemUtils.getString2(R.string.js_bridge_17));
        } else if (data.value != null && data.value.length() > 1024 * 1536) {
            onFail(SystemUtils.getString2(R.string.js_bridge_18));
        } else if (session == null) {
            onFail(SystemUtils.getString2(R.string.js_bridge_9));
        } else {
            String appId = data.shared ? "LocalStorage" : session.getAppId();

            HybridStorageDao dao = new HybridStorageDao(mActivity);
            int size = dao.getStorageSize(appId);
            // The quota is 100 * 1024 * 1024 = 104,857,600. For example, a current size of
            // 104,000,000 plus a 1,000,000-character value gives 105,000,000, which fails.
            if (size + data.value.length() > 100 * 1024 * 1024)
                onFail(SystemUtils.getString2(R.string.js_bridge_19));
            else {
                boolean isSuccess = dao.save(appId, data.key, data.value);

                if (isSuccess) callbackSuccess(null);
                else            onFail("");
            }
        }
    }
}
