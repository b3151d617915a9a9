/*
 * Builds a developer settings screen. It is a vertical RecyclerView whose ModuleListAdapter holds
 * a fixed sequence of SIMPLE_SETTING rows, each wrapping a SettingItem of title resource, current
 * value and one shared click listener. onCreate attaches the adapter before filling it, so the
 * rows appear through notifyDataSetChanged. A tap returns to clickListener, which dispatches on
 * the row's title resource to open another screen, start a log upload, or invert a flag kept in
 * AppSettings or TeamSettings. The title bar also gets a repeated-click toggle for login device
 * checking, but only for one enterprise id.
 */
package com.galvonex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.TrafficMobileBytesActivity;
import com.melvenix.android.ui.push.PushSettingActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.log.XLogUploadManager;
import com.galvonex.ui.adapter.ModuleListAdapter;
import com.galvonex.ui.adapter.appcenter.OnItemClickListener;
import com.galvonex.ui.adapter.appcenter.ViewHolderFactory;
import com.galvonex.ui.adapter.model.ModuleItem;

import java.util.ArrayList;
import java.util.List;

public class ColorEggsActivity extends SwipeBackActivity {

    /**
     * Created with the activity so that initRecyclerView can attach it before any rows exist;
     * items is later handed to it through setModules.
     */
    private ModuleListAdapter adapter = new ModuleListAdapter();
    private List<ModuleItem> items = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * Row order on screen follows the order of the add calls below. Navigation rows pass null as
     * their value, while toggle rows pass the flag as read right now, so each row holds a snapshot
     * taken when the screen opens.
     */
    private void initSettingItems() {
        //推送消息设置
        ModuleItem pushModule = new ModuleItem();
        pushModule.viewType = ViewHolderFactory.ViewTypes.SIMPLE_SETTING;
        pushModule.data = new SettingItem<>(R.string.about_findbugs_tv_pushsetting_text, null,
                clickListener);
        items.add(pushModule);

        //流量消耗详情
        ModuleItem flowModule = new ModuleItem();
        flowModule.viewType = ViewHolderFactory.ViewTypes.SIMPLE_SETTING;
        flowModule.data = new SettingItem<>(R.string.about_findbugs_tv_mobilebytes_text, null, clickListener);
        items.add(flowModule);

        //X5webview加载
        ModuleItem x5Module = new ModuleItem();
        x5Module.viewType = ViewHolderFactory.ViewTypes.SIMPLE_SETTING;
        x5Module.data = new SettingItem<>(R.string.about_findbugs_jsbridge_test_x5_text, TeamSettings.canUseFeature(),
                clickListener);
        items.add(x5Module);

        //远程webview开关
        ModuleItem remoteWebviewModule = new ModuleItem();
        remoteWebviewModule.viewType = ViewHolderFactory.ViewTypes.SIMPLE_SETTING;
        remoteWebviewModule.data =new SettingItem<>(R.string.about_findbugs_remote_webview, AppSettings.isRemoteWebViewEnable(),
                clickListener);
        items.add(remoteWebviewModule);

        //webview远程调试
        ModuleItem debugModule = new ModuleItem();
        debugModule.viewType = ViewHolderFactory.ViewTypes.SIMPLE_SETTING;
        debugModule.data = new SettingItem<>(R.string.webview_remote_debug_mode ,TeamSettings.isWebViewRemoteDebug(),
                clickListener);
        items.add(debugModule);

        //webview开启缓存
        ModuleItem cacheModule = new ModuleItem();
        cacheModule.viewType = ViewHolderFactory.ViewTypes.SIMPLE_SETTING;
        cacheModule.data = new SettingItem<>(R.string.webview_image_cache_mode,TeamSettings.isWebViewImageCache(),
                clickListener);
        items.add(cacheModule);

        //hybrid
        ModuleItem hybrid = new ModuleItem();
        hybrid.viewType = ViewHolderFactory.ViewTypes.SIMPLE_SETTING;
        hybrid.data = new SettingItem<>(R.string.hybrid_setting,null,
                clickListener);
        items.add(hybrid);

        //V3接口开关
        ModuleItem V3 = new ModuleItem();
        V3.viewType = ViewHolderFactory.ViewTypes.SIMPLE_SETTING;
        // The group-list flag is read with true as its default, so a device that never stored it
        // shows this switch as on.
        V3.data = new SettingItem<>(R.string.grouplist_v3,AppSettings.getBoolean("group_list_v3",true),
                clickListener);
        items.add(V3);

        //xlog上传
        ModuleItem xlog = new ModuleItem();
        xlog.viewType = ViewHolderFactory.ViewTypes.SIMPLE_SETTING;
        xlog.data = new SettingItem<>(R.string.xlog_upload_open,null,
                clickListener);
        items.add(xlog);
        // The adapter is already attached to the RecyclerView by this point, so it must be told
        // the data changed before the new rows are drawn.
        adapter.setModules(items);
        adapter.notifyDataSetChanged();
    }

