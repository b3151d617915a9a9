/*
 * Hosts a light-app web page in the shell's web view and connects it to the title bar, the JS
 * bridge and an app-expiry flow. onCreate reads the intent extras and registers a bus listener,
 * the expiry presenters and a broadcast receiver. It may then hand off to HybridAppActivity;
 * otherwise it builds the title bar and calls loadInitialPage, which opens a URL through openUrl
 * or first asks the server for a ticket URL in loadAppFromMenu. Long presses open a dialog whose
 * items are string resource ids, and image hits start a background download that can save the file
 * or add a QR item. Lifecycle callbacks send appear, disappear, keyboard and network events to the
 * page through JsEventManager, and onDestroy undoes the registrations made in onCreate.
 */
package com.dornemex.eas.eclite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;
import com.hqy.yzj.R;
import com.melvenix.android.audio.RecorderFactory;
import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.model.PortalHolder;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.activity.appstore.AppExpiredActivity;
import com.melvenix.android.ui.appcenter.AppExpirePresenter;
import com.melvenix.android.ui.portal.appcenter.AppListPresenter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.UrlRouter;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.ActivityJSBridge;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.iinterface.PageStateListener;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.KeyboardObserver;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.PermissionManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.context.PermissionCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.TitleBarViews;
import com.dornemex.xuntong.lightapp.runtime.sa.context.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.KeyboardEventData;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.DataReportUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.tencent.smtt.sdk.WebView;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.assistant.StatisticsTracker;
import com.galvonex.im.chat.info.MessageHolder;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.qrcode.QrCodeResult;
import com.galvonex.request.AppRequest;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.decode.QrcodeEncoder;
import com.galvonex.ui.activity.app.HybridAppActivity;
import com.galvonex.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FilenameUtils;

/**
 * Implements several view and callback interfaces so that presenters and the JS bridge can call
 * back into this activity. Fields such as webView, titleBar, refreshView, lastDayLayout, mAppId,
 * titleName, launchUrl and shareContent are used here but are not declared in this class.
 */
public class NewsWebViewActivity extends LightAppActivity implements AppExpirePresenter.NoteExpiredView, AppDetailView, PermissionCallback, TitleBarViews, WebNavigator {

    /**
     * Holds the id of the most recent TaskManager task, either a save or a download. Each new
     * request overwrites it, so onDestroy can cancel only the task started last.
     */
    private int downloadTaskId;

    private final String TAG = getClass().getSimpleName();

    /**
     * Created in onCreate. The expiry dialogs, the banner and the notice listener all read its
     * portal model, so those paths assume onCreate has already run.
     */
    private AppActionPresenter portalPresenter;

    /**
     * Set only here. When true, onCreate installs the long-press menu handling; when false, long
     * clicks are swallowed.
     */
    private boolean longPressEnabled = true;

    /**
     * Registered on the bus in onCreate and unregistered in onDestroy. It only acts on the message
     * recorded in noticeMessage, which the "remind admin" share fills in.
     */
    private NoticeEventListener eventSubscriber;
    private SendMessageItem noticeMessage;

    /**
     * Set by handlePermission. While it is true, the next key press or title-bar left click
     * resolves pendingCallback with succeed(null) and clears the flag instead of navigating back.
     */
    private boolean hasPendingCallback;

    private JsResponse pendingCallback;

    /**
     * Start URL taken from the "webviewUrl" extra, possibly replaced by the hybrid setting pair in
     * onCreate. loadInitialPage opens it only when no menu item was passed.
     */
    private String mUrl;

    /**
     * Bus subscriber that links a shared expiry reminder back to this app's portal model once the
     * matching message is delivered.
     */
    public class NoticeEventListener {
        @Subscribe
        public void onEvent(MessageHolder msgHolder) {
            // Every message is ignored until a share has been recorded, and after that only the
            // message whose msgId equals the shared item's is handled.
            if (noticeMessage == null || !msgHolder.getSessionInfo().msgId.equals(noticeMessage.msgId)) {
                return;
            }
            // Marks the model as notified (the same flag onNoteAppExpired sets) and reports the
            // expired app to the admin through noticeManager.
            portalPresenter.getPortalModel().hasNotice = true;
            noticeManager.toAdminByExpireApp(portalPresenter.getPortalModel().getAppId());
        }
    }

    private final String HTTP = "http";
    /**
     * 会话信息
     */
    private Message2 recMessageItem = null;
    /**
     * 消息索引
     */
    private int attachIndex = 0;
    /**
     * 群聊会话的分享
     */
    private ChatGroup group = null;

    /**
     * File fetched by downloadAndScanImage. It stays null until that background task finishes, and
     * that is how saveImageToAlbum knows whether it must defer the save.
     */
    private File downloadedPicture = null;

    /**
     * Menu item from "extra_xtmenu". When present, it overrides the app id and title, and it sends
     * loadInitialPage down the menu path.
     */
    private MenuItem xtMenu = null;
    /**
     * Query string that loadAppFromMenu appends to the ticket URL. It is expected without a
     * leading "?" or "&".
     */
    private String urlParams = "";
    /**
     * Title background colour returned by the ticket request. getTitleBarColor uses it only when
     * the "titleBgcolor" extra is empty.
     */
    private String titleBgColor = null;
    /**
     * Text decoded from a QR code in a long-pressed image. scanQrCode does nothing while it is
     * empty.
     */
    private String qrCodeText;
    /**
     * 销毁时是否发送一次关闭app的事件
     */
    private boolean postCloseEvent = false;
    /**
     * Set to true on the first back key press that the web view could handle, and never reset
     * here. After that, onPageFinished and the left-button handler stop re-showing the close
     * button.
     */
    private boolean backPressed = false;
    /**
     * JS bridge created in onCreate after the hybrid redirect check. It stays null when the
     * activity finishes early, so every use is null-guarded.
     */
    private ActivityJSBridge shareHandler;
    private GestureDetector mGestureDetector;
    /**
     * Right-button listener kept so that setActionClickListener can apply it again after the title
     * bar is rebuilt or restyled.
     */
    private View.OnClickListener kefuClickListener;

    /**
     * Read from "should_show_menu". When false, the popup button is hidden at the end of
     * setupTitleBar.
     */
    private boolean shouldShowMenu = true;

