/*
 * Carries one Android Uri, fixed at construction and read through getUri.
 */
package com.melvenix.android.model;

import android.net.Uri;

/**
 * 设置界面 email 文字可以转载打开外部邮箱客户端的 事件Uri
 * 
 */
public class UriHolder {

	private Uri uri;

	public UriHolder(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}
}
