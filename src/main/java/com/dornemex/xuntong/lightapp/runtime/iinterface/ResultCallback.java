/*
 * A generic result callback: onSuccess gets the result, an id and a bitmap, while onError gets
 * only the result and the id.
 */
package com.dornemex.xuntong.lightapp.runtime.iinterface;

import android.graphics.Bitmap;

/**
 * 结果回调
 *
 */
public interface ResultCallback<T extends Object> {

	public void onSuccess(T t, String id, Bitmap bm);
	
	public void onError(T t, String id);
}
