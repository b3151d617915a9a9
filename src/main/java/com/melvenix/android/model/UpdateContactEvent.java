package com.melvenix.android.model;

/**
 * 更新联系人
 */
public class UpdateContactEvent {
}
