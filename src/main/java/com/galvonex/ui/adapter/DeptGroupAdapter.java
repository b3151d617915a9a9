/*
 * Shows people in a RecyclerView, each row with a photo and, unless hidden, a label. The framework
 * callbacks forward to createDeptHolder and bindItem. setHideName switches the label off for all
 * rows but does not notify, so it applies from the next bind.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;

import java.util.List;

public class DeptGroupAdapter extends RecyclerView.Adapter {

    Context context;
    List<Person> depts;


    public DeptGroupAdapter(List<Person> depts, Context context) {
        this.context = context;
        this.depts = depts;
    }

    public void bindItem(DeptGroupViewHolder holder, int pos){

        // A null list or a null entry leaves the holder unbound.
        if(depts == null) return;

        Person dept = depts.get(pos);
        if(dept == null)  return;
        // Loads the photo with the common people image as a small placeholder.
        ImageLoader.loadImageWithSmallPlaceholder(context, dept.photoUrl, holder.photoView,
                R.drawable.common_img_people);

        if (hideName) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            // The label falls back to defaultPhone when name is blank; when both are blank the
            // text is not set.
            if (!StringUtils2.isNullOrBlank(dept.name)) {
                holder.nameView.setText(dept.name);
            } else if (!StringUtils2.isNullOrBlank(dept.defaultPhone)) {
                holder.nameView.setText(dept.defaultPhone);
            }
        }



    }

    @Override
    public int getItemCount() {
        return depts.size();
    }

    private boolean hideName = false;

    public void setHideName(boolean hideName) {
        this.hideName = hideName;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DeptGroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeptHolder(parent, viewType);
    }

    public DeptGroupViewHolder createDeptHolder(ViewGroup parent, int viewType) {

        // Inflates with the adapter's context rather than the parent's, with attachToRoot false so
        // RecyclerView attaches the row.
        return new DeptGroupViewHolder(LayoutInflater.from(context).inflate(R.layout.deptgroup_adapter_item, parent, false));
    }

    public class DeptGroupViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;
        TextView nameView;
        public DeptGroupViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_mid_1st_name);
        }
    }
}
