/*
 * Hosts SignFragment, the handwritten signature pad, in fragment_container. It reads the pen,
 * canvas size, stamp, orientation, URL, user and record settings from the launching intent. Any
 * value the intent does not carry is replaced by a default.
 */
package com.galvonex.checkin.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.DensityUtils;
import com.galvonex.checkin.fragment.SignFragment;

/**
 * 
 * 手写签名
 *
 */
public class SignActivity extends SwipeBackActivity {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setAllowRotation(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sign_layout);
		initTitleBar(this);
		setSwipeBackEnabled(true);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		int maxWidth = 0;
		int maxHeight = 0;
		int penType = 0;
		// Defaults to the black colour resource and is replaced only when extra_pen_color is
		// present. Color.parseColor accepts forms such as "#FF0000" and throws
		// IllegalArgumentException for text it cannot parse.
		int penColor = getResources().getColor(R.color.black);
		int penWidth = 10;
		int webWidth = 0;
		int webHeight = 0;
		int orientation = 0;
		String url = "";
		boolean addStamp = false;
		String stamp = "";
		String userName="";
		String recordId = "";
		String fieldName = "";
		// With no intent, every value keeps the defaults above, so webWidth and webHeight stay 0.
		// With an intent that lacks those extras, they fall back to the screen size instead.
		if (getIntent() != null) {
			Intent intent = getIntent();
			maxWidth = intent.getIntExtra("extra_max_width", 0);
			maxHeight = intent.getIntExtra("extra_max_height", 0);
			penType = intent.getIntExtra("extra_pen_type", 0);
			String penColorString = intent.getStringExtra("extra_pen_color");
			if (penColorString != null) {
				penColor = Color.parseColor(penColorString);
			}
			penWidth = intent.getIntExtra("extra_pen_width", 10);
			addStamp = intent.getBooleanExtra("extra_add_stamp", false);
			// getStringExtra returns null for an absent key, so when an intent exists the ""
			// defaults of the string fields are replaced by null wherever an extra is missing.
			stamp = intent.getStringExtra("extra_stamp_string");
			webWidth = intent.getIntExtra("extra_web_width", DensityUtils.getScreenWidth(this));
			webHeight = intent.getIntExtra("extra_web_height", DensityUtils.getScreenHeight(this));
			orientation = intent.getIntExtra("extra_orientation", 0);
			url = intent.getStringExtra("extra_url");
			userName = intent.getStringExtra("extra_user_name");
			recordId = intent.getStringExtra("extra_record_id");
			fieldName = intent.getStringExtra("extra_field_name");
		}

		// replace removes any fragment already in the container, so only one SignFragment is held
		// there at a time.
		transaction.replace(R.id.fragment_container, SignFragment.newInstance(maxWidth, maxHeight, webWidth, webHeight,
				penType, penColor, penWidth, addStamp, stamp, orientation, userName, url, recordId,fieldName));
		// commitAllowingStateLoss lets the commit go through even after the state has been saved,
		// at the cost of the change not being kept in that saved state.
		transaction.commitAllowingStateLoss();
	}

}
