package com.melvenix.android.model;

/**
 * 接收上下线信息
 */
public class OnlineStatusEvent {
}
