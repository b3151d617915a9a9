/*
 * Holds permission-page settings in two shapes: a nested tree (PermissionConfigBean to Permission
 * to per-page intent objects, plus RomConfig to VersionConfig lists) and a flat PermissionBean
 * whose public string fields are filled in one step from a Builder. Permission reaches its page
 * intents through getIntent and typed getters. Those getters turn a missing intent into "" or
 * null, and BaseIntent turns empty package and activity names into null. The flat object is made
 * only by passing a Builder to build() or the constructor. That constructor copies every builder
 * field, so the builder's defaults, not the field initializers here, decide values left unset.
 */
package com.galvonex.accessibilitysdk.permissionManager;

import android.text.TextUtils;

import java.util.List;

public class PermissionBean{
	/**
	 * 数据映射的JavaBean
	 */
	private static class BaseIntent{
		public String cover_gravity = "";
		public String cover_imageview = "";
		public String cover_text = "";
		public String package_name = "";
		public String activity_name = "";
		
		public String getActivityName() {
			// Example: activity_name "" gives null. So Permission.getActivityName(7) returns null,
			// not "", when calendar_intent exists but has no activity name.
			return TextUtils.isEmpty(activity_name) ? null : activity_name;
		}
		public String getCoverGravity() {
			return cover_gravity;
		}
		public String getCoverImageView() {
			return cover_imageview;
		}
		public String getCoverText() {
			return cover_text;
		}
		public String getPackageName() {
			return TextUtils.isEmpty(package_name) ? null : package_name;
		}
		public void setActivity_name(String activity_name) {
			this.activity_name = activity_name;
		}
		public void setPackageName(String package_name) {
			this.package_name = package_name;
		}
	}
	
	/**
	 * The only BaseIntent subtype that Permission.getIntent can return, under ID 7.
	 */
	public static class CalendarIntent extends BaseIntent{
		@Override
		public String toString() {
			return "[package_name=" + package_name + ", activity_name=" + activity_name + ", cover_gravity=" + cover_gravity 
					+ ", cover_text=" + cover_text + "]";
		}
	}
	
	/**
	 * Read through Permission's getNotification* methods rather than through an accessibility ID.
	 */
	public static class NotificationIntent extends BaseIntent{
		@Override
		public String toString() {
			return "[package_name=" + package_name + ", cover_gravity=" + cover_gravity + ", cover_text=" + cover_text + ", activity_name="
					+ activity_name + "]";
		}
	}
	
	/**
	 * One permission entry: an id, a per-ROM config list and one optional intent object per page.
	 * Every intent field starts null, and each getter checks for null before dereferencing.
	 */
	public static class Permission{
		private String id;
		private List<RomConfig> rom_config = null;
		private StartupIntent startup_intent = null;
		private NotificationIntent notification_intent = null;
		private ToastWindow_Intent toastwindow_intent = null;
		private ScreenLockIntent screenlock_intent = null;
		private CalendarIntent calendar_intent = null;
		
		/**
		 * Maps an accessibility ID to its intent. Only 7 is handled, giving calendar_intent. Every
		 * other ID yields null, so the ID-based getters below return "" for it.
		 */
		private BaseIntent getIntent(int accessibilityID){
			BaseIntent permission_intent = null;
			switch(accessibilityID){
				case 7:
					permission_intent = calendar_intent;
					break;
			}
			return permission_intent;
		}
		
		private NotificationIntent getNotificationIntent(){
			return notification_intent == null ? null : notification_intent;
		}
		
		/**
		 * The two empty results differ. You get "" when the ID has no intent or calendar_intent is
		 * null. You get null when the intent exists but activity_name is empty, because
		 * BaseIntent.getActivityName maps empty to null.
		 */
		public String getActivityName(int accessibilityID){
			BaseIntent intent = getIntent(accessibilityID);
			return intent == null ? "" : intent.getActivityName();
		}
		
		public String getGravity(int accessibilityID){
			BaseIntent intent = getIntent(accessibilityID);
			return intent == null ? "" : intent.getCoverGravity();
		}
		
		public String getId() {
			return id;
		}
		
		public String getImageView(int accessibilityID){
			BaseIntent intent = getIntent(accessibilityID);
			return intent == null ? "" : intent.getCoverImageView();
		}
		
