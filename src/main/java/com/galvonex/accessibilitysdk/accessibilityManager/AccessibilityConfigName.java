package com.galvonex.accessibilitysdk.accessibilityManager;

public class AccessibilityConfigName {
	/**
	 * 点击类型 自身 父节点 开关类型
	 */
	public static String CONFIG_CLICK_TYPE_SELF = "self";
	public static String CONFIG_CLICK_TYPE_PARENT = "parent";
	public static String CONFIG_CLICK_TYPE_SWITCH = "switch";
}
