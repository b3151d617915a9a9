/*
 * A WebView subclass on the X5 engine that serves as the WebViewBridge for hybrid light-app pages.
 * init locks down file and mixed-content access and applies fixed settings. It then builds the
 * chrome and page clients, which share one JS-call dispatcher, and gives the chrome client a
 * synchronized callback map; most bridge methods delegate to those clients and do nothing until
 * init has run. A long press opens a context menu for links and images, downloads the pressed
 * image and scans it for a QR code; pictureFile and pendingSave let a save chosen before the
 * download ends finish once it does. onDestroy tears down the clients, executor and view.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.webview;

import android.app.Activity;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.MediaScanUtils;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallJavaDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.AppItem;
import com.dornemex.xuntong.lightapp.runtime.sa.context.BackCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.PageStateCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.WebEventCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.HybridChromeClient;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.HybridWebViewClient2;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.galvonex.qrcode.QrCodeResult;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.decode.QrcodeEncoder;
import com.galvonex.scan.callback.ScanListener;
import com.galvonex.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.io.FilenameUtils;

public class SafeWebViewX5 extends WebView implements WebViewBridge {
    private HybridWebViewClient2 webViewClient;
    private HybridChromeClient chromeClient;
    private Activity mActivity;
    /**
     * Back-press callback handed to the page client through init's argument list; it turns
     * wide-viewport layout off, undoing what setupWebSettings turns on.
     */
    private BackCallback wideViewportResetter = new BackCallback() {
        @Override
        public void onBackPressed() {
            getSettings().setUseWideViewPort(false);
        }
    };

    /**
     * Executor behind the JS-call dispatcher. A PriorityBlockingQueue is unbounded (128 is only
     * its starting capacity), so offers never fail and the pool never grows past its single core
     * thread; the maximum size and the 60-second keep-alive do not come into play.
     */
    private ThreadPoolExecutor jsExecutor = new ThreadPoolExecutor(
            1,
            Runtime.getRuntime().availableProcessors() * 2 + 1,
            60L, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(128),
            new ThreadFactory() {
                // Counts threads in creation order, giving the names WebViewThreadPool#0, #1 and
                // so on.
                private final AtomicInteger threadCount = new AtomicInteger();

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, "WebViewThreadPool#" + threadCount.getAndIncrement());
                }
            });
    private GestureDetector mGestureDetector;
    private WebEventCallback scrollListener;
    private AlertDialog dialog;
    /**
     * Text decoded from the last pressed image, set by detectQrCode and read by scanQrCode when
     * the QR menu entry is picked.
     */
    private String qrCodeText;

    public SafeWebViewX5(Context context) {
        super(context);
    }

    public SafeWebViewX5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeWebViewX5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SafeWebViewX5(Context context, AttributeSet attrs, int defStyleAttr, Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, javaScriptInterfaces, privateBrowsing);
    }

    public SafeWebViewX5(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Returns true when the back press is consumed. If the page client reports
     * shouldSkipIntercept, the press is consumed with no navigation; otherwise one history step
     * back is taken when possible. False means nothing was done and the caller should handle back
     * itself.
     */
    @Override
    public boolean canGoBack2() {
        boolean intercept = false;
        if (webViewClient != null) {
            intercept = webViewClient.shouldSkipIntercept();
        }
        if (intercept) {
            return intercept;
        }
        if (canGoBack()) {
            goBack();
            return !intercept;
        }
        return intercept;
    }

    /**
     * Must run before the other bridge methods, since it creates the clients they delegate to.
     * Settings come first, then the download listener, then the clients; params are scanned so the
     * last PageStateCallback and the last WebEventCallback found are kept, and the whole array is
     * also forwarded to the page client.
     */
    @Override
    public void init(Activity host, Object... params) {
        this.mActivity = host;
        this.setBackgroundColor(getResources().getColor(R.color.bg1));
        WebSettings s = getSettings();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            s.setDisplayZoomControls(false);
            // Removes the interfaces under these names so page scripts cannot call objects
            // registered under them.
            this.removeJavascriptInterface("accessibility");
            this.removeJavascriptInterface("accessibilityTraversal");
            this.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // File access stays off, and on API 16 and later file URLs may read neither other files
        // nor any other origin.
        s.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            s.setAllowFileAccessFromFileURLs(false);
            s.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // The NoSuchMethodError is swallowed, so on an engine without this setter init carries
            // on without it.
            try {
                s.setMediaPlaybackRequiresUserGesture(true);
            } catch (NoSuchMethodError e) {
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mode 1 never allows mixed content: an HTTPS page may not load HTTP resources.
            s.setMixedContentMode(1);
        }

        // The setter is static, so the choice affects every WebView in the process; it is set
        // explicitly both ways, so an earlier true does not linger when the team setting is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (TeamSettings.isWebViewRemoteDebug()) {
                WebView.setWebContentsDebuggingEnabled(true);
            } else {
                WebView.setWebContentsDebuggingEnabled(false);
            }
        }
        setupWebSettings();
        this.setDownloadListener(getDownloadListener());
        PageStateCallback pageStateCallback = null;
        for (Object param : params) {
            if (param instanceof PageStateCallback) {
                pageStateCallback = (PageStateCallback) param;
            } else if (param instanceof WebEventCallback) {
                scrollListener = (WebEventCallback) param;
            }
        }
        // The chrome client shares this view's callback map, so callbacks registered through
        // addCallback before or after init reach it.
        chromeClient = new HybridChromeClient(host, pageStateCallback);
        chromeClient.setCallbackMap(callbacks);
        chromeClient.setJsCallJava(mJsCallJava);
        setWebChromeClient(chromeClient);
        // The page client receives params followed by the wide-viewport resetter and then the
        // chrome client, because appendArgs adds each item at the end: for params [p] the array is
        // [p, wideViewportResetter, chromeClient].
        webViewClient = new HybridWebViewClient2(host,
                appendArgs(chromeClient, appendArgs(wideViewportResetter, params)));
        webViewClient.setJsCallJava(mJsCallJava);
        setWebViewClient(webViewClient);
        // Set only now because the prompt handler is the page client, which did not exist until
        // the line above.
        chromeClient.setPromptHandler(webViewClient);

        // SessionConfig.isReady is true only when getX5WebViewExtension returns non-null, and is
        // reset to false otherwise.
        if (getX5WebViewExtension() != null){
            SessionConfig.isReady = true;
        }else {
            SessionConfig.isReady = false;
        }
    }

    /**
     * Field initializers run in textual order during construction, before init. This dispatcher is
     * therefore built after jsExecutor exists, and both fields are ready when init hands them to
     * the clients.
     */
    private JsCallJavaDispatcher mJsCallJava = new JsCallJavaDispatcher(jsExecutor);
    /**
     * Keyed by operation class; the synchronized wrapper makes each single put or get lock the
     * map.
     */
    private Map<Class, Object> callbacks = Collections.synchronizedMap(new HashedMap());

    @Override
    public void addCallback(Class type, Object callback) {
        callbacks.put(type, callback);
    }

    /**
     * Only an AppItem has an effect, configuring the page client; other objects are ignored. init
     * must have run first, because webViewClient is used here without a null check.
     */
    @Override
    public void addJsObject(Object object) {
        if (object instanceof AppItem) {
            webViewClient.initConfig((AppItem) object);
        }
    }

    @Override
    public Context getActivity() {
        return mActivity;
    }

    @Override
    public Map<Class, Object> getCallbacks() {
        return callbacks;
    }

    /**
     * Downloads are not handled in the app: the URL goes to whichever activity handles
     * ACTION_VIEW. NEW_TASK is set because getContext() need not be an activity; with no handler
     * installed, only the stack trace is printed.
     */
    protected DownloadListener getDownloadListener() {
        return new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public String getUserAgent() {
        return getSettings() == null ? null : getSettings().getUserAgentString();
    }

    @Override
    public void startActivityWithIntent(Context context, Intent intent) {
        if (webViewClient != null) {
            webViewClient.handleIntent(context, intent);
        }
    }

    /**
     * Resolves a local resource through the page client's asset lookup and returns its data, or
     * null before init or when nothing matches.
     */
    @Override
    public InputStream openLocalStream(String resName) {
        WebResourceResponse response = interceptResource(resName);
        return response == null ? null : response.getData();
    }

    /**
     * Adds text to the user agent instead of running it: for agent "UA" and js "x", the agent
     * becomes "UAx;". Each call appends again, so repeated calls accumulate.
     */
    @Override
    public void injectScript(String js) {
        if (getSettings() != null) {
            getSettings().setUserAgentString(getSettings().getUserAgentString() + js + ";");
        }
    }

    /**
     * Hands the script to the JS-call dispatcher as an operation; nothing is evaluated directly
     * here.
     */
    @Override
    public void executeJavascript(String script) {
        if (mJsCallJava != null) {
            mJsCallJava.registerOperation(script);
        }
    }


    public WebResourceResponse interceptResource(String relPath) {
        if (webViewClient != null) {
            return webViewClient.findAssetResponse(relPath);
        } else {
            return null;
        }
    }

    /**
     * Both clients receive every result, page client first; either may be absent before init.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (webViewClient != null) {
            webViewClient.onActivityResult(requestCode, resultCode, intent);
        }
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Teardown runs in this order: the clients are released and the executor is shut down (queued
     * tasks still run, new ones are rejected). The view is then detached from its parent, the page
     * is blanked and stopped, and the clients are cleared before destroy(). The view cannot be
     * used afterwards.
     */
    @Override
    public void onDestroy() {
        if (webViewClient != null) {
            webViewClient.onDestroy();
        }
        if (chromeClient != null) {
            chromeClient.onDestroy();
        }
        if (jsExecutor != null && !jsExecutor.isShutdown()) {
            jsExecutor.shutdown();
        }

        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }

        loadUrl("about:blank");
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(null);
        clearHistory();
        destroy();
    }

    /**
     * The listener receives getWebScrollY() first, followed by the view's own new and old scroll
     * positions.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(getWebScrollY(), l, t, oldl, oldt);
        }
    }

    /**
     * Needs mActivity from init, because the detector uses it as its context. The detector is
     * built once and kept; disabling only removes the touch listener, so enabling again reuses it.
     */
    @Override
    public void setLongPressSavePicEnable(boolean flag) {
        if (flag) {
            if (mGestureDetector == null)
                mGestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);
                        try {
                            if (getHitTestResult() != null) {
                                showHitMenu(getHitTestResult().getType(), getHitTestResult().getExtra());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            setOnTouchListener(touchListener);
        } else {
            setOnTouchListener(null);
        }
    }

    /**
     * Feeds events to the detector only to spot long presses; returning false leaves the WebView's
     * own touch handling untouched.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mGestureDetector.onTouchEvent(event);
            return false;
        }
    };


    /**
     * 设置webview settings
     */
    public void setupWebSettings() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);

        // 自定义UserAgent
        settings.setUserAgentString(UserAgentProvider.getUserAgent() +
                settings.getUserAgentString() + ";");

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSavePassword(false);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setMinimumFontSize(8);
        settings.setMinimumLogicalFontSize(8);
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(13);

        // 缓存设置
        settings.setDomStorageEnabled(true);
        // The app cache is capped at 1024 * 1024 * 10 = 10485760 bytes (10 MB).
        settings.setAppCacheMaxSize(1024 * 1024 * 10);
        String appCacheDir = getContext().getDir("lightapp", Context.MODE_PRIVATE).getPath();
        // The cache is split per user under the private lightapp directory (Android names it
        // app_lightapp): openId, then open_eid, with defaultOpenId or defaultEid used when either
        // is empty. For example, openId u1 with no eid gives .../app_lightapp/u1/defaultEid.
        settings.setAppCachePath(appCacheDir + File.separator + (!TextUtils.isEmpty(CurrentUser.get().openId) ? CurrentUser.get().openId : "defaultOpenId") + File.separator + (!TextUtils.isEmpty(CurrentUser.get().open_eid) ? CurrentUser.get().open_eid : "defaultEid"));
        settings.setAppCacheEnabled(true);

        settings.setDatabaseEnabled(true);
        // Same per-user layout under a database folder; this path is used only for the geolocation
        // database below.
        String dbPath = appCacheDir + File.separator + "database" + File.separator + (!TextUtils.isEmpty(CurrentUser.get().openId) ? CurrentUser.get().openId : "defaultOpenId") + File.separator + (!TextUtils.isEmpty(CurrentUser.get().open_eid) ? CurrentUser.get().open_eid : "defaultEid");

        //开启地理位置共享
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(dbPath);
    }

    /**
     * Downloaded copy of the last pressed image; it is null while a download is in flight or after
     * one failed. pendingSave marks a save chosen before the file arrived, so that detectQrCode's
     * completion can finish it.
     */
    private java.io.File pictureFile = null;
    private boolean pendingSave = false;


    /**
     * Acts on the text decoded earlier and does nothing when there is none. Only errors reach the
     * user, as a toast.
     */
    private void scanQrCode() {
        if (!StringUtils2.isEmpty(qrCodeText)) {
            final ScanListener qrcodeEncoder = QrcodeEncoder.newScannerFromText(mActivity, qrCodeText);
            qrcodeEncoder.registerListener(new QrcodeCallback() {
                @Override
                public void onScanComplete() {
                }

                @Override
                public void onScanProgress(int code, Object msg) {
                }

                @Override
                public void onScanError(String msg) {
                    ToastUtils.showShortToast(mActivity, MelvenixApplication.getContext().getString(R.string.toast_70));
                }
            });
        }
    }


    /**
     * Returns a new array with old's items followed by arg, e.g. appendArgs(c, a, b) gives [a, b,
     * c]; old itself is not modified.
     */
    private Object[] appendArgs(Object arg, Object... old) {
        Object[] ret = new Object[old.length + 1];
        for (int i = 0; i < old.length; i++) {
            ret[i] = old[i];
        }
        ret[old.length] = arg;
        return ret;
    }

    /**
     * With no file yet, the save is only flagged and the method returns; detectQrCode calls back
     * here once the download ends. Without mounted external storage, a toast is shown instead.
     */
    private void saveImage(String filename, java.io.File pictureFile) {
        if (pictureFile == null) {
            // 图片尚未下载完成，下载完成后再保存
            this.pendingSave = true;
            return;
        }
        pendingSave = false;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtils.showShortToast(mActivity, MelvenixApplication.getContext().getString(R.string.toast_71));
        } else {
            RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                boolean success;
                File file;

                @Override
                public void run(Object o) throws AbsException {
                    // The name is cut at the first ? or #, and a name with no dot gets .jpg:
                    // "a.png?x=1" becomes a.png, and "photo#top" becomes photo.jpg.
                    String fName = filename != null ? filename.split("[?#]", 2)[0] : null;
                    String name = fName != null && !fName.contains(".") ? fName + ".jpg" : fName;
                    file = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM"
                            + File.separator + "Camera" + File.separator, name);
                    // Copies into DCIM/Camera, replacing any file of the same name; the result and
                    // the target file are kept on this callback object for success() to read.
                    success = FileUtils2.copyFileOverwrite(pictureFile.getAbsolutePath(), file.getAbsolutePath(), true);
                }

                @Override
                public void success(Object o) {
                    if (success) {
                        ToastUtils.showShortToast(MelvenixApplication.getContext(), String.format(MelvenixApplication.getContext().getString(R.string.toast_72), file.getAbsolutePath()));
                        // The media scan makes the new file show up in gallery apps.
                        MediaScanUtils.scanMediaFile(MelvenixApplication.getContext(), file.getAbsolutePath());
                    } else {
                        ToastUtils.showShortToast(MelvenixApplication.getContext(), MelvenixApplication.getContext().getString(R.string.toast_73));
                    }
                }

                @Override
                public void fail(Object o, AbsException e) {
                    ToastUtils.showShortToast(MelvenixApplication.getContext(), MelvenixApplication.getContext().getString(R.string.toast_73));
                }
            });
        }
    }

    /**
     * Builds the menu labels by hit type: links get copy link, plain images get save, and image
     * links get save and copy image URL. For images the menu opens at once, and detectQrCode may
     * reopen it with a QR entry; unknown and text-field presses show nothing.
     */
    private void showHitMenu(int type, String extra) {
        List<Integer> labels = new ArrayList<>();
        switch (type) {
            case WebView.HitTestResult.UNKNOWN_TYPE:
                break;
            case WebView.HitTestResult.ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                labels.add(R.string.webview_copy_link);
                showImageMenu(labels, extra);
                break;
            case WebView.HitTestResult.IMAGE_TYPE:
                labels.add(R.string.webview_save_image);
                showImageMenu(labels, extra);
                detectQrCode(labels, extra);
                break;
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
            case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
                labels.add(R.string.webview_save_image);
                labels.add(R.string.webview_copy_image_url);
                showImageMenu(labels, extra);
                detectQrCode(labels, extra);
                break;
            case WebView.HitTestResult.EDIT_TEXT_TYPE:
                break;
        }
    }

    private void detectQrCode(final List<Integer> labels, final String imgUrl) {
        // The previous image must not be saved in place of this one while it downloads.
        pictureFile = null;
        // The result is awaited in run(), where future.get() blocks; if it throws, pictureFile
        // stays null and success() does nothing.
        final com.bumptech.glide.request.FutureTarget future = Glide.with(mActivity)
                .load(imgUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);

        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            @Override
            public void run(Object o) throws AbsException {
                try {
                    pictureFile = (java.io.File) future.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void success(Object o) {
                if (pictureFile != null && pictureFile.exists()) {
                    final String fileName = FilenameUtils.getName(imgUrl);
                    // Completes a save picked from the menu while the file was still downloading.
                    if (pendingSave) {
                        saveImage(fileName, pictureFile);
                    }
                    ScanListener encoder = QrcodeEncoder.newUrlDecoder(pictureFile.getAbsolutePath());
                    encoder.registerListener(new QrcodeCallback() {
                        @Override
                        public void onScanComplete() {
                        }

                        @Override
                        public void onScanProgress(int code, Object msg) {
                            // A non-null message carries the decoded result. The QR entry is
                            // appended to the same labels list, so entries already shown keep
                            // their indexes, and the menu is rebuilt with it.
                            if (msg != null) {
                                labels.add(R.string.btn_dialog_qrcode);
                                String answer = ((QrCodeResult) msg).getText();
                                qrCodeText = answer;
                                showImageMenu(labels, imgUrl);
                            }
                        }

                        @Override
                        public void onScanError(String msg) {
                            Logger.debug("QRcodeImageF" + msg);
                        }
                    });
                }
            }

            @Override
            public void fail(Object o, AbsException e) {
                Logger.debug("Download Picture Failed");
            }
        });
    }

    /**
     * Item i shows the string for labels.get(i), so a click index maps straight back to its label
     * id. Copy link and copy image URL both copy the pressed URL; save uses whatever pictureFile
     * holds at click time and defers if it is still null.
     */
    private void showImageMenu(final List<Integer> labels, final String imgUrl) {
        String[] items = new String[labels.size()];
        for (int i = 0; i < labels.size(); i++) {
            items[i] = getResources().getString(labels.get(i));
        }
        android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(mActivity);
        b.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alert, int i) {
                switch (labels.get(i)) {
                    case R.string.btn_dialog_qrcode:
                        scanQrCode();
                        break;
                    case R.string.webview_copy_link:
                        ActivityUtils.copyText(mActivity, imgUrl);
                        break;
                    case R.string.webview_copy_image_url:
                        ActivityUtils.copyText(mActivity, imgUrl);
                        break;
                    case R.string.webview_save_image:
                        String fileName = FilenameUtils.getName(imgUrl);
                        saveImage(fileName, pictureFile);
                        break;
                }

            }
        });
        // Only one menu stays open: an earlier one, such as the menu shown before a QR code was
        // found, is dismissed first.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = b.show();
    }
}
