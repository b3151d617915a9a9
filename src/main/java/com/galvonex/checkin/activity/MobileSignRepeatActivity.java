/*
 * Lets the user choose the weekdays of a reminder, one row per day from Monday to Sunday. onCreate
 * finds the views, checks the rows that match the weekday mask of the SignRemindNewInfo passed in,
 * and then wires the row clicks. A tap on a row flips both its checked state and its check image.
 * The right title button rebuilds the mask from the checked rows, stores it back into the info,
 * and returns it with result code 1122 under "signReminderresultInfo". The left button closes
 * without setting a result.
 */
package com.galvonex.checkin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.checkin.domain.SignRemindNewInfo;

public class MobileSignRepeatActivity extends SwipeBackActivity implements
		android.view.View.OnClickListener {

	/**
	 * Row index i runs from 0 for Monday to 6 for Sunday; checkFrames[i] and checkStates[i] must
	 * always change together.
	 */
	private RelativeLayout mondayLayout,tuesdayLayout,wednesdayLayout,thursdayLayout,fridayLayout,saturdayLayout,sundayLayout;
	private ImageView[] checkFrames = new ImageView[7];
	private boolean[] checkStates = new boolean[7];
	private SignRemindNewInfo remindInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_checkin_repeat);
		initTitleBar(this);	
		initViews();
		// Must run after initViews, because it writes to the checkFrames images that initViews
		// looks up.
		loadRemindWeekDate();
		bindClickListeners();
	}
	
	private void bindClickListeners() {
		mondayLayout.setOnClickListener(this);
		tuesdayLayout.setOnClickListener(this);
		wednesdayLayout.setOnClickListener(this);
		thursdayLayout.setOnClickListener(this);
		fridayLayout.setOnClickListener(this);
		saturdayLayout.setOnClickListener(this);
		sundayLayout.setOnClickListener(this);
	}

	private void loadRemindWeekDate() {
		Intent intent = getIntent();
		// The caller must put a SignRemindNewInfo under this key; the code below uses it without a
		// null check.
		remindInfo = (SignRemindNewInfo)intent.getSerializableExtra("signRemindNewInfo");
		// A mask of 0 leaves every row unchecked; the loop only restates the array's default false
		// values.
		if(remindInfo.getRemindWeekDate()==0){
			for(int i=0;i<7;i++){
				checkStates[i] = false;
			}
		}else if(127 == remindInfo.getRemindWeekDate()){
			for(int i=0;i<7;i++){
				checkFrames[i].setBackgroundResource(R.drawable.common_select_check);
				checkStates[i] = true;
			}
		}else if(62 == remindInfo.getRemindWeekDate()){
			for(int i=0;i<5;i++){
				checkFrames[i].setBackgroundResource(R.drawable.common_select_check);
				checkStates[i] = true;
			}
		}else{
			selectDays(remindInfo.getRemindWeekDate());
		}
	}
	
	/**
	 * ORs together the day value for each checked row, where row i maps to DAY_INTS[(i+1)%7]. So
	 * Monday (i=0) uses DAY_INTS[1] and Sunday (i=6) wraps to DAY_INTS[0]. With no rows checked,
	 * the mask is 0.
	 */
	private int buildRemindWeekDate() {
		int result = 0;
		for(int i=0;i<7;i++){
			if(checkStates[i]){
				result = result | SignRemindNewInfo.DAY_INTS[(i+1)%7];
			}
		}
		return result;
	}
	
	
	private void initViews() {
		mondayLayout = (RelativeLayout)findViewById(R.id.monday_layout);
		tuesdayLayout = (RelativeLayout)findViewById(R.id.tuesday_layout);
		wednesdayLayout = (RelativeLayout)findViewById(R.id.wednesday_layout);
		thursdayLayout = (RelativeLayout)findViewById(R.id.thursday_layout);
		fridayLayout = (RelativeLayout)findViewById(R.id.friday_layout);
		saturdayLayout = (RelativeLayout)findViewById(R.id.saturday_layout);
		sundayLayout = (RelativeLayout)findViewById(R.id.sunday_layout);
		checkFrames[0] = (ImageView)findViewById(R.id.checkFrame1);
		checkFrames[1] = (ImageView)findViewById(R.id.checkFrame2);
		checkFrames[2] = (ImageView)findViewById(R.id.checkFrame3);
		checkFrames[3] = (ImageView)findViewById(R.id.checkFrame4);
		checkFrames[4] = (ImageView)findViewById(R.id.checkFrame5);
		checkFrames[5] = (ImageView)findViewById(R.id.checkFrame6);
		checkFrames[6] = (ImageView)findViewById(R.id.checkFrame7);
	}

	
	/**
	 * Checks row i when its day, DAY_INTS[(i+1)%7] as in buildRemindWeekDate, shares a bit with
	 * the value. It only ever sets rows, so it relies on every state starting false.
	 */
	private void selectDays(int intValue) {
		//遍历并点选
		for(int i=0;i<7;i++){
			if((SignRemindNewInfo.DAY_INTS[(i+1)%7] & intValue)>0){
				checkFrames[i].setBackgroundResource(R.drawable.common_select_check);
				checkStates[i] = true;
			}
		}
	
	}
	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
		titleBar.setSystemStatusBg(this);
		titleBar.setTopTitle(R.string.checkin_sign_repeat_title);
		titleBar.setRightBtnText(getString(R.string.checkin_sign_repeat_title_right));
		titleBar.setLeftBtnText(getString(R.string.checkin_sign_repeat_title_left));
		
		titleBar.setTopLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes without calling setResult, so the caller gets no reminder data back.
				finishWithAnim(R.anim.bottom_to_top_in, R.anim.bottom_to_top_out);
			}
		});
		titleBar.setTopRightClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes the new mask into the same object that came in, then sends it back; the
				// caller must match result code 1122.
				remindInfo.setRemindWeekDate(buildRemindWeekDate());
				Intent result = new Intent();
				result.putExtra("signReminderresultInfo", remindInfo);
				setResult(1122, result);
				finishWithAnim(R.anim.bottom_to_top_in, R.anim.bottom_to_top_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Matches the tapped view against each row layout by identity. Each branch flips the state
		// flag and swaps the check image, so the two stay in step.
		if(v.equals(mondayLayout)){
			if(checkStates[0]){
				checkFrames[0].setBackgroundResource(R.drawable.common_select_uncheck);
				checkStates[0] = false;
			}else{
				checkFrames[0].setBackgroundResource(R.drawable.common_select_check);
				checkStates[0] = true;
			}
		}else if(v.equals(tuesdayLayout)){
			if(checkStates[1]){
				checkFrames[1].setBackgroundResource(R.drawable.common_select_uncheck);
				checkStates[1] = false;
			}else{
				checkFrames[1].setBackgroundResource(R.drawable.common_select_check);
				checkStates[1] = true;
			}
		}else if(v.equals(wednesdayLayout)){
			if(checkStates[2]){
				checkFrames[2].setBackgroundResource(R.drawable.common_select_uncheck);
				checkStates[2] = false;
			}else{
				checkFrames[2].setBackgroundResource(R.drawable.common_select_check);
				checkStates[2] = true;
			}
		}else if(v.equals(thursdayLayout)){
			if(checkStates[3]){
				checkFrames[3].setBackgroundResource(R.drawable.common_select_uncheck);
				checkStates[3] = false;
			}else{
				checkFrames[3].setBackgroundResource(R.drawable.common_select_check);
				checkStates[3] = true;
			}
		}else if(v.equals(fridayLayout)){
			if(checkStates[4]){
				checkFrames[4].setBackgroundResource(R.drawable.common_select_uncheck);
				checkStates[4] = false;
			}else{
				checkFrames[4].setBackgroundResource(R.drawable.common_select_check);
				checkStates[4] = true;
			}
		}else if(v.equals(saturdayLayout)){
			if(checkStates[5]){
				checkFrames[5].setBackgroundResource(R.drawable.common_select_uncheck);
				checkStates[5] = false;
			}else{
				checkFrames[5].setBackgroundResource(R.drawable.common_select_check);
				checkStates[5] = true;
			}
		}else if(v.equals(sundayLayout)){
			if(checkStates[6]){
				checkFrames[6].setBackgroundResource(R.drawable.common_select_uncheck);
				checkStates[6] = false;
			}else{
				checkFrames[6].setBackgroundResource(R.drawable.common_select_check);
				checkStates[6] = true;
			}
		}
	}
	
	

}