		/**
		 * The notification getters return null, not "", when notification_intent is unset, unlike
		 * the ID-based getters such as getActivityName(int).
		 */
		public String getNotificationActivityName(){
			return getNotificationIntent() == null ? null : getNotificationIntent().getActivityName();
		}
		
		public String getNotificationGravity(){
			return getNotificationIntent() == null ? null : getNotificationIntent().getCoverGravity();
		}
		
		public String getNotificationImageView(){
			return getNotificationIntent() == null ? null : getNotificationIntent().getCoverImageView();
		}
		
		public String getNotificationPackageName(){
			return getNotificationIntent() == null ? null : getNotificationIntent().getPackageName();
		}
		
		public String getNotificationText(){
			return getNotificationIntent() == null ? null : getNotificationIntent().getCoverText();
		}
		
		public String getPackageName(int accessibilityID){
			BaseIntent intent = getIntent(accessibilityID);
			return intent == null ? "" : intent.getPackageName();
		}
		
		public List<RomConfig> getRom_config() {
			return rom_config;
		}
		
		/**
		 * ScreenLockIntent does not extend BaseIntent, so it is handed out whole instead of
		 * through per-field getters.
		 */
		public ScreenLockIntent getScreenLockIntent(){
			return screenlock_intent;
		}
		
		/**
		 * The startup getters follow the same rule as the notification ones: null when
		 * startup_intent is unset, otherwise the BaseIntent value with empty package and activity
		 * names turned into null.
		 */
		public String getStartupActivityName(){
			return getStartupIntent() == null ? null : getStartupIntent().getActivityName();
		}
		
		public String getStartupGravity(){
			return getStartupIntent() == null ? null : getStartupIntent().getCoverGravity();
		}
		
		public String getStartupImageView(){
			return getStartupIntent() == null ? null : getStartupIntent().getCoverImageView();
		}
		
		public StartupIntent getStartupIntent() {
			return startup_intent == null ? null : startup_intent;
		}
		
		public String getStartupPackageName(){
			return getStartupIntent() == null ? null :getStartupIntent().getPackageName();
		}
		
		public String getStartupText(){
			return getStartupIntent() == null ? null : getStartupIntent().getCoverText();
		}
		
		public String getText(int accessibilityID){
			BaseIntent intent = getIntent(accessibilityID);
			return intent == null ? "" : intent.getCoverText();
		}
		
		/**
		 * Reads toastwindow_intent directly and returns null when it is unset. Only the package
		 * and activity names are exposed for this page; there is no cover getter.
		 */
		public String getToastWindowActivityName(){
			return toastwindow_intent == null ? null : toastwindow_intent.getActivityName();
		}
		
		public String getToastWindowPackageName(){
			return toastwindow_intent == null ? null : toastwindow_intent.getPackageName();
		}
		
		public void setId(String id) {
			this.id = id;
		}
		
		public void setNotificationIntent(NotificationIntent notificationIntent) {
			this.notification_intent = notificationIntent;
		}
		
		public void setRom_config(List<RomConfig> rom_config) {
			this.rom_config = rom_config;
		}
		
		public void setStartupIntent(StartupIntent startupIntent) {
			this.startup_intent = startupIntent;
		}
		
		@Override
		public String toString() {
			return "[id=" + id + ", rom_config=" + rom_config + ", StartupIntent=" + startup_intent + ", NotificationIntent=" + notification_intent 
					+ "]";
		}
	}
	
	/**
	 * Top of the nested tree: version and date strings plus the list of Permission entries. The
	 * list starts null, so getPermission returns null until setPermission assigns one.
	 */
	public static class PermissionConfigBean {
		private String version = "";
		private String date = "";
		private List<Permission> permission;
		
		public String getDate() {
			return date;
		}

		public List<Permission> getPermission() {
			return permission;
		}

