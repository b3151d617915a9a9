package com.melvenix.android.model;

/**
 * 设置免打扰
 */
public class DoNotDisturbEvent {
}
