/*
 * Binds a ColorEggsActivity.SettingItem to a settings row with a title on the left and either an
 * arrow or a switch on the right, chosen by the item's value. The row and the switch share one
 * click handler. That handler toggles a Boolean value, keeps the switch in step and then notifies
 * the item's listener.
 */
package com.galvonex.ui.adapter.appcenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.ui.activity.ColorEggsActivity;

public class SimpleSettingHolder extends BaseCommonViewHolder {

    private ColorEggsActivity.SettingItem settingItem;

    private ImageView leftIcon;
    private TextView leftText;
    private TextView centerText;
    private ImageView rightAvatar;
    private ImageView rightIconView;
    private TextView rightText;
    private TextView noticeCircle;
    private ImageView rightArrow;
    private ImageView lineView;
    private RadioButton switchView;

    public SimpleSettingHolder(View view) {
        super(view);
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        leftText = (TextView) view.findViewById(R.id.left_text);
        centerText = (TextView) view.findViewById(R.id.center_text);
        rightAvatar = (ImageView) view.findViewById(R.id.right_avatar);
        rightIconView = (ImageView) view.findViewById(R.id.right_icon);
        rightText = (TextView) view.findViewById(R.id.right_text);
        noticeCircle = (TextView) view.findViewById(R.id.notice_circle);
        rightArrow = (ImageView) view.findViewById(R.id.right_arrow);
        switchView = (RadioButton) view.findViewById(R.id.switch_call_remind);
        lineView = (ImageView) view.findViewById(R.id.line);
    }

    public void bind(final ColorEggsActivity.SettingItem item, final int position) {
        settingItem = item;

        // Every view is first made visible so a recycled row starts from the same state; the lines
        // below then hide what this layout does not use.
        leftIcon.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.VISIBLE);
        centerText.setVisibility(View.VISIBLE);
        rightAvatar.setVisibility(View.VISIBLE);
        rightIconView.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        noticeCircle.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        switchView.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);

        leftIcon.setVisibility(View.GONE);
        leftText.setText(item.titleRes);
        centerText.setText("");
        rightAvatar.setVisibility(View.GONE);
        rightIconView.setVisibility(View.GONE);
        rightText.setVisibility(View.INVISIBLE);
        noticeCircle.setVisibility(View.INVISIBLE);

        // A null value means a navigation row with an arrow, and a Boolean means a switch row. Any
        // other non-null value leaves both the switch and the arrow visible from the reset above.
        if (item.mValue == null) {
            switchView.setVisibility(View.GONE);
            rightArrow.setVisibility(View.VISIBLE);
        } else if (item.mValue instanceof Boolean) {
            switchView.setVisibility(View.VISIBLE);
            switchView.setChecked((Boolean) item.mValue);
            rightArrow.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingItem.mValue instanceof Boolean) {
                    settingItem.mValue = !(Boolean) settingItem.mValue;
                    // The switch is a RadioButton, whose own click can only check it, so setting
                    // it from the toggled value is what lets it turn off again.
                    switchView.setChecked((Boolean) settingItem.mValue);
                }
                if (item.listener != null) {
                    // The position passed is the one given to bind, captured when the handler was
                    // created.
                    item.listener.onClick(item, position);
                }
            }
        };

        switchView.setOnClickListener(clickListener);
        itemView.setOnClickListener(clickListener);
    }

    @Override
    public void bindData(Object data, int position) {
        // Casts without checking, so data that is not a SettingItem throws ClassCastException.
        bind((ColorEggsActivity.SettingItem) data, position);
    }
}
