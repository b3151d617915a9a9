package com.galvonex.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;

/**
 * Holder of the single setting row of CommonListItem: a left label, a right text or value, an
 * optional switch, a red point, an arrow and a divider.
 */
public class CommonListItemView2 extends ListItemHolder {

    private TextView leftText;
    private TextView rightText;
    private TextView valueText;
    private TextView switchTitle;
    private SwitchCompat switchView;
    private ImageView arrowView;
    private View redPoint;
    private View divider;

    public CommonListItemView2(Context context, View view) {
        super(context);
        leftText = (TextView) view.findViewById(R.id.left_text);
        rightText = (TextView) view.findViewById(R.id.right_text);
        valueText = (TextView) view.findViewById(R.id.single_item_value_text);
        switchTitle = (TextView) view.findViewById(R.id.single_item_switch_title);
        switchView = (SwitchCompat) view.findViewById(R.id.single_item_switch);
        arrowView = (ImageView) view.findViewById(R.id.right_arrow);
        redPoint = view.findViewById(R.id.single_item_red_point);
        divider = view.findViewById(R.id.single_item_divider);
    }

    /**
     * Reads the left and right texts and whether the switch, the arrow and the divider show.
     */
    @Override
    public void readAttributes(AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }
        TypedArray a = mContext.obtainStyledAttributes(attributeSet, R.styleable.CommonListItem);
        setLeftText(a.getString(R.styleable.CommonListItem_cli01_leftText));
        setRightText(a.getString(R.styleable.CommonListItem_cli11_rightText));
        switchView.setVisibility(a.getBoolean(R.styleable.CommonListItem_cli13_showSwitch, false) ? View.VISIBLE : View.GONE);
        arrowView.setVisibility(a.getBoolean(R.styleable.CommonListItem_cli21_showArrow, true) ? View.VISIBLE : View.INVISIBLE);
        divider.setVisibility(a.getBoolean(R.styleable.CommonListItem_cli14_showDivider, true) ? View.VISIBLE : View.GONE);
        a.recycle();
    }

    public View getLeftView() {
        return leftText;
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public void setLeftTextRes(int resId) {
        leftText.setText(resId);
    }

    public TextView getRightTextView() {
        return rightText;
    }

    public String getRightText() {
        return rightText.getText().toString();
    }

    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setRightTextResId(int resId) {
        setRightText(mContext.getString(resId));
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    public String getValueText() {
        return valueText.getText().toString();
    }

    public void setValueText(String text) {
        valueText.setText(text);
        valueText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setChecked(boolean checked) {
        switchView.setVisibility(View.VISIBLE);
        switchView.setChecked(checked);
    }

    public void setSwitchChecked(boolean checked) {
        setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    /**
     * The switch then only reports clicks; the listener decides the new state.
     */
    public void setSwitchClickListener(View.OnClickListener listener) {
        switchView.setOnClickListener(listener);
    }

    public void setSwitchTitle(String title) {
        switchTitle.setText(title);
        switchTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setArrowVisibility(int visibility) {
        arrowView.setVisibility(visibility);
    }

    public void setRedPointVisibility(int visibility) {
        redPoint.setVisibility(visibility);
    }

    public void setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
    }
}
