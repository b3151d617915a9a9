package com.melvenix.android.model;

/**
 * 删除@信息占位
 */
public class DeleteMentionEvent {
}
