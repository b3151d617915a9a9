// Stand-in for Tencent Mars (com.tencent.mars): the native network stack is not rebuilt here; signal detection (not run), and its callback.
package com.tencent.mars.sdt;

public class SdtLogic {
    public interface ICallBack {
        void reportSignalDetectResults(String resultsJson);
    }

    private static ICallBack callBack;

    public static void setCallBack(ICallBack callback) {
        callBack = callback;
    }
}
