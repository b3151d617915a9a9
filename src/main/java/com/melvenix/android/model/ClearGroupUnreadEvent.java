package com.melvenix.android.model;

/**
 * 清除该群未读数
 */
public class ClearGroupUnreadEvent {
}
