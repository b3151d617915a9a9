package com.galvonex.accessibilitysdk.accessibilityManager;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityBean {
	public String version = "";// 版本号
	public String romClass = "";// rom 类型
	public String romConfig = "";// rom 配置信息 用于区别不同rom 版本一样 但是配置不同的情况
	public String phoneName = "";
	public ArrayList<Permission> permissionList = new ArrayList<AccessibilityBean.Permission>();

	public AccessibilityBean(Builder builder) {
		this.version = builder.version;
		this.romClass = builder.romClass;
		this.romConfig = builder.romConfig;
		this.phoneName = builder.phoneName;
		this.permissionList.addAll(builder.permissionList);
	}

	// 总文件
	 /*"content": [{
		    "rom_config": [{
		      "phone_name": "华为 + 维多利亚",
		      "version_config": [{
		        "key": "ro.build.version.emui",
		        "value": "EmotionUI_3.1"
		      }]
		    }],
		    "permission": [](AccessibilityBean.Permission)
		  }]*/
	public static class AccessibilityConfigBean {
		private String version = "";
		private List<Content> content = null;
		
		@Override
		public String toString() {
			return "AccessibilityConfigBean [version=" + version + ", content="
					+ content + "]";
		}

		public List<Content> getContent() {
			return content;
		}

		public String getVersion() {
			return version;
		}

		public void setContent(List<Content> content) {
			this.content = content;
		}

		public void setVersion(String version) {
			this.version = version;
		}
	}

	public static class Builder {
		private String version = "";// 版本号
		private String romClass = "";// rom 类型
		private String romConfig = "";// rom 配置信息 用于区别不同rom 版本一样 但是配置不同的情况
		private	String phoneName = "";
		private ArrayList<Permission> permissionList = new ArrayList<AccessibilityBean.Permission>();

		public Builder setId(String version) {
			this.version = version;
			return this;
		}

		public AccessibilityBean build() {
			return new AccessibilityBean(this);
		}

		public Builder setPermissionList(List<AccessibilityBean.Permission> permissionList) {
			if (permissionList != null) {
				this.permissionList.addAll(permissionList);
			}
			return this;
		}

		public Builder setPhoneName(String phoneName) {
			this.phoneName = phoneName;
			return this;
		}

		public Builder setRomClass(String romClass) {
			this.romClass = romClass;
			return this;
		}

		public Builder setRomConfig(String romConfig) {
			this.romConfig = romConfig;
			return this;
		}
	}

	public static class Content {
		// rom配置信息
		private List<RomConfig> rom_config = null;
		// 权限列表
		private	List<Permission> permission = null;
		
		public List<Permission> getPermission() {
			return permission;
		}
		
		public List<RomConfig> getRom_config() {
			return rom_config;
		}
		
		public void setPermission(List<Permission> permission) {
			this.permission = permission;
		}
		
		public void setRom_config(List<RomConfig> rom_config) {
			this.rom_config = rom_config;
		}
		
		@Override
		public String toString() {
			return "[rom_config=" + rom_config + ", permission=" + permission
					+ "]";
		}
	}
	
	public static class RomConfig {
		// 手机名称
		private String phone_name = "";
		// 版本信息
		private List<VersionConfig> version_config;

		public String getPhoneName() {
			return phone_name;
		}

		public List<VersionConfig> getVersionConfig() {
			return version_config;
		}
		
		@Override
		public String toString() {
			return "[version_config=" + version_config + ", phone_name="
					+ phone_name + "]";
		}

	}
	
	public static class VersionConfig {
		// ro.build.version.emui 配置项
		private String key = "";
		// EmotionUI_3.1 配置值
		private String value = "";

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
			return "[key=" + key + ", value=" + value + "]";
		}
	}

	public static class Permission {
		// 权限Id
		private	String id = "";
		// 权限Intent
		private	Intent intent = null;
		// 具体执行步骤
		private List<Step> step = null;
		
		public String getId() {
			return id;
		}

		public Intent getIntent() {
			return intent;
		}

		public List<Step> getStep() {
			return step;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setIntent(Intent intent) {
			this.intent = intent;
		}

		@Override
		public String toString() {
			return "[id=" + id + ", intent=" + intent + ", step=" + step + "]";
		}
	}

	public static class Intent {
		// 模块包名
		private String package_name = "";
		// 类名
		private String activity_name = "";

		public String getActivityName() {
			return activity_name;
		}

		public String getPackageName() {
			return package_name;
		}

		public void setActivityName(String activity_name) {
			this.activity_name = activity_name;
		}

		public void setPackageName(String package_name) {
			this.package_name = package_name;
		}

		@Override
		public String toString() {
			return "[package_name=" + package_name + ", activity_name="
					+ activity_name + "]";
		}
	}

	public static class Step {
		public List<FindNode> find_node = null;

		public List<FindNode> getFindNode() {
			return find_node;
		}

		@Override
		public String toString() {
			return "[find_node=" + find_node + "]";
		}
	}

	public static class FindNode {
		// 查找的text值
		public String find_text = "";
		// 可滚动的父节点
		public String scroll_node = "";
		// 点击的类型
		public String click_type = "";
		// 完成标记
		public String finish_flag = "";

		public String getClickType() {
			return click_type;
		}

		public String getFindText() {
			return find_text;
		}

		public String getFinishFlag() {
			return finish_flag;
		}

		public String getScrollNode() {
			return scroll_node;
		}

		public void setClickType(String click_type) {
			this.click_type = click_type;
		}

		public void setFindText(String find_text) {
			this.find_text = find_text;
		}

		public void setFinishFlag(String finish_flag) {
			this.finish_flag = finish_flag;
		}

		public void setScrollNode(String scroll_node) {
			this.scroll_node = scroll_node;
		}

		@Override
		public String toString() {
			return "[find_text= " + find_text + ", scroll_node= " + scroll_node
					+ ", click_type= " + click_type + ", finish_flag= " + finish_flag + "]";
		}

	}
}
