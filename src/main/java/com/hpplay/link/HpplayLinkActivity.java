/*
 * Lets the user pick a receiving device, then casts a video URL or mirrors the screen to it.
 * onCreate reads the playurl, mediaType and pushType extras, then calls initViews, initFragment
 * and initBrowsing in that order, because the later steps use the views and pager found first. The
 * video fragment (page 0) and mirror fragment (page 1) are fed from the shared devices list. That
 * list is filled from AppManager's queue or by a LinkManager search whose results reach
 * showDeviceList and a main-looper handler. setPushResource then posts to that handler for video
 * or starts mirroring, and onDestroy undoes all of this.
 */
package com.hpplay.link;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.listener.AppCallback;
import com.hpplay.listener.AppListListener;
import com.hpplay.listener.ConnectListener;
import com.hpplay.listener.PlayListener;
import com.hpplay.listener.StateListener;
import com.hpplay.model.DeviceInfo2;
import com.hpplay.resources.ResourceIds;
import com.hpplay.statistic.StatisticUploader;
import com.hpplay.thread.ThreadPoolManager;
import com.hpplay.util.AppManager;
import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class HpplayLinkActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The activity's device list, refilled in place by showDeviceList and initBrowsing. It is
     * handed to both fragments on start and on each tab switch, and the mirror fragment copies it
     * into its own list.
     */
    List<DeviceInfo2> devices = new ArrayList<DeviceInfo2>();
    PopupWindow popupWindow;
    View dialogView;
    private ViewPager viewPager;
    private ImageView mirrorImg, videoImg;
    private TextView videoText, mirrorText;
    private int screenWidth, screenHeight;
    /**
     * Created only in initBrowsing, after the WiFi check passes; while it is null, showDeviceList
     * and setPushResource post nothing.
     */
    Handler handler = null;
    /**
     * From the pushType extra, default -1. With -1 the video/mirror tabs are shown; any other
     * value is forced as LinkManager's display type and the tabs are hidden.
     */
    private int pushType;
    View seachingDeviceLayout;
    LinkManager linkManager;
    HpplayVideoFragment videoFragment;
    HpplayMirrorFragment mirrorFragment;
    LinearLayout deviceLayout;
    private SharedPreferences prefs;
    DeviceInfo2 deviceInfo;
    private TextView statusText;
    Activity activity;
    FragmentListPagerAdapter pagerAdapter;
    String playUrl;
    int mediaType;
    int pendingState;
    String lastText = null;
    boolean connected;
    String lastName = null;
    private BroadcastReceiver connectReceiver;
    View notSeachDeviceLayout, seacherDeviceLayout;
    private boolean wifiConnected;
    private AppListListener linkCallback;
    private AppCallback deviceCallback;
    /**
     * Static, so it outlives this instance until onDestroy nulls it; initBrowsing assigns a
     * LinkActivityListener to it.
     */
    public static Marker2 connectCallback;
    ConnectListener mirrorCallback;
    PlayListener mirrorStateCallback;
    /**
     * LinkManager's callback, read in onCreate. Whether it is null selects listener objects or a
     * broadcast receiver in initBrowsing, and selects onStopped or a dismiss broadcast in
     * onDestroy.
     */
    StateListener session;
    private int displayHeight;
    int connectState = 0;

    /**
     * Index 1 highlights the video tab and dims the mirror tab; any other index does the reverse.
     * Callers pass 1 or 2, not the pager positions 0 and 1.
     */
    private void selectTab(int index) {
        try {
            if (index == 1) {
                videoImg.setSelected(true);
                videoText.setTextColor(this.getResources().getColor(ResourceIds.ColorIds.hpplay_tx_title));
                mirrorImg.setSelected(false);
                mirrorText.setTextColor(this.getResources().getColor(ResourceIds.ColorIds.aplha_back_50));
            } else {
                mirrorImg.setSelected(true);
                mirrorText.setTextColor(this.getResources().getColor(ResourceIds.ColorIds.hpplay_tx_title));
                videoImg.setSelected(false);
                videoText.setTextColor(this.getResources().getColor(ResourceIds.ColorIds.aplha_back_50));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showToast(String text) {
        try {
            if (activity != null) {
                // Uses the application context so the toast is not bound to this window; the whole
                // call is skipped while activity has not been set by onCreate.
                Toast toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the activity, like initViews and startPushTask, so two callers cannot
     * interleave the clear and addAll. The views are not touched here; message 9 leaves the
     * refresh to the handler on the main looper.
     */
    synchronized void showDeviceList(List<DeviceInfo2> list) {
        try {
            Logger.warn("HpplayLinkActivity", (handler != null) + "----showDeviceView-----" + list.size());
            devices.clear();
            devices.addAll(list);
            if (handler != null)
                handler.sendEmptyMessage(9);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Builds both tab fragments, gives them the device-selection callback and installs them in the
     * pager; viewPager must already have been found by initViews.
     */
    private void initFragment() {
        Logger.debug("HpplayLinkActivity", "---initFragment-----");
        try {
            fragments.clear();
            deviceCallback = new LinkDeviceSelectListener(HpplayLinkActivity.this);
            boolean wifiChanaged = false;
            String newWifiName = SystemUtil.getWifiSsid(this);
            // The flag is true only when the current SSID differs from the one stored under
            // wifiname, and the new SSID is saved at once, so reopening on the same network passes
            // false. The mirror fragment shows its phone row as selected when the flag is true.
            if (!prefs.getString("wifiname", "").equals(newWifiName)) {
                wifiChanaged = true;
                prefs.edit().putString("wifiname", newWifiName).commit();
            }
            videoFragment = new HpplayVideoFragment();
            mirrorFragment = new HpplayMirrorFragment();
            // Pager order is fixed: index 0 video, index 1 mirror, matching setCurrentItem here
            // and in onClick.
            fragments.add(videoFragment);
            fragments.add(mirrorFragment);
            videoFragment.setDeviceCallback(deviceCallback, wifiChanaged);
            mirrorFragment.setDeviceCallback(deviceCallback, wifiChanaged);
            pagerAdapter = new FragmentListPagerAdapter(this.getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            // Display type 2 opens on the mirror page; any other value, including 1 and -1, opens
            // on the video page.
            if (LinkManager.getInstance().getDisplayType() == 2) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(0);
            }
            pagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBrowsing() {
        try {
            wifiConnected = SystemUtil.isWifiConnected(getApplicationContext());
            connectCallback = new LinkActivityListener(HpplayLinkActivity.this);
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // With neither a WiFi connection nor an enabled hotspot, this shows the no-device
            // layout and returns. The return is inside the try, so the handler, the device list
            // and the receiver/callback setup after the catch are all skipped.
            if (!wifiConnected && statusText != null && !SystemUtil.isWifiApEnabled(wm)) {
                if (seacherDeviceLayout != null && notSeachDeviceLayout != null) {
                    seacherDeviceLayout.setVisibility(View.GONE);
                    notSeachDeviceLayout.setVisibility(View.VISIBLE);
                }
                statusText.setText("手机需与电视连接同一WiFi");
                return;
            }
            Logger.debug("HpplayLinkActivity", screenHeight + "----------------" + screenWidth);
            if (Looper.getMainLooper() != null) {
                // Bound to the main looper so messages posted from search or push threads are
                // handled on the UI thread.
                handler = new LinkActivityHandler(HpplayLinkActivity.this, Looper.getMainLooper());
            }
            Logger.debug("HpplayLinkActivity", "----mBrowsing----" + AppManager.enabled);
            // When AppManager.enabled, devices already in its queue are shown directly with no new
            // search, and an empty queue shows the no-device layout. Otherwise LinkManager starts
            // a search with DeviceSearchCallback as its listener.
            if (AppManager.enabled) {
                devices.clear();
                devices.addAll(AppManager.getInstance().getQueue());
                if (devices.size() > 0) {
                    Logger.warn("HpplayLinkActivity", "----initshowDeviceView-----" + devices.size());
                    deviceLayout.setVisibility(View.VISIBLE);
                    seachingDeviceLayout.setVisibility(View.GONE);
                    if (videoFragment != null && videoFragment != null) {
                        // Both fragments get false here, whereas onClick passes true to whichever
                        // tab is being opened.
                        videoFragment.setDevices(devices, false);
                        mirrorFragment.updateDevices(devices, false);
                    }
                    if (pagerAdapter != null)
                        pagerAdapter.notifyDataSetChanged();
                } else {
                    if (seacherDeviceLayout != null && notSeachDeviceLayout != null) {
                        seacherDeviceLayout.setVisibility(View.GONE);
                        notSeachDeviceLayout.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                linkCallback = new DeviceSearchCallback(HpplayLinkActivity.this);
                LinkManager.getInstance().startSearch(getApplicationContext(), linkCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a session, connection and mirror state go through ConnectCallback and
        // MirrorCallback objects. Without one, a receiver for the two broadcast actions is
        // registered instead, and onDestroy unregisters it.
        if (session != null) {
            mirrorCallback = new ConnectCallback(HpplayLinkActivity.this);
            mirrorStateCallback = new MirrorCallback(HpplayLinkActivity.this);
        } else {
            connectReceiver = new MirrorStateReceiver(HpplayLinkActivity.this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.hpplaysdk.happycast.mirrorsconnected");
            filter.addAction("com.hpplaysdk.happycast.disconnectdevice");
            registerReceiver(connectReceiver, filter);
        }
    }


    /**
     * Finds and wires the views the later init steps use. The device list starts hidden and the
     * searching layout shown until devices arrive, and one statistics event is reported each time
     * the screen opens.
     */
    private synchronized void initViews() {
        try {
            StatisticUploader.reportCustomEvent("打开自带界面搜索", null);
            wifiConnected = SystemUtil.isWifiConnected(getApplicationContext());
            deviceLayout = (LinearLayout) findViewById(ResourceIds.ViewIds.hpplay_window_device_layout);
            findViewById(ResourceIds.ViewIds.content_layout).setOnClickListener(this);
            viewPager = (ViewPager) findViewById(ResourceIds.ViewIds.hpplay_listview_viewpager);
            seachingDeviceLayout = findViewById(ResourceIds.ViewIds.seaching_device_layout);
            seacherDeviceLayout = findViewById(ResourceIds.ViewIds.seacher_device_layout);
            notSeachDeviceLayout = findViewById(ResourceIds.ViewIds.not_seach_device_layout);
            statusText = (TextView) findViewById(ResourceIds.ViewIds.not_seach_device_tx);
            deviceLayout.setVisibility(View.GONE);
            seachingDeviceLayout.setVisibility(View.VISIBLE);
            findViewById(ResourceIds.ViewIds.hpplay_push_cusre_bt).setOnClickListener(this);
            mirrorImg = (ImageView) findViewById(ResourceIds.ViewIds.hpplay_mirror_img);
            videoImg = (ImageView) findViewById(ResourceIds.ViewIds.hpplay_video_img);
            videoText = (TextView) findViewById(ResourceIds.ViewIds.hpplay_video_tx);
            mirrorText = (TextView) findViewById(ResourceIds.ViewIds.hpplay_mirror_tx);
            findViewById(ResourceIds.ViewIds.hpplay_positivebutton).setOnClickListener(this);
            findViewById(ResourceIds.ViewIds.hpplay_back_view).setOnClickListener(this);
            Logger.debug("HpplayLinkActivity", pushType + "---PushType--" + LinkManager.getInstance().getDisplayType());
            // Runs last because it needs pushType from onCreate and the tab views found above.
            updateTitleVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a popup based on the chosen device's version; if that popup is already showing, it
     * only makes it ignore touches.
     */
    final void showPushDialog() {
        try {
            if (!activity.isFinishing()) {
                if (dialogView != null && popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.setTouchable(false);
                    popupWindow.setOutsideTouchable(false);
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int density = dm.densityDpi;
                    int width = dm.widthPixels;
                    // Width shrinks by 400 above 1920 px, by 200 above 1000, otherwise by 100.
                    // Height is width/54*32 in integer math, so a 1080-wide screen gives 880 wide
                    // and 880/54=16, 16*32=512 high.
                    if (width > 1920)
                        width -= 400;
                    else if (width > 1000)
                        width -= 200;
                    else if (width > 720)
                        width -= 100;
                    else
                        width -= 100;

                    Logger.debug("---------------", "----------------" + density);
                    dialogView = View.inflate(activity, ResourceIds.LayoutIds.hpplay_dialog_full_layout, null);
                    View installLayout = dialogView.findViewById(ResourceIds.ViewIds.hpplay_install_layuot);
                    TextView buttonTxt = (TextView) dialogView.findViewById(ResourceIds.ViewIds.hpplay_dialog_bt_tx);
                    // deviceInfo must be set before this runs. Versions below 30 show only a
                    // dismiss button ("知道了"); 30 to 49 also show the install row with its
                    // listener; 50 and above leave the layout as inflated.
                    int currentVersion = deviceInfo.getVersion();
                    if (deviceInfo.getVersion() < 30) {
                        buttonTxt.setText("知道了");
                        installLayout.setVisibility(View.GONE);
                    } else if (currentVersion >= 30 && currentVersion < 50) {
                        buttonTxt.setText("取消");
                        installLayout.setVisibility(View.VISIBLE);
                        installLayout.setOnClickListener(new InstallClickListener(HpplayLinkActivity.this));
                    }
                    buttonTxt.setOnClickListener(new DismissClickListener(HpplayLinkActivity.this));
                    popupWindow = new PopupWindow(dialogView, width, width / 54 * 32);
                    popupWindow.setTouchable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);

                    displayHeight = dm.heightPixels;
                    // This is the decor view's height. The popup is centred, then shifted up by
                    // half the gap between the display height and that height.
                    int statusBarHeight = getWindow().getDecorView().getHeight();
                    // Checked again right before showing, since the activity may have begun
                    // finishing after the outer check.
                    if (!activity.isFinishing())
                        popupWindow.showAtLocation(deviceLayout, Gravity.CENTER, 0, -(displayHeight - statusBarHeight) / 2);

                    popupWindow.setOnDismissListener(new PopupDismissListener(HpplayLinkActivity.this));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs PushVideoTask on the shared thread pool, off the main thread.
     */
    final synchronized void startPushTask() {
        ThreadPoolManager.execute(new PushVideoTask(this, null, 0));
    }

    /**
     * Stops the search first, then branches on display type. Type 1 or -1 posts message 7 when a
     * playurl extra was given, or 8 otherwise. Any other type starts mirroring with
     * mirrorStateCallback, which stays null when initBrowsing found no session.
     */
    final void setPushResource() {
        try {
            Logger.debug("HpplayLinkActivity", "-----setPushResource--------" + LinkManager.getInstance().getDisplayType());
            LinkManager.getInstance().stopSearch();
            if (LinkManager.getInstance().getDisplayType() == 1 || LinkManager.getInstance().getDisplayType() == -1) {
                Logger.debug("HpplayLinkActivity", "-----setPushResource--------" + (handler == null));
                if (handler != null) {
                    if (playUrl != null && !TextUtils.isEmpty(playUrl))
                        handler.sendEmptyMessage(7);
                    else
                        handler.sendEmptyMessage(8);
                }

            } else {
                Logger.debug("HpplayLinkActivity", "-----setPushResource--------castStartMirror");
                LinkManager.getInstance().startMirror(this, mirrorStateCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateTitleVisibility() {
        try {
            // A pushType of -1 shows the tabs and selects one from the current display type, with
            // -1 treated like 1. The tab layouts only get click listeners in this branch.
            if (pushType == -1) {
                findViewById(ResourceIds.ViewIds.hpplay_window_title_layout).setVisibility(View.VISIBLE);
                findViewById(ResourceIds.ViewIds.hpplay_window_title_line).setVisibility(View.VISIBLE);
                if (LinkManager.getInstance().getDisplayType() == 1 || LinkManager.getInstance().getDisplayType() == -1)
                    selectTab(1);
                else if (LinkManager.getInstance().getDisplayType() == 2)
                    selectTab(2);
                findViewById(ResourceIds.ViewIds.hpplay_video_layout).setOnClickListener(this);
                findViewById(ResourceIds.ViewIds.hpplay_mirror_layout).setOnClickListener(this);
            } else {
                // A fixed pushType overrides LinkManager's display type. Because initViews runs
                // before initFragment, the starting page and setPushResource both follow it.
                LinkManager.getInstance().setDisplayType(pushType);
                findViewById(ResourceIds.ViewIds.hpplay_window_title_layout).setVisibility(View.GONE);
                findViewById(ResourceIds.ViewIds.hpplay_window_title_line).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every result to LinkManager.onMirrorResult before the default handling.
        LinkManager.getInstance().onMirrorResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.ViewIds.hpplay_video_layout) {//视频
            if (viewPager == null || viewPager.getCurrentItem() != 0) {
                selectTab(1);
                viewPager.setCurrentItem(0);
                if (videoFragment != null && videoFragment != null) {
                    videoFragment.setDevices(devices, true);
                    mirrorFragment.updateDevices(devices, false);
                }
                if (pagerAdapter != null)
                    pagerAdapter.notifyDataSetChanged();
            }
        } else if (id == ResourceIds.ViewIds.hpplay_mirror_layout) {//镜像
            if (viewPager == null || viewPager.getCurrentItem() != 1) {
                selectTab(2);
                viewPager.setCurrentItem(1);
                if (videoFragment != null && videoFragment != null) {
                    videoFragment.setDevices(devices, false);
                    mirrorFragment.updateDevices(devices, true);
                }
                if (pagerAdapter != null)
                    pagerAdapter.notifyDataSetChanged();
            }
        } else if (id == ResourceIds.ViewIds.hpplay_positivebutton || id == ResourceIds.ViewIds.hpplay_back_view) {
            finish();
        } else if (id == ResourceIds.ViewIds.hpplay_push_cusre_bt) {
            Intent intent = new Intent();
            intent.setClass(HpplayLinkActivity.this, HpplayCusreActivty.class);
            startActivity(intent);
            HpplayLinkActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.hpplay_link_main_layout);
        linkManager = LinkManager.getInstance();
        session = linkManager.getCallback();
        activity = this;
        // Reset so that no device counts as current when the screen opens; onDestroy resets it
        // again.
        AppManager.currentIndex = -1;
        prefs = getSharedPreferences("hpplay_link", MODE_PRIVATE);
        try {
            playUrl = this.getIntent().getStringExtra("playurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Defaults apply when the extras are absent: mediaType 4, pushType -1.
        mediaType = this.getIntent().getIntExtra("mediaType", 4);
        pushType = this.getIntent().getIntExtra("pushType", -1);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Starts as the screen height; showPushDialog overwrites it when it builds the popup.
        displayHeight = screenHeight;
        initViews();
        initFragment();
        initBrowsing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("HpplayLinkActivity", "-----onDestroy-------");

        // Matches the session branch in initBrowsing: the session is told to stop, or a dismiss
        // broadcast is sent instead.
        if (session != null) {
            session.onStopped();
            session = null;
        } else SystemUtil.sendBroadcast2("com.hpplay.window.dismiss");
        // Only set on the no-session path, so it is unregistered only when it was registered.
        if (connectReceiver != null) {
            unregisterReceiver(connectReceiver);
            connectReceiver = null;
        }
        SystemUtil.sessionHelper = null;
        AppManager.currentIndex = -1;
        // The pusher is released on every exit, including when no push was started.
        if (LinkManager.getInstance().getPusher() != null) {
            LinkManager.getInstance().getPusher().release();
        }
        mirrorCallback = null;
        connectCallback = null;
        deviceCallback = null;
        linkCallback = null;
        mirrorStateCallback = null;
        fragments = null;
        mirrorFragment = null;
        videoFragment = null;
        try {
            // Removing queued messages first keeps pending 7, 8 or 9 messages from being handled
            // after the activity is gone.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LinkManager.getInstance().stopSearch();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Dismissed last so the popup does not stay attached to the destroyed activity's
            // window.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty type used only for the static connectCallback field; since initBrowsing assigns it a
     * LinkActivityListener, that class implements it.
     */
    interface Marker2 {
    }
}
