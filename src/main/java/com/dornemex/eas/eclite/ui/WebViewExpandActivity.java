/*
 * Shows a web page or a document preview inside the light-app web container, adding a file toolbar
 * when a non-encrypted document is passed in. The URL comes from the webviewUrl extra or, failing
 * that, the document's preview URL; with neither, the screen shows a toast and closes. For a
 * document, vertical scroll steps of at least 50 pixels slide the toolbar out or in over 250 ms,
 * and its buttons act through a WebFilePresenter. A broadcast receiver closes the screen when a
 * light-app share ends or is cancelled. Key presses, activity results and destruction are passed
 * to the JS bridge.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.MoreActionDialog;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.presenter.WebFilePresenter;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.ActivityJSBridge;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.context.LoginStateChecker;

public class WebViewExpandActivity extends LightAppActivity implements View.OnClickListener,
        LoginStateChecker {

    /**
     * Created in onCreate only after a URL is found. It stays null when the screen closes early,
     * so every use checks for null.
     */
    private ActivityJSBridge activityJSBridge;
    private String url;
    /**
     * Starts true; when false, onCreate gives the web view a long-click listener that consumes
     * every long press.
     */
    private boolean enableLongClick = true;
    /**
     * Document passed in the launch intent. When it is null or encrypted, the file toolbar,
     * gesture detector and presenter are never set up.
     */
    private KdFile docFile;
    private GestureDetector gestureDetector;
    private WebFilePresenter operatePresenter;
    private MoreActionDialog shareDialog;
    private View sendFileLayout;
    private View openElseButton;
    private View collectButton;
    private View moreButton;
    /**
     * Both slide animations are created on first use and then reused for every later show or hide.
     */
    private Animation slideOutAnimation;
    private Animation slideInAnimation;

    /**
     * Closes this screen when a light-app share finishes or is cancelled, unless it is already
     * finishing. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("light_app_share") || intent
                    .getAction().equals("light_app_share_cancel")) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector
            .SimpleOnGestureListener() {
        // GestureDetector reports distanceY as the previous Y minus the current Y, so a positive
        // value means the finger moved up. A step of 50 pixels or more upward hides the toolbar,
        // and one of 50 or more downward shows it, except for read-only documents. Each callback
        // is judged on its own step, not on the total drag.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float
                distanceY) {
            if (distanceY >= 50f) {
                hideSendFileLayout();
            }
            if (distanceY <= -50f) {
                // docFile is non-null here, because the touch listener feeding this detector is
                // attached only after initFileView's null check.
                if (!docFile.isReadOnly()) {
                    showSendFileLayout();
                }
            }
            // The default result is returned, so the touch is not consumed and the web view still
            // scrolls.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    private void onPreInit() {
    }

    /**
     * Sets up the document toolbar. The ViewStub is inflated before its buttons are looked up, and
     * the touch listener routes every web view touch through the gesture detector. A read-only
     * document has its toolbar hidden at once, without animation.
     */
    private void initFileView() {
        docFile = (KdFile) getIntent().getSerializableExtra("fking_doc_file");
        if (docFile == null || docFile.isEncrypted()) {
            return;
        }
        gestureDetector = new GestureDetector(this, gestureListener);
        operatePresenter = new WebFilePresenter(this, docFile);
        // The presenter is created, started and put in mode 1 before any button can call it.
        operatePresenter.onCreate();
        operatePresenter.setModeType(1);
        ((ViewStub) findViewById(R.id.viewstub_file)).inflate();
        sendFileLayout = findViewById(R.id.myfile_linear_sendfile);
        openElseButton = findViewById(R.id.open_file_else);
        collectButton = findViewById(R.id.collect_file);
        moreButton = findViewById(R.id.file_more);
        openElseButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // titleBar must already exist here, so onCreate calls initTitleBar before this method.
        titleBar.setPopUpBtnStatus(View.INVISIBLE);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        if (docFile.isReadOnly()) {
            sendFileLayout.setVisibility(View.GONE);
        }
        //ppt文档不显示工具栏
        if ("ppt".endsWith(docFile.getFileExt()) || "pptx".endsWith(docFile.getFileExt())) {
            hideSendFileLayout();
        }
    }

    /**
     * Slides the toolbar up from one own height below into place over 250 ms; it becomes visible
     * as the animation starts. Does nothing when no toolbar was inflated or when it is already
     * visible.
     */
    private void showSendFileLayout() {
        if (sendFileLayout == null) {
            return;
        }
        if (sendFileLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (slideInAnimation == null) {
            slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation
                    .RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f, Animation
                    .RELATIVE_TO_SELF, 0);
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    sendFileLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            slideInAnimation.setDuration(250L);
        }
        sendFileLayout.startAnimation(slideInAnimation);
    }

    /**
     * Slides the toolbar down by its own height over 250 ms and sets it to GONE only when the
     * animation ends. Does nothing unless it is visible. Because it stays VISIBLE during the
     * slide, a hide requested mid-slide restarts the animation.
     */
    private void hideSendFileLayout() {
        if (sendFileLayout == null) {
            return;
        }
        if (sendFileLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (slideOutAnimation == null) {
            slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation
                    .RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    1f);
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    sendFileLayout.setVisibility(View.GONE);
                }
            });
            slideOutAnimation.setDuration(250L);
        }
        sendFileLayout.startAnimation(slideOutAnimation);
    }

    /**
     * Launches this screen. The extras set here are read back by initFileView (the document),
     * onCreate (the URL) and getProgressColor (the progress bar color).
     */
    public static void start(Activity ctx, KdFile docFile, String url, String
            titleBgcolor, String prograssBarBgColor) {
        Intent intent = new Intent(ctx, WebViewExpandActivity.class);
        intent.putExtra("fking_doc_file", docFile);
        intent.putExtra("webviewUrl", url);
        intent.putExtra("titleBgcolor", titleBgcolor);
        intent.putExtra("prograssBarBgColor", prograssBarBgColor);

        ctx.startActivity(intent);
    }

    @Override
    public int getProgressBarId() {
        return R.id.webview_progressbar;
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    public int getBackBtnId() {
        return 0;
    }

    @Override
    public int getForwardBtnId() {
        return 0;
    }

    @Override
    public int getRefreshBtnId() {
        return 0;
    }

    @Override
    public int getRootViewId() {
        return R.id.layout_webview;
    }

    /**
     * Starts from the fc5 color and replaces it with the intent's color string when one is given.
     * Color.parseColor accepts forms such as #FF8800. A string it cannot parse throws
     * IllegalArgumentException, which is caught, so the default color is kept.
     */
    @Override
    public int getProgressColor() {
        int color = getResources().getColor(R.color.fc5);
        launchUrl = getIntent().getStringExtra("prograssBarBgColor");
        try {
            if (!StringUtils2.isEmpty(launchUrl)) {
                color = Color.parseColor(launchUrl);
            }
        } catch (Exception ex) {
        }
        return color;
    }

    /**
     * Posts to the UI thread a request for the bridge to show its camera-or-picker dialog with 14;
     * while the bridge is null the call does nothing.
     */
    @Override
    public void initViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activityJSBridge != null) {
                    activityJSBridge.showCameraOrPickerDialog(14);
                }
            }
        });

    }

    /**
     * Same pattern as initViews, but asks the bridge for its all-picker dialog with 14.
     */
    @Override
    public void initData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activityJSBridge != null) {
                    activityJSBridge.showAllPickerDialog(14);
                }
            }
        });

    }

    /**
     * The dialog is built once around the presenter and reused; each call sets it up again with
     * the current document and mode 1. It is reached from the more button, which exists only when
     * initFileView has set the presenter.
     */
    public void showFileMenu() {
        if (shareDialog == null) {
            shareDialog = new MoreActionDialog(this, operatePresenter);
        }
        shareDialog.setup(docFile, 1);
    }

    /**
     * Always reports the user as logged in.
     */
    @Override
    public boolean isLoggedIn() {
        return true;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // The more icon follows the title bar color: the standard selector for BG1 or BG2, and the
        // white one for any other color. The button itself starts hidden.
        titleBar.setTopTitle(titleName);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setPopUpBtnStatus(View.INVISIBLE);
        if (getTitleBarColor() == BG1_COLOR || getTitleBarColor() == BG2_COLOR) {//需要处理标题栏的颜色
            titleBar.setPopUpBtnIcon(R.drawable.selector_nav_btn_more);
        } else {
            titleBar.setPopUpBtnIcon(R.drawable.selector_nav_white_btn_more);
        }
    }

    @Override
    public int getWebLayoutId(boolean isX5KernelInited) {
        return R.id.app_detaill_wv;
    }

    /**
     * Picks the X5 layout when the X5 kernel is ready and the plain layout otherwise; the web view
     * id is the same in both.
     */
    @Override
    public int getContentLayoutId(boolean isX5KernelInited) {
        int id;
        if (isX5KernelInited) {
            id = R.layout.act_webview_load_x5;
        } else {
            id = R.layout.act_webview_load;
        }
        return id;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityJSBridge != null) {
            activityJSBridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * open_file_else calls openWithoutWps and collect_file calls openFile on the presenter. Both
     * check for null, since the presenter exists only for a non-encrypted document.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_file_else:
                if (operatePresenter != null) {
                    operatePresenter.openWithoutWps(this, docFile);
                }
                break;
            case R.id.collect_file:
                if (operatePresenter != null) {
                    operatePresenter.openFile();
                }
                break;
            case R.id.file_more:
                showFileMenu();
                break;
            default:
                break;
        }

    }

    /**
     * Order matters here. The receiver is registered before any early return, so onDestroy's
     * unregister always has a match. The title bar is set up before initFileView uses it, and the
     * document is read before the URL falls back to its preview URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation follows the device sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        IntentFilter filter = new IntentFilter();
        filter.addAction("light_app_share");
        filter.addAction("light_app_share_cancel");
        registerReceiver(myBroadcastReceiver, filter);
        onPreInit();
        initTitleBar(this);
        initFileView();
        url = getIntent().getStringExtra("webviewUrl");
        // An empty webviewUrl falls back to the document's preview URL. With neither, a toast is
        // shown and the screen closes before the bridge is created.
        if (StringUtils2.isEmpty(url) && docFile != null) {
            url = docFile.getPreviewUrl();
        }
        if (StringUtils2.isEmpty(url)) {
            ToastUtils.showShortToast(this, getString(R.string.toast_74));
            finish();
            return;
        }
        if (!enableLongClick) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
        // The bridge is created with sharing enabled and handed to the web view before the page
        // loads.
        activityJSBridge = new ActivityJSBridge(this);
        activityJSBridge.setShareEnabled(true);
        webView.dispatchResult(activityJSBridge);

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
        if (activityJSBridge != null) {
            activityJSBridge.onDestroy();
        }
        if (operatePresenter != null) {
            operatePresenter.onDestroy();
        }
    }

    /**
     * The bridge gets the first chance at each key; when it returns true, the default handling is
     * skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (activityJSBridge != null && activityJSBridge.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
