package com.galvonex.ui.activity.focuspush.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;
import com.galvonex.ui.activity.focuspush.holder.ConfigOptionHolder;

import java.util.List;

/**
 * Option list of the workday (type 1, several may be selected) or meeting-duration (type 2, one
 * is selected) page.
 */
public class AdvancedSettingAdapter extends RecyclerView.Adapter<ConfigOptionHolder> {

    public interface OnItemClickListener {
        void onItemSelected(BaseConfigInfo info);
    }

    private List<BaseConfigInfo> mList;
    private OnItemClickListener listener;
    private int type;

    public AdvancedSettingAdapter(List<BaseConfigInfo> list, OnItemClickListener listener, int type) {
        this.mList = list;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public ConfigOptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_focus_push_config, parent, false);
        return new ConfigOptionHolder(view, type);
    }

    @Override
    public void onBindViewHolder(ConfigOptionHolder holder, int position) {
        holder.bind(mList.get(position), listener, mList);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Indexes of the selected options in list order, joined by commas, e.g. "1,3"; empty when
     * none is selected.
     */
    public String getSelectedIndexes() {
        StringBuilder sb = new StringBuilder();
        if (mList != null) {
            for (BaseConfigInfo info : mList) {
                if (info.isSelected()) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(info.getIndex());
                }
            }
        }
        return sb.toString();
    }
}
