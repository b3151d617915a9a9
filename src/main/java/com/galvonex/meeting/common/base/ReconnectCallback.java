/*
 * Callback that ConsumptionFlowActivity runs when the user cancels the Wi-Fi prompt.
 */
package com.galvonex.meeting.common.base;

public interface ReconnectCallback {
    void onReconnect();
}
