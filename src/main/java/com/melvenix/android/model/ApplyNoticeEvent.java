package com.melvenix.android.model;

/**
 * 申请通知
 */
public class ApplyNoticeEvent {
}
