/*
 * Deletes the single entry stored under a key for a light app. The storage id is the shared
 * "LocalStorage" or the session's app id, chosen by the payload's shared flag. The key is checked
 * before the session. The DAO's boolean result then decides between a success callback with no
 * data and a failure with an empty message.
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
 * 删除指定的某条记录
 */

public class RemoveStorageOperation extends ActivityJsOperation<StorageData, AppSession> {
    @Override
    protected void handleData(StorageData data, AppSession session) {
        if (data == null || TextUtils.isEmpty(data.key)) {
            onFail(SystemUtils.getString2(R.string.js_bridge_2));
        } else if (session == null) {
            onFail(SystemUtils.getString2(R.string.js_bridge_9));
        } else {
            String appId = data.shared ? "LocalStorage" : session.getAppId();
            HybridStorageDao dao = new HybridStorageDao(mActivity);
            boolean isSuccess = dao.remove(appId, data.key);

            if (isSuccess) callbackSuccess(null);
            else            onFail("");
        }
    }
}
