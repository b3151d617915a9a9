package com.melvenix.android.util;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 带 SmartBar 设备的导航栏工具类
 *
 */
public class NavigationBarUtils {

	/**
	 * Calls Build.hasSmartBar by reflection. Where that method is missing, device "mx2" gives true
	 * and every other device false.
	 */
	public static boolean isSmartBarDevice() {
		boolean result = false;
		try {
			Class<?> clazz = Class.forName("android.os.Build");
			return result = (Boolean) clazz.getMethod("hasSmartBar")
					.invoke(null);
		} catch (Exception e) {
			if (android.os.Build.DEVICE.equals("mx2")) {
				return result = true; // Meizu MX2
			} else if (android.os.Build.DEVICE.equals("mx")
					|| android.os.Build.DEVICE.equals("m9")) {
				return result = false; // Meizu MX/M9
			}
		}
		return result;
	}

	/**
	 * 隐藏底部虚拟导航栏
	 * 
	 * @param view
	 */
	public static void hide(View view) {
		// Does nothing on other devices; reflection errors are printed and ignored.
		if (isSmartBarDevice()) {
			try {
				Method method = View.class.getMethod("setSystemUiVisibility",
						int.class);
				Field field = View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
				method.invoke(view, field.get(null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
