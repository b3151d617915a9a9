/*
 * Looks up the avatar image and user name text views by id once, so each bind of a reused row
 * skips the lookups.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.baseview.BaseViewHolder;

public class UserViewHolder extends BaseViewHolder {
	
	public ImageView avatarView;
	public TextView usernameText;

	public UserViewHolder(View view) {
		super(view);
		avatarView = (ImageView)view.findViewById(R.id.iv_user_avatar);
		usernameText = (TextView)view.findViewById(R.id.tv_user_name);
	}

}
