/*
 * Confirmation screen for a scanned login link: it reads the scanned URL from the intent extra
 * "result" and, when the user taps submit, posts a login request to that URL through ScanRequest.
 * The parameters depend on which of two host checks the URL passes, and a URL that matches neither
 * just closes the page. Progress goes through mHandler: message 16 opens a wait dialog and message
 * 17 dismisses it. Every submit path ends by sending 17 and finishing. initViews must run before
 * initListeners, because the listeners are attached to the buttons it looks up.
 */
package com.galvonex.scan;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.dornemex.eas.eclite.ui.util.DesUtils;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.utils.Logger;

import java.util.HashMap;

/**
 * 扫描结果页面功能实现
 */
public class ScanActivity extends SwipeBackActivity {
    private Button cancelButton;
    private Button submitButton;
    private TextView hintText;

    /**
     * Created lazily on message 16 and set to null on 17, so the next 16 builds a fresh dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * Scanned URL from the launching intent. It may be null; both host checks then return false,
     * and submit just closes the page.
     */
    private String result;

    /**
     * 关闭页面
     */
    @Override
    public void finish() {
        super.finish();
        // Runs on every close, including those from callbacks and buttons, so each exit uses the
        // same slide-out animation.
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Shared by both request branches of submit. Both outcomes dismiss the dialog, show a toast
     * and close the page; only the message differs.
     */
    private NetworkResponse2.RequestCallback<Integer> mListener;

    private void initListeners() {


        mListener = new NetworkResponse2.RequestCallback<Integer>() {

            @Override
            protected void onError(NetworkException error) {
                mHandler.obtainMessage(17).sendToTarget();
                ToastUtils.showShortToast(ScanActivity.this.getApplicationContext(),
                        CursorUtils.getString(R.string.toast_4));
                ScanActivity.this.finish();
            }

            @Override
            protected void onSuccess(Integer response) {
                ToastUtils.showShortToast(ScanActivity.this.getApplicationContext(),
                        CursorUtils.getString(R.string.toast_90));

                mHandler.obtainMessage(17).sendToTarget();
                ScanActivity.this.finish();
            }
        };

        //登录网页版
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog is shown before branching. Each branch below, and the catch, must
                    // send 17 (directly or through mListener) to dismiss it.
                    mHandler.obtainMessage(16).sendToTarget();
                    if (isVendorLoginUrl(result)) {//处理网页版
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("client", "xt");
                        String userName = CurrentUser.get().oId;
                        params.put("userName", userName);
                        // The token is the lowercased MD5 string of user name + "xt" + a fixed
                        // salt, so it depends only on the current user's oId.
                        String token = Md5Util.md5(String.format("%s%s%s", userName, "xt", "<token-salt>")).toLowerCase();
                        params.put("token", token);
                        params.put("dc", "1");

                        sendScanRequest(result, params);
                    } else if (isServerUrl(result)) {
                        // The user number is DES-encrypted with a fixed key, then Base64-encoded
                        // so it can travel as a form parameter. A null number or an encoding error
                        // throws and lands in the catch.
                        String userInfo = ChatManager.getInstance().getCust3gNo();
                        byte[] source = DesUtils.encryptDes(userInfo.getBytes("UTF-8"), "<encrypt-key>");
                        String str = Base64Utils.encode(source);

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("type", "2");
                        params.put("3gNo", str);
                        params.put("token", AppPrefs.getInstance().getOpenToken());

                        sendScanRequest(result, params);
                    } else {
                        mHandler.obtainMessage(17).sendToTarget();
                        ScanActivity.this.finish();
                    }

                } catch (Exception e) {
                    // Any exception while building the parameters dismisses the dialog and closes
                    // the page without a toast.
                    Logger.e("ScanActivity", e.getMessage(), e);
                    mHandler.obtainMessage(17).sendToTarget();
                    ScanActivity.this.finish();
                }
            }
        });

        //取消登录
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanActivity.this.finish();
            }
        });
    }

    /**
     * 初始化页面布局
     */
    private void initViews() {
        submitButton = (Button) this.findViewById(R.id.web_pager_submit);
        cancelButton = (Button) this.findViewById(R.id.web_pager_cancel);
        hintText = (TextView) this.findViewById(R.id.web_pager_text);

        //扫描结果
        result = getIntent().getStringExtra("result");
        // This loose substring test only changes the title and labels. The stricter
        // isVendorLoginUrl decides the submit branch, so a URL can get these labels and still take
        // another branch.
        if (result != null && result.indexOf("login.vendor.example/qrcode") != -1) {
            titleBar.setTopTitle(CursorUtils.getString(R.string.login_mykingdee));
            hintText.setText(getResources().getString(R.string.scan_web_pager_mykingdee_txt));
            submitButton.setText(R.string.scan_web_pager_submit_kingdee);
        }
    }

    static boolean isVendorLoginUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "login.vendor.example".equalsIgnoreCase(uri.getHost()) && path != null && path.startsWith("/qrcode");
    }

    /**
     * Compares hosts only, case-insensitively, against the host of ServerConfig.host; scheme, port
     * and path are ignored. A null URL or one without a host gives false.
     */
    static boolean isServerUrl(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(ServerConfig.host).getHost());
    }

    private void sendScanRequest(String url, HashMap<String, String> params) {
        ScanRequest request = new ScanRequest(url, mListener);
        request.setParameter(params);
        // Runs asynchronously; the outcome arrives in mListener, which closes the page.
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scan_web_page);
        // The title bar must be set up before initViews, because initViews may replace its title
        // for vendor URLs.
        initTitleBar(this);

        initViews();
        initListeners();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(CursorUtils.getString(R.string.login_yzj_web));
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued show and dismiss messages so none of them runs against this activity after
        // it is destroyed.
        if (mHandler != null) {
            mHandler.removeMessages(17);
            mHandler.removeMessages(16);
        }
    }

    /**
     * Created during activity construction, so it is bound to that thread's looper; dialog changes
     * posted from the callbacks run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 16:
                        if (loadingDialog == null) {
                            loadingDialog = DialogUtils
                                    .createWaitDialog(ScanActivity.this, CursorUtils.getString(R.string.gzit_loading_dialog_content));
                        }
                        loadingDialog.show();
                        break;

                    case 17:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        break;
                }
            } catch (Exception e) {
                // Any exception from showing or dismissing the dialog is logged at debug level and
                // swallowed.
                Logger.d(getClass().getName(), "Handler Exception");
            }

        }

    };
}
