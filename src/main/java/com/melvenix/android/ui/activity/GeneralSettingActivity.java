/*
 * Shows the general settings list: switch rows that mirror UserPrefs flags, rows that open
 * SwitchSettingActivity or the language screen, and a cache-clearing flow. onCreate finds the
 * rows, attaches the listeners, then sets the remaining checks from UserPrefs. Toggles generally
 * store the new value in UserPrefs and then refresh the check; the icon options also report a
 * tracking event. Clearing the cache runs as two AsyncTask steps. First a size survey either
 * finishes at once or asks for confirmation. Then the deletion runs. Each step runs behind a
 * LoadingDialog kept in one shared field.
 */
package com.melvenix.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.dao.CacheDao;
import com.melvenix.android.dao.PersonCacheDao;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AsyncTaskCompat;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.language.ChangeLanguageActivity;
import com.galvonex.ui.activity.lab.ui.adapter.LabItem;
import com.galvonex.ui.common.CommonListItem;

public class GeneralSettingActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Each field wraps one layout row; getSingleHolder exposes the row's checkable control.
     */
    private CommonListItem changeLanguageItem;
    private CommonListItem twoLineItem;
    private CommonListItem callRemindItem;
    private CommonListItem desktopIconItem;
    private CommonListItem statusIconItem;
    private CommonListItem screenshotItem;
    private CommonListItem noDisturbItem;
    private CommonListItem clearCacheItem;


    /**
     * Shared by both cache-clearing steps. Each step replaces it with a new dialog and dismisses
     * it when its task finishes.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_general_setting);
        initTitleBar(this);
        initItems();
        initListeners();
        initView();

    }

    /**
     * The status-icon and no-disturb checks are set here, before any listener exists. The other
     * three switch states are set later in initView.
     */
    private void initItems() {
        changeLanguageItem = (CommonListItem)findViewById(R.id.layout_change_language);
        twoLineItem = (CommonListItem)findViewById(R.id.layout_two_line);
        callRemindItem = (CommonListItem)findViewById(R.id.layout_call_remind);
        desktopIconItem = (CommonListItem)findViewById(R.id.layout_showdesktopicon);
        statusIconItem = (CommonListItem)findViewById(R.id.layout_showicon_onstatus);
        screenshotItem = (CommonListItem)findViewById(R.id.layout_screenshot);
        clearCacheItem = (CommonListItem)findViewById(R.id.layout_clear_cache);
        noDisturbItem = (CommonListItem)findViewById(R.id.layout_no_disturb_group_folding);

        // updateStatusIcon also reports the current state to tracking, so opening this screen
        // sends one status-icon event.
        updateStatusIcon(UserPrefs.isEnableShowIconStatus());
        // 免打扰列表折叠
        noDisturbItem.getSingleHolder().setChecked(UserPrefs.isEnableFoldDoNotDisturbGroups());
    }

    private void initListeners() {
        callRemindItem.getSingleHolder().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                UserPrefs.setEnablePhoneReceiver(b);
                updateCallRemind(b);
            }
        });
        desktopIconItem.getSingleHolder().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                UserPrefs.setEnableShowIconDesktop(b);
                updateDesktopIcon(b);
            }
        });
        statusIconItem.getSingleHolder().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // This listener does not use b. It inverts the stored preference, so each change
                // notification flips the stored value once, and the tracking label then reads the
                // value just written.
                boolean isEnable = UserPrefs.isEnableShowIconStatus();
                UserPrefs.setEnableShowIconStatus(!isEnable);
                updateStatusIcon(!isEnable);
            }
        });
        noDisturbItem.getSingleHolder().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                UserPrefs.setEnableFoldDoNotDisturbGroups(b);
                noDisturbItem.getSingleHolder().setChecked(b);
            }
        });
        // Row clicks go to onClick by view id. The voice-to-text and wake-up rows are looked up
        // only here because they only open other screens.
        changeLanguageItem.setOnClickListener(this);
        twoLineItem.setOnClickListener(this);
        callRemindItem.setOnClickListener(this);
        desktopIconItem.setOnClickListener(this);
        statusIconItem.setOnClickListener(this);
        screenshotItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);

        findViewById(R.id.layout_voice_auto_to_text).setOnClickListener(this);
        findViewById(R.id.layout_wake_up).setOnClickListener(this);
        noDisturbItem.setOnClickListener(this);
    }

    /**
     * Second step of cache clearing, reached when the survey found data on disk. It asks for
     * confirmation with both sizes in the message. On the positive button it clears the database
     * cache and deletes the cache files in the background.
     */
    private void showClearCacheConfirm(String picCacheSize, String fileCacheSize) {
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadingDialog = new LoadingDialog(GeneralSettingActivity.this, R.style.v9DialogStyle);
                loadingDialog.setMessage(CursorUtils.getStringById(R.string.setting_dialog_clear_cache_loading_1));
                loadingDialog.show();
                AsyncTaskCompat.executeCompat(new AsyncTask<Object, Integer, Integer>() {
                    @Override
                    protected Integer doInBackground(Object... params) {
                        //清除缓存数据库
                        CacheMigrator.clearDatabaseCache();
                        // The code returned by deleteAllCacheFiles decides the outcome; 0 is
                        // treated as success.
                        return FileUtils2.deleteAllCacheFiles();
                    }

                    @Override
                    protected void onPostExecute(Integer code) {
                        showClearResult(code);
                    }

                    protected void showClearResult(Integer code) {
                        // On code 0, a CacheDao's deleteAll also runs, here on the main thread,
                        // before the success toast. Any other code shows the failure toast.
                        if (code == 0) {
                            CacheDao cdc = new CacheDao("");
                            cdc.deleteAll();
                            ToastUtils.showToast(GeneralSettingActivity.this, getString(R.string.toast_21),
                                    Toast.LENGTH_SHORT);
                        } else {
                            ToastUtils.showToast(GeneralSettingActivity.this, getString(R.string.toast_22),
                                    Toast.LENGTH_SHORT);
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        };
        DialogInterface.OnClickListener neutral = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        // The message joins the pre_clear text, the picture size, the pic_storage text, the file
        // size and the file_storage text in that order, so each resource must read as a fragment
        // around the sizes.
        new AlertDialog.Builder(this).setTitle(CursorUtils.getStringById(R.string.sure_clear_cache))
                .setMessage(
                        CursorUtils.getStringById(R.string.pre_clear) + picCacheSize
                                + CursorUtils.getStringById(R.string.pic_storage) + fileCacheSize
                                + CursorUtils.getStringById(R.string.file_storage))
                .setPositiveButton(
                        CursorUtils.getStringById(R.string.act_extfriend_addremark_btn_extfriend_add_text),
                        positive).setNeutralButton(CursorUtils.getStringById(R.string.ext_580), neutral)
                .create().show();
    }

    /**
     * First step. In the background it resets the last contact upload time to 0, clears the
     * external-friend update time and empties PersonCacheDao. It then totals two directory groups:
     * image, header and local files as pictures, and attachments, videos, voices and messages as
     * files.
     */
    private void clearCache() {
        loadingDialog = new LoadingDialog(this, R.style.v9DialogStyle);
        loadingDialog.setMessage(CursorUtils.getStringById(R.string.setting_dialog_clear_cache_loading));
        loadingDialog.show();

        AsyncTaskCompat.executeCompat(new AsyncTask<Object, Integer, Integer>() {
            // Written in doInBackground and read in showClearCacheResult. AsyncTask runs
            // onPostExecute only after doInBackground returns, so both values are ready when read.
            String picCacheSize = "";
            String fileCacheSize = "";

            @Override
            protected Integer doInBackground(Object... params) {
                UserPrefs.setLastUploadContactTime(0L);
                UserPrefs.setContactExtFriendUpdateTime("");

                PersonCacheDao.getInstance().deleteAll();
                picCacheSize = FileUtils2.getFilesSize(FileUtils2.imagesDir, AppPaths.imageDir,
                        AppPaths.headersDir, FileUtils2.localFileDir);
                fileCacheSize = FileUtils2.getDirsSize(FileUtils2.getAttachmentDir(),
                        FileUtils2.videosDir, FileUtils2.voicesDir, AppPaths.msgDir);
                // Code 0 means both totals format as "0 B", so nothing on disk needs confirmation.
                // Example: pictures at "0 B" and any nonzero file total return 1 and lead to the
                // dialog.
                if (fileCacheSize.equals("0 B") && picCacheSize.equals("0 B")) {
                    return 0;
                } else {
                    return 1;
                }
            }

            @Override
            protected void onPostExecute(Integer code) {
                showClearCacheResult(code);
            }

            protected void showClearCacheResult(Integer code) {
                // With nothing on disk, the database cache is still cleared and a toast is shown
                // without a dialog.
                if (code == 0) {
                    CacheMigrator.clearDatabaseCache();
                    ToastUtils.showToast(GeneralSettingActivity.this, getString(R.string.toast_20),
                            Toast.LENGTH_SHORT);
                } else if (!isFinishing()) {
                    showClearCacheConfirm(picCacheSize, fileCacheSize);
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void updateCallRemind(boolean b) {
        callRemindItem.getSingleHolder().setChecked(b);
    }

    /**
     * Sets the check from b but takes the tracking label from the stored preference, so callers
     * store the new value first, as both desktop-icon paths do.
     */
    private void updateDesktopIcon(boolean b) {
        desktopIconItem.getSingleHolder().setChecked(b);
        if (UserPrefs.isEnableShowIconDesktop()) {
            TrackUtils.reportWithLabel("settings_showicon_ondesktop", "开启状态");
        } else {
            TrackUtils.reportWithLabel("settings_showicon_ondesktop", "关闭状态");
        }
    }

    /**
     * As in updateDesktopIcon, the label comes from UserPrefs rather than from b.
     */
    private void updateStatusIcon(boolean b) {
        statusIconItem.getSingleHolder().setChecked(b);
        if (UserPrefs.isEnableShowIconStatus()) {
            TrackUtils.reportWithLabel("settings_showicon_onstatus", "开启状态");
        } else {
            TrackUtils.reportWithLabel("settings_showicon_onstatus", "关闭状态");
        }
    }

    /**
     * Runs after initListeners, so these initial states are applied with the check-change
     * listeners already attached.
     */
    private void initView() {
        callRemindItem.getSingleHolder().setChecked(UserPrefs.isEnablePhoneReceiver());
        desktopIconItem.getSingleHolder().setChecked(UserPrefs.isEnableShowIconDesktop());
        screenshotItem.getSingleHolder().setChecked(UserPrefs.isEnableAutoUploadScreenshot());
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getString(R.string.general_setting));
    }

    /**
     * Dispatches row clicks by view id. The two-line, screenshot, wake-up and voice rows each open
     * SwitchSettingActivity with a LabItem carrying their own number, texts and image. The toggle
     * rows invert a state and refresh the check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_change_language:
                TrackUtils.reportSimple("settings_language_button_click");
                ChangeLanguageActivity.start2(this);
                break;
            case R.id.layout_two_line:
                SwitchSettingActivity.start(this, new LabItem(3,
                        getString(R.string.feature_setting_layout_two_line_text),
                        getString(R.string.feature_setting_layout_two_line_text),
                        getString(R.string.setting_show_two_line), R.drawable.setting_show_two_line));
                break;
            case R.id.layout_showdesktopicon:
                // The inverse is written before updateDesktopIcon runs, so its tracking label
                // reports the new state.
                boolean iconDesktop = UserPrefs.isEnableShowIconDesktop();
                UserPrefs.setEnableShowIconDesktop(!iconDesktop);
                updateDesktopIcon(!iconDesktop);
                break;
            case R.id.layout_screenshot:
                SwitchSettingActivity.start(this, new LabItem(4,
                        getString(R.string.feature_setting_layout_screenshot_left_text),
                        getString(R.string.feature_setting_layout_screenshot_left_text),
                        getString(R.string.setting_screenshot_auto_upload),
                        R.drawable.setting_screenshot_auto_upload));
                break;
            // 应用助手设置
            case R.id.layout_wake_up:
                SwitchSettingActivity.start(this, new LabItem(2,
                        CursorUtils.getStringById(R.string.assistant_auto_to_text),
                        CursorUtils.getStringById(R.string.assistant_auto_switch_tip),
                        CursorUtils.getStringById(R.string.assistant_auto_switch_info),
                        R.drawable.lab_assistant_big));
                break;
            // 语音助手设置
            case R.id.layout_voice_auto_to_text:
                SwitchSettingActivity.start(this, new LabItem(1,
                        CursorUtils.getStringById(R.string.voice_auto_to_text),
                        CursorUtils.getStringById(R.string.voice_auto_switch_tip),
                        CursorUtils.getStringById(R.string.voice_auto_switch_info), R.drawable.lab_voice_big));
                break;
            case R.id.layout_call_remind:
                boolean callRemind = UserPrefs.isEnablePhoneReceiver();
                UserPrefs.setEnablePhoneReceiver(!callRemind);
                updateCallRemind(!callRemind);
                break;
            case R.id.layout_showicon_onstatus:
                // This case stores nothing directly; it flips the check from its current state,
                // and any stored change comes through the check-change listener.
                boolean force = statusIconItem.getSingleHolder().isChecked();
                updateStatusIcon(!force);
                break;
            case R.id.layout_no_disturb_group_folding:
                // Flips the check only; storing the choice is left to the check-change listener
                // set in initListeners.
                noDisturbItem.getSingleHolder().setChecked(!noDisturbItem.getSingleHolder().isChecked());
                break;
            case R.id.layout_clear_cache:
                // clearCache only starts the async survey, so the tracking event is sent before
                // any clearing finishes.
                clearCache();
                TrackUtils.reportSimple("settings_wipecache");
                break;
            default:
                break;
        }
    }


}
