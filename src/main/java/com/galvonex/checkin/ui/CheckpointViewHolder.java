/*
 * Shows one check-in point as a list row and reports taps on it. The constructor inflates the row
 * layout and hands it to the base holder, and bindViews keeps the root view and its two text
 * views. bindData fills those views from the SignPointItem at the given index and then attaches
 * this holder as the row's click and long-click handler. The handlers forward the index from the
 * last bindData call to the listener.
 */
package com.galvonex.checkin.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.SignPointItem;
import com.melvenix.android.ui.holder.BaseHolder;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.domain.SignPointInfo;

import java.util.List;

public class CheckpointViewHolder extends BaseHolder implements View.OnClickListener, View.OnLongClickListener {
    public View itemView;
    private TextView aliasText;
    private TextView remarkText;
    private OnFileItemClickListener listener;
    /**
     * Set on every bindData call so that the click handlers report the index of the item last
     * bound to this row.
     */
    private int position;

    public CheckpointViewHolder(ViewGroup parent, OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.checkpoint_managment_list_item, parent, false));
        this.listener = listener;
    }

    private void bindListeners() {
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void bindViews(View view) {
        itemView = view;
        aliasText = (TextView) itemView.findViewById(R.id.tv_setcheckpoint);
        remarkText = (TextView) itemView.findViewById(R.id.tv_setcheckpoint_remark);
    }

    @Override
    public void bindData(List<BaseItem> filelist, int pos) {
        position = pos;
        BaseItem item = filelist.get(pos);
        // For any other item type, this call changes neither the texts nor the listeners.
        if (item instanceof SignPointItem) {
            SignPointInfo signPoint = ((SignPointItem) item).getSignPoint();
            remarkText.setVisibility(View.VISIBLE);
            // The title falls back to pointName when the alias is blank. The second line falls
            // back to pointName when the address is blank, so a point with only a name shows it on
            // both lines.
            if (!StringUtils2.isBlank(signPoint.alias)) {
                aliasText.setText(signPoint.alias);
            } else {
                aliasText.setText(signPoint.pointName);
            }
            if (!StringUtils2.isBlank(signPoint.pointAddress)) {
                remarkText.setText(signPoint.pointAddress);
            } else {
                remarkText.setText(signPoint.pointName);
            }
            bindListeners();
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps are ignored. The long press below is still consumed.
        if (listener != null) {
            listener.onItemClick(v, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.onItemLongClick(v, position);
        }
        // Returning true consumes the long press, so the normal click does not also fire on
        // release.
        return true;
    }

}