    /**
     * The long-press dialog currently shown. showImageMenu dismisses it before showing a new one,
     * so a re-shown menu replaces the old one instead of stacking on it.
     */
    private AlertDialog actionDialog;

    /**
     * Copies the launch extras into fields. The menu item is read last, so its app id and name
     * override the light_app_id and titleName extras. The group is looked up in Cache only when a
     * non-empty group id was passed.
     */
    private void loadIntentExtras() {
        recMessageItem = (Message2) getIntent().getSerializableExtra(
                "RecMessageItem");
        attachIndex = getIntent().getIntExtra("RecMessageItem_IndexAttach", 0);
        titleName = getIntent().getStringExtra("titleName");
        String groupId = getIntent().getStringExtra("Group_ID");
        if (!TextUtils.isEmpty(groupId)) {
            group = Cache.loadGroup(groupId);
        }
        shouldShowMenu = getIntent().getBooleanExtra("should_show_menu", true);
        mAppId = getIntent().getStringExtra("light_app_id");
        postCloseEvent = getIntent().getBooleanExtra(
                "extra_post_close_event", false);
        urlParams = getIntent().getStringExtra("extra_url_params");
        xtMenu = (MenuItem) getIntent().getSerializableExtra("extra_xtmenu");
        if (xtMenu != null) {
            mAppId = xtMenu.getAppid();
            titleName = xtMenu.getName();
        }
    }

    /**
     * Starts a scan from the text stored during the image decode. Only a scan error has a visible
     * effect, a short toast.
     */
    private void scanQrCode() {
        if (!StringUtils2.isEmpty(qrCodeText)) {
            QrcodeEncoder.newScannerFromText(this, this.qrCodeText).registerListener(
                    new QrcodeCallback() {

                        @Override
                        public void onScanProgress(int progressExtend, Object data) {
                        }

                        @Override
                        public void onScanError(String result) {
                            ToastUtils
                                    .showShortToast(NewsWebViewActivity.this,
                                            getString(R.string.toast_70));
                        }

                        @Override
                        public void onScanComplete() {
                        }
                    });
        }
    }

    private void loadInitialPage() {

        if (xtMenu != null) {
            if(TextUtils.isEmpty(xtMenu.getAppid())
                    && xtMenu.getUrl() != null
                    && xtMenu.getUrl().startsWith(HTTP)) {
                openUrl(xtMenu.getUrl());
            }
            else {
                loadAppFromMenu(xtMenu, urlParams);
            }
        } else {
            openUrl(mUrl);
        }
    }

