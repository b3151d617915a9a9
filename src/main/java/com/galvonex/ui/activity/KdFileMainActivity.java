package com.galvonex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.ui.filelist.FileSelectFragment2;

/**
 * Cloud disk home: my files, shared files and public files, to browse or to pick files from.
 * FileSelectFragment2 does the work on this screen's views.
 */
public class KdFileMainActivity extends SwipeBackActivity {

    private FileSelectFragment2 fragment;

    /**
     * Browses my files.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, KdFileMainActivity.class);
        intent.putExtra("selectFileMode", false);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Picks files to upload into the folder fileId (named fileName) of a group.
     */
    public static void startForResult(Activity activity, String groupId, String fileId, String fileName,
                                      boolean selectFileMode, int requestCode) {
        Intent intent = new Intent(activity, KdFileMainActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("from_dir_id", fileId);
        intent.putExtra("from_dir_name", fileName);
        intent.putExtra("selectFileMode", selectFileMode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Picks files and returns them to the caller.
     */
    public static void startForFileSelect(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, KdFileMainActivity.class);
        intent.putExtra("selectFileMode", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Picks files to send into the chat group groupId.
     */
    public static void startFromGroup(Activity activity, boolean selectFileMode, boolean jumpToChat,
                                      String groupId, int requestCode) {
        Intent intent = new Intent(activity, KdFileMainActivity.class);
        intent.putExtra("selectFileMode", selectFileMode);
        intent.putExtra("is_jump_2_chatact", jumpToChat);
        intent.putExtra("from_group_id", groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kd_file_main);
        initTitleBar(this);
        titleBar.setTopTitle(R.string.kd_file_main_title);
        fragment = new FileSelectFragment2(this);
        fragment.onReset();
        fragment.onViewReady();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        fragment.onDestroyView();
        super.onDestroy();
    }
}
