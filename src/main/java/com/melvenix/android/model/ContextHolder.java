/*
 * Pairs a number string with an Android Context, both set once by the constructor and read back
 * through getters.
 */
package com.melvenix.android.model;

import android.content.Context;

public class ContextHolder {

	private Context context;

	private String number;

	public ContextHolder(String number, Context context) {
		this.number = number;
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getNumber() {
		return number;
	}
}
