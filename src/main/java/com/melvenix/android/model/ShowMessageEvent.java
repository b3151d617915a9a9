package com.melvenix.android.model;

/**
 * 发送显示消息占位符
 */
public class ShowMessageEvent {
}
