/*
 * A deprecated holder that keeps the activity and, once it is set, an ActivityJSBridge. It
 * forwards resetTitlePopAndDefBack to that bridge.
 */
package com.dornemex.xuntong.lightapp.runtime.iinterface;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.ActivityJSBridge;

/**
 * Js和Activity的交互接口对象
 *
 */
@Deprecated
public class XuntongJSBridge {
	private ActivityJSBridge activityJSBridge;
	
	
	private Activity mActivity;
	
	public XuntongJSBridge(Activity mActivity) {
		super();
		this.mActivity = mActivity;
	}
	
	/**
	 * 让当前标题处于默认状态，以及把返回按钮事件设置为默认事件
	 */
	public void resetTitlePopAndDefBack(){
		// setActivityJSBridge must run first, or this throws on the null field.
		activityJSBridge.resetTitlePopAndDefBack();
	}
	
	/**
	 * A null bridge is rejected with IllegalArgumentException, so after any successful set the
	 * field stays non-null.
	 */
	public void setActivityJSBridge(ActivityJSBridge activityJSBridge){
		if(activityJSBridge==null){
			throw new IllegalArgumentException("setActivityJSBridge(ActivityJSBridgeImpl) ActivityJSBridgeImpl can't be null...");
		}
		this.activityJSBridge=activityJSBridge;
	}
}
