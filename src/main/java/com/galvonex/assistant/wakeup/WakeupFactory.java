/*
 * Chooses a wake-word implementation by numeric type.
 */
package com.galvonex.assistant.wakeup;

import android.content.Context;

import com.galvonex.assistant.wakeup.alternative.AlternativeWakeup;
import com.galvonex.assistant.wakeup.baidu.BaiduWakeup;

/**
 * @see Wakeup
 */
public class WakeupFactory {

    public static Wakeup createDefault(Context context, WakeupCallback callback) {
        return create(context, callback, 0);
    }

    public static Wakeup create(Context context, WakeupCallback callback, int type) {
        Wakeup wakeup = null;
        // Type 0 gives the event-manager implementation that the default uses and type 1 the
        // alternative one; any other value returns null, which callers must check for.
        switch (type) {
            case 0:
                wakeup = new BaiduWakeup(context, callback);
                break;
            case 1:
                wakeup = new AlternativeWakeup(callback);
                break;
        }

        return wakeup;
    }
}
