/*
 * Fills the room list screen from the rooms in the activity's start intent and turns a tap into a
 * call join. The constructor reads the list and builds the adapter with a click listener, and
 * onViewReady, which needs the activity layout already set, attaches that adapter to the
 * RecyclerView.
 */
package com.galvonex.meeting.common.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.RoomItem;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.ui.holder.BaseHolder.OnFileItemClickListener;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.meeting.audio.launcher.VoiceCallLauncher;
import com.galvonex.meeting.video.launcher.VideoRoomLauncher;

import java.util.ArrayList;

public class RoomListPresenter extends BaseFileFragment {

    private RoomListActivity activity;
    private RecyclerView mRecyclerView;
    private FileItemAdapter adapter;
    private ArrayList<BaseItem> roomList = new ArrayList<>();

    public RoomListPresenter(RoomListActivity activity) {
        this.activity = activity;
        // The list arrives only through RoomListActivity.launch under this key; if the activity is
        // started without that extra, the lookup gives null in place of the empty list set above.
        roomList = (ArrayList<BaseItem>) activity.getIntent().getSerializableExtra
                ("xav_room_list");

        adapter = new FileItemAdapter(this.activity, new OnFileItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // position indexes the same list given to the adapter, so every entry must be a
                // RoomItem or this cast throws.
                RoomItem roomItem = (RoomItem) roomList.get(position);
                // 类型 0 为语音会议，其余为视频会议
                if (roomItem.getType() == 0) {
                    VoiceCallLauncher.joinChannel(RoomListPresenter.this.activity, roomItem.getRoomId());
                } else {
                    VideoRoomLauncher.joinRoom(RoomListPresenter.this.activity, roomItem.getRoomId());
                    // Only the video branch reports a tracking event.
                    TrackUtils.reportSimple("ConferenceList_JoinViceoConferenceInvite");
                }
            }
        });
        adapter.setItems(roomList);
    }

    @Override
    public void onViewReady() {
        mRecyclerView = (RecyclerView) activity.findViewById(R.id.room_list_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(adapter);
    }
}
