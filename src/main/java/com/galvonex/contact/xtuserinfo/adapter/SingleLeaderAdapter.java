/*
 * Binds a single-leader row of a person detail list from a PersonPhotoInfo: the avatar, the title
 * and the department. Tapping the row opens that person's detail screen for a result, with request
 * code 1, when the person id is not blank. The context is cast to Activity and must be one.
 */
package com.galvonex.contact.xtuserinfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.xtuserinfo.model.PersonPhotoInfo;

/**
 * 人员详情 领导显示适配器
 */
public class SingleLeaderAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {
    private Context context;
    private final int spanCount = 1;

    public SingleLeaderAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        SingleLeaderViewHolder viewHolder = (SingleLeaderViewHolder) holder;
        // Assumes this binder is registered only for PersonPhotoInfo rows; any other item throws
        // ClassCastException.
        PersonPhotoInfo leaderItem = (PersonPhotoInfo) item;
        bindSingleLeader(viewHolder, leaderItem);
    }

    protected void bindSingleLeader(@NonNull SingleLeaderViewHolder viewHolder, @NonNull final PersonPhotoInfo personPhotoInfo) {
        // Loads the photo URL into parentIcon through ImageLoader.
        ImageLoader.loadDefaultImage(context, personPhotoInfo.getPhotoUrl(), viewHolder.parentIcon);
        viewHolder.titleView.setText(personPhotoInfo.getTitle());
        // The department text goes into parentNameView, and the title into titleView.
        viewHolder.parentNameView.setText(personPhotoInfo.getDepartment());
        // Each bind replaces the click listener, so a recycled row opens the person it currently
        // shows.
        viewHolder.leaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from the bound item at tap time, and blank ids do nothing.
                String parentId = personPhotoInfo.getPersonId();
                if (!StringUtils2.isNullOrBlank(parentId)) {
                    IntentHelper.openUserInfoByIdForResult((Activity) context, parentId, 1);
                }
            }
        });
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createSingleLeaderViewHolder(inflater, parent);
    }

    @NonNull
    protected SingleLeaderViewHolder createSingleLeaderViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.layout_leader_item_one_new, parent, false);
        return new SingleLeaderViewHolder(itemView);
    }


    /**
     * Caches the avatar, the name, the title and the clickable layout once per inflated row.
     */
    static class SingleLeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView parentIcon;
        TextView parentNameView;
        TextView titleView;
        RelativeLayout leaderLayout;

        public SingleLeaderViewHolder(View itemView) {
            super(itemView);
            parentIcon = (ImageView) itemView.findViewById(R.id.iv_parent_icon);
            parentNameView = (TextView) itemView.findViewById(R.id.tv_parent_name);
            titleView = (TextView) itemView.findViewById(R.id.contact_text);
            leaderLayout = (RelativeLayout) itemView.findViewById(R.id.ll_show_leader);

        }
    }

}
