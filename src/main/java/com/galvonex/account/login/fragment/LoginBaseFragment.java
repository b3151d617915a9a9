/*
 * Shared base for the login fragments. It keeps the fields the presenter and subclasses exchange,
 * such as password, accountName and the extras bundle. It also builds the alternative login-method
 * dialog and the login-help dialog. initThirdLogin fills an ordered map of login types and creates
 * the dialog from it, and removeLoginType later trims that map and refreshes the dialog, so
 * initThirdLogin must be called first. onActivityCreated reads the launching intent's extras into
 * the fields.
 */
package com.galvonex.account.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.BottomIconListDialog;
import com.melvenix.android.dailog.ListDialog;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SchemeRedirector;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.activity.LoginForgetPasswordActivity;
import com.galvonex.account.login.contract.LoginPresenter;
import com.galvonex.account.login.contract.LoginView;
import com.galvonex.account.login.helper.LoginHelper;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class LoginBaseFragment extends KDBaseFragment implements LoginView {
    /**
     * Assigned by subclasses; EmailLoginFragment creates it in onViewCreated.
     */
    protected LoginPresenter loginPresenter;
    protected String accountNo;
    protected String accountName = "";
    protected String activeToken;
    protected String password = "";
    /**
     * Shared by the help actions, which write flags into it before starting screens. loadExtras
     * replaces it with the intent's extras when the intent carries any.
     */
    protected Bundle extras;
    protected String countryName;
    protected String action = "";
    protected int sourceFrom = 0;
    LoginHelper.LoginChannel loginChannel;

    private boolean bLogin;

    protected LinearLayout thirdLoginLayout;

    private BottomIconListDialog loginTypeDialog;

    private ListDialog problemDialog;

    protected View weChatView;
    protected View moreView;
    protected TextView problemView;

    private LoginType loginType;

    public LoginBaseFragment() {
        this.extras = new Bundle();
        this.accountNo = "";
        problemDialog = null;
        this.bLogin = false;
    }

    /**
     * Opens the login-type dialog, which exists only after initThirdLogin.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_more:
                    loginTypeDialog.show();
                    break;
            }
        }
    };

    /**
     * MORE never gets an entry in the map, so it never appears in the dialog.
     */
    public enum LoginType {
        WE_CHAT,
        WPS,
        PHONE,
        EMAIL,
        JIND_DOU_YUN,
        MORE
    }

    /**
     * Maps each type to a pair of text resource and icon resource. The insertion order is the icon
     * order in the dialog.
     */
    private LinkedHashMap<LoginType, Pair<Integer, Integer>> loginTypes = new LinkedHashMap<LoginType, Pair<Integer, Integer>>();

    /**
     * Picks the action by the text resource from the chosen pair. WeChat login runs only when its
     * channel initializes; phone, e-mail and the last type switch fragments; WPS opens the
     * external app.
     */
    private BottomIconListDialog.IconSelectedListener dialogItemListener = new BottomIconListDialog.IconSelectedListener() {
        @Override
        public void onIconSelected(int iconResId, int textResId) {
            switch (textResId) {
                case R.string.login_type_we_chat:
                    TrackUtils.reportSimple("reg_login_WeChat");
                    loginChannel = LoginHelper.getInstance().createChannel(1);
                    if (loginChannel.init(mActivity)) {
                        loginChannel.execute();
                    }
                    break;
                case R.string.login_type_phone:
                    ((LoginActivity) mActivity).showFragmentWithoutAnim(PhoneLoginFragment.class.getSimpleName());
                    break;
                case R.string.login_type_email:
                    ((LoginActivity) mActivity).showFragmentWithoutAnim(EmailLoginFragment.class.getSimpleName());
                    break;
                case R.string.login_type_wps:
                    SchemeRedirector.openWpsApp(mActivity);
                    break;
                case R.string.login_type_jing_dou_yun:
                    ((LoginActivity) mActivity).showFragmentWithoutAnim(CirrusCloudLoginFragment.class.getSimpleName());
                    break;
            }
        }
    };


    /**
     * Removes the type and pushes the remaining values back into the dialog, which must already
     * have been created by initThirdLogin.
     */
    public void removeLoginType(LoginType loginType) {
        loginTypes.remove(loginType);
        List<Pair<Integer, Integer>> list = new ArrayList<Pair<Integer, Integer>>();
        list.addAll(loginTypes.values());
        loginTypeDialog.setIcons(list);
    }

    /**
     * Registers five types in the order WeChat, phone, e-mail, WPS and the last type, then builds
     * a new dialog from them. Putting an existing key again keeps its first position in a
     * LinkedHashMap, so repeated calls do not reorder the icons.
     */
    protected void initThirdLogin(boolean thirdPartLoginShow, View paramView0) {
        // The flag is stored here, while the layout is made visible either way.
        bLogin = thirdPartLoginShow;
        loginTypes.put(LoginType.WE_CHAT, new Pair<Integer, Integer>(R.string.login_type_we_chat, R.drawable.login_btn_wechat_normal));

        thirdLoginLayout = (LinearLayout) paramView0.findViewById(R.id.ll_third_login);
        weChatView = paramView0.findViewById(R.id.iv_weixin);

        loginTypes.put(LoginType.PHONE, new Pair<Integer, Integer>(R.string.login_type_phone, R.drawable.login_btn_phone_normal));
        loginTypes.put(LoginType.EMAIL, new Pair<Integer, Integer>(R.string.login_type_email, R.drawable.login_btn_email_normal));
        loginTypes.put(LoginType.WPS, new Pair<Integer, Integer>(R.string.login_type_wps, R.drawable.login_btn_wps_normal));
        loginTypes.put(LoginType.JIND_DOU_YUN, new Pair<Integer, Integer>(R.string.login_type_jing_dou_yun, R.drawable.login_btn_youshang_normal));

        moreView = paramView0.findViewById(R.id.iv_more);
        moreView.setOnClickListener(moreClickListener);

        thirdLoginLayout.setVisibility(View.VISIBLE);

        loginTypeDialog = new BottomIconListDialog(mActivity);
        loginTypeDialog.setIconSelectedListener(dialogItemListener);

        // The inline WeChat button follows the same path as the WeChat entry in the dialog.
        weChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                TrackUtils.reportSimple("reg_login_WeChat");
                loginChannel = LoginHelper.getInstance().createChannel(1);
                if (loginChannel.init(mActivity)) {
                    loginChannel.execute();
                }
            }
        });

        problemView = (TextView) paramView0.findViewById(R.id.tv_problem);
        // Not every layout includes the help link, so a missing view skips the listener.
        if (problemView != null) {
            problemView.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   showProblemDialog();
                                               }
                                           }
            );
        }

        List<Pair<Integer, Integer>> list = new ArrayList<Pair<Integer, Integer>>();
        list.addAll(loginTypes.values());
        loginTypeDialog.setIcons(list);
    }

    /**
     * Builds the list on first use and shows it again on later calls. Picking Cancel has no case
     * below, so it only dismisses the dialog.
     */
    protected void showProblemDialog() {
        if (problemDialog == null) {
            problemDialog = new ListDialog(mActivity);
            List<Integer> dataList = new ArrayList<>();
            dataList.add(R.string.problem_with_phone);
            dataList.add(R.string.problem_with_email);
            dataList.add(R.string.btn_dialog_cancel);
            problemDialog.showResIds(dataList, new ListDialog.ItemClickListener() {
                @Override
                public void onItemSelected(int selectedId) {
                    problemDialog.dismiss();
                    switch (selectedId) {
                        case R.string.problem_with_phone:
                            TrackUtils.reportWithLabel("login_help_tap", "phone");
                            // Writes the forgot-password flags into the shared bundle and opens
                            // the registration screen with it.
                            extras.putBoolean("isLoginForget", true);
                            extras.putString("fromWhere", "");
                            extras.putString("extra_phone_no", "");
                            IntentHelper.startActivityWithExtras(mActivity, ECRegisterRealActivity.class, extras);
                            mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            break;
                        case R.string.problem_with_email:
                            TrackUtils.reportWithLabel("login_help_tap", "email");
                            extras.putBoolean("extra_phone_forget", false);
                            extras.putString("extra_phone_no", null);
                            Intent intent = new Intent(mActivity, LoginForgetPasswordActivity.class);
                            intent.putExtras(extras);
                            // Started from the fragment with request code 2, so the result comes
                            // back to the subclass's onActivityResult.
                            startActivityForResult(intent, 2);
                            mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            break;
                    }
                }
            });
        } else {
            problemDialog.show();
        }
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    /**
     * Reads the activity's intent rather than the parameter. It replaces extras only when extras
     * exist, and a non-empty "mPhone" overrides accountName.
     */
    protected void loadExtras(Intent paramIntent) {
        Bundle localBundle = mActivity.getIntent().getExtras();
        if (localBundle != null) {
            extras = localBundle;
            String mPhone = this.extras.getString("mPhone");
            if (!TextUtils.isEmpty(mPhone)) {
                this.accountName = mPhone;
            }
            this.action = this.extras.getString("action");
            // Bundle.getInt returns 0 when the key is missing, which matches the field's default.
            this.sourceFrom = this.extras.getInt("fromWhere");
            this.countryName = this.extras.getString("extra_country_name");
            Logger.info("LoginBaseFragment", "fromWhere: " + sourceFrom);
        }
    }

    /**
     * Reads the active token first and then the extras. Both come from the activity's launching
     * intent.
     */
    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        this.activeToken = mActivity.getIntent().getStringExtra("extra_login_activetoken");
        loadExtras(mActivity.getIntent());
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
