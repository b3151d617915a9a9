/*
 * The settings screen for meeting duration, working time and working days. It implements
 * PushPresenter and holds a PushView presenter. Row clicks go to the presenter, which calls back
 * into this activity to open a detail page or the time picker. Detail pages return their choice
 * through onActivityResult, and the chosen time is saved through the presenter. Values loaded by
 * FocusPushLoader come back through loadState, showTip and saveFlag, which write them into the
 * three text views.
 */
package com.galvonex.ui.activity.focuspush;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;
import com.galvonex.ui.activity.focuspush.detail.FocusPushDetailActivity;

public class FocusPushSettingActivity extends SwipeBackActivity implements
        View.OnClickListener,
        FocusPushDialogs.TimeSetListener,
        FocusPushContract.PushPresenter {

    private View meetingRow;
    private View workTimeRow;
    private View workDayRow;

    private TextView meetingDurationText;
    private TextView workTimeText;
    private TextView workDayText;

    private FocusPushContract.PushView presenter;

    private Dialog mDialog;

    /**
     * onSaveSuccess starts FocusPushLoader.loadSettings. Offline, this writes to the text views
     * right away, so initViews must run first.
     */
    private void initPresenter() {
        presenter = new FocusPushSettingPresenterImpl(this);
        presenter.onSaveSuccess();
    }

    private void initViews(View rootView) {
        meetingRow = rootView.findViewById(R.id.ll_meeting_right);
        workTimeRow = rootView.findViewById(R.id.ll_work_time_right);
        workDayRow = rootView.findViewById(R.id.ll_work_day_right);
        meetingDurationText = rootView.findViewById(R.id.tv_meeting_duration_set);
        workTimeText = rootView.findViewById(R.id.tv_work_time_set);
        workDayText = rootView.findViewById(R.id.tv_work_day_set);

        meetingDurationText.setOnClickListener(this);
        workTimeText.setOnClickListener(this);
        meetingRow.setOnClickListener(this);
        workTimeRow.setOnClickListener(this);
        workDayText.setOnClickListener(this);
        workDayRow.setOnClickListener(this);
    }


    /**
     * Opens the detail page with type 1 under request code 100; onActivityResult reads the chosen
     * working days back from it.
     */
    @Override
    public void onDataReady() {
        Intent workDay = new Intent(FocusPushSettingActivity.this, FocusPushDetailActivity.class);
        workDay.putExtra("extra_page_disturb_type", 1);
        startActivityForResult(workDay, 100);
    }


    /**
     * Opens the detail page with type 2 under request code 101, which returns the chosen meeting
     * duration.
     */
    @Override
    public void onPresenterStart() {
        Intent meetingDuration = new Intent(FocusPushSettingActivity.this, FocusPushDetailActivity.class);
        meetingDuration.putExtra("extra_page_disturb_type", 2);
        startActivityForResult(meetingDuration, 101);

    }

    /**
     * Keeps the picker so onDestroy can dismiss it if it is still showing.
     */
    @Override
    public void onRefresh() {
        mDialog = FocusPushDialogs.showTimePicker(this, this);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.focus_push_setting);
    }

    /**
     * showTime is shown once the save succeeds. formatTime, which is the same string after
     * replaceTimeSegment with true, is the value sent to the server.
     */
    @Override
    public void onTimeSet(int hourOfDay, int minute, String showTime) {
        String formatTime = FocusPushUtils.replaceTimeSegment(true, showTime);
        presenter.onTimeSelected(showTime, formatTime);
    }

    /**
     * A cancelled result or missing data is ignored. Request code 100 carries a working-days
     * string, which is turned into weekday text. Request code 101 carries a BaseConfigInfo, whose
     * title is shown as the duration.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 100:
                String workDays = data.getStringExtra("extra_data_def_off_work_days");
                String showDay = FocusPushUtils.joinWeekdays(workDays);
                loadState(showDay);
                break;
            case 101:
                BaseConfigInfo config = data.getParcelableExtra("extra_data_def_meeting_duration");
                saveFlag(config.getTitle());
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Each setting has both a text view and a row container, and either one starts the same
        // action: the meeting rows lead to onPresenterStart, the work-time rows to onRefresh and
        // the work-day rows to onDataReady, each through the presenter.
        switch (v.getId()) {
            case R.id.tv_meeting_duration_set:
            case R.id.ll_meeting_right:
                this.presenter.onCancel();
                break;

            case R.id.tv_work_time_set:
            case R.id.ll_work_time_right:
                // 展示时间选择框
                this.presenter.onDismiss();
                break;
            case R.id.tv_work_day_set:
            case R.id.ll_work_day_right:
                this.presenter.onDataLoaded();
                break;
        }
    }

    /**
     * The order matters: the layout is inflated, the views are bound and only then is the
     * presenter created, because creating it can update those views at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = View.inflate(this, R.layout.act_no_disturb_setting, null);
        setContentView(rootView);
        initTitleBar(this);
        initViews(rootView);
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the time picker if it is still showing before the activity is torn down;
        // otherwise Android would report a leaked window. mDialog is null if the picker was never
        // opened, and the presenter accepts that.
        presenter.onShowDialog(mDialog);
        super.onDestroy();
    }

    @Override
    public void loadState(String workDays) {
        workDayText.setText(workDays);
    }

    @Override
    public void showTip(String showTime) {
        workTimeText.setText(showTime);
    }

    @Override
    public void saveFlag(String durationTime) {
        meetingDurationText.setText(durationTime);
    }
}
