// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): the speech engine is native and
// cloud-based and is not rebuilt here; the result codes the app compares against.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** No speech engine is present (the stand-in's answer to every start). */
    public static final int ERROR_ENGINE_NOT_AVAILABLE = 20999;
}