    private void initData() {
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_setting_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Field initializers run before onCreate, so this listener already exists when
     * initSettingItems passes it to every row. It tells rows apart only by titleRes, so a new row
     * needs its title resource added as a case here, and two rows sharing a title would both land
     * in the same branch.
     */
    private OnItemClickListener<SettingItem> clickListener = new OnItemClickListener<SettingItem>() {
        @Override
        public void onClick(SettingItem item, int position) {
            //各开关保存时，一直按反向保存
            switch (item.titleRes) {
                case R.string.about_findbugs_tv_pushsetting_text:
                    //推送设置
                    IntentHelper.startActivity2(ColorEggsActivity.this, PushSettingActivity.class);
                    break;
                case R.string.about_findbugs_tv_mobilebytes_text:
                    //流量消耗详情
                    IntentHelper.startActivity2(ColorEggsActivity.this, TrafficMobileBytesActivity.class);
                    break;
                case R.string.about_findbugs_jsbridge_test_x5_text:
                    //X5WebView开关
                    AppSettings.setX5Enable(!TeamSettings.canUseFeature());
                    break;
                case R.string.about_findbugs_remote_webview:
                    //远程WebView开关
                    AppSettings.setRemoteWebViewEnable(!AppSettings.isRemoteWebViewEnable());
                    break;
                case R.string.webview_remote_debug_mode:
                    //WebView远程调试开关
                    TeamSettings.setWebViewRemoteDebug(!TeamSettings.isWebViewRemoteDebug());
                    break;
                case R.string.webview_image_cache_mode:
                    //WebView图片缓存开关
                    TeamSettings.setWebViewImageCache(!TeamSettings.isWebViewImageCache());
                    break;
                case R.string.hybrid_setting:
                    //hybrid设置
                    Intent intent = new Intent(ColorEggsActivity.this, HybridColorEggsActivity.class);
                    ColorEggsActivity.this.startActivity(intent);
                    break;
                case R.string.grouplist_v3:
                    //V3接口开关
                    boolean turn = AppSettings.getBoolean("group_list_v3",true);
                    ToastUtils.showShortToast(MelvenixApplication.getContext(),!turn?"开启v3接口":"关闭v3接口");
                    AppSettings.putBoolean("group_list_v3",!turn);
                    break;
                case R.string.xlog_upload_open:
                    //xlog上传
                    XLogUploadManager.getInstance().upload(ColorEggsActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Row payload for the settings list. Value is Boolean for toggle rows and is left null for
     * rows that only navigate. titleRes serves both as the label and as the key clickListener
     * switches on.
     */
    public static class SettingItem<Value> {
        public int titleRes;
        public Value mValue;
        public OnItemClickListener listener;

        public SettingItem(int titleRes, Value value, OnItemClickListener listener) {
            this.titleRes = titleRes;
            this.mValue = value;
            this.listener = listener;
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.contact_develop_setting_open);
        //仅限指定企业：连续点击标题切换登录设备校验
        if("10109".equals(CurrentUser.get().open_eid)){
            titleBar.setTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OsInfo.isMultiClick(v, 10, 2000)) {
                        // Flips the stored flag, then reads it back to pick the message: if
                        // skipping is now on, the toast reports that the device check is closed,
                        // and otherwise that it is open.
                        AppSettings.setLoginSkipAuthDevice(!AppSettings.isLoginSkipAuthDevice());
                        if (AppSettings.isLoginSkipAuthDevice()) {
                            ToastUtils.showShortToast(ColorEggsActivity.this, CursorUtils.getStringById(R.string.close_login_device_check));
                        } else {
                            ToastUtils.showShortToast(ColorEggsActivity.this, CursorUtils.getStringById(R.string.open_login_device_check));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_color_eggs);
        initTitleBar(this);
        // The RecyclerView and its adapter are wired up before initSettingItems adds rows; adding
        // rows first would still need the notify call to show them.
        initRecyclerView();
        initData();
        initSettingItems();
    }
}
