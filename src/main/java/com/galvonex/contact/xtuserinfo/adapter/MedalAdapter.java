/*
 * Binds the medal row of a person detail list from a WbUserInfo. The row holds a horizontal medal
 * list, a count label and a tappable area that opens the achievements light app for that user.
 * Each bind creates and attaches a new inner medal adapter, so a recycled row never shows the
 * previous item's medals.
 */
package com.galvonex.contact.xtuserinfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.contact.xtuserinfo.model.WbUserInfo;

/**
 * 人员详情 勋章显示适配器
 */
public class MedalAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {
    private Context context;
    /**
     * A class of the same name from another package, which draws the individual medals. The field
     * holds the one created by the latest bind.
     */
    private com.galvonex.ui.adapter.MedalAdapter medalAdapter;

    public MedalAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        MedalViewHolder viewHolder = (MedalViewHolder) holder;
        WbUserInfo medalItem = (WbUserInfo) item;
        bindMedal(viewHolder, medalItem);
    }

    protected void bindMedal(@NonNull MedalViewHolder viewHolder, @NonNull final WbUserInfo wbUserInfo) {
        medalAdapter = new com.galvonex.ui.adapter.MedalAdapter(context);
        // When the members list is null the new adapter is attached with no medals set.
        if (wbUserInfo.getMembers() != null) {
            medalAdapter.setMedals(wbUserInfo.getMembers());
        }
        viewHolder.medalList.setAdapter(medalAdapter);
        //勋章数量
        if (!StringUtils.isNullOrBlank(wbUserInfo.getDeptName())) {
            viewHolder.medalCountView.setText(wbUserInfo.getDeptName());
        }

        viewHolder.checkMedalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the light app with the fixed id and a query string of userId=<wb user
                // id>&source=hisAchievement.
                LightAppLauncher.openAppOrUrl((Activity) context, "10171",
                        "userId=" + wbUserInfo.getWbUserId() + "&source=hisAchievement");
            }
        });

    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createMedalViewHolder(inflater, parent);
    }

    @NonNull
    protected MedalViewHolder createMedalViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.xtuserinfo_medal_item_view, parent, false);
        return new MedalViewHolder(itemView);
    }


    static class MedalViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout checkMedalLayout;
        private RecyclerView medalList;
        private TextView medalCountView;

        public MedalViewHolder(View itemView) {
            super(itemView);
            checkMedalLayout = (RelativeLayout) itemView.findViewById(R.id.ll_check_medal);
            medalList = (RecyclerView) itemView.findViewById(R.id.recycle_medal);
            // The horizontal layout manager is attached once, when the holder is created, so
            // bindMedal only swaps adapters.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            medalList.setLayoutManager(linearLayoutManager);
            medalCountView = (TextView) itemView.findViewById(R.id.tv_medal_number);
        }
    }
}
