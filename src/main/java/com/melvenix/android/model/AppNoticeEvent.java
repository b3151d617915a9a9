package com.melvenix.android.model;

/**
 * 应用工作圈通知消息
 */
public class AppNoticeEvent {
}
