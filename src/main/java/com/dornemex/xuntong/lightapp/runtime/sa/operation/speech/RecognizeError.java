/*
 * Carries a recognition failure's error code and message as one object, so RecognizeManager can
 * pass both as a single event argument to each listener's onError.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.speech;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

/**
 * 语音识别失败时错误返回实体
 */
public class RecognizeError implements IProguardKeeper {
    @SerializedName("errorCode")
    String errorCode;
    @SerializedName("errorMessage")
    String errorMessage;

    RecognizeError(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
