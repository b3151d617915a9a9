/*
 * Shows the user's files in one of four list modes and returns a chosen result to the caller.
 * onCreate reads the title and share flag from the intent, and in share mode it also reads a file
 * and resolves a person. resolveListType maps these to a SourceType, and everything is handed to a
 * FileListFragment, which builds the views. setupTitleBar reads the same fields, so they are
 * filled before initTitleBar. A result with request code 4 and RESULT_OK is passed back to the
 * caller and closes the screen.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.ui.groupfile.FileListFragment;
import com.melvenix.android.ui.groupfile.FileListFragment.SourceType;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;

public class MyFileListActivity extends SwipeBackActivity {

    private FileListFragment fileListPresenter;
    private boolean shareIconEnabled;
    private String titleName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK go to the superclass. A RESULT_OK result with any request
        // code other than 4 is dropped and never reaches the superclass.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 4) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        this.titleBar.setTitleBgColorAndStyle(R.color.titlebar_common_background, true, true, false);
        this.titleBar.setTopTextColor(R.color.fc1);
        this.titleBar.setRightBtnTextColor(R.color.fc5);
        this.titleBar.setLeftBtnIcon(R.drawable.selector_nav_btn_close);
        // The right button is made INVISIBLE only in share mode.
        if (shareIconEnabled) {
            titleBar.setRightBtnStatus(View.INVISIBLE);
        }
        this.titleBar.setTopTitle(titleName);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Share mode always gives TYPE_ALL. Otherwise the title is compared with the localized upload,
     * download and collection labels: a title equal to myfile_download_byme gives TYPE_DOWNLOAD,
     * and a null or unmatched title falls back to TYPE_UPLOAD.
     */
    public SourceType resolveListType(boolean showAllFiles, String fileSourceType) {
        if (showAllFiles) {
            return SourceType.TYPE_ALL;
        }
        if (getResources().getString(R.string.myfile_upload_byme).equals(fileSourceType)) {
            return SourceType.TYPE_UPLOAD;
        }
        if (getResources().getString(R.string.myfile_download_byme).equals(fileSourceType)) {
            return SourceType.TYPE_DOWNLOAD;
        }
        if (getResources().getString(R.string.myfile_collection_byme).equals(fileSourceType)) {
            return SourceType.TYPE_COLLECT;
        }
        return SourceType.TYPE_UPLOAD;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Person mPerson;
        KdFile kdFile = null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtfile_share);
        titleName = getIntent().getExtras().getString("titleName");
        shareIconEnabled = getIntent().getBooleanExtra("filepersonshareiconkey", false);
        // The person and file extras are read only in share mode. Outside it, both reach the
        // fragment as null.
        if (shareIconEnabled) {
            mPerson = (Person) getIntent().getSerializableExtra("filepersondevoteuserid");
            kdFile = (KdFile) getIntent().getSerializableExtra("filepersonshareiconinfokey");
            String str = getIntent().getStringExtra("extra_wbuserid_key");
            // Without a non-empty extra_wbuserid_key, neither the cache lookup nor the title
            // fallback runs, even when a Person was passed in.
            if (!TextUtils.isEmpty(str)) {
                if (mPerson == null) {
                    mPerson = Cache.getPersonByPersonId(str);
                }
                // A title passed in the intent wins, and the person's name is used only when none
                // was given.
                if (TextUtils.isEmpty(this.titleName) && mPerson != null) {
                    this.titleName = mPerson.name;
                }
            }
        } else {
            mPerson = null;
        }
        initTitleBar(this);
        // Since shareIconEnabled is true in share mode, the title affects the list type only
        // outside share mode.
        this.fileListPresenter = new FileListFragment(this, resolveListType(shareIconEnabled, titleName), kdFile, mPerson);
        this.fileListPresenter.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.fileListPresenter.onDestroyView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the app-wide visibility flag changes here, and the fragment gets no pause or resume
        // callback.
        EContactApplication.setActivityInvisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.setActivityVisible();
    }
}
