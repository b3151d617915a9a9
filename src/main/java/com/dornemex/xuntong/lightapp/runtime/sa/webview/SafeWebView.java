/*
 * Configures a WebView for hybrid light app pages and ties it to a JavaScript-to-Java dispatcher,
 * a chrome client and a hybrid web client. init must run first: it locks down file and
 * mixed-content access and applies setupWebSettings. It then builds the two clients and links them
 * to the shared dispatcher and to the callback map that addCallback fills. Most bridge methods
 * delegate to those clients and do nothing while they are null. A long-press path offers copy,
 * save and QR actions for links and images, downloading images in the background before saving or
 * decoding them, and onDestroy tears everything down in a fixed order.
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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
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
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.HybridWebViewClient;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsChromeClient;
import com.galvonex.qrcode.QrCodeResult;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.decode.QrcodeEncoder;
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

/**
 * 安全的WebView 避免通过js出现跨域攻击
 */

public class SafeWebView extends WebView implements WebViewBridge {


    private JsChromeClient chromeClient;
    private HybridWebViewClient mWebViewClient;
    private Activity mActivity;

    /**
     * Handed to the web client among init's callbacks; on a back press it turns wide viewport off,
     * undoing the true value set in setupWebSettings.
     */
    private BackCallback wideViewportCallback = new BackCallback() {
        @Override
        public void onBackPressed() {
            getSettings().setUseWideViewPort(false);
        }
    };

