/*
 * Joins four InputView slots into one code entry and keeps the typed digits in data, whose length
 * is also the index of the next slot. input fills the next slot or empties the last one,
 * clearInputs resets everything, and setInputDone locks every slot.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.hqy.yzj.R;

public class InputViewGroup extends FrameLayout {
    private InputView[] inputViews;
    private String data;

    public InputViewGroup(Context context) {
        this(context, null);
    }

    public InputViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputViewGroup(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.f2f_input_viewgroup, this);
        initView();
    }

    private void initView() {
        // Four slots, matching the four-character limit in input.
        inputViews = new InputView[4];
        inputViews[0] = findViewById(R.id.input_one);
        inputViews[1] = findViewById(R.id.input_two);
        inputViews[2] = findViewById(R.id.input_three);
        inputViews[3] = findViewById(R.id.input_four);
        data = "";
    }

    public void clearInputs() {
        data = "";
        for (int i = 0; i < inputViews.length; i++) {
            // Every slot gets "delete", and slots already showing the placeholder ignore it;
            // locked slots also ignore it and keep their digit, even though data is emptied.
            inputViews[i].input("delete");
        }
    }

    public String getData() {
        // Never returns null, so callers can read length directly.
        return TextUtils.isEmpty(data) ? "" : data;
    }

    public void input(String text) {
        if (!TextUtils.isEmpty(text)) {
            // "delete" on empty data is ignored; with data "47", slot 1 is cleared and data
            // becomes "4".
            if (TextUtils.equals("delete", text) && data.length() > 0) {
                inputViews[data.length() - 1].input(text);
                data = data.substring(0, data.length() - 1);
            } else if (text.compareTo("9") <= 0 && text.compareTo("0") >= 0 && data.length() < 4) {
                inputViews[data.length()].input(text);
                data += text;
            }
        }
    }

    public void setInputDone() {
        for (int i = 0; i < inputViews.length; i++) {
            inputViews[i].setInputDone();
        }
    }
}
