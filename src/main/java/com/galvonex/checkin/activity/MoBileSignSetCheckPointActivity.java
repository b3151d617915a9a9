/*
 * Screen for adding or editing one check-in point: it fills its views from a CheckPointInfo passed
 * in the intent, lets the user change the location, sign radius, remark, the two work periods and
 * the number of clock-ins, then writes the views back into that same object and submits it through
 * CheckPointPresenter. start() puts the mode string and the info into the intent and parks the
 * selected SignPointInfo list in SelectedPersonStore, which readIntentData copies and clears. The
 * mode, "fromEdit" or "fromAdd", decides the title, whether delete is shown, what tapping the
 * location does, and how the result code is handed back. Presenter callbacks and child-screen
 * results update checkPointInfo and redraw through showCheckPointInfo.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;

import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.checkin.domain.CheckPointInfo;
import com.galvonex.checkin.domain.SignPointInfo;
import com.galvonex.checkin.presenter.CheckPointPresenter;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.apache.commons.lang3.StringUtils;

public class MoBileSignSetCheckPointActivity extends SwipeBackActivity implements View.OnClickListener, CheckPointPresenter.CheckPointCallback {

    /**
     * Extra key under which finishWithResult stores the inner result code (36 delete, 37 save)
     * when the mode is "fromAdd" and the outer code is 40.
     */
    public static String resultCloseKey = "v6_closekey";

    private TextView tv_setcheckpoint;
    private TextView tv_setcheckpoint_startfrom;
    private TextView tv_setcheckpoint_startto;
    private TextView tv_setcheckpoint_endfrom;
    private TextView tv_setcheckpoint_endto;
    private TextView tv_sign_bound;
    private TextView tv_setcheckpoint_worktime;
    private TextView tv_setcheckpoint_breaktime;

    /**
     * Hour and minute are shared by showTimePicker, its OnTimeSetListener and formatSelectedTime;
     * they hold the time being picked, not any stored value.
     */
    private int hour = 0;
    private int minute = 0;

    private EditText et_sign_remark;
    private LinearLayout layout_setcheckpoint_delete;

    private RadioGroup rg_checkin_times;

    private RelativeLayout layout_signbound;

    private RelativeLayout layout_remark;

    private RelativeLayout layout_getlocation;

    private String fromWhere;

    private CheckPointInfo checkPointInfo;

    /**
     * Stays null unless the caller stored a non-empty list in SelectedPersonStore; it is passed to
     * the presenter as is.
     */
    private List<SignPointInfo> signPointList;

    /**
     * Built with this activity as its callback, so submit and load results come back through
     * onCheckPointSaved and onCheckPointLoaded.
     */
    private CheckPointPresenter presenter = new CheckPointPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobile_setcheckpoint);
        // readIntentData must run before initViews, because initViews reads fromWhere and ends in
        // showCheckPointInfo, which dereferences checkPointInfo.
        readIntentData();
        initTitleBar(this);
        initViews();
        bindClickListeners();
        setSwipeBackListener();
    }

    private void bindClickListeners() {
        layout_getlocation.setOnClickListener(this);
        tv_setcheckpoint_startfrom.setOnClickListener(this);
        tv_setcheckpoint_startto.setOnClickListener(this);
        tv_setcheckpoint_endfrom.setOnClickListener(this);
        tv_setcheckpoint_endto.setOnClickListener(this);
        layout_setcheckpoint_delete.setOnClickListener(this);
        layout_signbound.setOnClickListener(this);
        layout_remark.setOnClickListener(this);
        et_sign_remark.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the remark is cleared, the hint is swapped to the short prompt; from then
                // on it no longer matches positionName (unless the two strings are equal), so
                // saveCheckPoint will not fall back to the hint.
                if (TextUtils.isEmpty(s.toString())) {
                    et_sign_remark.setHint(R.string.checkin_set_point_input_point_short);
                }
            }
        });
    }

    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            fromWhere = intent.getExtras().getString("fromWhere");
            checkPointInfo = (CheckPointInfo) intent.getExtras().getSerializable("setcheckpointinfokey");
            // The list travels through the singleton store rather than the intent; start() sets it
            // just before launching, and the store is cleared right after so the list is consumed
            // once.
            List<SignPointInfo> selectPerson = (List<SignPointInfo>) SelectedPersonStore.getInstance().getObject();
            if (selectPerson != null && !selectPerson.isEmpty()) {
                // A new ArrayList is used so later clearing of the store does not affect this
                // screen's list.
                signPointList = new ArrayList<>();
                signPointList.addAll(selectPerson);
            }
            SelectedPersonStore.getInstance().clear();
        }
    }

    public static void start(Activity activity, String fromWhere, CheckPointInfo info, List<SignPointInfo> selectPerson, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, MoBileSignSetCheckPointActivity.class);
        intent.putExtra("fromWhere", fromWhere);
        intent.putExtra("setcheckpointinfokey", info);
        // Must be set before startActivityForResult so readIntentData in the new activity finds
        // it.
        SelectedPersonStore.getInstance().setObject(selectPerson);
        activity.startActivityForResult(intent, requestCode);
        TrackUtils.reportSimple("signin_add_checkpoint");
    }

    // 设置侧滑事件监听
    private void setSwipeBackListener() {
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {

            @Override
            public void onEdgeTouch(int state) {
            }

            @Override
            public void onScrollStateChange(int position, float positionOffset) {
            }

            @Override
            public void onScrollOverThreshold() {
                // Once a swipe passes the close threshold, result code 37 is set with the current
                // info, the same code a successful save uses, so the caller receives
                // checkPointInfo even when leaving by swipe.
                Intent intent = new Intent();
                intent.putExtra("setcheckpointinfokey", checkPointInfo);
                setResult(37, intent);
            }
        });
    }

    private void showCheckPointInfo() {
        // The address is shown when present; otherwise the position name is shown. checkPointInfo
        // must be non-null here.
        if (!StringUtils2.isBlank(checkPointInfo.address))
            tv_setcheckpoint.setText(checkPointInfo.address);
        else tv_setcheckpoint.setText(checkPointInfo.positionName);
        // With no remark, the position name becomes the hint, which saveCheckPoint may later adopt
        // as the remark.
        if (!StringUtils2.isBlank(checkPointInfo.positionNameRemark))
            et_sign_remark.setText(checkPointInfo.positionNameRemark);
        else et_sign_remark.setHint(checkPointInfo.positionName);
        // The offset is shown as a number followed by the meter unit string; saveCheckPoint and
        // onLocationClick strip that unit to parse it back.
        tv_sign_bound.setText(checkPointInfo.offset + CursorUtils.getStringById(R.string.meter));
        tv_setcheckpoint_startfrom.setText(checkPointInfo.startWorkBegin);
        tv_setcheckpoint_startto.setText(checkPointInfo.startWorkEnd);
        tv_setcheckpoint_endfrom.setText(checkPointInfo.endWorkBegin);
        tv_setcheckpoint_endto.setText(checkPointInfo.endWorkEnd);
        int checkId = rg_checkin_times.getCheckedRadioButtonId();
        // A value of 2 checks the first radio button; any other value, including 0 from a fresh
        // object, checks the second.
        if (checkPointInfo.clockInSectionTimes == 2) {
            RadioButton button = (RadioButton) rg_checkin_times.getChildAt(0);
            button.setChecked(true);
        } else {
            RadioButton button = (RadioButton) rg_checkin_times.getChildAt(1);
            button.setChecked(true);
        }
        updateDurationTexts();
    }

    private void openSignBoundPage() {
        Bundle bundle = new Bundle();
        bundle.putString("preboundsvalue", tv_sign_bound.getText().toString());
        // Request code 52 is matched in onActivityResult, which puts the returned
        // "forresultpreboundsvalue" text into the bound view.
        IntentHelper.startActivityForResultWithBundle(this,
                MobileSignPointBoundActivity.class, bundle, 52);
    }

    private void confirmDelete() {
        DialogUtils.showDialog(this, CursorUtils.getStringById(R.string.checkin_set_point_dialog_msg_delete),
                CursorUtils.getStringById(R.string.mobilesign_setcheckpoint_delete),
                CursorUtils.getStringById(R.string.btn_dialog_cancel), null,
                CursorUtils.getStringById(R.string.checkin_set_point_dialog_btn_confirm),
                new CommonDialog.DialogClickListener() {
                    @Override
                    public void onButtonClick(View btnView) {
                        // Runs only after the confirm button is tapped; cancel passes a null
                        // listener and does nothing.
                        deleteCheckPoint();
                    }
                }, true, true);
    }

    /**
     * 删除签到中心点
     */
    private void deleteCheckPoint() {
        // No request is made here; a non-null info goes straight to onDeleteResult(true), which
        // toasts and finishes with code 36. A null info leaves the screen open.
        if (checkPointInfo != null)
            onDeleteResult(true);
    }

    private void saveCheckPoint() {
        // Remark and offset are written into checkPointInfo before validation, so an early return
        // below still leaves these values on the shared object.
        checkPointInfo.positionNameRemark = et_sign_remark.getText().toString();
        // If the field is empty but still shows positionName as its hint, that name is used as the
        // remark.
        if (StringUtils2.isBlank(checkPointInfo.positionNameRemark)
                && StringUtils.equals(checkPointInfo.positionName, et_sign_remark.getHint())) {
            checkPointInfo.positionNameRemark = et_sign_remark.getHint().toString();
        }
        String offsetStr = tv_sign_bound.getText().toString().replace(CursorUtils.getStringById(R.string.meter), "");
        // Example: a bound text of "200" plus the meter string becomes "200" and then 200; text
        // that is not a number after stripping throws NumberFormatException here.
        checkPointInfo.offset = Integer.valueOf(offsetStr);
        if (StringUtils2.isBlank(checkPointInfo.positionName)) {
            ToastUtils.showShortToast(this, getString(R.string.checkin_toast_1));
            return;
        }

        if (StringUtils2.isBlank(checkPointInfo.positionNameRemark)) {
            ToastUtils.showShortToast(this, getString(R.string.checkin_toast_2));
            return;
        }
        checkPointInfo.startWorkBegin = tv_setcheckpoint_startfrom.getText().toString();
        checkPointInfo.startWorkEnd = tv_setcheckpoint_startto.getText().toString();

        checkPointInfo.endWorkBegin = tv_setcheckpoint_endfrom.getText().toString();
        checkPointInfo.endWorkEnd = tv_setcheckpoint_endto.getText().toString();
        // The loading dialog is dismissed in onCheckPointSaved when the presenter reports back.
        LoadingDialogHelper.getInstance().showDialog(this, getString(R.string.checkin_loading_1));
        int checkId = rg_checkin_times.getCheckedRadioButtonId();
        RadioButton rg = (RadioButton) rg_checkin_times.findViewById(checkId);
        // Each radio button's tag holds its clock-in count as text, so the checked button decides
        // clockInSectionTimes.
        int times = Integer.parseInt((String) rg.getTag());
        checkPointInfo.clockInSectionTimes = times;

        presenter.submitCheckPoint(checkPointInfo,signPointList);
    }

    private void onSaveSuccess() {
        ToastUtils.showShortToastById(this, R.string.toast_89);
        // 37 is the saved code; finishWithResult maps it according to the mode.
        finishWithResult(37);
    }

    private String formatSelectedTime() {
        // Zero-padding gives fixed "HH:mm" strings, for example hour 7 and minute 5 give "07:05",
        // which makes the string comparisons in showTimePicker order times correctly.
        String hourStr = (hour < 10 ? "0" + hour : String.valueOf(hour));
        String minuteStr = (minute < 10 ? "0" + minute : String.valueOf(minute));
        return hourStr + ":" + minuteStr;
    }

    private void updateDurationTexts() {
        try {
            // Each "HH:mm" text becomes minutes since midnight: "08:30" gives 830, then 8*60 + 30
            // = 510.
            String startFrom = tv_setcheckpoint_startfrom.getText().toString().replace(":", "");
            int startFromStep = Integer.valueOf(startFrom);
            int startFromTemp = startFromStep / 100;
            int startFromHour = startFromTemp * 60;
            startFromHour += (startFromStep % 100);

            String startTo = tv_setcheckpoint_startto.getText().toString().replace(":", "");
            int startToStep = Integer.valueOf(startTo);
            int startToTemp = startToStep / 100;
            int startToHour = startToTemp * 60;
            startToHour += (startToStep % 100);

            String endFrom = tv_setcheckpoint_endfrom.getText().toString().replace(":", "");
            int endFromStep = Integer.valueOf(endFrom);
            int endFromTemp = endFromStep / 100;
            int endFromHour = endFromTemp * 60;
            endFromHour += (endFromStep % 100);

            String endTo = tv_setcheckpoint_endto.getText().toString().replace(":", "");
            int endToStep = Integer.valueOf(endTo);
            int endToTemp = endToStep / 100;
            int endToHour = endToTemp * 60;
            endToHour += (endToStep % 100);

            // Work time is the sum of both periods. Example: 09:00-12:00 is 180 minutes and
            // 13:30-18:00 is 270, so 450 gives 7 hours and 30 minutes.
            int workHour = ((startToHour - startFromHour) + (endToHour - endFromHour)) / 60;
            int workMin = ((startToHour - startFromHour) + (endToHour - endFromHour)) % 60;
            // A whole number of hours shows only the hour part, for example 8 hours rather than 8
            // hours 0 minutes.
            if (workMin <= 0)
                tv_setcheckpoint_worktime.setText(workHour + CursorUtils.getStringById(R.string.hour));
            else
                tv_setcheckpoint_worktime.setText(workHour + CursorUtils.getStringById(R.string.hour) + workMin + CursorUtils.getStringById(R.string.contact_minutes));

            // The break is the gap from the end of the first period to the start of the second;
            // with the times above, 810 - 720 = 90 gives 1 hour 30 minutes.
            int breakHour = (endFromHour - startToHour) / 60;
            int breakMin = (endFromHour - startToHour) % 60;
            if (breakMin <= 0)
                tv_setcheckpoint_breaktime.setText(breakHour + CursorUtils.getStringById(R.string.hour));
            else
                tv_setcheckpoint_breaktime.setText(breakHour + CursorUtils.getStringById(R.string.hour) + breakMin + CursorUtils.getStringById(R.string.contact_minutes));
        } catch (Exception e) {
            // Text that cannot be parsed lands here and leaves both duration views as they were.
            e.printStackTrace();
        }
    }

    private void initViews() {
        layout_getlocation = (RelativeLayout) findViewById(R.id.layout_getlocation);
        tv_setcheckpoint = (TextView) findViewById(R.id.tv_setcheckpoint);
        tv_setcheckpoint_startfrom = (TextView) findViewById(R.id.tv_setcheckpoint_startfrom);
        tv_setcheckpoint_startto = (TextView) findViewById(R.id.tv_setcheckpoint_startto);
        tv_setcheckpoint_endfrom = (TextView) findViewById(R.id.tv_setcheckpoint_endfrom);
        tv_setcheckpoint_endto = (TextView) findViewById(R.id.tv_setcheckpoint_endto);
        layout_setcheckpoint_delete = (LinearLayout) findViewById(R.id.layout_setcheckpoint_delete);
        tv_sign_bound = (TextView) findViewById(R.id.tv_sign_bound);
        tv_setcheckpoint_worktime = (TextView) findViewById(R.id.tv_setcheckpoint_worktime);
        tv_setcheckpoint_breaktime = (TextView) findViewById(R.id.tv_setcheckpoint_breaktime);
        layout_signbound = (RelativeLayout) findViewById(R.id.layout_signbound);
        layout_remark = (RelativeLayout) findViewById(R.id.layout_remark);
        et_sign_remark = (EditText) findViewById(R.id.et_sign_remark);
        rg_checkin_times = (RadioGroup) findViewById(R.id.rg_checkin_times);

        if ("fromEdit".equals(fromWhere)
                || "fromAdd".equals(fromWhere)) {
            // The delete entry is shown only when editing; adding leaves it at its layout default.
            if ("fromEdit".equals(fromWhere)) {
                layout_setcheckpoint_delete.setVisibility(View.VISIBLE);
            }
        }
        findViewById(R.id.iv_checkin_times_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);

                // The arrow is placed so it points at the icon's center: icon x plus half its
                // width, minus the arrow width and the 12dp margin the popup is shown at. Example:
                // icon x 600, width 40, margin 36px gives 600 + 20 - 10 - 36 = 574.
                int iconMarin = DensityUtils.dipToPx(getApplicationContext(), 12);
                int arrowWidth = 10;
                int leftMargin = location[0] + v.getWidth() / 2 - arrowWidth - iconMarin;

                View view = LayoutInflater.from(MoBileSignSetCheckPointActivity.this).inflate(R.layout.checkin_times_popup, null);
                ImageView tv = (ImageView) view.findViewById(R.id.arrow);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();

                layoutParams.leftMargin = leftMargin;

                int width = getResources().getDisplayMetrics().widthPixels;
                // The popup is two thirds of the screen wide and is drawn at the margin x, just
                // below the icon's bottom edge.
                final PopupWindow popupWindow = new PopupWindow(view, (int) (width * 0.667), ViewGroup.LayoutParams.WRAP_CONTENT);
                // A transparent background together with outside-touchable and focusable lets a
                // tap outside the popup close it.
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setAnimationStyle(R.style.adminlocation_popupwindow_anim);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, iconMarin, location[1] + v.getHeight());
            }
        });
        // Called last, once every view above has been found, since it writes into most of them.
        showCheckPointInfo();
    }

    private void finishWithResult(int resultcode) {
        Intent _intent = new Intent();
        _intent.putExtra("setcheckpointinfokey", checkPointInfo);
        // When editing, the caller gets the code as is; when adding, it gets 40 with the real code
        // in the resultCloseKey extra. Any other mode finishes without setting a result.
        if ("fromEdit".equals(fromWhere)) {
            setResult(resultcode, _intent);
        } else if ("fromAdd".equals(fromWhere)) {
            _intent.putExtra(resultCloseKey, resultcode);
            setResult(40, _intent);
        }
        finish();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        if ("fromEdit".equals(fromWhere)) {
            titleBar.setTopTitle(R.string.checkin_set_point_title_1);
        } else if ("fromAdd".equals(fromWhere)) {
            titleBar.setTopTitle(R.string.checkin_set_point_title_2);
        }
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(MoBileSignSetCheckPointActivity.this);
        titleBar.setRightBtnText(R.string.checkin_set_point_title_btn_right);
        // The right title button saves; the result comes back asynchronously through
        // onCheckPointSaved.
        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackUtils.reportSimple("signin_save_checkpoint");
                saveCheckPoint();
            }
        });
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // When adding, going back returns RESULT_OK with the info and its id cleared to
                // null; when editing, it finishes without setting a result here.
                if ("fromAdd".equals(fromWhere)) {
                    setResult(RESULT_OK, intent);
                    intent.putExtra("setcheckpointinfokey", bindCheckPointId(null));
                }
                finish();
            }
        });
    }

    // 获取删除结果
    public void onDeleteResult(boolean isOk) {
        LoadingDialogHelper.getInstance().dismissDialog();
        // On success the screen closes with code 36; on failure it only toasts and stays open.
        if (isOk) {
            ToastUtils.showShortToast(this, getString(R.string.checkin_toast_4));
            finishWithResult(36);
        } else {
            ToastUtils.showShortToast(this, getString(R.string.checkin_toast_5));
        }
    }

    private CheckPointInfo bindCheckPointId(String id) {
        // This changes the shared checkPointInfo itself and returns that same object.
        checkPointInfo.id = id;
        return checkPointInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not resultCode, so any returned intent with the
        // expected extra is applied.
        if (data != null) {
            if (requestCode == 52) {
                String forResult = data.getStringExtra("forresultpreboundsvalue");
                tv_sign_bound.setText(forResult);
            } else if (requestCode == 53) {
                String result = data.getStringExtra("signremarkkey");
                et_sign_remark.setText(result);
            } else if (requestCode == 83) {
                // Result of the map screen opened by onLocationClick; a non-null info replaces the
                // current one and every view is refreshed.
                CheckPointInfo info = (CheckPointInfo) data.getSerializableExtra("setcheckpointinfokey");
                if (info != null) {
                    checkPointInfo = info;
                    showCheckPointInfo();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_getlocation:
                onLocationClick();
                break;
            case R.id.et_sign_remark:
                et_sign_remark.setText("");
                break;
            case R.id.layout_signbound:
                openSignBoundPage();
                break;
            case R.id.tv_setcheckpoint_startfrom:
                showTimePicker(tv_setcheckpoint_startfrom);
                break;
            case R.id.tv_setcheckpoint_startto:
                showTimePicker(tv_setcheckpoint_startto);
                break;
            case R.id.tv_setcheckpoint_endfrom:
                showTimePicker(tv_setcheckpoint_endfrom);
                break;
            case R.id.tv_setcheckpoint_endto:
                showTimePicker(tv_setcheckpoint_endto);
                break;
            case R.id.layout_setcheckpoint_delete:
                confirmDelete();
                break;
            default:
                break;
        }
    }

    private void onLocationClick() {
        // Same unit stripping as in saveCheckPoint; the parsed radius is passed to the map screen.
        String offsetStr = tv_sign_bound.getText().toString().replace(CursorUtils.getStringById(R.string.meter), "");
        int boundsValue = Integer.valueOf(offsetStr);
        if ("fromEdit".equals(fromWhere)) {
            // Editing opens the map with request code 83, while adding finishes right away and
            // returns the info with a null id to the caller.
            MobileSetCheckPointMapActivity.startForEdit(this, "fromEdit", boundsValue, checkPointInfo, 83);
        } else if ("fromAdd".equals(fromWhere)) {
            Intent _intent = new Intent();
            _intent.putExtra("setcheckpointinfokey", bindCheckPointId(null));
            setResult(RESULT_OK, _intent);
            finish();
        }
    }

    private void showTimePicker(final TextView textView) {
        if (textView == null) return;
        String currentTimestr = textView.getText().toString();
        // Expects "HH:mm" text; hour and minute are parsed from either side of the colon to seed
        // the dialog.
        int hindex = currentTimestr.indexOf(":");
        String hourstr = currentTimestr.substring(0, hindex);
        String minstr = currentTimestr.substring(hindex + 1);
        // Only one leading zero is stripped, so "00" becomes "0" and still parses.
        if (hourstr.startsWith("0")) hourstr = hourstr.substring(1);
        if (minstr.startsWith("0")) minstr = minstr.substring(1);
        hour = Integer.parseInt(hourstr);
        minute = Integer.parseInt(minstr);
        TimePickerDialog dialog = new TimePickerDialog(MoBileSignSetCheckPointActivity.this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int inhour, int inminute) {
                hour = inhour;
                minute = inminute;
                String currentSelectime = formatSelectedTime();
                // Times must stay in order: start-from <= start-to <= end-from <= end-to. Equal
                // times pass because only a comparison above 0 is rejected.
                if (textView == tv_setcheckpoint_startfrom) {
                    if (currentSelectime.compareTo(tv_setcheckpoint_startto.getText().toString()) > 0) {
                        ToastUtils.showToast(MoBileSignSetCheckPointActivity.this, getString(R.string.chekcin_toast_6), Toast.LENGTH_LONG);
                        // On rejection the text is left unchanged, though the hour and minute
                        // fields already hold the rejected time.
                        return;
                    }
                } else if (textView == tv_setcheckpoint_startto) {
                    if ((tv_setcheckpoint_startfrom.getText().toString().compareTo(currentSelectime)) > 0
                            || currentSelectime.compareTo(tv_setcheckpoint_endfrom.getText().toString()) > 0) {
                        ToastUtils.showToast(MoBileSignSetCheckPointActivity.this, getString(R.string.chekcin_toast_7), Toast.LENGTH_LONG);
                        return;
                    }
                } else if (textView == tv_setcheckpoint_endfrom) {
                    if ((tv_setcheckpoint_startto.getText().toString().compareTo(currentSelectime)) > 0
                            || currentSelectime.compareTo(tv_setcheckpoint_endto.getText().toString()) > 0) {
                        ToastUtils.showToast(MoBileSignSetCheckPointActivity.this, getString(R.string.chekcin_toast_8), Toast.LENGTH_LONG);
                        return;
                    }
                } else if (textView == tv_setcheckpoint_endto) {
                    if ((tv_setcheckpoint_endfrom.getText().toString().compareTo(currentSelectime)) > 0) {
                        ToastUtils.showToast(MoBileSignSetCheckPointActivity.this, getString(R.string.chekcin_toast_9), Toast.LENGTH_LONG);
                        return;
                    }
                }
                // Only an accepted time reaches the view, and the work and break durations are
                // recomputed from it.
                textView.setText(currentSelectime);
                updateDurationTexts();
            }
        }, hour, minute, true);
        dialog.show();
    }

    @Override
    public void onCheckPointSaved(boolean success, String id, String error) {
        LoadingDialogHelper.getInstance().dismissDialog();
        if (success) {
            // The server id is stored before finishing so the returned info carries it.
            checkPointInfo.id = id;
            onSaveSuccess();
        } else {
            // On failure the server's error text is shown in a dialog and the screen stays open
            // for another try.
            DialogUtils.showDialog(this, error,
                    CursorUtils.getStringById(R.string.checkin_dialog_btn_i_know),
                    null
                    , false, false);
        }
    }

    @Override
    public void onCheckPointLoaded(boolean success, List<CheckPointInfo> results) {
        // Only the first result is used; a failed, null or empty result leaves the screen
        // unchanged.
        if (success && results != null && !results.isEmpty()) {
            checkPointInfo = results.get(0);
            showCheckPointInfo();
        }
    }
}
