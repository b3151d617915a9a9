// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; what every call answers without the engine.
package com.tencent.ilivesdk;

public class ILiveConstants {
    public static final String MODULE = "ILiveSDK";
    /** The failure code when the video service cannot be reached. */
    public static final int NO_SERVICE = 8001;
    public static final String NO_SERVICE_MSG = "video service not available";

    /** Tells the callback, if any, that the call failed for want of the service. */
    @SuppressWarnings("unchecked")
    public static void fail(ILiveCallBack callBack) {
        if (callBack != null) {
            callBack.onError(MODULE, NO_SERVICE, NO_SERVICE_MSG);
        }
    }
}
