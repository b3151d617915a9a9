/*
 * Shows a wheel picker for a date and a time, built from year, month, day, hour and minute wheels
 * laid side by side, and reports the choice to a listener on confirm. The constructor fills the
 * year, month and day lists and seeds the time with the current clock. setRange and setSelection
 * change those lists and indices, and they take effect only when called before createView builds
 * the wheels from them. While the view is open, wheel callbacks write back into the shared index
 * and time fields, and a year or month change rebuilds the day list to fit that month. confirm
 * then reads those fields and casts the listener to the interface that matches the mode.
 */
package com.galvonex.ui.view.cn.qqtheme.framework.picker;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.ui.view.cn.qqtheme.framework.util.DateUtil;
import com.galvonex.ui.view.cn.qqtheme.framework.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Extends BasePicker by supplying the content view and the confirm action. The mode picks which
 * date wheels are shown and which listener interface confirm calls.
 */
public class DateTimePicker extends BasePicker {
    /**
     * Marker type only. confirm casts it to one of the three sub-interfaces by mode, so the object
     * passed to setListener must implement the one for the chosen mode, or the cast throws
     * ClassCastException.
     */
    public interface OnPickListener {
    }
    /**
     * Used for every mode other than 1 and 2. Each value is the text of a wheel item.
     */
    public interface YearMonthDayTimeListener extends OnPickListener{
        void onYearMonthDayTimeSelected(String year, String month, String day, String hour, String minute);
    }

    /**
     * Used in mode 1, where the day wheel is hidden, so no day is passed.
     */
    public interface YearMonthTimeListener extends OnPickListener{
        void onYearMonthTimeSelected(String year, String month, String hour, String minute);
    }
    /**
     * Used in mode 2, where the year wheel is hidden.
     */
    public interface MonthDayTimeListener extends OnPickListener{
        void onMonthDayTimeSelected(String month, String day, String hour, String minute);
    }
    /**
     * When this is null, confirm does nothing.
     */
    private OnPickListener listener;
    private int minuteStep = 1;//分钟间隔
    /**
     * Mode 1 hides the day wheel and mode 2 hides the year wheel. Mode 4 gives the hour wheel 12
     * items instead of 24. Any other value shows all five wheels and, in confirm, goes to
     * YearMonthDayTimeListener.
     */
    private int mode;
    {
        // Instance initializer. It runs after the superclass constructor and before the
        // constructor body, and sets a default size of 16 for the wheels and labels.
        textSize = 16;
    }

