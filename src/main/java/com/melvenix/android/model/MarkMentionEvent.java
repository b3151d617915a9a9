package com.melvenix.android.model;

/**
 * 标记@人消息占位符
 */
public class MarkMentionEvent {
}
