/*
 * A single shared PermissionDirector holds one flat PermissionBean, loaded lazily through
 * PermissionParse.getManualParseBean() with the application context. setContext must run before
 * the first has*RomConfig or initManualPermissionBean call. Otherwise no bean loads, and each
 * later has* call tries again. The plain get* accessors never trigger loading: they return ""
 * while the bean is null, and otherwise the stored field, which can be null if the builder left it
 * unset.
 */
package com.galvonex.accessibilitysdk.permissionManager;

import android.content.Context;
import android.text.TextUtils;

import com.galvonex.accessibilitysdk.romutil.LogHelper;

public class PermissionDirector {
	private static PermissionDirector instance = null;
	private Context mAppContext = null;
	private PermissionBean permissionBean = null;
	/**
	 * Static, unlike the bean. It is set on the first initManualPermissionBean call and never
	 * cleared.
	 */
	private static boolean hasCheck = false;

	private PermissionDirector() {
	}

	/**
	 * Creates the instance on the first call. The lock is taken only while instance is still null,
	 * and the inner check stops two threads that both saw null from each creating one.
	 */
	public static PermissionDirector getInstance() {

		if(null == instance) {
			synchronized (PermissionDirector.class) {
				if(instance == null) {
					instance = new PermissionDirector();
				}
			}
		}
		return instance;
	}

	/**
	 * Like every get* below, returns "" only when no bean is loaded, and does not load one itself.
	 */
	public String getCalendarClassName() {
		return permissionBean != null ? permissionBean.calendarClassName : "";
	}

	public String getCalendarGravity() {
		return permissionBean != null ? permissionBean.calendarGravity : "";
	}

	public String getCalendarImageView() {
		return permissionBean != null ? permissionBean.calendarImageView : "";
	}

	public String getCalendarPackageName() {
		return permissionBean != null ? permissionBean.calendarPackageName : "";
	}

	public String getCalendarText() {
		return permissionBean != null ? permissionBean.calendarText : "";
	}

	public String getNotificationClassName() {
		return permissionBean != null ? permissionBean.notificationClassName : "";
	}

	public String getNotificationGravity() {
		return permissionBean != null ? permissionBean.notificationGravity : "";
	}

	public String getNotificationImageView() {
		return permissionBean != null ? permissionBean.notificationImageView : "";
	}

	public String getNotificationPackageName() {
		return permissionBean != null ? permissionBean.notificationPackageName : "";
	}

	public String getNotificationText() {
		return permissionBean != null ? permissionBean.notificationText : "";
	}

	public String getPhoneName() {
		return permissionBean != null ? permissionBean.phoneName : "";
	}

	public String getRomClass() {
		return permissionBean != null ? permissionBean.romClass : "";
	}

	public String getRomConfig() {
		return permissionBean != null ? permissionBean.romConfig : "";
	}

	public String getScreenLockClassName() {
		return permissionBean != null ? permissionBean.screenLockClassName : "";
	}

	public String getScreenLockPackageName() {
		return permissionBean != null ? permissionBean.screenLockPackageName : "";
	}

	public String getStartupClassName() {
		return permissionBean != null ? permissionBean.startupClassName : "";
	}

	public String getStartupGravity() {
		return permissionBean != null ? permissionBean.startupGravity : "";
	}

	public String getStartupImageView() {
		return permissionBean != null ? permissionBean.startupImageView : "";
	}

	public String getStartupPackageName() {
		return permissionBean != null ? permissionBean.startupPackageName : "";
	}

	public String getStartupText() {
		return permissionBean != null ? permissionBean.startupText : "";
	}

	public String getToastWindowClassName() {
		return permissionBean != null ? permissionBean.toastWindowClassName : "";
	}

	public String getToastWindowPackageName() {
		return permissionBean != null ? permissionBean.toastWindowPackageName : "";
	}

	public boolean hasNotificationRomConfig(){
		if(permissionBean == null){
			initManualPermissionBean();
		}
		// Both names must be non-empty. TextUtils.isEmpty treats null as empty, so a notification
		// package name never set on the Builder (null) gives false.
		return permissionBean != null && !TextUtils.isEmpty(permissionBean.notificationPackageName) && 
				!TextUtils.isEmpty(permissionBean.notificationClassName);
	}

	/**
	 * Loads the bean if needed, then checks only ID 7, against the calendar package and class
	 * names. Any other ID gives false.
	 */
	public boolean hasPermissionRomConfig(int accessibilityID){
		boolean has = false;
		if(permissionBean == null){
			initManualPermissionBean();
		}
		if(permissionBean != null){
			switch(accessibilityID){
				case 7:
					has = !TextUtils.isEmpty(permissionBean.calendarPackageName) && !TextUtils.isEmpty(permissionBean.calendarClassName);
					break;
			}
		}
		return has;
	}

	/**
	 * Performs the same loading and the same ID 7 calendar check as hasPermissionRomConfig.
	 */
	public boolean hasRomConfig(int accessibilityID){
		boolean has = false;
		if(permissionBean == null){
			initManualPermissionBean();
		}
		if(permissionBean != null){
			switch(accessibilityID){
				case 7:
					has = !TextUtils.isEmpty(permissionBean.calendarPackageName) && !TextUtils.isEmpty(permissionBean.calendarClassName);
					break;
			}
		}
		return has;
	}

	public boolean hasScreenLockRomConfig(){
		if(permissionBean == null){
			initManualPermissionBean();
		}
		return permissionBean != null && !TextUtils.isEmpty(permissionBean.screenLockPackageName) && 
				!TextUtils.isEmpty(permissionBean.screenLockClassName);
	}

	public boolean hasStartupRomConfig(){
		if(permissionBean == null){
			initManualPermissionBean();
		}
		return permissionBean != null && !TextUtils.isEmpty(permissionBean.startupPackageName) && 
				!TextUtils.isEmpty(permissionBean.startupClassName);
	}

	public boolean hasToastWindowRomConfig(){
		if(permissionBean == null){
			initManualPermissionBean();
		}
		return permissionBean != null && !TextUtils.isEmpty(permissionBean.toastWindowPackageName) && 
				!TextUtils.isEmpty(permissionBean.toastWindowClassName);
	}

	public void initManualPermissionBean(){
		// Runs on the first call or whenever no bean is loaded. The inner test also requires
		// permissionBean == null, so a loaded bean is never replaced. A null mAppContext skips
		// parsing, and a null parser result leaves permissionBean null, so the next call tries
		// again.
		if(!hasCheck || permissionBean == null ) {
			hasCheck = true;
			if (permissionBean == null && mAppContext != null ) {
				permissionBean = null;
				PermissionBean bean = new PermissionParse(mAppContext).getManualParseBean();
				if (bean != null) {
					permissionBean = bean;
					LogHelper.logMessage(bean.toString());
				}
			}
		}
	}

	public void setContext(Context context){
		// Keeps the application context rather than the one passed in, so the singleton does not
		// hold an Activity. A null argument throws NullPointerException here.
		mAppContext = context.getApplicationContext();
	}
}
