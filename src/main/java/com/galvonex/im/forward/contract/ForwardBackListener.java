/*
 * Callback fired by the detail back button and long-text taps.
 */
package com.galvonex.im.forward.contract;

public interface ForwardBackListener {
    void onBack();
}
