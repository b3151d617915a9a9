/*
 * Shows a mixed list of departments, members and roles, each held in a ChangeAppPermissionWrapper.
 * getItemViewType maps the wrapper's view type to one of three int constants. onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder fills that holder from the
 * wrapper's organisation, person or role data. The check icon, right icon, register view and radio
 * button are hidden on the rows that have them.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.groupfile.ColleagueHolder;
import com.melvenix.android.ui.groupfile.MemberHolder;
import com.melvenix.android.ui.model.ChangeAppPermissionWrapper;
import com.galvonex.ui.adapter.appcenter.RoleSelectHolder;

import java.util.ArrayList;
import java.util.List;

public class OrgSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * setItems replaces this list by reference.
     */
    private List<ChangeAppPermissionWrapper> items = new ArrayList<>();

    private final int TYPE_DEPARTMENT = 1;
    private final int TYPE_MEMBER = 2;
    private final int TYPE_ROLE = 3;

    public OrgSelectAdapter(Context context) {
        this.mContext = context;
    }

    public void setItems(List<ChangeAppPermissionWrapper> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Department is the fallback for any wrapper type not listed.
        int type = TYPE_DEPARTMENT;
        switch (items.get(position).getViewType()) {
            case DEPARTMENT:
                type = TYPE_DEPARTMENT;
                break;
            case MEMBER:
                type = TYPE_MEMBER;
                break;
            case ROLE:
                type = TYPE_ROLE;
                break;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChangeAppPermissionWrapper data = items.get(position);
        // Dispatch uses the holder's own type, which was fixed when onCreateViewHolder built it,
        // so each cast matches the holder class created for that type.
        switch (holder.getItemViewType()) {
            case TYPE_DEPARTMENT:
                MemberHolder mHolder = (MemberHolder) holder;
                mHolder.rightIcon.setVisibility(View.GONE);
                // The department name comes from the detail object when present, otherwise from
                // the basic org info.
                if (data.getOrgDetail() != null) {
                    mHolder.nameView.setText(data.getOrgDetail().getName());
                } else {
                    mHolder.nameView.setText(data.getOrgInfo().getName());
                }
                mHolder.checkIcon.setVisibility(View.INVISIBLE);
                mHolder.countView.setVisibility(View.GONE);
                mHolder.divider.setVisibility(View.VISIBLE);
                break;
            case TYPE_MEMBER:
                ColleagueHolder cHolder = (ColleagueHolder) holder;
                // Member rows hide the section title, show the job title under the name, and load
                // the photo with a default portrait as placeholder.
                cHolder.mTitleLayout.setVisibility(View.GONE);
                cHolder.nameView.setText(data.getPersonDetail().name);
                cHolder.titleView.setVisibility(View.VISIBLE);
                cHolder.titleView.setText(data.getPersonDetail().jobTitle);
                cHolder.divider.setVisibility(View.VISIBLE);
                cHolder.registerView.setVisibility(View.INVISIBLE);
                ImageLoader.loadDefaultTransformedImage(mContext, data.getPersonDetail().photoUrl, cHolder.portraitView, R.drawable.common_img_people);
                break;
            case TYPE_ROLE:
                RoleSelectHolder rHolder = (RoleSelectHolder) holder;
                rHolder.rightIcon.setVisibility(View.GONE);
                rHolder.countView.setText(data.getRoleData().count);
                rHolder.nameView.setText(data.getRoleData().name);
                rHolder.radioButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type outside the three constants, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_DEPARTMENT:
                View mainView = LayoutInflater.from(mContext).inflate(R.layout.department_select_item, parent, false);
                holder = new MemberHolder(mainView);
                break;
            case TYPE_MEMBER:
                View view = LayoutInflater.from(mContext).inflate(R.layout.colleague_list_item_new, parent, false);
                holder = new ColleagueHolder(view);
                break;
            case TYPE_ROLE:
                View v = LayoutInflater.from(mContext).inflate(R.layout.role_select_item, parent, false);
                holder = new RoleSelectHolder(v);
                break;
        }
        return holder;
    }
}
