package com.dornemex.xuntong.lightapp.runtime.iinterface;

import android.content.Intent;

/**
 * 代理Activity的onActivityResult结果回调
 *
 */
public interface ActivityResultListener {
	/**
	 * 同Activity的方法
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) ;
}
