// Stand-in for Walle (com.meituan.android.walle, the channel reader of the APK signing block): builds here carry no Walle channel block, so no channel is read and callers fall back to their meta-data.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    /** The channel written into the APK's signing block; null when there is none. */
    public static String getChannel(Context context) {
        return null;
    }
}
