package com.galvonex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.ui.filelist.FileSelectFragment;
import com.melvenix.android.domain.KdFile;

import java.io.Serializable;
import java.util.List;

/**
 * One cloud-disk folder with its subfolders; files are picked up to the selection limit.
 * FileSelectFragment does the work on this screen's views.
 */
public class KdNormalFileListActivity extends SwipeBackActivity {

    private FileSelectFragment fragment;

    /**
     * Opens the folder folderId of the source requestType (1 my files, 2 shared, 3 public), with
     * the files picked so far and the total picked count.
     */
    public static void start(Activity activity, int requestCode, String title, String folderId,
                             int requestType, List<KdFile> selectedFiles, int selectedCount) {
        Intent intent = new Intent(activity, KdNormalFileListActivity.class);
        intent.putExtra("titleName", title);
        intent.putExtra("folderId", folderId);
        intent.putExtra("requestType", requestType);
        intent.putExtra("fileList", (Serializable) selectedFiles);
        intent.putExtra("selectSize", selectedCount);
        intent.putExtra("selectFileMode", activity.getIntent().getBooleanExtra("selectFileMode", true));
        intent.putExtra("wpsShare", activity.getIntent().getBooleanExtra("wpsShare", false));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kd_normal_file_list);
        initTitleBar(this);
        titleBar.setTopTitle(getIntent().getStringExtra("titleName"));
        fragment = new FileSelectFragment(this);
        fragment.initViews();
        fragment.onViewReady();
    }

    @Override
    public void onBackPressed() {
        if (!fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
