/*
 * Hosts the person picker that invites members onto video. The static launcher puts the candidate
 * items into the shared SelectedPersonStore, passes the slot count and the accounts already on
 * video as extras, and starts the screen for a result. onCreate builds an InviteVideoController,
 * which reads those extras and the store, and then calls onReset to bind the views. The chosen
 * members come back through the same store.
 */
package com.galvonex.meeting.video.ui.inviteVideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.util.SelectedPersonStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人
 */

public class InviteVideoActivity extends MelveNixFragmentActivity {

    private BaseFileFragment mPersonController;

    public static void startInviteVideo(Activity context, int videoSize, ArrayList<String> onList,
                                        List<BaseItem> originalItems, int requestCode) {
        // The items travel through the singleton store, not the Intent. The controller reads and
        // clears them in onReset, so they must be stored before the activity starts.
        SelectedPersonStore.getInstance().setObject(originalItems);
        Intent it = new Intent();
        it.setClass(context, InviteVideoActivity.class);
        it.putExtra("videoSize", videoSize);
        it.putStringArrayListExtra("videoOnList", onList);
        context.startActivityForResult(it, requestCode);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitleBgColorAndStyle(R.color.titlebar_common_background, true, true);
        getTitleBar().setTopTextColor(R.color.black);
        getTitleBar().setTopTitle(R.string.live_invite_video);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before onReset, because onReset finds every view by id.
        setContentView(R.layout.xt_live_video_invite_layout);
        initTitleBar(this);
        // The controller reads the videoSize and videoOnList extras in its constructor.
        mPersonController = new InviteVideoController(this);
        mPersonController.onReset();
    }
}
