// Stand-in for the Huawei push SDK (com.huawei.android.pushagent, the old 2.x agent): the push service is not rebuilt here; the events of the push receiver.
package com.huawei.android.pushagent;

public class PushReceiver {
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }
}
