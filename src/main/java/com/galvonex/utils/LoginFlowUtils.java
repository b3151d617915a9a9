package com.galvonex.utils;

/**
 * The kind of login flow in progress, read by the set-password screen to decide where to go next.
 */
public final class LoginFlowUtils {

    private LoginFlowUtils() {
    }

    public static final class FlowState {
        public static int flowType;

        private FlowState() {
        }
    }
}
