package com.galvonex.accessibilitysdk.accessibilityManager;

import android.content.Context;
import android.text.TextUtils;

import com.galvonex.accessibilitysdk.callback.OnEventFinishListener;

public class AccessibilityDirector implements OnEventFinishListener {
	private static AccessibilityDirector instance = null;
	private Context mAppContext = null;
	// 是否检查 权限配置文件
	private static boolean hasCheck = false;
	// 任务池子
	private AccessibilityTaskPool accessibilityTaskPool = null;

	public static AccessibilityDirector getInstance() {
		if (instance == null) {
			synchronized (AccessibilityDirector.class) {
				if (instance == null) {
					instance = new AccessibilityDirector();
				}
			}
		}
		return instance;
	}

	private AccessibilityDirector() {
	}

	private AccessibilityTaskPool getAccessibilityTaskPool() {
		if (accessibilityTaskPool == null) {
			initAccessibilityPermissionBean();
		}

		if (accessibilityTaskPool == null
				|| accessibilityTaskPool.getTaskListSize() <= 0) {
			return null;
		}

		return accessibilityTaskPool;
	}

	public void initAccessibilityPermissionBean() {
		if (!hasCheck && accessibilityTaskPool == null && mAppContext != null) {
			AccessibilityParse accessibilityParse = new AccessibilityParse(
					mAppContext);
			AccessibilityBean accessibilityBean = accessibilityParse
					.getAccessibilityParseBean();
			if (accessibilityBean != null) {
				parseAccessibilityBeanAndPushInPool(accessibilityBean);

				hasCheck = true;
			}
		}
	}

	private void parseAccessibilityBeanAndPushInPool(
			AccessibilityBean accessibilityBean) {
		accessibilityTaskPool = new AccessibilityTaskPool();

		for (AccessibilityBean.Permission permission : accessibilityBean.permissionList) {
			if (permission.getIntent() == null) {
				continue;
			}

			AccessibilityTask accessibilityTask = new AccessibilityTask.Builder()
					.setVersion(accessibilityBean.version)
					.setRomClass(accessibilityBean.romClass)
					.setRomConfig(accessibilityBean.romConfig)
					.setPhoneName(accessibilityBean.phoneName)
					.setPermissionPackageName(
							permission.getIntent().getPackageName())
					.setPermissionActivityName(
							permission.getIntent().getActivityName())
					.setPermissionStep(permission.getStep())
					.build();
			accessibilityTaskPool.addAccessibilityTask(accessibilityTask);
		}
	}

	/**
	 * 移除最上层的任务
	 */
	public boolean delTopAccessibilityTask() {
		AccessibilityTaskPool taskPool = getAccessibilityTaskPool();
		if (taskPool == null) {
			return false;
		}
		return taskPool.delTopAccessibilityTask();
	}

	public Context getContext() {
		return mAppContext;
	}

	public String getIntentActivityName() {
		if (getTopAccessibilityTask() == null) {
			return null;
		}
		return getTopAccessibilityTask().getPermissionActivityName();
	}

	public String getIntentPackageName() {
		if (getTopAccessibilityTask() == null) {
			return null;
		}
		return getTopAccessibilityTask().getPermissionPackageName();
	}

	public String getRomPhoneName() {
		if (getAccessibilityTaskPool() == null) {
			return "";
		}
		AccessibilityTask accessibilityTask = accessibilityTaskPool
				.getTopAccessibilityTask();
		if (accessibilityTask == null) {
			return "";
		}

		if (TextUtils.isEmpty(accessibilityTask.getPhoneName())) {
			return "";
		}

		return accessibilityTask.getPhoneName();
	}

	public AccessibilityTask getTopAccessibilityTask() {
		return getAccessibilityTaskPool() == null ? null
				: accessibilityTaskPool.getTopAccessibilityTask();
	}

	public boolean hasAccessibilityTask() {
		return getAccessibilityTaskPool() == null ? false : true;
	}

	public boolean hasRomConfig() {
		return getAccessibilityTaskPool() == null ? false : accessibilityTaskPool.getAccessibilityTaskSize() > 0 ? true
				: false;
	}

	@Override
	public void onEventFinish() {
	}

	public void setContext(Context context) {
		this.mAppContext = context.getApplicationContext();
	}

	public void startTopAccessibilityTask() {
		if (getAccessibilityTaskPool() != null
				&& getTopAccessibilityTask() != null) {
			getTopAccessibilityTask().startTask = true;
		}
	}

	public void stopTopAccessibilityTask() {
		if (getAccessibilityTaskPool() != null
				&& getTopAccessibilityTask() != null) {
			getTopAccessibilityTask().startTask = false;
		}
	}
}