    /**
     * Field initializers such as yearList run before this body even though they are declared below
     * it, so the lists already exist here. selectedHour and selectedMinute are likewise first set
     * to "" and then overwritten with the current hour and minute.
     */
    public DateTimePicker(Activity activity, int mode) {
        super(activity);
        this.mode = mode;//1:年月 2:月日 3:年月日
        // The default year range is 2000 to 2050 inclusive; setRange replaces it.
        for (int i = 2000; i <= 2050; i++) {//年
            yearList.add(String.valueOf(i));
        }
        for (int i = 1; i <= 12; i++) {//月
            monthList.add(DateUtil.formatNumber(i));
        }
        // Starts with 31 days whatever the month. The list is only cut to the real month length
        // when the year or month wheel reports a selection.
        for (int i = 1; i <= 31; i++) {//日
            dayList.add(DateUtil.formatNumber(i));
        }

        // Seeds the time wheels with the current hour (0 to 23) and minute. setSelection can
        // replace both.
        selectedHour = DateUtil.formatNumber(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        selectedMinute = DateUtil.formatNumber(Calendar.getInstance().get(Calendar.MINUTE));
    }
    /**
     * Item lists for the three date wheels. They are kept in ascending numeric order because
     * findIndex binary-searches them.
     */
    private ArrayList<String> yearList = new ArrayList<>();
    private ArrayList<String> monthList = new ArrayList<>();
    private ArrayList<String> dayList = new ArrayList<>();

    /**
     * Unit labels shown after each wheel. An empty string leaves the TextView without text.
     */
    private String yearLabel = SystemUtils.getString2(R.string.contact_year);
    private String monthLabel = SystemUtils.getString2(R.string.contact_month);
    private String dayLabel = SystemUtils.getString2(R.string.contact_ri);

    /**
     * Indices into yearList, monthList and dayList. The wheel callbacks update them and the
     * getters read from them.
     */
    private int selectedYearIndex = 0;
    private int selectedMonthIndex = 0;
    private int selectedDayIndex = 0;
    private String hourLabel = SystemUtils.getString2(R.string.contact_hours);
    private String minuteLabel = SystemUtils.getString2(R.string.contact_minutes);
    /**
     * Hour and minute are kept as item text rather than as indices. The hour wheel is selected by
     * this text in createView.
     */
    private String selectedHour = "";
    private String selectedMinute = "";

    /**
     * Maps a number to its position in an ascending list of number strings, or returns 0 (the
     * first item) when the number is absent. For example, searching monthList for 3 matches the
     * item for 3 at index 2. Searching the default yearList for 1999 misses, so the result is 0
     * and the wheel starts at 2000.
     */
    private int findIndex(ArrayList<String> list, int value) {
        int resultIndex = Collections.binarySearch(list, value, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                // The key is an Integer while the list items are Strings, so both sides go through
                // toString before they are compared.
                String lstr = lhs.toString();
                String rstr = rhs.toString();
                // Strips one leading zero from each side before parsing, so a zero-padded item and
                // a plain number compare as equal.
                if (lstr.startsWith("0")) {
                    lstr = lstr.substring(1);
                }
                if (rstr.startsWith("0")) {
                    rstr = rstr.substring(1);
                }
                return Integer.parseInt(lstr) - Integer.parseInt(rstr);
            }
        });
        // On a miss, binarySearch returns a negative insertion point. That is replaced by 0, not
        // by the nearest value.
        if (resultIndex < 0) {
            return 0;//默认选中第一个
        } else {
            return resultIndex;
        }
    }
    /**
     * Pass an instance of the listener sub-interface that matches the mode given to the
     * constructor.
     */
    public void setListener(OnPickListener listener) {
        this.listener = listener;
    }
    /**
     * Builds a centred horizontal row of five wheel and label pairs in year, month, day, hour,
     * minute order and hides pairs by mode. It fills each wheel from the current lists and
     * selections and installs callbacks that write selections back into the fields. The year and
     * month callbacks capture the day wheel so they can refill it.
     */
    @NonNull
    @Override
    protected View createView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        WheelView wheelYear = new WheelView(activity.getBaseContext());
        LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wheelYear.setLayoutParams(param0);
        wheelYear.setTextSize(textSize);
        wheelYear.setTextColor(normalTextColor, selectedTextColor);
        wheelYear.setLineVisible(lineVisible);
        wheelYear.setLineColor(lineColor);
        wheelYear.setOffset(offset);
        layout.addView(wheelYear);

        TextView txtLabelYear = new TextView(activity);
        LinearLayout.LayoutParams param8 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtLabelYear.setLayoutParams(param8);
        txtLabelYear.setTextSize(textSize);
        txtLabelYear.setTextColor(selectedTextColor);
        if (!TextUtils.isEmpty(yearLabel)) {
            txtLabelYear.setText(yearLabel);
        }
        layout.addView(txtLabelYear);

        WheelView wheelMonth = new WheelView(activity.getBaseContext());
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wheelMonth.setLayoutParams(param1);
        wheelMonth.setTextSize(textSize);
        wheelMonth.setTextColor(normalTextColor, selectedTextColor);
        wheelMonth.setLineVisible(lineVisible);
        wheelMonth.setLineColor(lineColor);
        wheelMonth.setOffset(offset);
        layout.addView(wheelMonth);

        TextView txtLabelMonth = new TextView(activity);
        LinearLayout.LayoutParams param9 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtLabelMonth.setLayoutParams(param9);
        txtLabelMonth.setTextSize(textSize);
        txtLabelMonth.setTextColor(selectedTextColor);
        if (!TextUtils.isEmpty(monthLabel)) {
            txtLabelMonth.setText(monthLabel);
        }
        layout.addView(txtLabelMonth);

        WheelView wheelDay = new WheelView(activity.getBaseContext());
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wheelDay.setLayoutParams(param2);
        wheelDay.setTextSize(textSize);
        wheelDay.setTextColor(normalTextColor, selectedTextColor);
        wheelDay.setLineVisible(lineVisible);
        wheelDay.setLineColor(lineColor);
        wheelDay.setOffset(offset);
        layout.addView(wheelDay);

        TextView txtLabelDay = new TextView(activity);
        LinearLayout.LayoutParams param10 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtLabelDay.setLayoutParams(param10);
        txtLabelDay.setTextSize(textSize);
        txtLabelDay.setTextColor(selectedTextColor);
        if (!TextUtils.isEmpty(dayLabel)) {
            txtLabelDay.setText(dayLabel);
        }
        layout.addView(txtLabelDay);

        WheelView wheelHour = new WheelView(activity);
        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wheelHour.setLayoutParams(param3);
        wheelHour.setTextSize(textSize);
        wheelHour.setTextColor(normalTextColor, selectedTextColor);
        wheelHour.setLineVisible(lineVisible);
        wheelHour.setLineColor(lineColor);
        wheelHour.setOffset(offset);
        layout.addView(wheelHour);

        TextView txtLabelHour = new TextView(activity);
        LinearLayout.LayoutParams param11 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtLabelHour.setLayoutParams(param11);
        txtLabelHour.setTextSize(textSize);
        txtLabelHour.setTextColor(selectedTextColor);
        if (!TextUtils.isEmpty(hourLabel)) {
            txtLabelHour.setText(hourLabel);
        }
        layout.addView(txtLabelHour);

        WheelView wheelMinute = new WheelView(activity);
        LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wheelMinute.setLayoutParams(param4);
        wheelMinute.setTextSize(textSize);
        wheelMinute.setTextColor(normalTextColor, selectedTextColor);
        wheelMinute.setLineVisible(lineVisible);
        wheelMinute.setLineColor(lineColor);
        wheelMinute.setOffset(offset);
        layout.addView(wheelMinute);

        TextView txtLabelMinute = new TextView(activity);
        LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtLabelMinute.setLayoutParams(param12);
        txtLabelMinute.setTextSize(textSize);
        txtLabelMinute.setTextColor(selectedTextColor);
        if (!TextUtils.isEmpty(minuteLabel)) {
            txtLabelMinute.setText(minuteLabel);
        }
        layout.addView(txtLabelMinute);

        // GONE is used so that hidden pairs take no space and the remaining wheels stay centred.
        if (mode == 1) {//年月
            wheelDay.setVisibility(View.GONE);
            txtLabelDay.setVisibility(View.GONE);
        } else if (mode == 2) {//月日
            wheelYear.setVisibility(View.GONE);
            txtLabelYear.setVisibility(View.GONE);
        }

        // In mode 2 the year wheel gets no items and no callback, so selectedYearIndex keeps
        // whatever setSelection gave it (0 by default).
        if(mode != 2) {//年月日,年月
            if (!TextUtils.isEmpty(yearLabel)) {
                txtLabelYear.setText(yearLabel);
            }
            if (selectedYearIndex == 0) {
                wheelYear.setItems(yearList);
            } else {
                wheelYear.setItems(yearList, selectedYearIndex);
            }
            wheelYear.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(boolean isUserScroll, int index, String item) {
                    // Rebuilds the day list from the chosen year and the currently selected month,
                    // then clamps the day index. For example, if maxDays comes back as 28 while
                    // index 30 (day 31) is selected, the index becomes 27, the last day.
                    selectedYearIndex = index;
                    dayList.clear();
                    int maxDays = DateUtil.getDaysInMonth(DateUtil.parseNumber(item), DateUtil.parseNumber(monthList.get(selectedMonthIndex)));
                    for (int i = 1; i <= maxDays; i++) {
                        dayList.add(DateUtil.formatNumber(i));
                    }
                    if (selectedDayIndex >= maxDays) {
                        selectedDayIndex = dayList.size() - 1;
                    }
                    wheelDay.setItems(dayList, selectedDayIndex);
                }
            });
        }
        //年月日，年月，月日
        if(!TextUtils.isEmpty(monthLabel)) {
            txtLabelMonth.setText(monthLabel);
        }
        // Index 0 uses the one-argument setItems; any other index is passed explicitly.
        if (selectedMonthIndex == 0) {
            wheelMonth.setItems(monthList);
        } else {
            wheelMonth.setItems(monthList, selectedMonthIndex);
        }
        // Mirrors the year callback but reads the year from yearList at selectedYearIndex. In mode
        // 2 that is the hidden year, which is still used for the day count.
        wheelMonth.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int index, String item) {
                selectedMonthIndex = index;

                if (mode != 1) {//年月不需要下面代码，没有日期
                    dayList.clear();
                    int maxDays = DateUtil.getDaysInMonth(DateUtil.parseNumber(yearList.get(selectedYearIndex)), DateUtil.parseNumber(item));
                    for (int i = 1; i <= maxDays; i++) {
                        dayList.add(DateUtil.formatNumber(i));
                    }
                    if (selectedDayIndex >= maxDays) {
                        selectedDayIndex = dayList.size() - 1;
                    }
                    wheelDay.setItems(dayList, selectedDayIndex);
                }
            }
        });

        if(mode != 1) {//月日，年月日
            if (!TextUtils.isEmpty(dayLabel)) {
                txtLabelDay.setText(dayLabel);
            }
            // selectedDayIndex may come from setSelection against the 31-entry list. The list is
            // not trimmed to the month here before the wheel shows it.
            if (selectedDayIndex == 0) {
                wheelDay.setItems(dayList);
            } else {
                wheelDay.setItems(dayList, selectedDayIndex);
            }
            wheelDay.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(boolean isUserScroll, int index, String item) {
                    selectedDayIndex = index;
                }
            });
        }
        //时分,年月选择了时间，月日，年月日
        //模式4时小时为12时制
        ArrayList<String> hourList = new ArrayList<>();
        // Mode 4 offers 12 hour items for 1 to 12. Every other mode offers 24 items for 0 to 23.
        if(mode == 4){
            for (int i = 1; i <= 12; i++) {
                hourList.add(DateUtil.formatNumber(i));
            }
        } else {
            for (int i = 0; i < 24; i++) {
                hourList.add(DateUtil.formatNumber(i));
            }
        }
        wheelHour.setItems(hourList, selectedHour);
        //按分钟间隔生成两位数的分钟列表
        ArrayList<String> minuteList = new ArrayList<>();
        // With minuteStep at 1, this yields 60 entries for 0 to 59.
        for (int i = 0; i < 60; i += minuteStep) {
            minuteList.add(DateUtil.formatNumber(i));
        }
        int minuteIndex;
        // The minute text becomes an index by dividing by the step. For example, "37" with a step
        // of 5 gives index 7, the item for 35. Values above 60, or an index past the end of the
        // list, fall back to the first item.
        if(Integer.valueOf(selectedMinute) > 60){
            minuteIndex = 0;
        } else {
            minuteIndex = Integer.valueOf(selectedMinute)/minuteStep;
        }
        wheelMinute.setItems(minuteList, minuteIndex >= minuteList.size() ? 0 : minuteIndex);
        // The hour and minute callbacks store the item text, so confirm passes exactly what the
        // wheel shows.
        wheelHour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int index, String item) {
                selectedHour = item;
            }
        });
        wheelMinute.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int index, String item) {
                selectedMinute = item;
            }
        });
        return layout;
    }

    /**
     * Returns the item text at the stored index, so the index must lie within the current list.
     */
    public String getSelectedYear() {
        return yearList.get(selectedYearIndex);
    }

    public String getSelectedMonth() {
        return monthList.get(selectedMonthIndex);
    }

    /**
     * In mode 1 this still returns an item from the hidden day list.
     */
    public String getSelectedDay(){
        return dayList.get(selectedDayIndex);
    }

    /**
     * Each date part is looked up with findIndex, so values missing from the lists select the
     * first item. Hour and minute are stored as formatted strings. Call this after setRange and
     * before the view is built.
     */
    public void setSelection(int year, int month, int day, int hour, int minute) {
        selectedYearIndex = findIndex(yearList, year);
        selectedMonthIndex = findIndex(monthList, month);
        selectedDayIndex = findIndex(dayList, day);
        selectedHour = DateUtil.formatNumber(hour);
        selectedMinute = DateUtil.formatNumber(minute);
    }

    /**
     * Replaces the years with start to end inclusive; when start is greater than end, the list
     * ends up empty. selectedYearIndex is left as it was.
     */
    public void setRange(int start, int end) {
        yearList.clear();
        for (int i = start; i <= end; i++) {
            yearList.add(String.valueOf(i));
        }
    }

    @Override
    protected void confirm() {
        // Nothing is reported without a listener. All three date values are read before the
        // switch, whichever mode is active.
        if (listener != null) {
            final String year = getSelectedYear();
            final String month = getSelectedMonth();
            final String day = getSelectedDay();
            // The cast follows the mode. Mode 4 and any other value fall to the default branch.
            switch (mode) {
                case 1://年月
                    ((YearMonthTimeListener) listener).onYearMonthTimeSelected(year, month, selectedHour, selectedMinute);
                    break;
                case 2://月日
                    ((MonthDayTimeListener) listener).onMonthDayTimeSelected(month, day, selectedHour, selectedMinute);
                    break;
                default://年月日
                    ((YearMonthDayTimeListener) listener).onYearMonthDayTimeSelected(year, month, day, selectedHour, selectedMinute);
                    break;
            }
        }
    }
}
