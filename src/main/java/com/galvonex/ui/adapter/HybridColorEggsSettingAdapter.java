/*
 * Binds editable SettingEntity rows (app id, load path, enabled switch, delete icon) in a
 * RecyclerView and writes each edit straight back into the bound entity. A static map remembers
 * the one TextWatcher this adapter attached to each edit field. A rebind can then detach the
 * watcher of the row's previous entity before filling in the new one. Deletion is only reported to
 * the OnItemDeleteListener; the list itself is not changed here.
 */
package com.galvonex.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.SettingEntity;
import com.galvonex.ui.adapter.appcenter.AppEditHolder;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import lombok.Data;

@Data
public class HybridColorEggsSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SettingEntity> data;
    private OnItemDeleteListener deleteListener;
    /**
     * Static and weakly keyed: it is shared by every instance, and an entry does not by itself
     * keep a discarded TextView alive.
     */
    private static final Map<TextView, TextWatcher> WATCHERS = new WeakHashMap<>();

    /**
     * put returns the watcher recorded earlier, which is removed from the field before the new one
     * is added. Passing null just detaches the old watcher and records nothing active.
     */
    private static void replaceWatcher(TextView edit, TextWatcher watcher) {
        TextWatcher old = WATCHERS.put(edit, watcher);
        if (old != null) {
            edit.removeTextChangedListener(old);
        }
        if (watcher != null) {
            edit.addTextChangedListener(watcher);
        }
    }

    public void setDeleteListener(OnItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public OnItemDeleteListener getDeleteListener() {
        return deleteListener;
    }

    @Override
    public String toString() {
        return "HybridColorEggsSettingAdapter(mData=" + getData() + ", mOnItemDeleteClick=" + getDeleteListener() + ")";
    }

    public interface OnItemDeleteListener {
        void onItemDelete(int position, SettingEntity entity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout.viewholder_hybrid_setting, parent,
                false);
        return new AppEditHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SettingEntity entity = data.get(position);
        if (!(holder instanceof AppEditHolder)) {
            return;
        }
        AppEditHolder viewHolder = (AppEditHolder) holder;
        // Detaching both watchers and the check listener must come before setText and setChecked.
        // Otherwise, filling a recycled holder would fire the old listeners and copy this entity's
        // values into the previously bound entity.
        replaceWatcher(viewHolder.appIdEdit, null);
        replaceWatcher(viewHolder.appPathEdit, null);
        viewHolder.selectBox.setOnCheckedChangeListener(null);
        viewHolder.appIdEdit.setText(entity.getAppId());
        viewHolder.appPathEdit.setText(entity.getLoadPath());
        viewHolder.selectBox.setChecked(entity.isEnable());
        // position is fixed at bind time, so the listener receives the index this row had when it
        // was last bound.
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != deleteListener) {
                    deleteListener.onItemDelete(position, entity);
                }
            }
        });
        viewHolder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                entity.setEnable(isChecked);
            }
        });
        replaceWatcher(viewHolder.appPathEdit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                entity.setLoadPath(s != null ? s.toString() : "");
            }
        });
        replaceWatcher(viewHolder.appIdEdit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The app id is trimmed before it is stored, while the load path above is stored
                // untrimmed.
                entity.setAppId(s != null ? s.toString().trim() : "");
            }
        });
    }

    @Override
    public int getItemCount() {
        return null == data ? 0 : data.size();
    }
}
