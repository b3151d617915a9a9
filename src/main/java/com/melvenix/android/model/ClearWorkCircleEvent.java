package com.melvenix.android.model;

/**
 * 首次登录删除工作圈数据占位
 */
public class ClearWorkCircleEvent {

}
