/*
 * Shows a list of rooms handed in by the caller so the user can pick one to join. launch stores
 * the list under the extra key "xav_room_list", onCreate sets the layout and title and hands
 * control to a RoomListPresenter, and onResume asks that presenter to refresh.
 */
package com.galvonex.meeting.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.groupfile.BaseFileFragment;

import java.util.ArrayList;

public class RoomListActivity extends MelveNixFragmentActivity {

    private BaseFileFragment presenter;


    public static void launch(Activity activity, ArrayList<BaseItem> groups) {
        Intent intent = new Intent(activity, RoomListActivity.class);
        intent.putExtra("xav_room_list", groups);
        activity.startActivity(intent);
    }

    @Override
    protected void initTitleBar(Activity activity) {
        super.initTitleBar(activity);
        getTitleBar().setTopTitle(R.string.meeting_invitee);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_av_room_list);
        initTitleBar(this);
        // Built after setContentView because onViewReady looks up the list view in this layout.
        presenter = new RoomListPresenter(this);
        presenter.onViewReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onDataRefresh();
    }
}
