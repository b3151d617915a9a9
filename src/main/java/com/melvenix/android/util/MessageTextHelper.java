/*
 * A static helper whose getMessageText returns null for any message given, and which holds an
 * AtomicBoolean flag that starts false.
 */
package com.melvenix.android.util;

import com.dornemex.eas.eclite.model.Message2;

import java.util.concurrent.atomic.AtomicBoolean;

public class MessageTextHelper {
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static String getMessageText(Message2 msg) {
        return null ;
    }
}
