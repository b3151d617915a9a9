/*
 * Shown when the colleague organization structure is empty, with one action button whose behaviour
 * depends on whether the user is an admin. onCreate reads intent extras, then finds the views,
 * sets their texts and binds listeners, in that order, since each step uses fields set by the one
 * before. Admins go on to OrganStructureActivity in edit mode; others confirm a dialog that calls
 * PortalActions.sendDefaultOperation. When launched from a scheme, a close button broadcasts a
 * home refresh and returns to the home screen.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.galvonex.contact.navorg.OrganStructureActivity;

public class XTColleagueOrgNullActivity extends SwipeBackActivity {

    private boolean isAdmin;
    private String parentOrgId;
    private String fromActivity;
    private Activity activity;
    private String tipsContent;
    private LinearLayout includeLayout;
    private LinearLayout manageLayout;
    private TextView manageTitleView;
    private TextView manageTipsView;
    private TextView manageContentView;
    private TextView personContentView;
    private Button manageSetButton;
    /**
     * Set from the "intent_isform_scheme" extra; decides whether setupTitleBar shows the close
     * button.
     */
    private boolean isFromScheme; // 是否是从scheme启动

    /**
     * Opens the structure editor in edit mode, tags the caller as "XTColleagueOrgNullActivity",
     * and finishes this screen so back does not return to it.
     */
    private void openOrganStructure() {
        Intent intent = new Intent();
        intent.putExtra("NavorgEditModle", true);
        intent.putExtra("intent_is_editModel", true);
        intent.setClass(this, OrganStructureActivity.class);
        intent.putExtra("fromwhere", "XTColleagueOrgNullActivity");
        startActivity(intent);
        finish();
    }

    /**
     * The broadcast is sent before starting the home screen, so the home page is told to update
     * its fragment before it comes to front.
     */
    private void closeAndGoHome() {
        // 通知主界面更新UI
        sendBroadcast(new Intent("define_change_homemain_fragment"));
        startHomeMain(XTColleagueOrgNullActivity.this);
        finish();
    }

    public void initViews() {
        personContentView = (TextView) findViewById(R.id.tv_person_content);
        manageTitleView = (TextView) findViewById(R.id.tv_manage_title);
        manageTipsView = (TextView) findViewById(R.id.tv_manage_ts);
        manageContentView = (TextView) findViewById(R.id.tv_manage_content);

        manageSetButton = (Button) findViewById(R.id.btn_manage_set);
        manageLayout = (LinearLayout) findViewById(R.id.ly_manage);
        includeLayout = (LinearLayout) findViewById(R.id.ly_include);

    }

    /**
     * Admins get the add-structure title and button; others get the notify-admin text. A non-blank
     * TipsContent extra overrides the title in both cases.
     */
    public void updateViews() {

        includeLayout.setBackgroundColor(getResources().getColor(R.color.bg1));
        StringBuilder managetip = new StringBuilder();


        if (isAdmin) {
            manageTitleView.setText(R.string.colleague_org_str_title);
            manageSetButton.setText(R.string.colleague_org_str_add);
        } else {
            manageTitleView.setText(R.string.colleague_org_str_person_content);
            manageSetButton.setText(R.string.colleague_org_str_btn_notice);
        }
        if (!StringUtils2.isNullOrBlank(tipsContent)) {
            manageTitleView.setText(tipsContent);
        }
    }

    public void bindListeners() {
        manageSetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Admins open the editor at once; other users must confirm before the default
                // operation is sent.
                if (isAdmin) {
                    openOrganStructure();
                } else {
                    DialogUtils.showDialog(activity, activity.getString(R.string.warm_tips_im),
                            activity.getString(R.string.contact_are_you_sure_to_send_msgtomanage_to_setnavorg),
                            activity.getString(R.string.cancel), null, activity.getString(R.string.confirm)
                            , new CommonDialog.DialogClickListener() {

                                @Override
                                public void onButtonClick(View btn) {

                                    PortalActions.sendDefaultOperation(activity);

                                }
                            });
                }

            }
        });
    }

    /**
     * CLEAR_TOP finishes the activities above an existing home instance, and NEW_TASK lets the
     * start work from a context that is not an activity.
     */
    public void startHomeMain(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HomeMainFragmentActivity.class);
        // 退出当前的所有页面，并且调用HomeMain页面的方法。
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTopTitle(getString(R.string.org_root_title));
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
        getTitleBar().setRightBtnText(getString(R.string.contact_close));

        // The left and right title buttons both just finish this screen.
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        getTitleBar().setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // 从scheme启动时显示关闭按钮
        if (isFromScheme) {
            // 显示关闭按钮
            getTitleBar().setBtnClose(View.VISIBLE);
            getTitleBar().getBtn_close()
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            closeAndGoHome();
                        }
                    });
        } else {
            getTitleBar().setBtnClose(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Acts only on request code 101 with RESULT_OK: coming from DepartmentSelectActivity it just
     * finishes; otherwise it opens the structure editor and finishes this screen asynchronously.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                if (DepartmentSelectActivity.class.getSimpleName()
                        .equals(fromActivity)) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("intent_is_editModel", true);
                    intent.setClass(activity, OrganStructureActivity.class);
                    startActivity(intent);

                    ActivityUtils.finishActivityAsync(this);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.colleague_org_null_include_layout);

        activity = this;
        Bundle bundle = getIntent().getExtras();
        // isAdmin defaults to true when the extra is missing.
        isAdmin = bundle.getBoolean("IsAdmin", true);
        parentOrgId = bundle.getString("ParentOrgId");

        fromActivity = bundle.getString("from_activity");
        tipsContent = bundle.getString("TipsContent");
        isFromScheme = bundle.getBoolean("intent_isform_scheme", false);

        tipsContent = bundle.getString("TipsContent");
        isFromScheme = bundle.getBoolean("intent_isform_scheme", false);

        initTitleBar(this);

        // initViews must precede updateViews and bindListeners, which use the views it finds.
        initViews();
        updateViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