		public String getVersion() {
			return version;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public void setPermission(List<Permission> permission) {
			this.permission = permission;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		@Override
		public String toString() {
			return "PermissionBean [version=" + version + ", date=" + date + ", Permission=" + permission + "]";
		}
	}
	
	/**
	 * Pairs a phone name with its VersionConfig list. There are only getters, and version_config
	 * has no initializer.
	 */
	public static class RomConfig{
		private String phone_name = "";
		private List<VersionConfig> version_config;

		public String getPhoneName() {
			return phone_name;
		}

		public List<VersionConfig> getVersionConfig() {
			return version_config;
		}
		
		@Override
		public String toString() {
			return "[version_config=" + version_config + ", phone_name=" + phone_name + "]";
		}
	}
	
	/**
	 * Unlike BaseIntent, these getters return empty strings as they are and never turn them into
	 * null.
	 */
	public static class ScreenLockIntent{
		private String package_name = "";
		private String activity_name = "";
		public String getActivityName() {
			return activity_name;
		}
		public String getPackageName() {
			return package_name;
		}
		public void setActivity_name(String activity_name) {
			this.activity_name = activity_name;
		}
		public void setPackage_name(String package_name) {
			this.package_name = package_name;
		}
		@Override
		public String toString() {
			return "[package_name=" + package_name + ", activity_name=" + activity_name + "]";
		}
	}
	
	public static class StartupIntent extends BaseIntent{
		@Override
		public String toString() {
			return "[package_name=" + package_name + ", activity_name=" + activity_name + ", cover_gravity=" + cover_gravity
					+ ", cover_text=" + cover_text + "]";
		}
	}
	
	public static class ToastWindow_Intent extends BaseIntent{
		@Override
		public String toString() {
			return "[package_name=" + package_name + ", cover_gravity=" + cover_gravity + ", cover_text=" + cover_text + ", activity_name="
					+ activity_name + "]";
		}
	}
	
	/**
	 * A key/value pair plus contain_value. All three start as "", and contain_value has a getter
	 * but no setter.
	 */
	public static class VersionConfig{
		private String contain_value = "";
		private String key = "";
		private String value = "";

		public String getContainValue() {
			return contain_value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setValue(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return "[key=" + key + ", value=" + value + ", contain_value=" + contain_value + "]";
		}
	}
	
	/**
	 * Collects the flat settings before build(). Every setter returns this, so calls chain, e.g.
	 * new Builder().setStartupPackageName(p).setStartupClassName(c).build(). Fields with no
	 * initializer stay null if their setter is never called: version, romClass, romConfig,
	 * phoneName, and the startup, notification and calendar package and class names.
	 */
	public static class Builder{
		private String version;
		private String romClass;
		private String romConfig;
		private String phoneName;
		/**
		 * The startup, notification and calendar groups default gravity to "buttom", image view to
		 * "green" and text to "". The screen lock and toast window groups default their names to
		 * "".
		 */
		private String startupPackageName,startupClassName,startupGravity = "buttom",startupImageView = "green",startupText = "";
		private String notificationPackageName,notificationClassName,notificationGravity = "buttom",notificationImageView = "green",notificationText = "";
		private String screenLockPackageName = "",screenLockClassName = "";
		private String toastWindowPackageName = "",toastWindowClassName = "";
		private String calendarPackageName,calendarClassName,calendarGravity = "buttom",calendarImageView = "green",calendarText = "";
		
		public PermissionBean build(){
			return new PermissionBean(this);
		}
		
		/**
		 * Stores the id in version, which the constructor copies into PermissionBean.version.
		 */
		public Builder setId(String id){
			version = id;
			return this;
		}
		
		public Builder setRomClass(String romClass){
			this.romClass = romClass;
			return this;
		}
		
		public Builder setRomConfig(String romConfig){
			this.romConfig = romConfig;
			return this;
		}
		
		public Builder setPhoneName(String phoneName){
			this.phoneName = phoneName;
			return this;
		}
		
		public Builder setStartupPackageName(String packageName){
			this.startupPackageName = packageName;
			return this;
		}
		
		public Builder setStartupClassName(String className){
			this.startupClassName = className;
			return this;
		}
		
		public Builder setStartupGravity(String gravity){
			this.startupGravity = gravity;
			return this;
		}
		
		public Builder setStartupImageView(String imageView){
			this.startupImageView = imageView;
			return this;
		}
		
		public Builder setStartupText(String text){
			this.startupText = text;
			return this;
		}
		
		public Builder setNotificationPackageName(String packageName){
			this.notificationPackageName = packageName;
			return this;
		}
		
		public Builder setNotificationClassName(String className){
			this.notificationClassName = className;
			return this;
		}
		
		public Builder setNotificationGravity(String gravity){
			this.notificationGravity = gravity;
			return this;
		}
		
		public Builder setNotificationImageView(String imageView){
			this.notificationImageView = imageView;
			return this;
		}
		
		public Builder setNotificationText(String text){
			this.notificationText = text;
			return this;
		}
		
		public Builder setScreenLockPackageName(String packageName){
			this.screenLockPackageName = packageName;
			return this;
		}
		
		public Builder setScreenLockClassName(String className){
			this.screenLockClassName = className;
			return this;
		}
		
		public Builder setToastWindowPackageName(String packageName){
			this.toastWindowPackageName = packageName;
			return this;
		}
		
		public Builder setToastWindowClassName(String className){
			this.toastWindowClassName = className;
			return this;
		}
		
		public Builder setCalendarPackageName(String packageName){
			this.calendarPackageName = packageName;
			return this;
		}
		
		public Builder setCalendarClassName(String className){
			this.calendarClassName = className;
			return this;
		}
		
		public Builder setCalendarGravity(String gravity){
			this.calendarGravity = gravity;
			return this;
		}
		
		public Builder setCalendarImageView(String imageView){
			this.calendarImageView = imageView;
			return this;
		}
		
		public Builder setCalendarText(String text){
			this.calendarText = text;
			return this;
		}
	}
	
	/**
	 * Public fields read directly by PermissionDirector. The only constructor assigns all of them,
	 * so these initializers never survive. A builder field left null, such as startupPackageName,
	 * arrives here as null, not "".
	 */
	public String version;
	public String romClass = "";
	public String romConfig = "";
	public String phoneName = "";
	public String startupPackageName = "",startupClassName = "",startupGravity = "buttom",startupImageView = "green",startupText = "";
	public String notificationPackageName = "",notificationClassName = "",notificationGravity = "buttom",notificationImageView = "green",notificationText = "";
	public String screenLockPackageName = "",screenLockClassName = "";
	public String toastWindowPackageName = "",toastWindowClassName = "";
	public String calendarPackageName = "",calendarClassName = "",calendarGravity = "buttom",calendarImageView = "green",calendarText = "";
	
	/**
	 * Copies each builder field into this object and keeps no reference to the builder. Setter
	 * calls on the builder after construction therefore do not change this bean.
	 */
	public PermissionBean(Builder builder){
		this.version = builder.version;
		this.romClass = builder.romClass;
		this.romConfig = builder.romConfig;
		this.phoneName = builder.phoneName;
		this.startupPackageName = builder.startupPackageName;
		this.startupClassName = builder.startupClassName;
		this.startupGravity = builder.startupGravity;
		this.startupImageView = builder.startupImageView;
		this.startupText = builder.startupText;
		this.notificationPackageName = builder.notificationPackageName;
		this.notificationClassName = builder.notificationClassName;
		this.notificationGravity = builder.notificationGravity;
		this.notificationImageView = builder.notificationImageView;
		this.notificationText = builder.notificationText;
		this.screenLockPackageName = builder.screenLockPackageName;
		this.screenLockClassName = builder.screenLockClassName;
		this.toastWindowPackageName = builder.toastWindowPackageName;
		this.toastWindowClassName = builder.toastWindowClassName;
		this.calendarPackageName = builder.calendarPackageName;
		this.calendarClassName = builder.calendarClassName;
		this.calendarGravity = builder.calendarGravity;
		this.calendarImageView = builder.calendarImageView;
		this.calendarText = builder.calendarText;
	}
	
	@Override
	public String toString() {
		return "romClass: " + romClass + " romConfig: " + romConfig + " phoneName: " + phoneName + " startupPackageName: " + startupPackageName
				+ " startupClassName: " + startupClassName + " notificationPackageName: " + notificationPackageName + " notificationClassName: " + notificationClassName
				+ " screenLockPackageName: " + screenLockPackageName + " screenLockClassName: " + screenLockClassName + " toastWindowPackageName: " + toastWindowPackageName
				+ " toastWindowClassName: " + toastWindowClassName + " calendarPackageName: " + calendarPackageName + " calendarClassName: " + calendarClassName 
				+ " calendarGravity: " + calendarGravity + " calendarImageView: " + calendarImageView + " calendarText: " + calendarText;
	}
}