    /**
     * Expiry dialog shown to app managers. The message starts as the generic admin text; flags 4,
     * 5, 6 and 7 replace it, and flag 6 appends the owner name. Flags 4 and 6 get a single button
     * that finishes. Every other flag gets two buttons, and the second one's label depends on
     * whether the flag equals 1.
     */
    private void showAdminExpiredDialog(int typeFlag, String ownerName, String managerName) {

        String expiredMsg = getString(R.string.app_expire_warm_msg_to_admin);
        switch (typeFlag) {
            case 4:
                expiredMsg = SystemUtils.getString2(R.string.app_expired_7);
                break;
            case 5:
                expiredMsg = SystemUtils.getString2(R.string.app_expired_6);
                break;
            case 6:
                expiredMsg = SystemUtils.getString2(R.string.app_expired_8) + ownerName;
                break;
            case 7:
                expiredMsg = SystemUtils.getString2(R.string.app_expired_9);
                break;
            default:
                break;
        }

        if (typeFlag != 6 && typeFlag != 4) {
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialogWithOptions(this, null, expiredMsg, getString(R.string.got_it),
                    new DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            finish();
                        }
                    },
                    typeFlag == 1 ? SystemUtils.getString2(R.string.app_expired_11)
                            : SystemUtils.getString2(R.string.app_expired_10),
                    new DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            // Opens the app URL built from the presenter's portal model, then
                            // closes this page.
                            LightAppLauncher.openUrl(NewsWebViewActivity.this,
                                    AppListPresenter.buildAppUrl(portalPresenter.getPortalModel()), "");
                            finish();
                        }
                    }, false, false);

        } else {
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, null, expiredMsg,
                    getString(R.string.got_it), new DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            finish();
                        }
                    }, false, false);
        }
    }

    /**
     * Expiry dialog shown to ordinary users. If a reminder was already sent, it only offers to
     * leave. Otherwise, flags 4, 5 and 6 choose the message (6 appends the owner name), any other
     * flag keeps the generic text, and the dialog offers quit or remind-admin.
     */
    private void showUserExpiredDialog(boolean isNoted, int typeFlag, String ownerName) {
        // 如果通知过提醒口令，只提示用户退出当前应用
        if (isNoted) {
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, null,
                    getString(R.string.already_notify_app_manager),
                    getString(R.string.got_it), new DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            finish();
                        }
                    });
        }
        else {
            String expiredMsg = getString(R.string.app_expire_warm_msg_to_user);
            switch (typeFlag) {
                case 4:
                    expiredMsg = SystemUtils.getString2(R.string.app_expired_4);
                    break;
                case 5:
                    expiredMsg = SystemUtils.getString2(R.string.app_expired_3);
                    break;
                case 6:
                    expiredMsg = SystemUtils.getString2(R.string.app_expired_5) + ownerName;
                    break;
                default:
                    break;
            }
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialogWithOptions(this, null, expiredMsg,
                    getString(R.string.quit), new DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            finish();
                        }
                    },
                    getString(R.string.remind_admin),
                    new DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            // Releases the presenter, then shares the app. The share callback
                            // stores the sent item in noticeMessage so NoticeEventListener can
                            // match it by msgId. The activity finishes right away, so a match only
                            // happens if the message arrives before onDestroy unregisters the
                            // listener.
                            portalPresenter.release();
                            String title = getString(R.string.apply_postpone_content_user);
                            AccountChecks.shareAppWithLogo(NewsWebViewActivity.this, portalPresenter.getPortalModel(), title, new AccountChecks.ShareCallback() {
                                @Override
                                public void onShared(SendMessageItem messageItem) {
                                    noticeMessage = messageItem;
                                }
                            });
                            finish();
                        }
                    }, false, false);
        }
    }

    /**
     * Shows the expiry banner with the number of remaining days, formatted as a string, so 3
     * becomes "3". App managers see different wording. Tapping the banner opens AppExpiredActivity
     * with the portal model.
     */
    private void showExpiryBanner(long remainDays) {
        // 到期提醒tip
        lastDayLayout.setVisibility(View.VISIBLE);

        String tipMsg;
        if (TeamSettings.isAppManager()) {
            tipMsg = getString(R.string.app_out_of_date_app_manager, remainDays + "");
        } else {
            tipMsg = getString(R.string.app_out_of_date_user, remainDays + "");
        }

        TextView textView = (TextView) lastDayLayout.findViewById(R.id.tv_last_day);
        textView.setText(tipMsg);

        lastDayLayout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastDayLayout.setVisibility(View.GONE);
                // Stores -1 as this app's last-day value when the user closes the banner.
                TeamSettings.putAppLastDay(mAppId, -1);
            }
        });
        // 点击提醒区域 跳转到 过期详情
        lastDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NewsWebViewActivity.this, AppExpiredActivity.class);
                intent.putExtra("extra_app_portal_model", portalPresenter.getPortalModel());
                NewsWebViewActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Colour priority is the "titleBgcolor" extra, then the ticket's titleBgColor, then BG1_COLOR.
     * Color.parseColor accepts values such as "#3CBAFF" and throws for unparseable text. An
     * invalid extra is caught and leaves BG1_COLOR without trying titleBgColor. The intent is
     * re-read on every call, and several title-bar methods call this repeatedly.
     */
    @Override
    protected int getTitleBarColor() {
        int color = BG1_COLOR;
        String strColor = getIntent().getStringExtra("titleBgcolor");
        try {
            if (!StringUtils2.isEmpty(strColor)) {
                color = Color.parseColor(strColor);
            } else if (!TextUtils.isEmpty(titleBgColor)) {
                color = Color.parseColor(titleBgColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * Sends an AppRequest carrying the current user's open_eid, the menu's app id and its URL, and
     * shows a cancelable loading dialog unless one is already up. Both callback paths close that
     * dialog and then either open a URL or show the refresh view.
     */
    private void loadAppFromMenu(MenuItem appMenu, String urlParam) {
        AppRequest request = new AppRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException exception) {
                // On error, the menu's own URL is used only if it starts with http; otherwise the
                // refresh view lets the user retry through loadInitialPage.
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                }
                if (!TextUtils.isEmpty(appMenu.getUrl())
                        && appMenu.getUrl().startsWith(HTTP)) {
                    openUrl(appMenu.getUrl());
                } else {
                    refreshView.setVisibility(View.VISIBLE);
                }
            }

            protected void handleTicket(AppRequest.TicketResult result) {
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                }

                String url = result.getUrl();
                String strColor = result.getTitleBgColor();
                String textColor = result.getTitlePbColor();
                if (StringUtils2.isEmpty(url)) {
                    url = appMenu.getUrl();
                }
                if (!TextUtils.isEmpty(urlParam) && !TextUtils.isEmpty(url)) {
                    // The test is indexOf greater than 0, so only a "?" after the first character
                    // counts as an existing query.
                    if (url.indexOf("?") > 0) {
                        url = url + "&" + urlParam;
                    } else {
                        url = url + "?" + urlParam;
                    }
                }
                openUrl(url);
                // Stores the ticket colours in the fields read by getTitleBarColor and
                // getProgressColor, since launchUrl holds a colour string here. It then re-inits
                // the title bar and reapplies the stored right-button listener.
                titleBgColor = strColor;
                launchUrl = textColor;
                initTitleBar(NewsWebViewActivity.this);
                setActionClickListener(kefuClickListener);
            }

            @Override
            protected void onSuccess(Object result) {
                handleTicket((AppRequest.TicketResult) result);
            }
        });

        request.setMid(CurrentUser.get().open_eid);
        request.setAppid(appMenu.getAppid());
        if (!TextUtils.isEmpty(appMenu.getUrl())) {
            request.setUrlParam(appMenu.getUrl());
        }

        RequestManager.getInstance().executeAsync(request);
        if (!LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().showMessage(NewsWebViewActivity.this, "",
                    true, true);
        }
    }

    /**
     * Works in two phases. With a null file (download still running), it only sets saveToAlbum,
     * and the download's success calls back in with the file. With a file, it clears the flag,
     * requires mounted external storage, and copies in a TaskManager task whose run fills success
     * and copiedFile for success() to read.
     */
    private void saveImageToAlbum(final String fileName, final File file) {

        if (file == null) {
            saveToAlbum = true;
            return;
        }

        saveToAlbum = false;
        String sdStatus = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {// 检测sd卡是否存在
            ToastUtils.showShortToast(this, getString(R.string.toast_71));
            return;
        }

        downloadTaskId = TaskManager.request(null,
                new TaskManager.TaskCallback<Object>() {

                    boolean success;
                    File copiedFile;

                    @Override
                    public void run(Object results) throws AbsException {
                        String name = fileName;
                        // Any name without a dot gets ".jpg", so "photo" becomes "photo.jpg",
                        // while "a.png" is kept as it is.
                        if (name != null && !name.contains(".")) {
                            name = name + ".jpg";
                        }
                        copiedFile = new File(Environment.getExternalStorageDirectory()
                                + File.separator + "DCIM" + File.separator
                                + "Camera" + File.separator, name);
                        // The last argument allows overwriting a file of the same name already in
                        // DCIM/Camera.
                        success = FileUtils2.copyFileOverwrite(file.getAbsolutePath(),
                                copiedFile.getAbsolutePath(), true);
                    }

                    @Override
                    public void fail(Object results, AbsException exception) {
                        ToastUtils.showShortToast(getApplicationContext(),
                                getString(R.string.toast_73));
                    }

                    @Override
                    public void success(Object results) {
                        if (success) {
                            ToastUtils.showShortToast(getApplicationContext(),
                                    String.format(getString(R.string.toast_72),
                                            copiedFile.getAbsolutePath()));
                            // Tells the media scanner about the new file so gallery apps list it.
                            BitmapUtils.notifyMediaScanner(getApplicationContext(), copiedFile);
                        } else {
                            ToastUtils.showShortToast(getApplicationContext(),
                                    getString(R.string.toast_73));
                        }
                    }
                });
    }

    /**
     * Reads the isNavTransparent query flag with Uri.getBooleanQueryParameter, which returns false
     * when the flag is absent or equal to "false" or "0", and true for other values, so
     * "?isNavTransparent=1" gives true. Non-hierarchical URIs make it throw, and the catch leaves
     * false. Only a true value also re-applies the title style with 0.
     */
    private void applyNavTransparent(String url) {
        if (TextUtils.isEmpty(url))
            return;
        Uri xtUri = Uri.parse(url);
        boolean b = false;
        if (xtUri != null) {
            try {
                b = xtUri.getBooleanQueryParameter("isNavTransparent", false);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        setStatusBarMode(b);
        if (b) {
            applyTitleStyle(0);
        }
    }

    /**
     * Resolves the URL through UrlRouter. All three outcomes do the same thing for a non-empty
     * URL: reset the DataReportUtils hybrid flag, record the request time, load the page and apply
     * the transparency flag.
     */
    private void openUrl(String url) {
        new UrlRouter(this, new UrlRouter.UrlCallback() {
            @Override
            public void onResolved(String dstUrl) {
                Logger.debug(TAG, "checkUrl==>openWebUrl");
                if (!StringUtils2.isEmpty(dstUrl)) {
                    DataReportUtils.setHybrid(NewsWebViewActivity.this, false);
                    DataReportUtils.setRequestPoint(NewsWebViewActivity.this, System.currentTimeMillis() + "");
                    webView.loadUrl(dstUrl);
                    applyNavTransparent(dstUrl);
                }
            }

            @Override
            public void onInternal(String url) {
                Logger.debug(TAG, "checkUrl==>localurl");
                if (!StringUtils2.isEmpty(url)) {
                    DataReportUtils.setHybrid(NewsWebViewActivity.this, false);
                    DataReportUtils.setRequestPoint(NewsWebViewActivity.this, System.currentTimeMillis() + "");
                    webView.loadUrl(url);
                    applyNavTransparent(url);
                }
            }

            @Override
            public void onFailed(String url) {
                Logger.debug(TAG, "checkUrl==>Error");
                if (!StringUtils2.isEmpty(url)) {
                    DataReportUtils.setHybrid(NewsWebViewActivity.this, false);
                    DataReportUtils.setRequestPoint(NewsWebViewActivity.this, System.currentTimeMillis() + "");
                    webView.loadUrl(url);
                    applyNavTransparent(url);
                }
            }
        }).handleUrl(url);

        // Runs right after handleUrl is called, not when a callback fires, so the refresh view is
        // hidden even if no URL ends up loaded.
        refreshView.setVisibility(View.GONE);
    }

    /**
     * Turns resource ids into labels, and the clicked index is mapped back to its id. Both copy
     * items copy imgUrl, which is the link URL for link hits. The save item passes
     * downloadedPicture, which may still be null and then defers the save.
     */
    private void showImageMenu(final List<Integer> menuIds, final String imgUrl) {
        final String[] strings = new String[menuIds.size()];
        for (int i = 0; i < menuIds.size(); i++) {
            strings[i] = getResources().getString(menuIds.get(i));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int showingMenuId = menuIds.get(which);
                switch (showingMenuId) {
                    case R.string.webview_save_image:
                        final String fileName = FilenameUtils.getName(imgUrl);
                        saveImageToAlbum(fileName, downloadedPicture);
                        break;
                    case R.string.webview_copy_image_url:
                    case R.string.webview_copy_link:
                        ActivityUtils.copyText(NewsWebViewActivity.this, imgUrl);
                        break;
                    case R.string.btn_dialog_qrcode:
                        scanQrCode();
                        break;
                }
            }
        });
        if (actionDialog != null && actionDialog.isShowing()) {
            actionDialog.dismiss();
        }
        actionDialog = builder.show();
    }

    /**
     * Uses the web view's hit-test type to pick items. Types 1 and 7 get only copy-link and start
     * no download; type 5 gets save; types 6 and 8 get save and copy-image-URL. Any other type
     * shows nothing. The dialog appears at once, and downloadAndScanImage may re-show it later
     * with a QR item.
     */
    private void showLongPressMenu(int type, String url) {
        List<Integer> actionMenuIds = new ArrayList<Integer>();
        switch (type) {
            case 1:
            case 7:
                actionMenuIds.add(R.string.webview_copy_link);
                showImageMenu(actionMenuIds, url);
                break;
            case 5:
                actionMenuIds.add(R.string.webview_save_image);
                showImageMenu(actionMenuIds, url);
                downloadAndScanImage(actionMenuIds, url);
                break;
            case 6:
            case 8:
                actionMenuIds.add(R.string.webview_save_image);
                actionMenuIds.add(R.string.webview_copy_image_url);
                showImageMenu(actionMenuIds, url);
                downloadAndScanImage(actionMenuIds, url);
                break;
            default:
                break;
        }

    }

    /**
     * Clears any previous file so a save choice made now is deferred. FutureTarget.get blocks, so
     * it runs inside a TaskManager task; an interruption or execution error leaves the file null,
     * and success then does nothing.
     */
    private void downloadAndScanImage(final List<Integer> menuIds, final String imgUrl) {
        downloadedPicture = null;


        final com.bumptech.glide.request.FutureTarget galleryTarget = Glide.with(this)
                .load(imgUrl)
                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);

        downloadTaskId = TaskManager.request(null,
                new TaskManager.TaskCallback<Object>() {

                    @Override
                    public void run(Object results) throws AbsException {
                        try {
                            downloadedPicture = (File) galleryTarget.get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(Object results, AbsException exception) {
                        Logger.debug(TAG, "Download Picture Failed");
                    }

                    @Override
                    public void success(Object results) {
                        // Runs a deferred save first if the user already chose it, then decodes
                        // the file for a QR code.
                        if (downloadedPicture != null && downloadedPicture.exists()) {
                            final String fileName = FilenameUtils.getName(imgUrl);
                            if (saveToAlbum) {
                                saveImageToAlbum(fileName, downloadedPicture);
                            }
                            QrcodeEncoder
                                    .newUrlDecoder(downloadedPicture.getAbsolutePath())
                                    .registerListener(new QrcodeCallback() {

                                        @Override
                                        public void onScanProgress(int progressExtend,
                                                                   Object data) {
                                            if (data != null) {
                                                // menuIds is the same list object the open dialog
                                                // indexes. The QR id is appended to it, and the menu
                                                // is shown again, replacing the current dialog.
                                                menuIds.add(R.string.btn_dialog_qrcode);
                                                qrCodeText = ((QrCodeResult) data).getText();
                                                showImageMenu(menuIds, imgUrl);
                                            }
                                        }

                                        @Override
                                        public void onScanError(String result) {
                                            Logger.debug(TAG, "QRcodeImageF" + result);
                                        }

                                        @Override
                                        public void onScanComplete() {
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Sets the same notified flag as NoticeEventListener.
     */
    @Override
    public void onNoteAppExpired() {
        portalPresenter.getPortalModel().hasNotice = true;
    }

    @Override
    public void onNoteAppExpiredFail() {

    }

    /**
     * Builds the title-bar popup menu. It uses the dark "more" icon when the title colour equals
     * BG1_COLOR or BG2_COLOR, and the white icon otherwise. LinkedHashMap keeps insertion order,
     * so items appear as refresh, forward (only when logged in), share, open-in-browser.
     */
    @Override
    public void showEmpty() {
        if (getTitleBarColor() == BG1_COLOR || getTitleBarColor() == BG2_COLOR) {
            titleBar.setPopUpBtnIcon(R.drawable.selector_nav_btn_more);
        } else {
            titleBar.setPopUpBtnIcon(R.drawable.selector_nav_white_btn_more);
        }

        LinkedHashMap<Integer, Integer> btnText = new LinkedHashMap<Integer, Integer>();
        btnText.put(R.string.webview_refresh, null);
        if (AccountChecks.isLoggedIn()) {
            btnText.put(R.string.webview_foward, null);
        }
        btnText.put(R.string.webview_share, null);
        btnText.put(R.string.webview_open_browser, null);

        titleBar.getPopUpWindow().setActionItemsFromMap(this, btnText,
                new ActionPopupWindow.ItemActionListener() {
                    @Override
                    public void onItemAction(com.melvenix.android.ui.baseview.impl.MenuItem item, int position) {
                        // Dismisses the popup before acting. Share and forward do nothing while
                        // shareHandler is null.
                        titleBar.getPopUpWindow().dismiss();
                        switch (item.titleResId) {
                            case R.string.webview_refresh:
                                webView.reload();
                                break;
                            case R.string.webview_share:
                                if (shareHandler != null) {
                                    shareHandler.shareRecMessage(recMessageItem, attachIndex, group);
                                }
                                break;
                            case R.string.webview_foward:
                                if (shareHandler != null) {
                                    shareHandler.shareMessage(recMessageItem, attachIndex, group);
                                }
                                break;
                            case R.string.webview_open_browser:
                                openInExternalBrowser();
                                break;
                        }
                    }
                });
    }

    /**
     * Runs the same handleBack used by the left button when no callback is pending.
     */
    @Override
    public void clearHistory() {
        handleBack();
    }

    /**
     * These accessors return fixed title-bar widgets: the left avatar for getContentView and the
     * second right icon for getCenterText.
     */
    @Override
    public View getContentView() {
        return titleBar.getLeftAvatar();
    }

    @Override
    public TextView getLeftButton() {
        return (TextView) titleBar.getTopLeftBtn();
    }

    @Override
    public TextView getRightButton() {
        return (TextView) titleBar.getTopRightBtn();
    }

    @Override
    public TextView getCenterText() {
        return titleBar.getRightBtnIconTwo();
    }

    /**
     * Layout ids for the progress bar, the bottom operation bar with its back, forward and refresh
     * image views, and the web root.
     */
    @Override
    public int getProgressBarId() {
        return R.id.webview_progressbar;
    }

    @Override
    public int getTitleBarId() {
        return R.id.bottom_operation_layout;
    }

    @Override
    public int getBackBtnId() {
        return R.id.bottom_back_imageview;
    }

    @Override
    public int getForwardBtnId() {
        return R.id.bottom_ahead_imageview;
    }

    @Override
    public int getRefreshBtnId() {
        return R.id.bottom_refresh_imageview;
    }

    @Override
    public int getRootViewId() {
        return R.id.layout_webview;
    }


    /**
     * Starts from R.color.fc5. When present, the "prograssBarBgColor" extra overwrites launchUrl
     * on every call, so it wins over the colour stored from the ticket. An unparseable string
     * keeps the default.
     */
    @Override
    public int getProgressColor() {
        int color = getResources().getColor(R.color.fc5);
        if (getIntent().hasExtra("prograssBarBgColor")) {
            launchUrl = getIntent().getStringExtra("prograssBarBgColor");
        }

        try {
            if (!StringUtils2.isEmpty(launchUrl)) {
                color = Color.parseColor(launchUrl);
            }
        } catch (Exception e) {
        }
        return color;
    }

    /**
     * Both picker requests are posted to the UI thread and skipped when no bridge exists.
     */
    @Override
    public void initViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shareHandler != null) {
                    shareHandler.showCameraOrPickerDialog(14);
                }
            }
        });
    }

    @Override
    public void initData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shareHandler != null) {
                    shareHandler.showAllPickerDialog(14);
                }
            }
        });
    }

    /**
     * Every event is cast to BasePresenter, so any other type throws ClassCastException.
     */
    @Override
    public void onPresenterEvent(Object event) {
        onBaseEvent((BasePresenter) event);
    }

    public void onBaseEvent(BasePresenter basePresenter) {
    }

    /**
     * Only records the flag and callback. They are used on the next key press or left click.
     */
    @Override
    public void handlePermission(boolean hasPendingCallback, JsResponse callback) {
        this.hasPendingCallback = hasPendingCallback;
        this.pendingCallback = callback;

    }

    /**
     * Routes the open-state report to the manager dialog or the user dialog depending on
     * TeamSettings.isAppManager.
     */
    @Override
    public void showOpenState(boolean isOpen, boolean isNoted, int typeFlag,
                              String ownerName, String managerName) {
        if (TeamSettings.isAppManager()) {
            showAdminExpiredDialog(typeFlag, ownerName, managerName);
        } else {
            showUserExpiredDialog(isNoted, typeFlag, ownerName);
        }
    }

    /**
     * Uses the passed count as the remaining days shown in the expiry banner.
     */
    @Override
    public void showUnreadCount(long unread) {
        showExpiryBanner(unread);
    }

    /**
     * Returns false when there is no web view, or its object is not a WebViewBridge; otherwise it
     * delegates with the same step count.
     */
    @Override
    public boolean canGoBackOrForward(int steps) {
        if (webView == null
                || webView.getWebViewObject() == null
                || !(webView.getWebViewObject() instanceof WebViewBridge)) {
            return false;
        }
        WebViewBridge bridge = (WebViewBridge) webView.getWebViewObject();
        return bridge.canGoBackOrForward(steps);

    }

    /**
     * Does nothing under the same conditions in which canGoBackOrForward returns false.
     */
    @Override
    public void goBackOrForward(int steps) {
        if (webView == null
                || webView.getWebViewObject() == null
                || !(webView.getWebViewObject() instanceof WebViewBridge)) {
            return;
        }
        WebViewBridge bridge = (WebViewBridge) webView.getWebViewObject();
        bridge.goBackOrForward(steps);
    }

    /**
     * A null listener is ignored, so applyTitleStyle leaves the right button untouched until a
     * listener has been stored. The icon follows the same dark or light rule as showEmpty.
     */
    @Override
    public void setActionClickListener(View.OnClickListener listener) {
        if (listener != null) {
            kefuClickListener = listener;
            titleBar.setRightBtnStatus(View.VISIBLE);
            if (getTitleBarColor() == BG1_COLOR || getTitleBarColor() == BG2_COLOR) {
                titleBar.setRightBtnIcon(R.drawable.kefu_android_black);
                titleBar.setTopRightClickListener(listener);
            } else {
                titleBar.setRightBtnIcon(R.drawable.kefu_android);
                titleBar.setTopRightClickListener(listener);
            }
        }
    }

    /**
     * Adds this page's behaviour on top of the base title bar. The close button starts visible,
     * the left button resolves a pending JS callback before going back, a title double-click is
     * sent to the page, and the popup menu is filled by showEmpty.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        // After each finished page that has back history, shows the close button again unless the
        // back key has already been used.
        setPageListener(new PageStateListener() {

            @Override
            public void onPageStarted(String url) {
            }

            @Override
            public void onPageFinished(String url) {
                if (webView != null
                        && webView.canGoBack()
                        && !backPressed) {
                    titleBar.setBtnClose(View.VISIBLE);
                }
            }
        });
        titleBar.setTitleTextWidth(DensityUtils.dip2px(this, 150.0F));
        titleBar.setBtnClose(View.VISIBLE);

        // A pending permission callback takes the left click: it is resolved and cleared, and no
        // back navigation happens.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!backPressed
                        && webView != null
                        && webView.canGoBack()) {
                    titleBar.setBtnClose(View.VISIBLE);
                }
                if (hasPendingCallback) {
                    hasPendingCallback = false;
                    if (pendingCallback != null) {
                        pendingCallback.succeed(null);
                    }
                } else {
                    handleBack();
                }
            }
        });
		/* 设置标题titleBar双击监听器，发出标题双击事件给jsbridge */
        titleBar.getTopTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts clicks within a 300 ms window. Only a sequence of more than one click
                // sends TITLE_DOUBLE_CLICK to the bridge.
                OsInfo.countClicks(v, 300, new OsInfo.ClickListener() {
                    @Override
                    public void onClickSequenceEnd(View v, int count) {
                        if(count > 1) {
                            if (webView != null
                                && webView.getWebViewObject() != null
                                && (webView.getWebViewObject() instanceof WebViewBridge)) {
                                JsEventManager.getInstance().onEvent((WebViewBridge)webView.getWebViewObject(),
                                        JsEventManager.EventType.TITLE_DOUBLE_CLICK, null);
                            }
                        }
                    }

                    @Override
                    public void onClickCounted(View v, int count) {

                    }
                });
            }
        });
        // Picks the dark close icon for the BG1_COLOR and BG2_COLOR title colours, and the white
        // icon otherwise. The bounds must be set because setCompoundDrawables draws nothing
        // without them.
        Drawable drawable = getResources().getDrawable(getTitleBarColor() == BG1_COLOR || getTitleBarColor() == BG2_COLOR ? R.drawable.selector_nav_btn_close : R.drawable.selector_nav_btn_close_white);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleBar.getBtn_close().setCompoundDrawables(drawable, null, null, null);
        titleBar.getBtn_close().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsTracker.getInstance().reportAppNegative();
                finish();
            }
        });
        // A title passed as the literal text "null", in any case, is treated as absent.
        if (titleName != null && !("null").equalsIgnoreCase(titleName)) {
            titleBar.setTopTitle(titleName);
        }

        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setPopUpBtnStatus(View.VISIBLE);
        titleBar.getPopUpWindow().setListBackground(R.drawable.message_bg_list);
        titleBar.getPopUpWindow().setListMargins(
                getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_right), 0);

        titleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.getPopUpWindow().showBelow(titleBar.getPopUpBtn());
            }
        });
        // Fills the popup first, then hides the button when the menu is disabled.
        showEmpty();
        if (!shouldShowMenu) {
            titleBar.setPopUpBtnStatus(View.GONE);
        }
    }

    /**
     * With true, the shell frame loses its BELOW rule and lays out under the title bar; with
     * false, it is placed below R.id.titlebar again. Nothing changes unless the view is a
     * FrameLayout with RelativeLayout params.
     */
    @Override
    public void setStatusBarMode(boolean isTransparent) {
        if (isTransparent) {
            View view = findViewById(R.id.layout_xtshell);
            if (view != null && FrameLayout.class.isInstance(view)) {
                if (RelativeLayout.LayoutParams.class.isInstance(((FrameLayout) view).getLayoutParams())) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((FrameLayout) view).getLayoutParams();
                    // In RelativeLayout, an anchor id of 0 removes the BELOW constraint.
                    layoutParams.addRule(RelativeLayout.BELOW, 0);
                    view.setLayoutParams(layoutParams);
                }
            }
        } else {
            View view = findViewById(R.id.layout_xtshell);
            if (view != null && FrameLayout.class.isInstance(view)) {
                if (RelativeLayout.LayoutParams.class.isInstance(((FrameLayout) view).getLayoutParams())) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((FrameLayout) view).getLayoutParams();
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.titlebar);
                    view.setLayoutParams(layoutParams);
                }
            }
        }
    }

    @Override
    public int getWebLayoutId(boolean isSupportX5) {
        return R.id.app_detaill_wv;
    }

    /**
     * Only the layout depends on X5 support; the web view id is the same in both layouts.
     */
    @Override
    public int getContentLayoutId(boolean isSupportX5) {
        return isSupportX5 ? R.layout.fag_xtshell_app_detail_x5 : R.layout.fag_xtshell_app_detail;
    }

    /**
     * Always sets RESULT_OK, with the app id and shareContent added only when they are non-empty.
     * This also runs for the early finish in onCreate, and the exit animation is applied after
     * super.finish.
     */
    @Override
    public void finish() {
        Intent returnIntent = new Intent();
        if (!TextUtils.isEmpty(mAppId))
            returnIntent.putExtra("light_app_id", mAppId);
        if (!TextUtils.isEmpty(shareContent))
            returnIntent.putExtra("extra_light_app_call_back", shareContent);

        setResult(RESULT_OK, returnIntent);

        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void applyTitleStyle(int titleColor) {
        super.applyTitleStyle(titleColor);
        // Applies the stored right-button listener again so its icon matches the new title colour.
        setActionClickListener(kefuClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHandler != null) {
            // Passes every result on to the JS bridge once the base handling is done.
            shareHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Click time is recorded first; openUrl later records the request time for the same
        // report.
        DataReportUtils.setClickPoint(this, System.currentTimeMillis() + "");

        // Extras must be loaded before the presenter and the redirect below read mAppId and
        // titleName.
        loadIntentExtras();
        refreshView.setVisibility(View.GONE);
        // The refresh view is a retry button: it hides itself and re-runs the initial load.
        refreshView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshView.setVisibility(View.GONE);
                loadInitialPage();
            }
        });
        // Each registration in this block is matched by an unregister call in onDestroy.
        eventSubscriber = new NoticeEventListener();
        BusProvider.register(eventSubscriber);
        noticeManager.register(this);

        portalPresenter = new AppActionPresenter();
        portalPresenter.setView(this);
        portalPresenter.setAppId(mAppId);
        portalPresenter.start();

        // The receiver is registered before the hybrid redirect, so onDestroy's unregister has a
        // registration to undo even when the activity finishes at once.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("light_app_share");
        intentFilter.addAction("light_app_share_cancel");
        intentFilter.addAction("com.dornemex.xt.net_state");
        intentFilter.addAction("define_webview_finish");
        intentFilter.addAction("com.galvonex.share.invitejoingroup");
        registerReceiver(myBroadcastReceiver, intentFilter);

        mUrl = getIntent().getStringExtra("webviewUrl");
        //如果设置成简易h5，走hybrid打开
        if (AppSettings.isSimpleWebViewEnable()) {
            // Hands over the title, app id and URL from the intent. The hybrid override of mUrl
            // further down does not apply on this path.
            Intent intent = new Intent();
            intent.setClass(NewsWebViewActivity.this, HybridAppActivity.class);
            intent.putExtra("titleName", titleName);
            intent.putExtra("light_app_id", mAppId);
            intent.putExtra("webviewUrl", mUrl);

            startActivity(intent);
            finish();
            return;
        }
        Logger.debug(TAG, "URL:" + mUrl);
        if (!longPressEnabled) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        } else {
            // One of two long-press strategies is used, depending on the
            // TeamSettings.canUseFeature check. The gesture path needs the X5 WebView's hit test;
            // the long-click path casts to the platform WebView.
            if (TeamSettings.canUseFeature()) {
                mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);
                        // Only an X5 WebView object is inspected; any other object gives no menu.
                        // Failures while reading the hit test are caught.
                        if (webView.getWebViewObject() instanceof WebView) {
                            WebView webView = (WebView) NewsWebViewActivity.this.webView.getWebViewObject();
                            try {
                                if (webView.getHitTestResult() != null) {
                                    showLongPressMenu(webView.getHitTestResult().getType(), webView.getHitTestResult().getExtra());
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mGestureDetector.onTouchEvent(event);
                        // Returning false leaves the touch for the web view, so scrolling and taps
                        // still work.
                        return false;
                    }
                });
            } else {
                webView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The cast is valid only when the long-clicked view is a platform WebView.
                        // Returning false leaves the long click unconsumed.
                        android.webkit.WebView webView = (android.webkit.WebView) v;
                        showLongPressMenu(webView.getHitTestResult().getType(), webView
                                .getHitTestResult().getExtra());
                        return false;
                    }
                });
            }
        }

        if (AppSettings.isHybridColorEggsEnable()) {
            Pair pair = AppSettings.getHybridSettingPair(mAppId);
            // A pair whose first value is true replaces the start URL with its second value.
            if (pair != null && (Boolean) pair.first) {
                mUrl = (String) pair.second;
            }
        }

        // The bridge is set up before initTitleBar and loadInitialPage, so the popup actions and
        // the first page already have it.
        shareHandler = new ActivityJSBridge(this);
        shareHandler.setTitlePopController(this);
        webView.dispatchResult(shareHandler);

        initTitleBar(this);

        loadInitialPage();

        portalPresenter.showOpenButton(this, mAppId);

        // Both callbacks send the screen size and the keyboard state, with visible 1 and height,
        // or visible 0 and height 0. They send it only while this activity is on top and the web
        // object is a WebViewBridge, adding the web view's measured size.
        KeyboardObserver.getInstance().observe(getWindow().getDecorView(),
                new KeyboardObserver.KeyboardListener() {

                    @Override
                    public void onKeyboardShown(int height) {
                        KeyboardEventData keyboardData = new KeyboardEventData();
                        keyboardData.visible = 1;
                        keyboardData.height = height;
                        keyboardData.screenWidth = DensityUtils.getScreenWidth(MelvenixApplication.getContext());
                        keyboardData.screenHeight = DensityUtils.getScreenHeight(MelvenixApplication.getContext());
                        if (webView != null
                                && webView.getWebViewObject() != null
                                && (webView.getWebViewObject() instanceof WebViewBridge)
                                && ActivityUtils.isActivityOnTop(NewsWebViewActivity.this)) {
                            keyboardData.webViewWidth = ((View) webView.getWebViewObject()).getWidth();
                            keyboardData.webViewHeight = ((View) webView.getWebViewObject()).getHeight();
                            JsEventManager.getInstance().onEvent(
                                    (WebViewBridge) webView.getWebViewObject(), JsEventManager.EventType.KEYBOARD_CHANGE, keyboardData);
                        }
                    }

                    @Override
                    public void onKeyboardHidden() {
                        KeyboardEventData keyboardData = new KeyboardEventData();
                        keyboardData.visible = 0;
                        keyboardData.height = 0;
                        keyboardData.screenWidth = DensityUtils.getScreenWidth(MelvenixApplication.getContext());
                        keyboardData.screenHeight = DensityUtils.getScreenHeight(MelvenixApplication.getContext());
                        if (webView != null
                                && webView.getWebViewObject() != null
                                && (webView.getWebViewObject() instanceof WebViewBridge)
                                && ActivityUtils.isActivityOnTop(NewsWebViewActivity.this)) {
                            keyboardData.webViewWidth = ((View) webView.getWebViewObject()).getWidth();
                            keyboardData.webViewHeight = ((View) webView.getWebViewObject()).getHeight();
                            JsEventManager.getInstance().onEvent(
                                    (WebViewBridge) webView.getWebViewObject(), JsEventManager.EventType.KEYBOARD_CHANGE, keyboardData);
                        }
                    }
                });
    }


    /**
     * Handles close and network broadcasts, then passes every intent on to the web view.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        // Taken when the activity object is created. Only changes are forwarded: if it is true and
        // a broadcast still finds the network up, nothing is sent; a drop sends
        // NETWORK_DIS_AVAILABLE and stores false.
        private boolean networkAvailable = NetworkStateReceiver.isNetworkAvailable();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("light_app_share")
                    || intent.getAction().equals("light_app_share_cancel")) {
                // Checking isFinishing avoids a second finish if several close broadcasts arrive.
                if (!isFinishing()) {
                    finish();
                }
            } else if (intent.getAction().equals("com.dornemex.xt.net_state")) {
                if (webView != null
                        && webView.getWebViewObject() != null
                        && (webView.getWebViewObject() instanceof WebViewBridge)) {
                    boolean newNetworkAvailable = NetworkStateReceiver.isNetworkAvailable();
                    if (newNetworkAvailable == networkAvailable) {
                        return;
                    }
                    networkAvailable = newNetworkAvailable;
                    JsEventManager.getInstance().onEvent((WebViewBridge)webView.getWebViewObject(),
                            networkAvailable ? JsEventManager.EventType.NETWORK_AVAILABLE : JsEventManager.EventType.NETWORK_DIS_AVAILABLE, null);
                }
            } else if (intent.getAction().equals("define_webview_finish")) {
                if (!NewsWebViewActivity.this.isFinishing()) {
                    NewsWebViewActivity.this.finish();
                }
            }

            // Runs for every received action, including those that just finished the activity.
            if (webView != null)
                webView.handleIntent(context, intent);
        }
    };

    /**
     * 图片下载完成后是否保存到相册。
     */
    private boolean saveToAlbum = false;

    /**
     * Created during field initialization, before onCreate registers it.
     */
    private AppExpirePresenter noticeManager = new AppExpirePresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the popup if it is still showing so the window is not left attached to a
        // destroyed activity.
        if (titleBar != null
                && titleBar.getPopUpWindow() != null
                && titleBar.getPopUpWindow().isShowing()) {
            titleBar.getPopUpWindow().dismiss();
        }

        unregisterReceiver(myBroadcastReceiver);
        BusProvider.unregister(eventSubscriber);
        noticeManager.unregister(this);

        if (shareHandler != null) {
            shareHandler.onDestroy();
        }

        // Cancels the last started download or save task, interrupting it if it is running.
        TaskManager.getInstance().getExecutor().cancelTask(downloadTaskId, true);
        // Posts a PortalHolder of type 3 to the main thread only when "extra_post_close_event" was
        // true.
        if (postCloseEvent) {
            PortalHolder data = new PortalHolder();
            data.setType(3);
            BusProvider.postToMainThread(data);
        }
        DataReportUtils.removeReport(this);
    }

    /**
     * The back key, when the web view can go back, marks backPressed once and shows the close
     * button. A pending JS callback then takes any key, not only back: it is resolved and the key
     * is reported as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressed
                    && webView != null
                    && webView.canGoBack()) {
                backPressed = true;
                titleBar.setBtnClose(View.VISIBLE);
            }
        }
        if (hasPendingCallback) {
            hasPendingCallback = false;
            if (pendingCallback != null) {
                pendingCallback.succeed(null);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Tells the page it is leaving view; onResume sends the matching APPEAR.
        if (webView != null
                && webView.getWebViewObject() instanceof WebViewBridge) {
            JsEventManager.getInstance().onEvent((WebViewBridge) webView.getWebViewObject(),
                    JsEventManager.EventType.DISAPPEAR, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Keeps the first onResume after onCreate from sending APPEAR, so the page gets APPEAR only
     * after coming back from a pause.
     */
    private boolean firstResume = true;
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null
                && webView.getWebViewObject() instanceof WebViewBridge) {
            if (!firstResume)
            JsEventManager.getInstance().onEvent((WebViewBridge) webView.getWebViewObject(),
                    JsEventManager.EventType.APPEAR, null);
        }
        firstResume = false;

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any recording when the page is no longer visible.
        RecorderFactory.getInstance().stop("");
    }

    /**
     * Reloads through the bridge only when the web object is a WebViewBridge.
     */
    @Override
    public void reload() {
        if (webView != null
                && webView.getWebViewObject() != null
                && (webView.getWebViewObject() instanceof WebViewBridge)) {
            ((WebViewBridge) webView.getWebViewObject()).reload();
        }
    }


}
