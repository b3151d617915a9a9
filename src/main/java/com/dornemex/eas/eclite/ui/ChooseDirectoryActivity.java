/*
 * Lets the user pick a target folder for one or more files. The static starters pack file ids,
 * message ids, a group id and a refresh flag into a Bundle. onCreate hands that Bundle unchanged
 * to a ChooseDirectoryFragment as its arguments. The title's right button asks the fragment to
 * move the files, and the left button closes the screen.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.ChooseDirectoryFragment;
import com.melvenix.android.util.IntentHelper;

public class ChooseDirectoryActivity extends SwipeBackActivity {
    private ChooseDirectoryFragment mFragment;

    public static void start(Activity c, String fileId, String groupId, String t_fromFileId, String messageId, boolean isRefresh, int requesCode) {
        Bundle b = new Bundle();
        // The single file id and message id are wrapped in one-element arrays, so both starters
        // use the same array keys. Only this starter sets key_fromFileId.
        b.putStringArray("key_fileid",new String[]{fileId});
        b.putString("key_groupid", groupId);
        b.putString("key_fromFileId",t_fromFileId);
        b.putStringArray("key_message_id", new String[]{messageId});
        b.putBoolean("key_is_refresh_folderid", isRefresh);
        IntentHelper.startActivityForResultWithBundle(c,
                ChooseDirectoryActivity.class, b, requesCode);
    }
    /**
     * Same extras as start minus key_fromFileId, with the caller's arrays passed through as given.
     */
    public static void startMultiple(Activity c, String[] fileIds, String groupId, String[] messageIds, boolean isRefresh, int requesCode) {
        Bundle b = new Bundle();
        b.putStringArray("key_fileid",fileIds);
        b.putStringArray("key_message_id", messageIds);
        b.putString("key_groupid", groupId);
        b.putBoolean("key_is_refresh_folderid", isRefresh);
        IntentHelper.startActivityForResultWithBundle(c,
                ChooseDirectoryActivity.class, b, requesCode);
    }
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTitleBgColorAndStyle(R.color.titlebar_common_background,false,true);
        // When TeamSettings.isYunPanEnabled() is true, the title and right-button text colours
        // change and the left button gets a close icon.
        if(TeamSettings.isYunPanEnabled()) {
            titleBar.setTopTextColor(R.color.fc1);
            titleBar.setRightBtnTextColor(R.color.fc5);
            titleBar.setLeftBtnIcon(R.drawable.selector_nav_btn_close);
        }
        titleBar.setTitleDividelineVisible(View.VISIBLE);
        titleBar.setLeftBtnText(R.string.cancel);
        titleBar.setLeftBtnTextColor(R.color.fc1);
        titleBar.setTopTitle(R.string.ext_525);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel still sets RESULT_OK before finishing, so the caller receives OK from
                // this button as well.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        titleBar.setRightBtnTextColor(R.color.fc1);
        titleBar.setRightBtnText(R.string.todo_notice_item_finish);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener does not finish the activity itself; it only calls moveToDirectory
                // on the fragment.
                mFragment.moveToDirectory();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_directory);
        initTitleBar(this);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        mFragment = new ChooseDirectoryFragment();
        // The fragment receives the intent extras as they are, so the key names set by start and
        // startMultiple are exactly what it gets.
        mFragment.setArguments(getIntent().getExtras());
        transaction.replace(R.id.fragment,mFragment );
        // commitAllowingStateLoss does not throw if the activity state was already saved, though
        // the transaction may then be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
