/*
 * Carries the new open state of focus mode to EventBus subscribers.
 */
package com.galvonex.ui.activity.focuspush.event;

/**
 * 专注模式状态改变
 */
public class FocusPushStateEvent {
    public boolean isOpen;

    public FocusPushStateEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
