package com.galvonex.accessibilitysdk.callback;

/**
 * Told when a guide step (a permission screen the user was sent to) is over.
 */
public interface OnEventFinishListener {
    void onEventFinish();
}
