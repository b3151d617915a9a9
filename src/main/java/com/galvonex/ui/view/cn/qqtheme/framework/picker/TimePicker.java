package com.galvonex.ui.view.cn.qqtheme.framework.picker;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonex.ui.view.cn.qqtheme.framework.util.DateUtil;
import com.galvonex.ui.view.cn.qqtheme.framework.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hour and minute wheels, two-digit, between a start and an end time; confirm reports both as
 * text.
 */
public class TimePicker extends BasePicker {

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private int startHour = 0, startMinute = 0, endHour = 23, endMinute = 59;
    private String hourLabel = "", minuteLabel = "";
    private String selectedHour = "", selectedMinute = "";
    private OnTimePickListener onTimePickListener;

    public TimePicker(Activity activity) {
        super(activity);
    }

    public void setRangeStart(int hour, int minute) {
        this.startHour = hour;
        this.startMinute = minute;
    }

    public void setRangeEnd(int hour, int minute) {
        this.endHour = hour;
        this.endMinute = minute;
    }

    public void setLabel(String hourLabel, String minuteLabel) {
        this.hourLabel = hourLabel;
        this.minuteLabel = minuteLabel;
    }

    public void setSelectedItem(int hour, int minute) {
        this.selectedHour = DateUtil.formatNumber(hour);
        this.selectedMinute = DateUtil.formatNumber(minute);
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.onTimePickListener = listener;
    }

    private WheelView newWheel() {
        WheelView wheel = new WheelView(activity);
        wheel.setTextSize(textSize);
        wheel.setTextColor(normalTextColor, selectedTextColor);
        wheel.setLineVisible(lineVisible);
        wheel.setLineColor(lineColor);
        wheel.setOffset(offset);
        return wheel;
    }

    private List<String> minutesFor(String hour) {
        int h = hour.isEmpty() ? startHour : Integer.parseInt(hour);
        int from = h == startHour ? startMinute : 0;
        int to = h == endHour ? endMinute : 59;
        List<String> minutes = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            minutes.add(DateUtil.formatNumber(i));
        }
        return minutes;
    }

    private TextView newLabel(String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(selectedTextColor);
        label.setTextSize(textSize);
        return label;
    }

    @NonNull
    @Override
    protected View createView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        WheelView hourWheel = newWheel();
        WheelView minuteWheel = newWheel();
        layout.addView(hourWheel);
        layout.addView(newLabel(hourLabel));
        layout.addView(minuteWheel);
        layout.addView(newLabel(minuteLabel));

        List<String> hours = new ArrayList<>();
        for (int i = startHour; i <= endHour; i++) {
            hours.add(DateUtil.formatNumber(i));
        }
        if (!hours.contains(selectedHour)) {
            selectedHour = hours.isEmpty() ? "" : hours.get(0);
        }
        List<String> minutes = minutesFor(selectedHour);
        if (!minutes.contains(selectedMinute)) {
            selectedMinute = minutes.isEmpty() ? "" : minutes.get(0);
        }
        hourWheel.setItems(hours, selectedHour);
        minuteWheel.setItems(minutes, selectedMinute);
        hourWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int index, String item) {
                selectedHour = item;
                List<String> hourMinutes = minutesFor(item);
                if (!hourMinutes.contains(selectedMinute)) {
                    selectedMinute = hourMinutes.isEmpty() ? "" : hourMinutes.get(0);
                }
                minuteWheel.setItems(hourMinutes, selectedMinute);
            }
        });
        minuteWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int index, String item) {
                selectedMinute = item;
            }
        });
        return layout;
    }

    @Override
    protected void confirm() {
        if (onTimePickListener != null) {
            onTimePickListener.onTimePicked(selectedHour, selectedMinute);
        }
    }
}
