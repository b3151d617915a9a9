/*
 * Shows a short check-in help walkthrough and lets the user choose which location provider the app
 * uses. initView wires every clickable view, hides the three provider check icons and then shows
 * the one that matches LocationHelper's current client. onClick handles two kinds of click:
 * provider picks, which switch the client, store the choice and report it, and the step buttons,
 * which move stepIndex through steps two to four. onCreate must set the layout before initView,
 * because every lookup there depends on it, and it reports step 1 once the views exist.
 */
package com.galvonex.checkin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationHelper;

public class MobileCheckInHelpSetting extends SwipeBackActivity implements
		View.OnClickListener {

	
	/**
	 * Row holding the three provider choices; it is hidden when the user moves on to step two.
	 */
	private LinearLayout selectMapLayout = null;
	
	/**
	 * Check marks beside each provider row; at most one is visible, and it matches the active
	 * LocationClient.
	 */
	private ImageView amapIcon = null;
	private ImageView baiduIcon = null;
	private ImageView tencentIcon = null;
	
	private TextView stepTitleText = null;
	private TextView stepContentText = null;
	
	private Button tryButton = null;
	private Button nextButton = null;
	private Button backButton = null;
	
	
	/**
	 * Counts Next presses: 0 is the first screen and 1 to 3 select steps two to four. Next is
	 * hidden when the count reaches 3, so that button cannot push it higher.
	 */
	private int stepIndex =0;
	/**
	 * Title of the first screen only; the titles of later steps come from string resources.
	 */
	private String defaultStepTitle = "Step 1";

	private void initView() {

		this.findViewById(R.id.setting_amap_layout).setOnClickListener(this);
		this.findViewById(R.id.setting_baidu_layout).setOnClickListener(this);
		this.findViewById(R.id.setting_tencent_layout).setOnClickListener(this);
		
		this.tryButton = (Button) findViewById(R.id.btn_let_try);
		this.nextButton = (Button) findViewById(R.id.btn_let_next);
		this.backButton = (Button) findViewById(R.id.btn_let_back);
		
		this.tryButton.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		
		
		this.stepTitleText = (TextView) findViewById(R.id.tv_step);
		this.stepContentText = (TextView) findViewById(R.id.tv_step_content);
		
		this.selectMapLayout = (LinearLayout) findViewById(R.id.select_map);
		
		this.amapIcon = (ImageView) findViewById(R.id.iv_setting_amap_icon);
		this.baiduIcon = (ImageView) findViewById(R.id.iv_setting_baidu_icon);
		this.tencentIcon = (ImageView) findViewById(R.id.iv_setting_tencent_icon);
		
		
		// Clears every icon before showing the current one, so a client that matches none of the
		// three constants leaves no icon showing.
		this.amapIcon.setVisibility(View.INVISIBLE);
		this.baiduIcon.setVisibility(View.INVISIBLE);
		this.tencentIcon.setVisibility(View.INVISIBLE);
		
		stepTitleText.setText(this.defaultStepTitle);
		
		LocationHelper loc = LocationHelper.getInstance(MelvenixApplication.getContext());
		LocationClient currClient = loc.getLocationClient();
		if(currClient == LocationClient.AMAP){
			amapIcon.setVisibility(View.VISIBLE);
		}else if(currClient == LocationClient.BAIDU){
			baiduIcon.setVisibility(View.VISIBLE);
		}else if(currClient == LocationClient.TENCENT){
			tencentIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		titleBar.setSystemStatusBg(this);
		titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
		titleBar.setTopTitle(R.string.checkin_help_setting_title);
		// The left title button just closes the screen.
		titleBar.setTopLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		
		// Every click first hides all three icons; a provider case then turns its own icon back
		// on, so exactly one shows after a pick.
		this.amapIcon.setVisibility(View.INVISIBLE);
		this.baiduIcon.setVisibility(View.INVISIBLE);
		this.tencentIcon.setVisibility(View.INVISIBLE);
		
		int id = v.getId();
		switch (id) {
		
		case R.id.setting_amap_layout:{
			amapIcon.setVisibility(View.VISIBLE);
			// Each provider case passes the same numeric code to tracking and to the stored
			// preference: AMAP 1, BAIDU 2, TENCENT 3.
			LocationHelper.getInstance(MelvenixApplication.getContext()).setLocationClient(LocationClient.AMAP);
			
			TrackUtils.reportLocationChange(1);
			AppSettings.setUseLocationType(1);
			break;
		}
		case R.id.setting_baidu_layout:{
			baiduIcon.setVisibility(View.VISIBLE);
			LocationHelper.getInstance(MelvenixApplication.getContext()).setLocationClient(LocationClient.BAIDU);
			
			TrackUtils.reportLocationChange(2);
			AppSettings.setUseLocationType(2);
			break;
		}
		case R.id.setting_tencent_layout:{
			tencentIcon.setVisibility(View.VISIBLE);
			LocationHelper.getInstance(MelvenixApplication.getContext()).setLocationClient(LocationClient.TENCENT);
			
			TrackUtils.reportLocationChange(3);
			AppSettings.setUseLocationType(3);
			break;
		}

		case R.id.btn_let_try:{
			//关闭界面
			finish();
			break;
		}
		case R.id.btn_let_next:
			
			// Trace: the first press sets stepIndex to 1, shows step two and hides the provider
			// row; the second shows step three; the third shows step four and swaps Try and Next
			// for Back.
			stepIndex += 1;
			if(stepIndex == 1){
				//每一步都设置stepTitle的值和stepContent的值
				stepTitleText.setText(getText(R.string.checkin_helper_feedback_steptitle_2));
				stepContentText.setText(getText(R.string.checkin_helper_feedback_step_2));
				// Try is visible from step two and is hidden again at step four.
				this.tryButton.setVisibility(View.VISIBLE);
				//隐藏地图选择
				this.selectMapLayout.setVisibility(View.GONE);
				TrackUtils.reportCheckinHelperStep(2);
			}else if(stepIndex == 2){
				stepTitleText.setText(getText(R.string.checkin_helper_feedback_steptitle_3));
				stepContentText.setText(getText(R.string.checkin_helper_feedback_step_3));
				TrackUtils.reportCheckinHelperStep(3);
			}else if(stepIndex == 3){
				stepTitleText.setText(getText(R.string.checkin_helper_feedback_steptitle_4));
				stepContentText.setText(getText(R.string.checkin_helper_feedback_step_4));
				this.tryButton.setVisibility(View.GONE);
				this.nextButton.setVisibility(View.GONE);
				this.backButton.setVisibility(View.VISIBLE);
				TrackUtils.reportCheckinHelperStep(4);
			}
			
			break;
		
		case R.id.btn_let_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mobile_checkin_help_setting);
		
		initTitleBar(this);
		initView();
		
		// Only step 1 is reported here; the Next handler reports steps 2 to 4.
		TrackUtils.reportCheckinHelperStep(1);
	}
}
