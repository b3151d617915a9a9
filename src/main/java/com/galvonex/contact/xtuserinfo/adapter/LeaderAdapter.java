/*
 * Binds a leaders row of a person detail list: a title, a grid of leader people and
 * expand/collapse icons, all driven by a LeaderInfo. bindLeader gives the grid a new
 * LeaderGridAdapter on each bind and shows each icon according to the item's flags. Icon taps are
 * forwarded to the LeaderListener together with the item's leader type, so the host can change
 * which leaders it lists. Tapping a grid cell opens that person's detail screen for a result. The
 * context is cast to Activity and must be one.
 */
package com.galvonex.contact.xtuserinfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.PersonInfo;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.ui.adapter.LeaderGridAdapter;
import com.dornemex.eas.eclite.ui.widget.GridView;
import com.galvonex.contact.xtuserinfo.model.LeaderInfo;

import java.util.List;

/**
 * 人员详情 领导显示适配器
 */
public class LeaderAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {
    private Context context;
    private LeaderListener listener;
    /**
     * Holds only the grid adapter from the most recent bind, and is shared by every row this
     * binder draws.
     */
    LeaderGridAdapter leaderListAdapter;
    private final int spanCount = 1;

    public interface LeaderListener {
        /**
         * The type tells the host which of its leader lists, default or assigned, the tap is
         * about.
         */
        void onExpand(LeaderType type);
        void onCollapse(LeaderType type);
    }

    public enum LeaderType {
        DEFAULT_LEADER, //默认领导列表
        ASSIGN_LEADER //指定领导列表
    }

    public LeaderAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        LeaderViewHolder viewHolder = (LeaderViewHolder) holder;
        LeaderInfo leaderItem = (LeaderInfo) item;
        bindLeader(viewHolder, leaderItem);
    }

    public void setListener(LeaderListener listener) {
        this.listener = listener;
    }
    protected void bindLeader(@NonNull LeaderViewHolder viewHolder, @NonNull final LeaderInfo leaderInfo) {
        // With a null list no new adapter is set, so the grid keeps whatever adapter it already
        // had.
        if (leaderInfo.getLeaders() != null) {
            leaderListAdapter = new LeaderGridAdapter(leaderInfo.getLeaders(), context);
            viewHolder.leaderGrid.setAdapter(leaderListAdapter);
        }

        viewHolder.titleView.setText(leaderInfo.getLeaderTitle());

        // The collapse icon follows isSecondary and the expand icon follows isLeader. The two are
        // independent, so both or neither can be visible.
        if (leaderInfo.isSecondary()) {
            viewHolder.collapseIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.collapseIcon.setVisibility(View.GONE);
        }

        if (leaderInfo.isLeader()) {
            viewHolder.expandIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.expandIcon.setVisibility(View.GONE);
        }

        viewHolder.expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so it only needs to be set before the
                // first tap.
                listener.onExpand(leaderInfo.getLeaderType());
            }
        });
        viewHolder.collapseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCollapse(leaderInfo.getLeaderType());
            }
        });

        viewHolder.leaderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<PersonInfo> leaderList = leaderInfo.getLeaders();
                // Reads the list again at tap time and ignores taps when it is null or empty. The
                // position indexes the same list the grid adapter was built from in this bind.
                if (leaderList == null || leaderList.size() <= 0) {
                    return;
                }
                String personId = leaderList.get(position).personId;
                // Blank ids are ignored. The request code is 1, and the calling Activity can match
                // it when the result comes back.
                if (!StringUtils2.isNullOrBlank(personId)) {
                    IntentHelper.openUserInfoByIdForResult((Activity) context, personId, 1);
                }
            }
        });

    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createLeaderViewHolder(inflater, parent);
    }

    @NonNull
    protected LeaderViewHolder createLeaderViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.layout_leader_item_tow_new, parent, false);
        return new LeaderViewHolder(itemView);
    }


    /**
     * Caches the grid, the two icons and the title once per inflated row.
     */
    static class LeaderViewHolder extends RecyclerView.ViewHolder {
        private GridView leaderGrid;
        private ImageView expandIcon;
        private ImageView collapseIcon;
        private TextView titleView;

        public LeaderViewHolder(View itemView) {
            super(itemView);
            leaderGrid = (GridView) itemView.findViewById(R.id.gv_person_leaders);
            expandIcon = (ImageView) itemView.findViewById(R.id.iv_show_moreleader_down);
            collapseIcon = (ImageView) itemView.findViewById(R.id.iv_show_moreleader_up);
            titleView = (TextView) itemView.findViewById(R.id.contact_text);

        }
    }
}
