package com.galvonex.ui.view.cn.qqtheme.framework.picker;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonex.ui.view.cn.qqtheme.framework.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One wheel of text options with an optional unit label after it; confirm reports the chosen
 * index and text.
 */
public class OptionPicker extends BasePicker {

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    protected List<String> options = new ArrayList<>();
    protected String selectedOption = "";
    protected int selectedIndex = 0;
    protected String label = "";
    private OnOptionPickListener onOptionPickListener;

    public OptionPicker(Activity activity, String[] options) {
        super(activity);
        this.options.addAll(Arrays.asList(options));
    }

    public void setItems(String[] items) {
        options.clear();
        options.addAll(Arrays.asList(items));
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Preselects the option with this text; an unknown text keeps the first. */
    public void setSelectedItem(String option) {
        this.selectedOption = option;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.onOptionPickListener = listener;
    }

    @NonNull
    @Override
    protected View createView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        WheelView wheel = new WheelView(activity);
        wheel.setTextSize(textSize);
        wheel.setTextColor(normalTextColor, selectedTextColor);
        wheel.setLineVisible(lineVisible);
        wheel.setLineColor(lineColor);
        wheel.setOffset(offset);
        layout.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (label != null && label.length() > 0) {
            TextView labelView = new TextView(activity);
            labelView.setText(label);
            labelView.setTextColor(selectedTextColor);
            labelView.setTextSize(textSize);
            layout.addView(labelView);
        }
        int index = options.indexOf(selectedOption);
        selectedIndex = index < 0 ? 0 : index;
        if (!options.isEmpty()) {
            selectedOption = options.get(selectedIndex);
        }
        wheel.setItems(options, selectedIndex);
        wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int index, String item) {
                selectedIndex = index;
                selectedOption = item;
            }
        });
        return layout;
    }

    @Override
    protected void confirm() {
        if (onOptionPickListener != null) {
            onOptionPickListener.onOptionPicked(selectedIndex, selectedOption);
        }
    }
}
