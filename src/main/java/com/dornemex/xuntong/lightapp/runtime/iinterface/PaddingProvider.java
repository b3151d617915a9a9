/*
 * Supplies a top padding value, in whatever unit the implementer chooses.
 */
package com.dornemex.xuntong.lightapp.runtime.iinterface;

public interface PaddingProvider {
	/**
	 * 获取顶部内边距
	 */
	int getPaddingTop();
}
