/*
 * Hosts a local-contact invite fragment inside the contact container. The title changes with the
 * department flow that opened the screen. onCreate reads the launch extras, then loads the admin
 * flag and invitation settings, then builds the views, then the title bar. setupViews must follow
 * loadInviteState because it reads isAdmin and invitationMode. When opened for department mobile
 * selection, the title's left button stores the fragment's selected contacts in
 * SelectedPersonStore before finishing, and the back key is passed to the fragment first. Results
 * for request codes 110 and 111 are forwarded to the same fragment.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.domain.ShareInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.InviteLocalContactFragment;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ShareHelper;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.model.CurrentUser;

public class InviteColleagueActivity extends SwipeBackActivity {

    private View contactTabView;

    private View contactWayLayout;

    /**
     * Values passed to showContactFragment: 0 shows the contact container, and any other value
     * hides it.
     */
    private final int wayContact = 0, wayOther = 1;

    private TextView networkNameView;

    /**
     * Set only in setupViews, when the static SessionConfig.isSyncing flag was raised before this
     * screen opened.
     */
    private boolean shouldShowTip = false;

    private String fromWhere = "";
    private String invitationMode = "0";
    private String inviteApproveMode = "1";

    private boolean isAdmin = false;

    /**
     * Created lazily by showContactFragment. onActivityResult, onKeyDown and the left-button
     * listener dereference it, so they rely on setupViews having already run.
     */
    private InviteLocalContactFragment localContactFragment = null;

    private ShareInfo selectedDomain = null;

    private ShareHelper clientHelper = null;

    //是否从添加部门员工预选过来
    private boolean isFromDeptAddMobile = false;
    private boolean isFromDeptAddPeople = false;
    //是否从选择汇报上级过来
    private boolean isFromDeptAddManager = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invite_colleague);
        // Each flag defaults to false when the extra is absent.
        isFromDeptAddMobile = getIntent().getBooleanExtra("IS_FROM_DEPT_ADD_MOBILE", false);
        isFromDeptAddPeople = getIntent().getBooleanExtra("IS_FROM_DEPT_ADD_PEOPLE", false);
        isFromDeptAddManager = getIntent().getBooleanExtra("IS_FROM_DEPT_ADD_MANAGER", false);
        clientHelper = new ShareHelper(this);
        // Order matters: intent data and invite settings must be loaded before setupViews and
        // initTitleBar read them.
        readFromIntent(getIntent());
        loadInviteState();
        setupViews();
        initTitleBar(this);
    }

    private void loadInviteState() {
        isAdmin = CurrentUser.get().isAdmin();
        // Kept as a string and compared with "1" in setupViews.
        invitationMode = ClientConfig.getInstance().getInvitation();
        inviteApproveMode = ClientConfig.getInstance().getIsInviteApprove();
    }

    private void setupViews() {
        networkNameView = (TextView) findViewById(R.id.invite_colleague_netwkname);
        networkNameView.setText(getString(R.string.invite_colleague_networkname, CurrentUser.get().getCurrentCompanyName()));

        contactWayLayout = findViewById(R.id.invite_colleague_way_ll_contact);
        contactTabView = findViewById(R.id.invite_colleague_way_tab_contact);

        if (isAdmin || "1".equals(invitationMode)) {
            showContactFragment(wayContact);
        } else {
            showContactFragment(wayContact);
        }

        // isSyncing is a one-shot static flag: it is consumed here and reset, so the tip is
        // flagged only for the first screen that sees it.
        if (SessionConfig.isSyncing) {
            shouldShowTip = true;
            SessionConfig.isSyncing = false;
        }
    }

    private void showContactFragment(int which) {
        // The null check creates and commits the fragment once; later calls only toggle the
        // container's visibility.
        if (which == wayContact && localContactFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            localContactFragment = new InviteLocalContactFragment();
            ft.replace(R.id.invite_colleague_way_ll_contact, localContactFragment);
            // commitAllowingStateLoss lets the commit go through even after the activity state has
            // been saved, at the cost of losing the transaction on restore.
            ft.commitAllowingStateLoss();
        }
        contactWayLayout.setVisibility(which == wayContact ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        // If both flags are set, the add-people title wins over the add-manager title.
        if (isFromDeptAddPeople) {
            titleBar.setTopTitle(getResources().getString(R.string.personcontactselect_title_addpeople));
        } else if (isFromDeptAddManager) {
            titleBar.setTopTitle(getResources().getString(R.string.personcontactselect_title_addmanager));
        } else {
            titleBar.setTopTitle(getResources().getString(R.string.invites_colleagues_txt));
        }

        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A result is set only in the mobile-selection flow; otherwise the activity
                // finishes with the platform default result.
                if (isFromDeptAddMobile) {
                    Intent resault = new Intent();
                    // The selection travels through the singleton store, not through the result
                    // intent, which stays empty.
                    SelectedPersonStore.getInstance().setObject(localContactFragment.selectedContacts);
                    setResult(RESULT_OK, resault);
                }

                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null data intent is ignored even when the result is RESULT_OK.
        if (data != null) {
            switch (requestCode) {
                // Codes 110 and 111 get identical handling: forwarded to the fragment only on
                // RESULT_OK.
                case 110:
                    if (RESULT_OK == resultCode) {
                        localContactFragment.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                case 111:
                    if (RESULT_OK == resultCode) {
                        localContactFragment.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees the back key first; its return value is ignored, and super's result
        // decides whether the event is consumed.
        if(isFromDeptAddMobile && keyCode == KeyEvent.KEYCODE_BACK) {
            localContactFragment.onKeyDown(keyCode,event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void readFromIntent(Intent intent) {
        if (intent != null) {
            // getStringExtra returns null when the extra is missing, so fromWhere can become null
            // here.
            fromWhere = intent.getStringExtra("fromwhere");
        }
    }
}
