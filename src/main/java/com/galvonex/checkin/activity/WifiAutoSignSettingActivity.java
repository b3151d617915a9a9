/*
 * Settings screen for Wi-Fi auto sign-in: an on/off flag plus four "HH:mm" times (start from/to,
 * end from/to) kept in UserPrefs. While the flag is on, tapping a time opens a 24-hour picker
 * seeded from the shown text; the picked time is written to both the view and the prefs. The
 * status row and the switch each flip the stored flag and redraw the switch. The back key, the
 * title's left button and a swipe-back past the threshold each finish with RESULT_OK and the
 * current flag.
 */
package com.galvonex.checkin.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class WifiAutoSignSettingActivity extends SwipeBackActivity implements
        android.view.View.OnClickListener {

    private TextView startFromView, startToView, endFromView, endToView;
    private LinearLayout whatLayout;
    private RelativeLayout statusLayout;
    private SwitchCompat autoSignSwitch;
    /**
     * Copy of the stored flag as of the last refreshSwitch; it gates whether the time pickers
     * open.
     */
    private boolean isOpen;
    /**
     * Working hour and minute, shared by showTimePicker, its dialog listener and formatTime.
     */
    private int hour = 0;
    private int minute = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wifisign_setting);
        initTitleBar(this);
        initViews();
        loadTimes();
        bindClickListeners();
        setupSwipeBack();
    }

    private void bindClickListeners() {
        startFromView.setOnClickListener(this);
        startToView.setOnClickListener(this);
        endFromView.setOnClickListener(this);
        endToView.setOnClickListener(this);
        whatLayout.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
        autoSignSwitch.setOnClickListener(this);
    }

    //显示时间选择框，将结果赋值到textView上面
    private void showTimePicker(final int id, final int saveId) {
        // Every caller passes the tapped view's id as both id and saveId.
        final TextView timeView = (TextView) findViewById(id);

        String timeStr = timeView.getText().toString();
        // Expects text containing a colon; without one, indexOf returns -1 and substring(0, -1)
        // throws.
        int index = timeStr.indexOf(":");
        String firstFix = timeStr.substring(0, index);
        String secondFix = timeStr.substring(index + 1);

        // Strips one leading zero: "08:05" becomes "8" and "5", so hour 8 and minute 5; "00"
        // becomes "0".
        if (firstFix.startsWith("0")) {
            firstFix = firstFix.substring(1);
        }
        if (secondFix.startsWith("0")) {
            secondFix = secondFix.substring(1);
        }

        hour = Integer.parseInt(firstFix);
        minute = Integer.parseInt(secondFix);

        // The final true selects 24-hour mode. The listener updates hour and minute first, because
        // formatTime reads them.
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                hour = hourOfDay;
                minute = minuteOfHour;
                String temp = formatTime();
                timeView.setText(temp);
                saveTime(temp, saveId);
            }
        }, hour, minute, true);
        dialog.show();
    }

    //保存时间
    private void saveTime(String time, int saveId) {
        // The tapped view's id picks the pref to write; any other id saves nothing.
        switch (saveId) {
            case R.id.tv_wifisign_startfrom:
                UserPrefs.setWifiAutoSignStartFromTime(time);
                break;
            case R.id.tv_wifisign_startto:
                UserPrefs.setWifiAutoSignStartToTime(time);
                break;
            case R.id.tv_wifisign_endfrom:
                UserPrefs.setWifiAutoSignEndFromTime(time);
                break;
            case R.id.tv_wifisign_endto:
                UserPrefs.setWifiAutoSignEndToTime(time);
                break;
        }
    }

    private void loadTimes() {
        String startFromStr = UserPrefs.getWifiAutoSignStartFromTime();
        String startToStr = UserPrefs.getWifiAutoSignStartToTime();
        String endFromStr = UserPrefs.getWifiAutoSignEndFromTime();
        String endToStr = UserPrefs.getWifiAutoSignEndToTime();

        startFromView.setText(startFromStr);
        startToView.setText(startToStr);
        endFromView.setText(endFromStr);
        endToView.setText(endToStr);

        // Sets isOpen before bindClickListeners runs in onCreate, so the first tap sees the stored
        // flag.
        refreshSwitch();
    }

    //处理滑动屏幕
    private void setupSwipeBack() {
        SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {

            @Override
            public void onEdgeTouch(int position) {

            }

            @Override
            public void onScrollStateChange(int position, float positionOffset) {

            }

            @Override
            public void onScrollOverThreshold() {
                Intent result = new Intent();
                result.putExtra("wifisignenablekey", UserPrefs.isOpenWifiSign());
                // All three exit paths put "wifisignenablekey" holding
                // the stored flag.
                setResult(RESULT_OK, result);
                finish();
            }
        });

    }

    //将时间格式化
    private String formatTime() {
        // Zero-pads both parts to two digits: hour 7 and minute 5 give "07:05", and hour 13 and
        // minute 30 give "13:30".
        StringBuffer result = new StringBuffer();
        String hourStr = String.valueOf(hour);
        String minuteStr = String.valueOf(minute);

        if (hour < 10) {
            hourStr = "0" + hourStr;
        }
        if (minute < 10) {
            minuteStr = "0" + minuteStr;
        }

        result.append(hourStr);
        result.append(":");
        result.append(minuteStr);
        return result.toString();
    }

    //处理切换按钮
    private void refreshSwitch() {
        isOpen = UserPrefs.isOpenWifiSign();
        if (isOpen) {
            autoSignSwitch.setChecked(true);
        } else {
            autoSignSwitch.setChecked(false);
        }
    }

    private void initViews() {
        startFromView = (TextView) findViewById(R.id.tv_wifisign_startfrom);
        startToView = (TextView) findViewById(R.id.tv_wifisign_startto);
        endFromView = (TextView) findViewById(R.id.tv_wifisign_endfrom);
        endToView = (TextView) findViewById(R.id.tv_wifisign_endto);
        whatLayout = (LinearLayout) findViewById(R.id.tv_wifisign_what);
        statusLayout = (RelativeLayout) findViewById(R.id.status_layout);
        autoSignSwitch = (SwitchCompat) findViewById(R.id.mobile_im_check);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on the first key-down of the back key (repeat count 0); the event is still
        // passed to super afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent result = new Intent();
            result.putExtra("wifisignenablekey", UserPrefs.isOpenWifiSign());
            setResult(RESULT_OK, result);
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
        titleBar.setTopTitle(R.string.ext_168);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopLeftClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("wifisignenablekey", UserPrefs.isOpenWifiSign());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_wifisign_startfrom:
                if (isOpen) {
                    showTimePicker(id, id);
                }
                break;
            case R.id.tv_wifisign_startto:
                if (isOpen) {
                    showTimePicker(id, id);
                }
                break;
            case R.id.tv_wifisign_endfrom:
                if (isOpen) {
                    showTimePicker(id, id);
                }
                break;
            case R.id.tv_wifisign_endto:
                if (isOpen) {
                    showTimePicker(id, id);
                }
                break;
            // Tapping this layout has no effect here.
            case R.id.tv_wifisign_what:
                break;
            case R.id.status_layout:
                // Flips the stored flag rather than reading the switch, then forces the switch and
                // isOpen to match the new stored value.
                UserPrefs.setOpenWifiSign(!UserPrefs.isOpenWifiSign());
                refreshSwitch();
                break;
            case R.id.mobile_im_check:
                UserPrefs.setOpenWifiSign(!UserPrefs.isOpenWifiSign());
                refreshSwitch();
                break;
            default:
                break;
        }
    }
}
