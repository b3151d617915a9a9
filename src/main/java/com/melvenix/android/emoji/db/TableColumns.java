package com.melvenix.android.emoji.db;

import android.provider.BaseColumns;

/**
 * 用于定义列表数据字段的接口
 * 注意：不要在其中定义任何方法
 */
public interface TableColumns extends BaseColumns {

}
