/*
 * Asks the storage DAO to delete the entries for one storage id, then reports the outcome through
 * the bridge callbacks. The id is the fixed name "LocalStorage" when the payload's shared flag is
 * set, and the session's app id otherwise. A missing session fails before any storage is touched.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.storage;

import com.hqy.yzj.R;
import com.melvenix.android.dao.HybridStorageDao;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.ActivityJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.StorageData;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AppSession;

/**
 * 清空localStorage
 */

public class ClearStorageOperation extends ActivityJsOperation<StorageData, AppSession> {
    @Override
    protected void handleData(StorageData data, AppSession session) {
        // A null payload is treated as non-shared data.
        if (session == null) {
            onFail(SystemUtils.getString2(R.string.js_bridge_9));
        } else {
            String appId = data != null && data.shared ? "LocalStorage" : session.getAppId();

            HybridStorageDao dao = new HybridStorageDao(mActivity);
            // When deleteByAppId returns false, the caller gets a failure with an empty message
            // and no further detail.
            if (dao.deleteByAppId(appId)) callbackSuccess(null);
            else onFail("");
        }
    }
}
