/*
 * Edits the check-in settings for a group: two photo switches, the check-out search range, the
 * early sign-in time, and the elastic attendance rules. onReset binds the views and listeners and
 * then calls loadSetup. onSetupLoaded stores the returned info and fills the views from it. Each
 * tappable value records its view id in selectedViewId and opens a picker, and the shared
 * pickerListener uses that id to decide which text receives the choice. Saving reads the switches
 * and texts back into the held SignGroupSetupInfo and submits it. hourValue and minuteValue carry
 * the flexible work duration between the loaded data, the time picker and the save.
 */
package com.galvonex.checkin.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.checkin.SignManager;
import com.galvonex.checkin.activity.CheckinGroupSetupActivity;
import com.galvonex.checkin.domain.SignGroupSetupInfo;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.view.cn.qqtheme.framework.picker.NumberPicker;
import com.galvonex.ui.view.cn.qqtheme.framework.picker.OptionPicker;
import com.galvonex.ui.view.cn.qqtheme.framework.picker.TimePicker;

public class GroupSetupController extends BaseFileFragment implements SignManager.SetupListener {

    /**
     * Picker position 0 is the type_1 string and position 1 is type_0. The position goes straight
     * to showElasticityRules, where 0 shows the off-duty rows and 1 the on-duty rows.
     */
    private String[] ruleTypeOptions = {
            SystemUtils.getString2(R.string.sign_elasticity_rule_type_1),
            SystemUtils.getString2(R.string.sign_elasticity_rule_type_0),
    };

    /**
     * Distances offered in meters, shown with the meter unit.
     */
    private int [] rangeOptions = {0, 200, 300, 500};
    /**
     * The id of the last tapped value view. Each click handler sets it before opening a picker, so
     * pickerListener knows which field to update.
     */
    private int selectedViewId = 0;
    private CheckinGroupSetupActivity activity;
    private SignManager requester;
    private SignGroupSetupInfo setupInfo;
    /**
     * Set from the loaded work hours in showElasticityValues and from hourMinuteListener. Read by
     * showTimePicker to preselect the time and by saveSetup to compute the work hours.
     */
    private String hourValue;
    private String minuteValue;


    /**
     * Rebuilt by initPicker each time a picker opens, replacing the previous instance.
     */
    private NumberPicker pickerDialog;

    private CommonListItem checkinPhotoItem;
    private CommonListItem checkoutPhotoItem;
    private CommonListItem elasticityItem;

    private TextView searchRangeText;
    private TextView searchRangeTipText;
    private TextView startTimeText;
    private TextView ruleTypeText;
    private ImageView elasticityButton;
    private TextView offDutyText1;
    private TextView offDutyText2;
    private TextView onDutyText1;
    private TextView onDutyText2;
    private RelativeLayout ruleTypeLayout;
    private RelativeLayout onDutyLayout1;
    private RelativeLayout onDutyLayout2;
    private RelativeLayout offDutyLayout1;
    private RelativeLayout offDutyLayout2;

    private TimePicker.OnTimePickListener hourMinuteListener = new TimePicker.OnTimePickListener() {

        @Override
        public void onTimePicked(String hour, String minute) {
            hourValue = hour;
            minuteValue = minute;
            // For example, "8" and "30" become "8", the hour label, a space, "30" and the minute
            // label.
            offDutyText2.setText(hour + SystemUtils.getString2(R.string.hour) + " " + minute + SystemUtils.getString2(R.string.minute));
        }
    };


