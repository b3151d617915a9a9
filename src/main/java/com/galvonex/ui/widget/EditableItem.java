/*
 * Compound view that inflates a title label and an editable value field into itself, then fills
 * them from four XML attributes read by index: title, value, hint, and an editable flag that
 * defaults to true. The setters turn null or empty input into an empty string. The getters return
 * trimmed text, so callers never get null, but leading and trailing spaces are lost.
 */
package com.galvonex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

public class EditableItem extends LinearLayout {

    private TextView mTitleView;
    private EditText mValueView;

    public EditableItem(Context context) {
        this(context, null);
    }

    public EditableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_editable_item, this);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mValueView = (EditText) findViewById(R.id.tv_value);

        // Indexes 0 to 3 follow the order of the styleable attributes, so reordering them there
        // shifts which value feeds which setter. With null attrs every string reads as null and
        // editable stays true.
        TypedArray array = context.obtainStyledAttributes(attrs, com.hqy.yzj.R.styleable.EditableItem);
        String title = array.getString(0);
        String value = array.getString(1);
        String valueHint = array.getString(2);
        boolean editable = array.getBoolean(3, true);
        setTitle(title);
        setValue(value);
        setValueHint(valueHint);
        setEditable(editable);

        // Recycling hands the array back to the framework, so it must come after the last read
        // from it.
        array.recycle();
    }

    @NonNull
    public String getTitle() {
        return mTitleView.getText().toString().trim();
    }

    @NonNull
    public String getValue() {
        return mValueView.getText().toString().trim();
    }

    public void setEditable(boolean editable) {
        // A disabled field takes no input, but its text can still be read through getValue.
        mValueView.setEnabled(editable);
    }

    public void setTitle(String title) {
        title = (TextUtils.isEmpty(title)) ? "" : title;
        mTitleView.setText(title);
    }

    public void setValue(String value) {
        value = (TextUtils.isEmpty(value)) ? "" : value;
        mValueView.setText(value);
    }

    public void setValueHint(String valueHint) {
        valueHint = (TextUtils.isEmpty(valueHint)) ? "" : valueHint;
        mValueView.setHint(valueHint);
    }
}
