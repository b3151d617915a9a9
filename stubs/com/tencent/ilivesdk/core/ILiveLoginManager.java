// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; logging in fails (ILiveConstants.NO_SERVICE) and nobody is logged in.
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveConstants;

public class ILiveLoginManager {
    private static final ILiveLoginManager INSTANCE = new ILiveLoginManager();

    public static ILiveLoginManager getInstance() {
        return INSTANCE;
    }

    public void iLiveLogin(String id, String sig, ILiveCallBack callBack) {
        ILiveConstants.fail(callBack);
    }

    @SuppressWarnings("unchecked")
    public void iLiveLogout(ILiveCallBack callBack) {
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    public String getMyUserId() {
        return null;
    }
}
