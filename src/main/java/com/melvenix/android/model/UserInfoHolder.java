package com.melvenix.android.model;

import com.melvenix.android.domain.TodoNotice;

public class UserInfoHolder {

	private TodoNotice userInfo;

	public UserInfoHolder(TodoNotice userInfo) {
		this.userInfo = userInfo;
	}

	public TodoNotice getUserInfo() {
		return userInfo;
	}
}
