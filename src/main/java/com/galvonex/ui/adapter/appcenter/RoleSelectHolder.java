/*
 * Binds a CheckableItem to a radio row in which the whole row, not the radio button, takes clicks.
 * A row click flips the radio, and the checked-change listener writes the new state into the bound
 * item. The handler then calls the item's click listener with the adapter position.
 */
package com.galvonex.ui.adapter.appcenter;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.ui.model.CheckableItem;

public class RoleSelectHolder extends BaseCommonViewHolder<CheckableItem> {

    public RadioButton radioButton;
    public TextView nameView;
    public TextView countView;
    public View divider;

    public View rightIcon;

    private CheckableItem<CheckableItem> item;


    public RoleSelectHolder(View view) {
        super(view);
        radioButton = (RadioButton) view.findViewById(R.id.common_role_item_iv_check);
        nameView = (TextView) view.findViewById(R.id.common_role_item_tv_name);
        countView = (TextView) view.findViewById(R.id.common_role_item_tv_count);
        divider = view.findViewById(R.id.divider);
        rightIcon = view.findViewById(R.id.common_role_item_iv_righticon);

        view.setOnClickListener(clickListener);
        // The radio ignores direct taps, so selection changes only go through the row click
        // handler.
        radioButton.setClickable(false);
        radioButton.setOnCheckedChangeListener(checkListener);
    }

    public void bind(CheckableItem item, int position) {
        if (item != null) {
            // Assigned before setChecked so the checked-change listener writes into this item, not
            // the one previously bound to this recycled holder.
            this.item = item;

            radioButton.setChecked(this.item.checked);
            nameView.setText(item.name);
            countView.setText(item.count);
            rightIcon.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (item != null && buttonView == radioButton) {
                item.checked = isChecked;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Without a click listener on the item, a tap changes nothing; getAdapterPosition can
            // return RecyclerView.NO_POSITION while the row is being removed.
            if (item != null) {
                if (item.clickListener != null) {
                    radioButton.setChecked(!radioButton.isChecked());
                    item.clickListener.onClick(item, position);
                }
            }
        }
    };

    @Override
    public void bindData(CheckableItem data, int position) {
        bind(data, position);
    }
}