    private CompoundButton.OnCheckedChangeListener elasticityCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onElasticityToggled(isChecked);
        }
    };

    private View.OnClickListener rangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedViewId = v.getId();
            String range = searchRangeText.getText().toString();
            showIntPicker(rangeOptions, SystemUtils.getString2(R.string.meter), range);
        }
    };

    private View.OnClickListener startTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedViewId = v.getId();
            String startTime = startTimeText.getText().toString();
            // Offers 0 to 120 minutes in steps of 1, preselecting the current text.
            showNumberPicker(0, 120, 1, activity.getResources().getString(R.string.minute),startTime);
        }
    };

    private View.OnClickListener ruleTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The rule-type picker is opened from the elasticity button, so its result is handled
            // by the iv_checkin_elasticity_btn case in pickerListener.
            selectedViewId = v.getId();
            String rule = ruleTypeText.getText().toString();
            showOptionPicker(ruleTypeOptions, rule);
        }
    };

    private View.OnClickListener offDutyClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedViewId = v.getId();
            String leTime= offDutyText1.getText().toString();
            showNumberPicker(0, 120, 1, activity.getResources().getString(R.string.minute),leTime);
        }
    };

    private View.OnClickListener offDutyClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedViewId = v.getId();
            // This field uses a TimePicker, whose result goes to hourMinuteListener rather than
            // pickerListener.
            showTimePicker();
        }
    };

    private View.OnClickListener onDutyClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedViewId = v.getId();
            String leTime= onDutyText1.getText().toString();
            showNumberPicker(0, 120, 1, activity.getResources().getString(R.string.minute),leTime);
        }
    };

    private View.OnClickListener onDutyClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedViewId = v.getId();
            String leTime= onDutyText2.getText().toString();
            showNumberPicker(0, 120, 1, activity.getResources().getString(R.string.minute),leTime);
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveSetup();
        }
    };

    private OptionPicker.OnOptionPickListener pickerListener = new OptionPicker.OnOptionPickListener() {
        @Override
        public void onOptionPicked(int position, String option) {
            switch (selectedViewId) {
                case R.id.tv_checkout_search_range:
                    // The chosen option carries the meter unit, and stripping it leaves a bare
                    // number that saveSetup can parse. For example, "200" plus the unit becomes
                    // "200", which is also put into the tip text.
                    searchRangeText.setText(option.replace(SystemUtils.getString2(R.string.meter),""));
                    String tips = SystemUtils.getString2(R.string.sign_group_setup_checkout_search_range_tips);
                    searchRangeTipText.setText(String.format(tips, option.replace(SystemUtils.getString2(R.string.meter),"")));
                    break;
                case R.id.iv_checkin_elasticity_btn:
                    ruleTypeText.setText(option);
                    // The picked position, 0 or 1, selects which rule rows are visible and refills
                    // them from setupInfo.
                    showElasticityRules(position,true);
                    break;
                case R.id.tv_sign_start_time:
                    // Stored without the minute unit, like the range, so saveSetup parses it
                    // directly.
                    startTimeText.setText(option.replace(SystemUtils.getString2(R.string.minute), ""));
                    break;
                case R.id.tv_sign_elasticity_rule_off_duty_1:
                    // The duty texts keep their unit suffix, and saveSetup strips it before
                    // parsing.
                    offDutyText1.setText(option);
                    break;
                case R.id.tv_sign_elasticity_rule_off_duty_2:
                    offDutyText2.setText(option);
                    break;
                case R.id.tv_sign_elasticity_rule_on_duty_1:
                    onDutyText1.setText(option);
                    break;
                case R.id.tv_sign_elasticity_rule_on_duty_2:
                    onDutyText2.setText(option);
                    break;
            }
        }
    };

    public GroupSetupController(CheckinGroupSetupActivity activity) {
        this.activity = activity;

        requester = new SignManager();
        requester.setSetupListener(this);

        // Until a load succeeds, saving submits this fresh object, filled only from the views.
        setupInfo = new SignGroupSetupInfo();
    }

    /**
     * With show false, all five rule rows are hidden. With show true, the rule-type row is visible
     * and index 0 or 1 selects the row pair. Any non-zero index is filled as the on-duty pair.
     */
    private void showElasticityRules(int index,boolean show){
        if (!show){
            ruleTypeLayout.setVisibility(View.GONE);
            offDutyLayout1.setVisibility(View.GONE);
            offDutyLayout2.setVisibility(View.GONE);
            onDutyLayout1.setVisibility(View.GONE);
            onDutyLayout2.setVisibility(View.GONE);
        }else{
            ruleTypeLayout.setVisibility(View.VISIBLE);
            if (index == 0){
                offDutyLayout1.setVisibility(View.VISIBLE);
                offDutyLayout2.setVisibility(View.VISIBLE);
                onDutyLayout1.setVisibility(View.GONE);
                onDutyLayout2.setVisibility(View.GONE);
            }else if (index == 1){
                onDutyLayout1.setVisibility(View.VISIBLE);
                onDutyLayout2.setVisibility(View.VISIBLE);
                offDutyLayout1.setVisibility(View.GONE);
                offDutyLayout2.setVisibility(View.GONE);
            }
            // Refills the visible rows from setupInfo, so switching the rule type replaces unsaved
            // edits in those rows with the loaded values.
            showElasticityValues(index);
        }
    }

    private void showNumberPicker(int start, int end, int step, String unit,String times) {
        initPicker();
        pickerDialog.setRange(start, end, step, unit);
        pickerDialog.setSelectedItem(times);
        pickerDialog.show();
    }


    /**
     * Same as showNumberPicker, except the choices come from a fixed int array instead of a range.
     */
    private void showIntPicker(int[] range, String unit, String currentItem) {
        initPicker();
        pickerDialog.setItems(range, unit);
        pickerDialog.setSelectedItem(currentItem);
        pickerDialog.show();
    }

    private void loadSetup() {
        requester.refreshGroups();
    }

    private void saveSetup() {
        setupInfo.setNetworkId(setupInfo.getNetworkId());
        setupInfo.setPhotoInner(checkinPhotoItem.getSingleHolder().isChecked());
        setupInfo.setOpenExtraPicture(checkoutPhotoItem.getSingleHolder().isChecked());
        setupInfo.setFlexibleAttEnable(elasticityItem.getSingleHolder().isChecked());
        // The range and start-time texts hold bare numbers. The duty texts below need the minute
        // unit removed first.
        setupInfo.setExtraRange(StringUtils2.parseIntOrZero(searchRangeText.getText().toString()));
        setupInfo.setEarlySignTime(StringUtils2.parseIntOrZero(startTimeText.getText().toString()));
        String lateTime = onDutyText1.getText().toString().replace(SystemUtils.getString2(R.string.minute), "");
        setupInfo.setLateTime(StringUtils2.parseIntOrZero(lateTime));
        String earlyLeaveTime = onDutyText2.getText().toString().replace(SystemUtils.getString2(R.string.minute), "");
        setupInfo.setEarlyLeaveTime(StringUtils2.parseIntOrZero(earlyLeaveTime));
        String flexibleLateTime = offDutyText1.getText().toString().replace(SystemUtils.getString2(R.string.minute), "");
        setupInfo.setFlexibleLateTime(StringUtils2.parseIntOrZero(flexibleLateTime));
        // Stored as fractional hours. For example, hour "8" and minute "30" give 8 + 30/60.0 =
        // 8.5. The 60.0 forces double division, so the minutes are not dropped.
        setupInfo.setFlexibleWorkHours(StringUtils2.parseIntOrZero(hourValue) + StringUtils2.parseIntOrZero(minuteValue) / 60.0);
        // The outcome arrives in onSetupSaved.
        requester.submitGroupSetup(setupInfo);
    }

    /**
     * Each call builds a new picker with the shared styling and wires it to pickerListener.
     */
    private void initPicker() {
        pickerDialog = new NumberPicker(activity);
        pickerDialog.setTextColor(activity.getResources().getColor(R.color.fc5), activity.getResources().getColor(R.color.fc2));
        pickerDialog.setLineVisible(false);
        pickerDialog.setCancelTextColor(activity.getResources().getColor(R.color.fc2));
        pickerDialog.setCancelTextSize(16);
        pickerDialog.setSubmitTextColor(activity.getResources().getColor(R.color.fc5));
        pickerDialog.setSubmitTextSize(16);
        pickerDialog.setTextSize(16);
        pickerDialog.setOnOptionPickListener(pickerListener);
        pickerDialog.setAnimationStyle(R.style.dialog_bottom);
    }

    private void showTimePicker() {
        TimePicker picker = new TimePicker(activity);
        // Allows 00:00 through 23:59, preselecting the current hourValue and minuteValue.
        picker.setRangeStart(0, 0);
        picker.setLabel(SystemUtils.getString2(R.string.hour), SystemUtils.getString2(R.string.minute));
        picker.setRangeEnd(23, 59);
        picker.setSelectedItem(StringUtils2.parseIntOrZero(hourValue), StringUtils2.parseIntOrZero(minuteValue));
        picker.setOnTimePickListener(hourMinuteListener);
        picker.show();
    }

    private void fillSetupInfo(SignGroupSetupInfo setupInfo) {
        checkinPhotoItem.getSingleHolder().setChecked(setupInfo.isPhotoInner());
        checkoutPhotoItem.getSingleHolder().setChecked(setupInfo.isOpenExtraPicture());
        // The switch is set again below from isFlexibleAttEnable, and that later value is the one
        // left showing.
        elasticityItem.getSingleHolder().setChecked(setupInfo.isOpenExend());

        // Adding "" turns the int into text, and the same number fills the range tip.
        searchRangeText.setText(setupInfo.getExtraRange() + "");
        String tip = SystemUtils.getString2(R.string.sign_group_setup_checkout_search_range_tips);
        searchRangeTipText.setText(String.format(tip, setupInfo.getExtraRange() + ""));

        startTimeText.setText(setupInfo.getEarlySignTime() + "");

        elasticityItem.getSingleHolder().setChecked(setupInfo.isFlexibleAttEnable());
        // Always opens with rule index 0, showing the off-duty rows when elastic attendance is
        // enabled.
        showElasticityRules(0,setupInfo.isFlexibleAttEnable());
    }

    @Override
    public void onReset() {
        checkinPhotoItem = (CommonListItem) activity.findViewById(R.id.layout_checkin_need_take_photo);
        checkoutPhotoItem = (CommonListItem) activity.findViewById(R.id.layout_checkout_need_take_photo);
        elasticityItem = (CommonListItem) activity.findViewById(R.id.layout_sign_elasticity);
        searchRangeText = (TextView) activity.findViewById(R.id.tv_checkout_search_range);
        searchRangeTipText = (TextView) activity.findViewById(R.id.tv_checkout_search_range_tip);
        startTimeText = (TextView) activity.findViewById(R.id.tv_sign_start_time);
        ruleTypeText = (TextView) activity.findViewById(R.id.tv_sign_elasticity_rule_type);
        elasticityButton = (ImageView) activity.findViewById(R.id.iv_checkin_elasticity_btn);
        offDutyText1 = (TextView) activity.findViewById(R.id.tv_sign_elasticity_rule_off_duty_1);
        offDutyText2 = (TextView) activity.findViewById(R.id.tv_sign_elasticity_rule_off_duty_2);
        onDutyText1 = (TextView) activity.findViewById(R.id.tv_sign_elasticity_rule_on_duty_1);
        onDutyText2 = (TextView) activity.findViewById(R.id.tv_sign_elasticity_rule_on_duty_2);
        ruleTypeLayout = (RelativeLayout) activity.findViewById(R.id.rl_sign_elasticity_rule_type);
        onDutyLayout1 = (RelativeLayout) activity.findViewById(R.id.rl_sign_elasticity_rule_on_duty_1);
        onDutyLayout2 = (RelativeLayout) activity.findViewById(R.id.rl_sign_elasticity_rule_on_duty_2);
        offDutyLayout1 = (RelativeLayout) activity.findViewById(R.id.rl_sign_elasticity_rule_off_duty_1);
        offDutyLayout2 = (RelativeLayout) activity.findViewById(R.id.rl_sign_elasticity_rule_off_duty_2);

        // Listeners are attached before loadSetup, so they are in place when the loaded values are
        // filled in.
        elasticityItem.getSingleHolder().setOnCheckedChangeListener(elasticityCheckListener);
        searchRangeText.setOnClickListener(rangeClickListener);
        startTimeText.setOnClickListener(startTimeClickListener);
        elasticityButton.setOnClickListener(ruleTypeClickListener);
        offDutyText1.setOnClickListener(offDutyClickListener1);
        offDutyText2.setOnClickListener(offDutyClickListener2);
        onDutyText1.setOnClickListener(onDutyClickListener1);
        onDutyText2.setOnClickListener(onDutyClickListener2);

        // The save action sits in the title bar's top-right button.
        activity.getTitleBar().setTopRightClickListener(saveClickListener);

        loadSetup();
    }

    @Override
    public void onSetupLoaded(boolean success, SignGroupSetupInfo setupInfo) {
        // On failure or a null result, the current setupInfo and the views stay as they are.
        if (success && setupInfo != null) {
            this.setupInfo = setupInfo;
            fillSetupInfo(setupInfo);
        }
    }

    @Override
    public void onSetupSaved(boolean success, String message) {
        // The loading dialog is dismissed in both cases. The screen closes only on success, so a
        // failed save can be retried.
        LoadingDialogHelper.getInstance().dismissDialog();
        if (success) {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.save_success);
            activity.finish();
        } else {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(),
                    R.string.save_failed);
        }
    }

    /**
     * Same flow as the number pickers, but with text options. The picked position is what selects
     * the rule rows.
     */
    private void showOptionPicker(String[] options, String curItem) {
        initPicker();
        pickerDialog.setItems(options);
        pickerDialog.setSelectedItem(curItem);
        pickerDialog.show();
    }



    /**
     * Turning the switch on always shows the index 0 (off-duty) rows.
     */
    private void onElasticityToggled(boolean checked) {
        showElasticityRules(0,checked);
    }

    /**
     * Splits the stored fractional hours into whole hours and minutes. For example, 8.75 gives
     * intPart 8 and 0.75 × 60 = 45, shown as 8 hours 45 minutes. The cast truncates, so a value
     * just under a whole minute is rounded down. hourValue and minuteValue are refreshed so a
     * later save writes back the same duration.
     */
    private void showElasticityValues(int position) {
        if (position == 0) {
            offDutyText1.setText(setupInfo.getFlexibleLateTime() + SystemUtils.getString2(R.string.minute));

            double workTime = setupInfo.getFlexibleWorkHours();
            int intPart = (int) workTime;
            double decimalPart = workTime - intPart;
            double hour = decimalPart * 60;
            int hourPart = (int) hour;
            hourValue = intPart + "";
            minuteValue = hourPart + "";

            offDutyText2.setText(intPart + SystemUtils.getString2(R.string.hour) + hourPart + SystemUtils.getString2(R.string.minute));
        } else {
            // Position 1 shows the late and early-leave minutes, each followed by the minute unit.
            onDutyText1.setText(setupInfo.getLateTime() + SystemUtils.getString2(R.string.minute));
            onDutyText2.setText(setupInfo.getEarlyLeaveTime() + SystemUtils.getString2(R.string.minute));
        }
    }
}
