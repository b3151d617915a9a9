package com.galvonex.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.ui.filelist.MyFileListFragment;

/**
 * Files I uploaded, downloaded or collected ("titleName" tells which), by document, image and
 * other type. MyFileListFragment does the work on this screen's views.
 */
public class KdMyFileListActivity extends SwipeBackActivity {

    private MyFileListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kd_my_file_list);
        initTitleBar(this);
        String title = getIntent().getStringExtra("titleName");
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTopTitle(title);
        }
        fragment = new MyFileListFragment(this, title, sourceTypeOf(title), null, null);
        fragment.initViews();
        fragment.onViewReady();
    }

    private MyFileListFragment.FileSourceType sourceTypeOf(String title) {
        if (TextUtils.equals(title, getString(R.string.myfile_upload_byme))) {
            return MyFileListFragment.FileSourceType.TYPE_UPLOAD;
        } else if (TextUtils.equals(title, getString(R.string.myfile_download_byme))) {
            return MyFileListFragment.FileSourceType.TYPE_DOWNLOAD;
        } else if (TextUtils.equals(title, getString(R.string.myfile_collection_byme))) {
            return MyFileListFragment.FileSourceType.TYPE_COLLECT;
        }
        return MyFileListFragment.FileSourceType.TYPE_ALL;
    }

    @Override
    protected void onDestroy() {
        fragment.onDestroyView();
        super.onDestroy();
    }
}
