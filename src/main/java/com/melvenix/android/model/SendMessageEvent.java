package com.melvenix.android.model;

/**
 * 发送消息占位符
 */
public class SendMessageEvent {
}
