// Stand-in for Tencent Mars (com.tencent.mars): the native network stack is not rebuilt here; the app's foreground and network events.
package com.tencent.mars;

public class BaseEvent {
    private static boolean foreground;

    public static void onForeground(boolean isForeground) {
        foreground = isForeground;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static void onNetworkChange() {
    }
}
