/*
 * Applies the style from the bridge payload to the navigation bar controller. The change is posted
 * to mUiHandler, so setStyle runs on that handler's thread rather than the caller's. With a null
 * controller or payload nothing is posted and no callback is sent.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.ui;

import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.ActivityJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ChangeNavBarStyleJsData;
import com.dornemex.xuntong.lightapp.runtime.sa.context.NavBarController;

/**
 * 设置导航栏的style
 */

public class ChangeNavBarStyleOperation extends ActivityJsOperation<ChangeNavBarStyleJsData, NavBarController> {
    @Override
    protected void handleData(final ChangeNavBarStyleJsData data, final NavBarController controller) {
        if (controller != null && data != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    controller.setStyle(data.getStyle());
                }
            });
        }
    }
}
