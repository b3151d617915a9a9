/*
 * Contract for starting and cancelling wake-word listening.
 */
package com.galvonex.assistant.wakeup;

/**
 * 唤醒词监听
 */
public interface Wakeup {

    void cancel();

    void start();
}
