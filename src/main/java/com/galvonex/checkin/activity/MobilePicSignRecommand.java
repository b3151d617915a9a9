/*
 * Static screen that recommends photo check-in: onCreate sets its layout and builds the title bar,
 * whose setupTitleBar override sets the title and hides the right button.
 */
package com.galvonex.checkin.activity;

import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

/**
 * 拍照打卡功能推荐
 */
public class MobilePicSignRecommand extends SwipeBackActivity {
	
	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		titleBar.setTopTitle(R.string.checkin_pic_sign_title);
		titleBar.setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_picsign_recommand);
		initTitleBar(this);
	}
}
