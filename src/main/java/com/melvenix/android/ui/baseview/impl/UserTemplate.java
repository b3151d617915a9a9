/*
 * Fills a user row through one shared template that getInstance rebinds to the given view before
 * bindUser loads the avatar and sets the name.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.NetworkUser;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.baseview.ViewTemplate;

/**
 * 用户视图模板
 */
public class UserTemplate extends ViewTemplate<NetworkUser, UserViewHolder> {
	
	
	private static UserTemplate instance = null;
	
	public static UserTemplate getInstance(View view) {
		if (instance == null) {
			instance = new UserTemplate();
		}
		instance.bind(view);
		return instance;
	}
	
	/**
	 * user must be non-null and position is unused. Call only after getInstance, so that holder
	 * matches the view.
	 */
	public void bindUser(int position, NetworkUser user) {
		ImageLoader.loadDefaultImage(MelvenixApplication.getContext(), user.photoUrl, holder.avatarView);
		holder.usernameText.setText(user.name);


	}

	@Override
	public UserViewHolder createHolder(View view) {
		return createViewHolder(view);
	}
	
	public UserViewHolder createViewHolder(View view) {
		return new UserViewHolder(view);
	}
	
}
