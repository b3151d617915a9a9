package com.galvonex.utils;

/**
 * Where the current registration came from (set by the screen that starts it).
 */
public final class RegisterUtils {

    private RegisterUtils() {
    }

    public static final class CounterHolder {
        public static int registerSource;

        private CounterHolder() {
        }
    }
}
