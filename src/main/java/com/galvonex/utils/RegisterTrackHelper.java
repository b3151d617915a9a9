package com.galvonex.utils;

/**
 * State of the current registration that the register events (TrackUtils) report: who the user
 * is and where the register flow was started from. 0 means not set.
 */
public final class RegisterTrackHelper {

    private RegisterTrackHelper() {
    }

    public static final class State {
        public static int userState;
        public static int clickSource;

        private State() {
        }
    }
}
