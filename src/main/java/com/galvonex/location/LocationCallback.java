package com.galvonex.location;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 定位结果回调，在主线程调用。
 */
public interface LocationCallback {

    void onLocationSuccess(@NonNull LocationClient client, @NonNull LocationResult result);

    void onLocationFailed(@NonNull LocationClient client, int errorCode, @NonNull LocationError error, @Nullable String errorMessage);
}
