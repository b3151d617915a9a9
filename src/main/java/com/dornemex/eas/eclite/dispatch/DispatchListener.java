/*
 * Callback contract: onResult receives a response whenever a dispatcher's notification type equals
 * getType.
 */
package com.dornemex.eas.eclite.dispatch;

import com.dornemex.eas.eclite.support.net.BaseResponse;

public interface DispatchListener {
    int getType();
    void onResult(BaseResponse resp);
}
