// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): the speech engine is native and
// cloud-based and is not rebuilt here; told when an engine is ready (or not).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