    /**
     * Backs mJsCallJava. Core size 1, maximum twice the processor count plus one (9 on a 4-core
     * device), idle extra threads kept 60 seconds; 128 is only the initial capacity of the
     * PriorityBlockingQueue, which grows as needed.
     */
    private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1,
            Runtime.getRuntime().availableProcessors() * 2 + 1, 60, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(128), new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger();

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // Numbered names such as WebViewThreadPool#0 and #1 make the pool's threads easy to
            // tell apart in thread dumps.
            return new Thread(r, "WebViewThreadPool#" + counter.getAndIncrement());
        }
    });

    /**
     * One dispatcher per view, shared by the chrome client, the web client and executeJavascript.
     */
    private JsCallJavaDispatcher mJsCallJava = new JsCallJavaDispatcher(threadPool);

    public SafeWebView(Context context) {
        super(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 能再往前返回的的页面
     */
    @Override
    public boolean canGoBack2() {
        // Asks the web client first whether it can handle back itself; only if not does it step
        // back in WebView history. Returns true when either happened, so a caller can close the
        // page on false; calling it performs the navigation as well as reporting it.
        boolean canHandle = false;
        if (mWebViewClient != null)
            canHandle = mWebViewClient.canHandleLocally();
        if (!canHandle && canGoBack()) {
            goBack();
            canHandle = true;
        }
        return canHandle;
    }

    /**
     * Must run before the bridge methods that use the clients. It scans callbacks: the last
     * PageStateCallback wins and goes to the chrome client, a WebEventCallback becomes the scroll
     * listener, and the whole array goes to the web client.
     */
    @Override
    public void init(Activity activity, Object... callbacks) {
        mActivity = activity;
        setBackgroundColor(getResources().getColor(R.color.bg1));

        final WebSettings settings = getSettings();

        // Strips the three named objects from the page's JavaScript interfaces and hides the zoom
        // buttons that setupWebSettings' built-in zoom would otherwise show.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            settings.setDisplayZoomControls(false);
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // Pages get no file access, and from API 16 file URLs also cannot read other files or
        // other origins.
        settings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                settings.setMediaPlaybackRequiresUserGesture(true);
            } catch (NoSuchMethodError ignored) {
            }
        }
        // From Lollipop, HTTPS pages may not load HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows a team setting; setWebContentsDebuggingEnabled is a
            // process-wide switch, so it affects every WebView in the app, not only this one.
            boolean isDebug = TeamSettings.isWebViewRemoteDebug();
            if (isDebug) {
                setWebContentsDebuggingEnabled(true);
            } else {
                setWebContentsDebuggingEnabled(false);
            }
        }
        // Settings are applied before the clients are installed, so the first page loads with the
        // user agent and cache paths already in place.
        setupWebSettings();
        setDownloadListener(getDownloadListener());
        PageStateCallback pageStateCallback = null;
        for (Object callback : callbacks) {
            if (callback instanceof PageStateCallback) {
                pageStateCallback = (PageStateCallback) callback;
            } else if (callback instanceof WebEventCallback) {
                this.scrollListener = (WebEventCallback) callback;
            }
        }
        chromeClient = new JsChromeClient(activity, pageStateCallback);
        chromeClient.setCallbackMap(mCallbackMap);
        chromeClient.setJsCallJava(mJsCallJava);
        setWebChromeClient(chromeClient);
        // Builds [callbacks..., wideViewportCallback, chromeClient]; e.g. two callbacks give a
        // four-element array.
        mWebViewClient = new HybridWebViewClient(activity, appendArgument(chromeClient, appendArgument(wideViewportCallback, callbacks)));
        mWebViewClient.setJsCallJava(mJsCallJava);
        setWebViewClient(mWebViewClient);
        // Links the chrome client back to the web client, which exists only from this point, so
        // the two clients refer to each other.
        chromeClient.setWebViewClient(mWebViewClient);

    }

    /**
     * Synchronized wrapper, so addCallback may be called from any thread; this map is what init
     * hands to the chrome client and what getCallbacks returns.
     */
    private Map<Class, Object> mCallbackMap = Collections.synchronizedMap(new HashedMap());

    @Override
    public void addCallback(Class aClass, Object callback) {
        mCallbackMap.put(aClass, callback);
    }

    @Override
    public void addJsObject(Object obj) {
        // Only AppItem objects are used, to load hybrid config into the web client; anything else
        // is ignored. mWebViewClient is dereferenced without a check, so this must follow init.
        if (obj instanceof AppItem) {
            //处理混合配置相关
            AppItem item = (AppItem) obj;
            mWebViewClient.initHybridConfig(item);
        }
    }

    @Override
    public Context getActivity() {
        return mActivity;
    }

    @Override
    public Map<Class, Object> getCallbacks() {
        return mCallbackMap;
    }

    protected DownloadListener getDownloadListener() {
        return new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved by the view: the URL goes to whatever app handles
                // ACTION_VIEW, started in a new task because the context may not be an activity;
                // with no handler the exception is only logged.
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
        if (this.getSettings() != null) {
            return this.getSettings().getUserAgentString();
        } else {
            return null;
        }
    }

    @Override
    public void startActivityWithIntent(Context context, Intent intent) {
        if (mWebViewClient != null)
            mWebViewClient.dispatchIntent(context, intent);
    }

    @Override
    public InputStream openLocalStream(String url) {
        // Served only from the hybrid web client's local resources; null before init or when the
        // client has no match for the URL.
        WebResourceResponse resourceResponse = interceptRequest(url);
        if (resourceResponse != null)
            return resourceResponse.getData();
        return null;
    }

    @Override
    public void injectScript(String script) {
        // Appends the given text plus a semicolon to the user agent, e.g. "UA" and "x" give
        // "UAx;"; each call lengthens the string further.
        if (this.getSettings() != null)
            this.getSettings().setUserAgentString(this.getSettings().getUserAgentString() + script + ";");
    }

    @Override
    public void executeJavascript(String s) {
        // The string is registered with the dispatcher as an operation name rather than evaluated
        // in the page.
        if (mJsCallJava != null)
            mJsCallJava.registerOperation(s);
    }

    public WebResourceResponse interceptRequest(String url) {
        if (mWebViewClient != null)
            return mWebViewClient.handleHybridRequest(url);
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the web client first, then to the chrome client; each is skipped while
        // null.
        if (mWebViewClient != null)
            mWebViewClient.onActivityResult(requestCode, resultCode, data);
        if (chromeClient != null)
            chromeClient.onActivityResult(requestCode, resultCode, data);
    }

    // 清理
    @Override
    public void onDestroy() {
        // Clients are torn down first, then the pool is shut down, which refuses new tasks but
        // lets queued ones finish.
        if (mWebViewClient != null)
            mWebViewClient.onDestroy();
        if (chromeClient != null)
            chromeClient.onDestroy();
        if (threadPool != null && !threadPool.isShutdown())
            threadPool.shutdown();
        // Detached from its parent before destroy, so the destroyed view does not stay in a
        // layout.
        ViewGroup parent = ((ViewGroup) getParent());
        if (parent != null) {
            parent.removeView(SafeWebView.this);
        }
        // Blank page, stopped loading, dropped clients and cleared history keep page work and
        // callbacks from running on a dead view; destroy comes last because the view is unusable
        // afterwards.
        loadUrl("about:blank");
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(null);
        clearHistory();
        destroy();
    }

    /**
     * Set by init from a WebEventCallback; stays null, and scroll reports are skipped, if none was
     * passed.
     */
    private WebEventCallback scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Passes the current vertical scroll first, then the four raw values from the
            // framework.
            scrollListener.onScrollChanged(getScrollY(), l, t, oldl, oldt);
        }
    }

    private AlertDialog contextMenuDialog;
    /**
     * Text decoded from the last long-pressed image by checkQrCodeImage; the QR menu entry is
     * added only once this has been set.
     */
    private String qrCodeText;

    private void showQrCodeScanner() {
        // Does nothing until checkQrCodeImage has decoded text; a scan error only shows a toast.
        if (!StringUtils2.isEmpty(qrCodeText)) {
            QrcodeEncoder.newScannerFromText(mActivity, qrCodeText).registerListener(new QrcodeCallback() {
                @Override
                public void onScanProgress(int ret, Object obj) {

                }

                @Override
                public void onScanComplete() {

                }

                @Override
                public void onScanError(String msg) {
                    ToastUtils.showShortToast(mActivity, MelvenixApplication.getContext().getString(R.string.toast_70));
                }
            });
        }
    }

    /**
     * Returns a new array one longer than arguments, copied in order with appendCallback last; the
     * input array is left unchanged.
     */
    private Object[] appendArgument(Object appendCallback, Object... arguments) {
        Object[] newArguments = new Object[arguments.length + 1];
        for (int i = 0; i < arguments.length; i++) {
            newArguments[i] = arguments[i];
        }
        newArguments[arguments.length] = appendCallback;
        return newArguments;
    }

    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The cast holds because this private listener is installed only on this view by
            // setLongPressSavePicEnable. Returning false leaves the long click unconsumed.
            WebView webView = (WebView) v;
            showLongPressMenu(webView.getHitTestResult().getType(), webView.getHitTestResult().getExtra());
            return false;
        }
    };

    /**
     * Shared between checkQrCodeImage and saveImageToAlbum: the file stays null until the
     * background download finishes, and saveImageAfterDownload records a save request made before
     * then.
     */
    private File downloadedImageFile = null;
    private boolean saveImageAfterDownload = false;

    private void saveImageToAlbum(final String fileName, final File downloadedImage) {
        if (downloadedImage == null) {
            // The image is not ready yet, so the request is remembered, and checkQrCodeImage's
            // success handler saves the image once the file arrives.
            saveImageAfterDownload = true;
        } else {
            saveImageAfterDownload = false;
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                ToastUtils.showShortToast(mActivity, MelvenixApplication.getContext().getString(R.string.toast_71));
            } else {
                // One-element arrays carry results from run to success, since anonymous classes
                // can capture only effectively final locals.
                final File[] saveAs = new File[1];
                final boolean[] ret = new boolean[1];
                RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

                    @Override
                    public void run(Object oAddPrdIdDto) throws AbsException {
                        // Query and fragment are cut off, and .jpg is added when no dot remains:
                        // "a.png?x=1" becomes "a.png", "photo#top" becomes "photo.jpg". A null
                        // name skips both steps.
                        String fName = fileName;
                        if (fName != null)
                            fName = fName.split("[?#]", 2)[0];
                        if (fName != null && !fName.contains("."))
                            fName += ".jpg";
                        // Copied into DCIM/Camera under external storage, overwriting any file of
                        // the same name.
                        saveAs[0] = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator, fName);
                        ret[0] = FileUtils2.copyFileOverwrite(downloadedImage.getAbsolutePath(), saveAs[0].getAbsolutePath(), true);
                    }

                    @Override
                    public void success(Object oAddPrdIdDto) {
                        // On success the path is shown and the file is passed to the media scanner
                        // so it shows up in the gallery; a failed copy and a failed request show
                        // the same failure toast.
                        if (ret[0] == true) {
                            ToastUtils.showShortToast(MelvenixApplication.getContext(), String.format(MelvenixApplication.getContext().getString(R.string.toast_72), saveAs[0].getAbsolutePath()));
                            MediaScanUtils.scanMediaFile(MelvenixApplication.getContext(), saveAs[0].getAbsolutePath());
                        } else {
                            ToastUtils.showShortToast(MelvenixApplication.getContext(), MelvenixApplication.getContext().getString(R.string.toast_73));
                        }
                    }

                    @Override
                    public void fail(Object e, AbsException exception) {
                        ToastUtils.showShortToast(MelvenixApplication.getContext(), MelvenixApplication.getContext().getString(R.string.toast_73));
                    }
                });
            }
        }
    }

    @Override
    public void setLongPressSavePicEnable(boolean enable) {
        if (enable)
            setOnLongClickListener(longClickListener);
        else
            setOnLongClickListener(null);
    }

    /**
     * Menu entries are string resource ids, used both as labels and as the switch keys in onClick,
     * so a new entry also needs a case there.
     */
    private void showContextMenu(final List<Integer> menuItems, final String url) {
        String[] itemNames = new String[menuItems.size()];
        for (int i = 0; i < menuItems.size(); i++) {
            itemNames[i] = getResources().getString(menuItems.get(i));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(itemNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (menuItems.get(which)) {
                    case R.string.btn_dialog_qrcode:
                        showQrCodeScanner();
                        break;
                    case R.string.webview_copy_image_url:
                    case R.string.webview_copy_link:
                        ActivityUtils.copyText(mActivity, url);
                        break;
                    case R.string.webview_save_image:
                        // The file name is the last path segment of the URL; if the image is still
                        // downloading, saveImageToAlbum defers the save.
                        String fName = FilenameUtils.getName(url);
                        saveImageToAlbum(fName, downloadedImageFile);
                        break;
                    default:
                        break;
                }
            }
        });
        // An open dialog is dismissed first, so re-showing the menu with the QR entry replaces the
        // earlier one instead of stacking dialogs.
        if (contextMenuDialog != null && contextMenuDialog.isShowing()) {
            contextMenuDialog.dismiss();
        }
        contextMenuDialog = builder.show();
    }

    /**
     * Links get copy only; images and image links get save and copy-URL. Image menus appear at
     * once, then checkQrCodeImage may show them again with a QR entry. Other hit types show
     * nothing.
     */
    private void showLongPressMenu(int hitType, final String url) {
        final List<Integer> menuItems = new ArrayList<>();
        switch (hitType) {
            case WebView.HitTestResult.ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                menuItems.add(R.string.webview_copy_link);
                showContextMenu(menuItems, url);
                break;
            case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                menuItems.add(R.string.webview_save_image);
                menuItems.add(R.string.webview_copy_image_url);
                showContextMenu(menuItems, url);
                checkQrCodeImage(menuItems, url);
                break;
            case WebView.HitTestResult.IMAGE_TYPE:
                menuItems.add(R.string.webview_save_image);
                showContextMenu(menuItems, url);
                checkQrCodeImage(menuItems, url);
                break;
            default:
                break;
        }
    }

    private void checkQrCodeImage(final List<Integer> menuItems, final String url) {
        // Cleared before each download so a save request cannot pick up the previous image's file.
        downloadedImageFile = null;
        final com.bumptech.glide.request.FutureTarget pictureFuture = Glide.with(mActivity).load(url)
                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // run blocks on the Glide future, and the result is kept in the field for success and for
        // later save requests.
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            @Override
            public void run(Object oAddPrdIdDto) throws AbsException {
                try {
                    // If the wait is interrupted or fails, the field is cleared.
                    downloadedImageFile = (File) pictureFuture.get();
                } catch (InterruptedException e) {
                    downloadedImageFile = null;
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    downloadedImageFile = null;
                    e.printStackTrace();
                }
            }

            @Override
            public void success(Object oAddPrdIdDto) {
                // Nothing happens unless the downloaded file exists; a pending save is carried out
                // before QR decoding starts.
                if (downloadedImageFile != null && downloadedImageFile.exists()) {
                    String fName = FilenameUtils.getName(url);
                    if (saveImageAfterDownload) {
                        SafeWebView.this.saveImageToAlbum(fName, downloadedImageFile);
                    }
                    QrcodeEncoder.newUrlDecoder(downloadedImageFile.getAbsolutePath()).registerListener(new QrcodeCallback() {
                        @Override
                        public void onScanProgress(int ret, Object obj) {
                            if (obj != null) {
                                // Adds the QR entry to the same list the open menu was built from,
                                // then shows the menu again with it.
                                menuItems.add(R.string.btn_dialog_qrcode);
                                QrCodeResult item = (QrCodeResult) obj;
                                qrCodeText = item.getText();
                                showContextMenu(menuItems, url);
                            }
                        }

                        @Override
                        public void onScanComplete() {
                        }

                        @Override
                        public void onScanError(String msg) {
                            Logger.debug("QRcodeImageF" + msg);
                        }
                    });
                }
            }

            @Override
            public void fail(Object e, AbsException exception) {
                Logger.debug("Download Picture Failed");
            }
        });

    }

    public void setupWebSettings() {

        // App-private directory that roots the per-user cache and geolocation paths set below.
        String forFilePath = this.getContext().getDir("lightapp", 0).getPath();

        final WebSettings settings = getSettings();
        // 设置Web视图
        settings.setJavaScriptEnabled(true);
        //设置Ua标识
        settings.setUserAgentString(UserAgentProvider.getUserAgent() + settings.getUserAgentString() + ";");

        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(true);//设置出现缩放工具
        settings.setUseWideViewPort(true);//扩大比例的缩放
        settings.setSavePassword(false);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); // 支持内容重新布局
        settings.setMinimumFontSize(8);// 设置WebView支持的最小字体大小，默认为8
        settings.setMinimumLogicalFontSize(8);
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(13);

        settings.setDomStorageEnabled(true);
        // 启用或禁用应用程序缓存
        settings.setAppCacheMaxSize(10 * 1024 * 1024);
        // The cache directory is <lightapp dir>/<openId>/<open_eid>, using defaultOpenId or
        // defaultEid for an empty value; e.g. openId u1 and no eid give .../u1/defaultEid, so each
        // user gets a separate cache.
        settings.setAppCachePath(forFilePath + File.separator + (!TextUtils.isEmpty(CurrentUser.get().openId) ? CurrentUser.get().openId : "defaultOpenId")
                + File.separator + (!TextUtils.isEmpty(CurrentUser.get().open_eid) ? CurrentUser.get().open_eid : "defaultEid"));
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        //设置缓存数据库路径
        String dir = forFilePath + File.separator + "database" + File.separator +
                (!TextUtils.isEmpty(CurrentUser.get().openId) ? CurrentUser.get().openId : "defaultOpenId")
                + File.separator + (!TextUtils.isEmpty(CurrentUser.get().open_eid) ? CurrentUser.get().open_eid : "defaultEid");
        // The geolocation database lives under a database folder, named with the same per-user
        // pair as the app cache.
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(dir);
    }

}
