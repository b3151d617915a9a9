/*
 * Callbacks for a primary action and a content-carrying secondary action.
 */
package com.galvonex.im.forward.contract;

public interface ForwardActionListener {
    void onPrimaryAction();
    void onSecondaryAction(String content);
}
