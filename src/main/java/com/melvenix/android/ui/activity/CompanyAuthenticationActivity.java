/*
 * Shows the company-authentication state of the current organization and offers the action that
 * fits it. onCreate inflates the layout, finds the views and wires the bottom button and hotline
 * link in initViews, then loadAuthStatus queries the server. The reply sets the shared status and
 * isAdmin fields. updateViewsForStatus uses them to pick which of the start, fail and success
 * panels is visible, and the bottom button's click handler reads them later. Feature and failure
 * rows are inflated and appended to container layouts. When the auth-type screen returns RESULT_OK
 * for request code 5, the private and fail containers are emptied and the status is fetched again.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.LinkSpan;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.dornemex.openaccess.request.AuthCheckResponse;
import com.dornemex.openaccess.request.CustAuthRequest;

import java.util.List;

public class CompanyAuthenticationActivity extends SwipeBackActivity {
    private View failLayout;
    private TextView failSuggestText;
    private View successLayout;
    private View startLayout;
    private TextView mainBottomButton;

    private TextView tipText;

    private LinearLayout privateContentLayout;
    private LinearLayout failContentLayout;
    private LinearLayout failSuggestRoot;
    private LinearLayout successContentLayout;

    private boolean isAdmin;
    /**
     * Server status codes as handleResponse reads them: -1, 0, 1 and 2. The constant named
     * STATUS_CHECKING is the value that both the view logic and the click handler treat as the
     * re-apply case.
     */
    private final int NOAUTH = -1;
    private final int STATUS_PENDING = 0;
    private final int STATUS_AUTHENTICATED = 1;
    private final int STATUS_CHECKING = 2;
    /**
     * Starts at the int default 0, which equals STATUS_PENDING. A tap on the bottom button before
     * the server replies therefore falls into the no-op pending case, and isAdmin stays false
     * until then.
     */
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_company_authentication_main);
        initTitleBar(this);
        initViews();
        // Must run after initViews, because the response callback writes into the views found
        // there.
        loadAuthStatus();
    }

    private void initViews() {
        startLayout = findViewById(R.id.ly_authentication_start);
        failLayout = findViewById(R.id.ly_authentication_fail);
        successLayout = findViewById(R.id.ly_authentication_success);
        mainBottomButton = (TextView) findViewById(
                R.id.authentication_main_bottom);
        privateContentLayout = (LinearLayout) findViewById(
                R.id.ll_company_private_content);
        failContentLayout = (LinearLayout) findViewById(
                R.id.ll_company_fail_content);
        successContentLayout = (LinearLayout) findViewById(
                R.id.ll_authentication_success_content);
        failSuggestRoot = (LinearLayout) findViewById(
                R.id.ll_authentication_fail_suggest_root);
        failSuggestText = (TextView) findViewById(
                R.id.tv_company_authentication_fail_suggest);
        tipText = (TextView) findViewById(R.id.tv_show_tip);
        mainBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the last status the server returned. Only NOAUTH and STATUS_CHECKING
                // start anything. Authenticated and pending taps do nothing; in the pending state
                // the button is also disabled.
                switch (status) {
                    case STATUS_AUTHENTICATED:
                        break;
                    case STATUS_CHECKING:
                        // 已提交请求但未授权
                        if (isAdmin) {
                            //申请企业认证
                            TrackUtils.reportSimple("EnterpriseAuthentication_again");
                            // Request code 5 must match the check in onActivityResult, which
                            // reloads the status when this screen returns OK.
                            IntentHelper.startActivityForResultWithBundle(CompanyAuthenticationActivity.this, EnterpriseAuthTypeActivity.class, 5);
                        }
                        break;
                    case STATUS_PENDING:
                        break;
                    case NOAUTH:
                        // 未发起申请
                        if (isAdmin) {
                            // 申请企业认证

                            TrackUtils.reportSimple("EnterpriseAuthentication_apply");
                            IntentHelper.startActivityForResultWithBundle(CompanyAuthenticationActivity.this, EnterpriseAuthTypeActivity.class, 5);
                        } else {
                            // 通知企业管理员
                            TrackUtils.reportSimple("EnterpriseAuthentication_inform");

                            // In the NOAUTH state a non-admin cannot open the application flow, so
                            // the tap sends a portal operation instead.
                            sendNotifyAdmin();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // The hotline number is formatted into the tip and then highlighted inside it. The click
        // handler ignores the url argument and dials servicePhoneHotlineRaw, not the displayed
        // text.
        String tip = CursorUtils.getFormattedString(
                R.string.company_authentication_tip,
                ServerConfig.servicePhoneHotline);
        SpannableString spString = new SpannableString(tip);
        ActivityUtils
                .highlightSpan(this, tipText, spString, ServerConfig.servicePhoneHotline, new LinkSpan.OnLinkClickListener() {
                    @Override
                    public void onClick(String url) {
                        final Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + ServerConfig.servicePhoneHotlineRaw));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, R.color.fc5);
    }

    private void loadAuthStatus() {
        // A fresh AuthCheckResponse is handed in to be filled. The callback receives it as Object,
        // casts it to BaseResponse, and casts it to AuthCheckResponse only on success.
        NetRequestHelper.execute4(this, CustAuthRequest.newStatusQuery(), new AuthCheckResponse(), new ResultCallback() {
            @Override
            public void onResult(Object response) {
                handleResponse((BaseResponse) response);
            }


            public void handleResponse(BaseResponse response) {
                if (response.isSuccess()) {
                    AuthCheckResponse resp = (AuthCheckResponse) response;
                    //-1 未认证;0,认证中，不能再去申请;1已认证;2,申请拒绝，可以补充材料重新申请
                    status = resp.status;
                    isAdmin = resp.isAdmin;
                    // Panels are switched before rows are added. Statuses -1 and 0 fill the
                    // private list with row type -1, and 1 fills the success list. Status 2 fills
                    // failure items and the optional suggestion for admins, and the private list
                    // for everyone else.
                    updateViewsForStatus(status, isAdmin);
                    if (status == NOAUTH || status == STATUS_PENDING) {
                        // Rows are appended, not replaced, so a second load would duplicate them
                        // unless the container is emptied first, as onActivityResult does.
                        fillFeatureList(privateContentLayout, resp.features, -1);
                    } else if (status == STATUS_AUTHENTICATED) {
                        // 认证 成功后权益
                        fillFeatureList(successContentLayout, resp.features, 1);
                    } else if (status == STATUS_CHECKING) {// 申请拒绝
                        if (isAdmin) {
                            // 失败项目及建议
                            fillFailContent(failContentLayout, resp.failItems);
                            // 有建议时才显示建议区域
                            if (StringUtils.isNullOrEmpty(resp.suggest)) {
                                failSuggestRoot.setVisibility(View.GONE);
                            } else {
                                failSuggestRoot.setVisibility(View.VISIBLE);
                                failSuggestText.setText(resp.suggest);
                            }
                        } else {
                            fillFeatureList(privateContentLayout, resp.features, -1);
                        }
                    }
                } else {
                    // A null or blank server error falls back to the generic request-error string,
                    // so the toast is never empty.
                    String errorMsg = response.getError();
                    if (StringUtils2.isNullOrBlank(errorMsg)) {
                        errorMsg = SystemUtils.getString2(R.string.request_server_error);
                    }
                    ToastDisplay.showToast(CompanyAuthenticationActivity.this, errorMsg);
                }
            }
        });
    }

    //认证权益项
    private View createPrivateItemView() {
        // Inflating with a null parent means the layout_ attributes on the item's root are not
        // applied; the LinearLayout gives it default params in addView.
        return LayoutInflater.from(this).inflate(R.layout.act_company_authentication_item, null);
    }

    //认证成功后的权益项
    private View createSuccessItemView() {
        return LayoutInflater.from(this).inflate(R.layout.act_company_authentication_success_item, null);
    }

    //认证失败的提示信息
    private View createFailTextView() {
        return LayoutInflater.from(this).inflate(R.layout.act_company_authentication_textview, null);
    }

    private void sendNotifyAdmin() {
        PortalActions.sendAppOperation(CompanyAuthenticationActivity.this, "3");
    }

    /**
     * Type -1 selects the private row layout, and any other value selects the success row.
     * Example: features ["A","B"] with type 1 adds two success rows showing A then B in
     * tv_feature. A null or empty list adds nothing. A null inflation stops the loop and keeps the
     * rows already added.
     */
    private void fillFeatureList(LinearLayout list, List<String> features, int type) {
        if (null == features || features.size() <= 0) {
            return;
        }
        View itemView = null;
        for (int i = 0; i < features.size(); i++) {
            if (type == -1) {
                itemView = createPrivateItemView();
            } else {
                itemView = createSuccessItemView();
            }
            if (itemView == null) {
                return;
            }
            ((TextView) itemView.findViewById(R.id.tv_feature)).setText(
                    features.get(i));
            list.addView(itemView);
        }
    }

    /**
     * Same append pattern as fillFeatureList, but it always uses the failure text row. Each entry
     * of the list becomes one row in order.
     */
    private void fillFailContent(LinearLayout list, List<String> features) {
        if (null == features || features.size() <= 0) {
            return;
        }
        View itemView = null;
        for (int i = 0; i < features.size(); i++) {
            itemView = createFailTextView();
            if (itemView == null) {
                return;
            }
            ((TextView) itemView
                    .findViewById(R.id.tv_company_authentication_fail_content))
                    .setText(features.get(i));
            list.addView(itemView);
        }
    }

    /**
     * Each known status sets all three panels explicitly. Any other value leaves their visibility
     * unchanged.
     */
    private void updateViewsForStatus(int status, boolean isAdmin) {
        switch (status) {
            case NOAUTH:
                startLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                if (isAdmin) {
                    mainBottomButton
                            .setText(R.string.company_authentication_apply_auth);
                } else {
                    mainBottomButton.setText(R.string.company_authentication_notify_admin_auth);
                }
                break;
            case STATUS_PENDING:
                startLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                mainBottomButton.setText(R.string.company_authentication_checking);
                // Pending and non-admin rejection turn off enabled, clickable and focusable
                // together. Nothing in this class turns them back on, even after a reload.
                mainBottomButton.setEnabled(false);
                mainBottomButton.setClickable(false);
                mainBottomButton.setFocusable(false);
                break;
            case STATUS_AUTHENTICATED:
                successLayout.setVisibility(View.VISIBLE);
                startLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.GONE);
                // Once authenticated, the button is removed from layout entirely, since no action
                // applies.
                mainBottomButton.setVisibility(View.GONE);
                break;
            case STATUS_CHECKING:
                successLayout.setVisibility(View.GONE);
                // Admins see the failure panel with a re-apply label. Other users see the start
                // panel with the disabled checking label, matching the click handler, which
                // ignores non-admin taps in this state.
                if (isAdmin) {
                    startLayout.setVisibility(View.GONE);
                    failLayout.setVisibility(View.VISIBLE);
                    mainBottomButton.setText(
                            R.string.company_authentication_re_apply_auth);
                } else {
                    startLayout.setVisibility(View.VISIBLE);
                    failLayout.setVisibility(View.GONE);

                    mainBottomButton.setText(R.string.company_authentication_checking);
                    mainBottomButton.setEnabled(false);
                    mainBottomButton.setClickable(false);
                    mainBottomButton.setFocusable(false);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void setupTitleBar() {
        // Dark button style with the back icon and empty text. A tap on the left button finishes
        // the activity.
        titleBar.setBtnStyleDark(true);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopTitle(R.string.company_authentication);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 5 triggers a reload. A cancelled result leaves the
        // screen as it was.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != privateContentLayout) privateContentLayout.removeAllViews();
                if (null != failContentLayout) failContentLayout.removeAllViews();
                loadAuthStatus();
            }
        }
    }
}
