/*
 * Builds the new-reservation form when no reservation is given. initView inflates the form stub
 * and sets the title hint from the intent, or a default built from the user's name. It wires the
 * row clicks and presets the start time to one hour from now. The date-time picker feeds
 * applyStartTime, which only keeps future times and otherwise falls back to one hour from now.
 * Next submits the title, description and mStartTime to the presenter. buildShareText reuses the
 * same title and time.
 */
package com.galvonex.meeting.video.ui.reservation;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.DateFormats;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.meeting.video.bean.XVideoReservationWrap;
import com.galvonex.ui.view.cn.qqtheme.framework.picker.DateTimePicker;

import java.util.Calendar;
import java.util.Date;

public class ReservationCreateController implements View.OnClickListener {

    private ReservationPresenter presenter;
    private ReservateLiveActivity activity;
    private EditText descriptionEdit;
    private TextView startTimeText;
    private EditText titleEdit;
    /**
     * Stays 0 until initView's first applyStartTime call sets it.
     */
    private long mStartTime = 0;
    private XVideoReservationWrap reservation;

    public ReservationCreateController(ReservateLiveActivity activity, ReservationPresenter presenter, XVideoReservationWrap reservation) {
        this.activity = activity;
        this.presenter = presenter;
        this.reservation = reservation;
    }

    private void showStartTimePicker() {
        DateTimePicker picker = new DateTimePicker(activity, 0);
        picker.setTextColor(activity.getResources().getColor(R.color.fc5));
        picker.setLineColor(activity.getResources().getColor(R.color.dividing_line));
        // The picker allows only the current year and the next one.
        picker.setRange(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 1);
        // Calendar.MONTH is zero-based, so 1 is added for the picker. The preselected hour is the
        // current hour plus one.
        picker.setSelection(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, Calendar.getInstance().get(Calendar.MINUTE));
        picker.setListener(new DateTimePicker.YearMonthDayTimeListener() {
            @Override
            public void onYearMonthDayTimeSelected(String year, String month, String day, String hour, String minute) {
                // The picker's string fields are parsed to ints; they must be numeric or parseInt
                // throws.
                applyStartTime(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute));
            }
        });
        picker.show();
    }

    private void applyStartTime(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // The month goes back to zero-based. Seconds and milliseconds keep their current values
        // from getInstance.
        cal.set(year, month - 1, day, hour, minute);
        mStartTime = cal.getTimeInMillis();
        if (mStartTime > System.currentTimeMillis()) { //时间是将来时间
            startTimeText.setText(DateUtils.formatDate(new Date(mStartTime), DateFormats.DATE_FORMAT));
        } else {
            // A past or current time restarts with now plus one hour. At 23:xx the hour becomes
            // 24, and the default lenient Calendar rolls it into 00:xx of the next day. That
            // result lies in the future, so the recursion stops after one step.
            applyStartTime(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                    Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, Calendar.getInstance().get(Calendar.MINUTE));
        }
    }

    protected void initView() {
        if (reservation == null) {
            activity.getTitleBar().setTitleBgColorAndStyle(R.color.fc6, false, true);
            activity.getTitleBar().setTopTitle(R.string.reservation_live);
            activity.getTitleBar().setTopTextColor(R.color.fc1);
            activity.getTitleBar().setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
            ((ViewStub) activity.findViewById(R.id.reservation_create_vs)).inflate();
            titleEdit = (EditText) activity.findViewById(R.id.reservation_create_title_edt);
            String titleName = activity.getIntent().getStringExtra("titleName");
            // Only the hint is set. getTitle falls back to it, so an untouched field submits the
            // hint as the title.
            if (!TextUtils.isEmpty(titleName)) {
                titleEdit.setHint(titleName);
            } else {
                titleEdit.setHint(CursorUtils.getFormattedString(R.string.live_title_xx,
                        CurrentUser.get().name));
            }
            descriptionEdit = (EditText) activity.findViewById(R.id.reservation_create_add_description_edt);
            startTimeText = (TextView) activity.findViewById(R.id.reservation_create_start_time_select);
            activity.findViewById(R.id.reservation_create_next_tv).setOnClickListener(this);
            activity.findViewById(R.id.reservation_create_title_rl).setOnClickListener(this);
            activity.findViewById(R.id.reservation_create_start_time_rl).setOnClickListener(this);
            // Presets the start time to one hour ahead and shows it.
            applyStartTime(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                    Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, Calendar.getInstance().get(Calendar.MINUTE));
        }
    }

    protected String buildShareText() {
        // The share text is the title, a newline, then the formatted start time.
        return getTitle() + "\n" + DateUtils.formatDate(new Date(mStartTime), DateFormats.DATE_FORMAT);
    }

    protected String getTitle() {
        String title = titleEdit.getText().toString();
        // A blank field yields the hint text.
        return TextUtils.isEmpty(title) ? titleEdit.getHint().toString() : title;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reservation_create_title_rl: {
                // A tap anywhere on the title row is passed to the edit field.
                titleEdit.performClick();
                break;
            }
            case R.id.reservation_create_start_time_rl:
                showStartTimePicker();
                break;
            case R.id.reservation_create_next_tv:
                // mStartTime is the last accepted pick, or the initial one hour ahead.
                presenter.createReservation(getTitle(), descriptionEdit.getText().toString(), mStartTime);
                break;
            default:
                break;
        }
    }

}
