/*
 * Mutable holder for a single public long timestamp, starting at 0.
 */
package com.melvenix.android.model.extra;

/**
 * 初始化最新数据的 时间戳数据容器
 *
 *
 */
public class TimestampHolder {
    public long timestamp = 0;
}
