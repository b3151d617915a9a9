/*
 * Shows a dialog over the lock screen that lists recent push messages, one per group and no more
 * than four groups, and lets the user open one in the main screen. Each message arrives as the
 * "pushdialogbpmkey" extra of an intent. onNewIntent stores that intent so that onResume can merge
 * it into the per-group map and rebuild the list the inner adapter shows. Tapping a row starts
 * HomeMainFragmentActivity with that message, dismisses a non-secure keyguard and finishes. The
 * close button, leaving through a user action, or a FinishPushDialogEvent on the bus also finish
 * it. While resumed, it listens for screenshots and either uploads them or asks once whether to
 * turn on auto-upload.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.model.FinishPushDialogEvent;
import com.melvenix.android.ui.appcenter.ImageMessageModel;
import com.melvenix.android.ui.appcenter.ScreenShotModel;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.common.adapter.BaseListAdapter;
import com.melvenix.android.util.StringUtils2;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class PushDialogActivity extends Activity implements ScreenShotModel.ScreenShotListener {
    private ImageView closeButton;
    private ListView listView;
    private PushDialogAdapter adapter;
    /**
     * Both are set in initViews, and openMainPage uses the lock to dismiss a non-secure keyguard,
     * so no row click can be handled before initViews has run.
     */
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Keyed by groupId in insertion order. A later message from the same group replaces the stored
     * one but keeps that group's original position. updateList trims the map to the four most
     * recently inserted groups.
     */
    private LinkedHashMap<String, PushMessage> map = new LinkedHashMap<String, PushMessage>();
    /**
     * Rebuilt from map on every updateList and handed to the adapter, oldest group first.
     */
    private List<PushMessage> pushList = new ArrayList<PushMessage>();

    private boolean isActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is set to show over the lock screen and turn the display on before the layout
        // is inflated.
        setWindowFlags();
        setContentView(R.layout.act_pushdialog);
        // initViews must run before initAdapter and setListeners, because they use listView and
        // closeButton.
        initViews();
        initAdapter();
        setListeners();
        // Stays registered for the activity's whole lifetime so that onFinish can close it from
        // elsewhere; onDestroy unregisters it.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onFinish(FinishPushDialogEvent event) {
        isActive = false;
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the onResume that follows read the newest message
        // through getIntent. Without this, updateList would keep re-reading the intent that first
        // launched the activity.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Screenshot listening is limited to the resumed period and is paired with the register
        // call in onResume.
        ScreenShotModel.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so an intent already merged is merged again. Because put with the
        // same groupId only overwrites, no duplicate row appears.
        updateList();
        ((MelvenixApplication) getApplication()).acquireWakeLock();
        ((MelvenixApplication) getApplication()).releaseWakeLock();
        ScreenShotModel.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void updateList() {
        // The extra may be absent, for example on a plain resume. In that case the list is just
        // rebuilt from map.
        PushMessage pushMessage = (PushMessage) getIntent().getSerializableExtra("pushdialogbpmkey");
        if (pushMessage != null) {
            map.put(pushMessage.groupId, pushMessage);
        }

        // 只保留最近的4条消息
        Iterator<String> iterator = map.keySet().iterator();
        // Drops the oldest groups while more than four remain. Example: with A, B, C and D stored
        // and E arriving, the size is 5, so A is removed and the loop stops with the iterator just
        // past A.
        while (map.size() > 4 && iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
        if (pushList != null && !pushList.isEmpty()) {
            pushList.clear();
        }
        // The same iterator carries on from where trimming stopped, so it yields exactly the kept
        // entries: B, C, D and E in the example, or every entry when nothing was removed.
        while (iterator.hasNext()) {
            pushList.add(map.get(iterator.next()));
        }
        adapter.setItems(pushList);
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving through a user action such as pressing Home closes the dialog instead of leaving
        // it behind the next app.
        finish();
        super.onUserLeaveHint();
    }

    private void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one to one onto pushList, so the position indexes the message directly.
                PushMessage message = adapter.getItem(position);
                openMainPage(message);
            }
        });
    }

    private void setWindowFlags() {
        final Window window = getWindow();
        // 锁屏时显示并点亮屏幕
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    private void initAdapter() {
        adapter = new PushDialogAdapter(PushDialogActivity.this);
        listView.setAdapter(adapter);
    }

    /**
     * Asks the platform's internal LockPatternUtils, through reflection, whether a secure lock is
     * set. If the class, constructor or method cannot be reached, or the call throws, the
     * exception is swallowed and false is returned.
     */
    private boolean isKeyguardSecure() {
        boolean result = false;
        try {
            // 创建LockPatternUtils
            Class<?> lockPatternUtilsCls = Class.forName("com.android.internal.widget.LockPatternUtils");
            Object lockPatternUtils = lockPatternUtilsCls.getConstructor(Context.class).newInstance(getApplicationContext());

            // 判断是否设置锁屏密码
            Method method = lockPatternUtilsCls.getMethod("isSecure");
            result = (Boolean) method.invoke(lockPatternUtils);
        } catch (Exception e) {
        }

        return result;
    }

    private void openMainPage(PushMessage pushMessage) {
        Intent intent = new Intent();
        intent.setClass(PushDialogActivity.this, HomeMainFragmentActivity.class);
        intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE", pushMessage);
        // CLEAR_TOP closes any activities above an existing HomeMainFragmentActivity in the task
        // instead of stacking them under the new screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The URI scheme is "emp" followed by the configured client id.
        intent.setData(Uri.parse("emp" + ServerConfig.clientId + "://embeded"));


        startActivity(intent);
        isActive = false;
        // When no secure lock is reported, including when the reflection failed, the keyguard is
        // disabled so the main screen can be seen, and the exit callback re-enables it once the
        // result arrives. A secure lock is left for the user to unlock.
        if (!isKeyguardSecure()) {
            keyguardLock.disableKeyguard();
            keyguardManager.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult() {
                @Override
                public void onKeyguardExitResult(boolean success) {
                    keyguardLock.reenableKeyguard();
                }
            });
        }
        finish();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.pushdialog_close);
        listView = (ListView) findViewById(R.id.lv_pushdialog);
        keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        // Created once here, tagged with the package name, and reused by openMainPage.
        keyguardLock = keyguardManager.newKeyguardLock(getPackageName());
    }

    private class PushDialogAdapter extends BaseListAdapter<PushMessage> {

        public PushDialogAdapter(Context context) {
            super(context, R.layout.pushdialog_item);
        }

        @Override
        protected void bindView(PushMessage data, View contentView, int position) {
            // The row's views are looked up once and cached in its tag, so recycled rows skip the
            // findViewById calls.
            ViewHolder holder = (ViewHolder) contentView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.container = (LinearLayout) contentView.findViewById(R.id.layout_pushdialog);
                holder.contentText = (TextView) contentView.findViewById(R.id.tv_pushcontent);
                holder.timeText = (TextView) contentView.findViewById(R.id.tv_pushtime);
                holder.groupNameText = (TextView) contentView.findViewById(R.id.tv_pushgroupname);
                holder.unreadText = (TextView) contentView.findViewById(R.id.tv_pushunread);
                contentView.setTag(holder);
            }

            // The last row gets its own background drawable. Every row's background is reset on
            // each bind, so the styling follows whichever item is currently last.
            if (position == getCount() - 1) {
                holder.container.setBackgroundResource(R.drawable.selector_bg_pushdialog_lastitem);
            } else {
                holder.container.setBackgroundResource(R.drawable.selector_bg_pushdialog_item);
            }

            // A null or blank group name hides the label completely, so no empty line is reserved.
            if (!StringUtils2.isNullOrBlank(data.groupName)) {
                holder.groupNameText.setVisibility(View.VISIBLE);
                holder.groupNameText.setText(data.groupName);
            } else {
                holder.groupNameText.setVisibility(View.GONE);
            }

            holder.contentText.setText(data.content);

            holder.timeText.setText(data.date);
        }

        class ViewHolder {
            LinearLayout container;
            TextView contentText;
            TextView timeText;
            TextView groupNameText;
            TextView unreadText;
        }
    }

    /**
     * Called only while the activity is resumed. With auto-upload on, the screenshot path goes
     * straight to the default group. With it off and the tip not yet answered, a two-button dialog
     * asks. Once the tip has been answered and auto-upload is still off, nothing happens.
     */
    @Override
    public void onScreenShot(final String path) {
        if (UserPrefs.isEnableAutoUploadScreenshot()) {//上传截屏文件
            final List<Object> fileId = new ArrayList<Object>() {{
                add(path);
            }};
            ImageMessageModel.getInstance().sendImagesToDefaultGroup(fileId, false, true, null);
        } else if (!UserPrefs.isEnableAutoUploadScreenshotTip()) {
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialogWithOptions(this, null,
                    getString(R.string.setting_auto_upload_screenshot_tip_content),
                    getString(R.string.setting_auto_upload_screenshot_tip_btn_left),
                    new DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            // Left button: records that the tip was answered and saves auto-upload
                            // as off, so this screenshot is not uploaded and the dialog does not
                            // come back.
                            UserPrefs.setEnableAutoUploadScreenshotTip(true);
                            //本次不再提示
                            ScreenShotModel.getInstance().setAutoUploadSetting(false, true, new ScreenShotModel.ScreenShotCallback() {
                            });
                        }
                    }, getString(R.string.setting_auto_upload_screenshot_tip_btn_right), new DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            // Right button: turns auto-upload on in both ScreenShotModel and
                            // UserPrefs, marks the tip as answered, then uploads the screenshot
                            // that raised the dialog.
                            ScreenShotModel.getInstance().setAutoUploadSetting(true, true, new ScreenShotModel.ScreenShotCallback() {
                            });
                            UserPrefs.setEnableAutoUploadScreenshot(true);
                            UserPrefs.setEnableAutoUploadScreenshotTip(true);
                            //上传截屏文件
                            final List<Object> fileId = new ArrayList<Object>() {{
                                add(path);
                            }};
                            ImageMessageModel.getInstance().sendImagesToDefaultGroup(fileId, false, true, null);
                        }
                    }, false, false).show();
        }
    }
}
