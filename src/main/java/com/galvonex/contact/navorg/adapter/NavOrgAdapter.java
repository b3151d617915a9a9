/*
 * Binds org rows that show a name, a person count, an optional divider and an optional check icon,
 * from OrgItem data. Only the check icon is clickable here: tapping it passes both the OrgInfo and
 * the OrgItem to OrgClickListener, which lets the caller change the selection. Binding and
 * creation hand off to protected methods typed to OrgHolder and OrgItem.
 */
package com.galvonex.contact.navorg.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.galvonex.contact.navorg.model.OrgItem;

/**
 * 类声明：组织列表的 adapter
 */
public class NavOrgAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {

    private OrgClickListener listener;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindOrg((OrgHolder) holder, (OrgItem) item);
    }

    protected void bindOrg(@NonNull OrgHolder holder, @NonNull final OrgItem item) {
        // The item must carry a non-null OrgInfo, since its name and count are read directly.
        final OrgInfo info = item.getOrgInfo();
        holder.nameText.setText(info.getName());
        holder.countText.setText(info.getPersonCount());
        if (item.isShowDivider()) {
            holder.dividerLine.setVisibility(View.VISIBLE);
        } else {
            holder.dividerLine.setVisibility(View.GONE);
        }
        // Unselectable items hide the icon, and selectable ones show the checked or unchecked
        // drawable from isChecked. OrgItem.setSelectable stores false whenever the new contact
        // selection style is not enabled.
        if (item.isSelectable()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            if (item.isChecked()) {
                holder.checkIcon.setImageResource(R.drawable.common_select_check);
            } else {
                holder.checkIcon.setImageResource(R.drawable.common_select_uncheck);
            }
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        // The listener is attached even when the icon is hidden, but a GONE view receives no taps;
        // the null check lets rows be bound before setListener.
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOrgClick(info, item);
                }
            }
        });
    }

    public void setListener(OrgClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createOrgHolder(inflater, parent);
    }

    @NonNull
    protected OrgHolder createOrgHolder(@NonNull LayoutInflater inflater,
                                        @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.act_organstruct_orgs, parent, false);
        return new OrgHolder(view);
    }

    class OrgHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView countText;
        private RelativeLayout rootLayout;
        private View dividerLine;
        private ImageView checkIcon;

        public OrgHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_orginfo_name);
            countText = view.findViewById(R.id.tv_person_count);
            rootLayout = view.findViewById(R.id.rl_contain_root);
            dividerLine = view.findViewById(R.id.divider_line);
            checkIcon = view.findViewById(R.id.left_check_icon);
        }
    }

    public interface OrgClickListener {
        void onOrgClick(OrgInfo orgInfo, OrgItem item);
    }
}
