package com.galvonex.utils;

/**
 * The screen the register flow was entered from.
 */
public final class RegisterFlowUtils {

    private RegisterFlowUtils() {
    }

    public static final class Entry {
        public static int fromType;

        private Entry() {
        }
    }
}
