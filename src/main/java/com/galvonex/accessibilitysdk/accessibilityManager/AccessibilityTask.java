package com.galvonex.accessibilitysdk.accessibilityManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AccessibilityTask {
	public boolean startTask = false;
	public boolean startPermission = false;
	
	private String version = "";// 版本号
	private String romClass = "";// rom 类型
	private String romConfig = "";// rom 配置信息
	private String phoneName = "";
	private String permissionPackageName = "";
	private String permissionActivityName = "";
	// 会存在多项Step 要多次点击步骤的情况
	private List<Step> permissionStepList = new LinkedList<Step>();

	private AccessibilityTask(Builder builder) {
		this.version = builder.version;
		this.romClass = builder.romClass;
		this.romConfig = builder.romConfig;
		this.phoneName = builder.phoneName;
		this.permissionStepList.addAll(builder.permissionStepList);
		this.permissionPackageName = builder.permissionPackageName;
		this.permissionActivityName = builder.permissionActivityName;
	}

	public Step getCurrentStep() {
		Step currenStep = null;

		for (Step step : permissionStepList) {
			if (!step.finish) {
				currenStep = step;
				break;
			}
		}

		return currenStep;
	}

	public String getPermissionActivityName() {
		return permissionActivityName;
	}

	public String getPermissionPackageName() {
		return permissionPackageName;
	}

	public String getPhoneName() {
		return phoneName;
	}

	public String getRomClass() {
		return romClass;
	}

	public String getRomConfig() {
		return romConfig;
	}

	public String getVersion() {
		return version;
	}

	public void setCurrentTaskFinish() {
		for (Step step : permissionStepList) {
			if (!step.finish) {
				step.finish = true;
			}
		}
	}

	public static class Builder {
		private String version = "";// 版本号
		private String romClass = "";// rom 类型
		private String romConfig = "";// rom 配置信息 用于区别不同rom 版本一样 但是配置不同的情况
		private String phoneName = "";// 用于记录手机型号
		private String permissionPackageName = "";
		private String permissionActivityName = "";
		private List<Step> permissionStepList = new LinkedList<Step>();

		public AccessibilityTask build() {
			return new AccessibilityTask(this);
		}

		public Builder setPermissionActivityName(String activityName) {
			this.permissionActivityName = activityName;
			return this;
		}

		public Builder setPermissionPackageName(String packageName) {
			this.permissionPackageName = packageName;
			return this;
		}

		public Builder setPermissionStep(
				List<AccessibilityBean.Step> originStepList) {

			for (AccessibilityBean.Step step : originStepList) {
				if (step.find_node == null) {
					continue;
				}

				Step tempStep = new Step();

				for (AccessibilityBean.FindNode findNode : step.find_node) {
					StepChild stepChild = new StepChild();
					stepChild.findText = findNode.getFindText();
					stepChild.scrollNode = findNode.getScrollNode();
					stepChild.clickType = findNode.getClickType();
					stepChild.finishFlag = findNode.getFinishFlag();
					tempStep.stepChildren.add(stepChild);
				}

				this.permissionStepList.add(tempStep);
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

		public Builder setVersion(String version) {
			this.version = version;
			return this;
		}
	}

	public static class Step {
		public boolean finish = false;
		public List<StepChild> stepChildren = new ArrayList<StepChild>();

		@Override
		public String toString() {
			return "finish: " + finish + "stepChildren: " + stepChildren + "\n";
		}
	}

	public static class StepChild {
		// 查找的text值
		public String findText = "";
		// 可滚动的父节点
		public String scrollNode = "";
		// 点击的类型
		public String clickType = "";
		// 完成标记
		public String finishFlag = "";

		@Override
		public String toString() {
			return "findText: " + findText + "scrollNode: " + scrollNode
					+ "clickType: " + clickType + "finishFlag: " + finishFlag
					+ "\n";
		}
	}
}
