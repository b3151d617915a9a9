/*
 * Bundles one recognition result, its final-result flag and the full text so far into a single
 * object that RecognizeManager sends as the RESULT argument and unpacks for each listener.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.speech;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

/**
 * 语音识别成功时实体
 */
public class RecognizeResult implements IProguardKeeper {
    // 识别的文字
    @SerializedName("result")
    String result;
    // 是否最终结果
    @SerializedName("isLast")
    boolean isLast;
    // 识别的完整文字
    @SerializedName("allResult")
    String allResult;

    RecognizeResult(String result, boolean isLast, String allResult) {
        this.result = result;
        this.isLast = isLast;
        this.allResult = allResult;
    }
}
