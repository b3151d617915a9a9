/*
 * Binds one selectable configuration option row in a RecyclerView: it shows the option's title,
 * shows a check icon when the option is selected, and stores the bound BaseConfigInfo as the row's
 * tag. A tap reads that item back from the tag, changes selection according to the mode given at
 * construction, then hands the item to the listener passed to bind. In mode 2 the tapped item and
 * every list entry with the same index become selected and all others are cleared; in mode 1 only
 * the tapped item toggles. Taps do nothing until bind has supplied a listener and a tag.
 */
package com.galvonex.ui.activity.focuspush.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.ui.activity.focuspush.adapter.AdvancedSettingAdapter;
import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;

import java.util.List;

public class ConfigOptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private int mode;
    private TextView titleView;
    private View optionView;
    private ImageView selectIcon;
    private AdvancedSettingAdapter.OnItemClickListener selectListener;
    private List<BaseConfigInfo> mList;

    public ConfigOptionHolder(View itemView, int mode) {
        super(itemView);
        this.mode = mode;
        titleView = (TextView) itemView.findViewById(R.id.tv_cfg_opt);
        optionView = itemView.findViewById(R.id.rl_cfg_opt);
        selectIcon = (ImageView) itemView.findViewById(R.id.iv_cfg_sel);
        optionView.setOnClickListener(this);
    }

    public void bind(BaseConfigInfo info, AdvancedSettingAdapter.OnItemClickListener selectListener, List<BaseConfigInfo> mList) {
        this.selectListener = selectListener;
        this.mList = mList;
        titleView.setText(info.getTitle());
        // INVISIBLE rather than GONE keeps the icon's space, so the title stays in place whichever
        // way the state goes.
        selectIcon.setVisibility(info.isSelected() ? View.VISIBLE : View.INVISIBLE);
        optionView.setTag(info);
    }

    /**
     * 当前点击的配置项在选择模式(2)下，选中该项并更新其所有兄弟基础配置项的状态
     * 在多选模式(1)下，切换其基础配置项的选中状态
     */
    private void updateSelection(BaseConfigInfo now) {
        // With a null or empty list nothing changes, even in mode 1, which never reads the list;
        // any other mode value also leaves selection unchanged.
        if (mList == null || mList.size() <= 0) {
            return;
        } else if (mode == 2) {
            now.setSelected(true);
            for (BaseConfigInfo info : mList
                    ) {
                // Matching is by index, not by object identity: if the tapped item has index 3,
                // every entry with index 3 becomes selected and all other entries are cleared.
                info.setSelected(now.getIndex() == info.getIndex());
            }
        } else if (mode == 1) {
            now.setSelected(!now.isSelected());
        }
    }

    @Override
    public void onClick(View v) {
        // Both the listener and the tag come from bind, so a tap before bind, or after a bind with
        // a null listener, is ignored.
        if (v == optionView && selectListener != null && v.getTag() != null) {
            BaseConfigInfo baseConfigInfo = (BaseConfigInfo) v.getTag();
            updateSelection(baseConfigInfo);
            //设置更新后的Info对象
            optionView.setTag(baseConfigInfo);
            // The holder does not redraw selectIcon here; the row shows the new state only when it
            // is bound again.
            selectListener.onItemSelected(baseConfigInfo);
        }
    }
}
