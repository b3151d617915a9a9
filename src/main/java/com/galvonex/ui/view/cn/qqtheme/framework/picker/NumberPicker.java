package com.galvonex.ui.view.cn.qqtheme.framework.picker;

import android.app.Activity;

/**
 * An OptionPicker of numbers, given as a range with a step or as a list, with a unit label.
 */
public class NumberPicker extends OptionPicker {

    public NumberPicker(Activity activity) {
        super(activity, new String[]{});
    }

    /** The numbers start, start + step, ... up to end inclusive. */
    public void setRange(int start, int end, int step, String label) {
        options.clear();
        for (int i = start; i <= end; i += step) {
            options.add(String.valueOf(i));
        }
        setLabel(label);
    }

    public void setItems(int[] items, String label) {
        options.clear();
        for (int item : items) {
            options.add(String.valueOf(item));
        }
        setLabel(label);
    }
}
