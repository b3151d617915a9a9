/*
 * Hosts MyCompanyFragment under a title bar that has a plus pop-up menu, and may ask for
 * confirmation before the user leaves. A static field holds the live instance for getInstance from
 * onCreate until onDestroy. The back key and the left title button both go through
 * showExitConfirmDialog, which can keep the user here and offer the phone-login screen. The pop-up
 * menu is rebuilt from RelationVisibility events, which are received only between onResume and
 * onPause.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.domain.RelationVisibility;
import com.melvenix.android.ui.baseview.impl.MenuItem;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.MyCompanyFragment;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.squareup.otto.Subscribe;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.PhoneLoginFragment;

import java.util.LinkedHashMap;

public class MyCompanyActivity extends SwipeBackActivity {
    /**
     * Set in onCreate and reset to null in onDestroy. getInstance returns null whenever no
     * instance is alive.
     */
    private static Activity currentActivity = null;
    MyCompanyFragment companyFragment = null;
    /**
     * True when the screen is opened from the "me" page. It enables swipe-back and skips the exit
     * confirmation.
     */
    private boolean fromMe = false;
    public boolean fromLogin = false;


    public static Activity getInstance() {
        return currentActivity;
    }

    private String titleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        setContentView(R.layout.fag_group_timeline);
        // The fromMe flag is read before setSwipeBackEnabled uses it, and all extras default to
        // false or null when they are missing.
        fromMe = getIntent().getBooleanExtra("BUNDLE_MYCOMPANY_FROMMe", false);
        titleName = getIntent().getStringExtra("mefragment_right_name");
        fromLogin = getIntent().getBooleanExtra("BUNDLE_COM_FROM_LOGIN", false);
        Bundle bundle = new Bundle();
        initTitleBar(this);
        setSwipeBackEnabled(fromMe);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        companyFragment = new MyCompanyFragment();
        // The fragment gets an empty Bundle as its arguments.
        companyFragment.setArguments(bundle);
        transaction.replace(R.id.group_timeline, companyFragment);
        // commitAllowingStateLoss lets the fragment be added even if the state has already been
        // saved, at the cost of possibly losing this transaction on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        currentActivity = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key while the confirmation dialog is up, so the
        // activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && showExitConfirmDialog()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示退加入出公司的对话框
     */
    private boolean showExitConfirmDialog() {
        // The dialog appears only when the screen was not opened from "me" and the fragment
        // reports no company. In every other case this returns false and the caller goes on with
        // its normal close. Both buttons report the user's choice, and only the positive one opens
        // LoginActivity showing PhoneLoginFragment.
        if (!fromMe && companyFragment != null && !companyFragment.hasCompany()) {
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, getString(R.string.tip), getString(R.string.ext_144), getString(R.string.ext_145), new DialogUtils.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    TrackUtils.reportInviteMyCompanyQuitType("否");
                }
            }, getString(R.string.custom_dialog_reg_device_positive), new DialogUtils.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    TrackUtils.reportInviteMyCompanyQuitType("是");
                    Bundle data = new Bundle();
                    data.putString("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
                    IntentHelper.startActivityWithBundle(MyCompanyActivity.this, LoginActivity.class, data);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Does nothing once the activity is finishing. The LinkedHashMap keeps insertion order, so
     * "create" is always listed first and "associated" follows only when isFromContact is true.
     * Map values are null, so items carry only a title resource.
     */
    public void showPopMenu(boolean isFromContact ) {
        if(ActivityUtils.isActivityFinishing(this)){
            return;
        }
        titleBar.setPopUpBtnStatus(View.VISIBLE);
        LinkedHashMap<Integer, Integer> actionsMap = new LinkedHashMap<Integer, Integer>();
        actionsMap.put(R.string.my_company_pop_item_create, null); //创建
        if (isFromContact) {
            actionsMap.put(R.string.my_company_pop_item_associated, null); //关联
        }
        titleBar.getPopUpWindow().setActionItemsFromMap(this, actionsMap,
                new ActionPopupWindow.ItemActionListener() {
                    @Override
                    public void onItemAction(MenuItem item, int position) {
                        // The pop-up is dismissed before the chosen action runs. The switch picks
                        // the action by the item's title resource id.
                        titleBar.getPopUpWindow().dismiss();
                        switch (item.titleResId) {
                            case R.string.my_company_pop_item_associated:
                                TrackUtils.reportSimple("team_relation");
                                IntentHelper.openTeamAssociated(MyCompanyActivity.this);
                                break;
                            case R.string.my_company_pop_item_create://创建
                                TrackUtils.reportSimple("band_find_create");
                                TrackUtils.reportInviteCompanyCreateType("\u6211\u7684\u5de5\u4f5c\u570f\u53f3\u4e0a\u89d2");
                                IntentHelper.openCreateEnterprise(MyCompanyActivity.this, "", "meAdd");
                                break;
                            case R.string.my_company_pop_item_search://搜索
                                IntentHelper.openFindCompany(MyCompanyActivity.this, "MYCOMPANY");
                                break;
                            case R.string.my_company_pop_item_invited://被邀请
                                IntentHelper.startActivity2(MyCompanyActivity.this, GetInvitedActivity.class);
                                TrackUtils.reportSimple("band_find_receivedInvite");
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(CursorUtils.getStringById(R.string.contact_compamy_setting));
        titleBar.setRightBtnStatus(View.GONE);
        titleBar.getPopUpWindow().setListBackground(R.drawable.message_bg_list);
        titleBar.getPopUpWindow().setListMargins(getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_top), getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_right), 0);
        titleBar.setPopUpBtnIcon(R.drawable.selector_nav_btn_dark_plus);
        // The left button finishes the activity only when no exit dialog was shown, which matches
        // the back-key behaviour.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showExitConfirmDialog()) {
                    finish();
                }
            }
        });
        titleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportSimple("invite_mycompany_title_add");
                titleBar.getPopUpWindow().showBelow(titleBar.getPopUpBtn());
                // The plus button is marked pressed while the menu is open. The dismiss listener
                // below clears that state again.
                titleBar.setPopUpBtnState(titleBar.getPopUpBtn(), true);
            }
        });
        titleBar.setPopUpDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleBar.setPopUpBtnState(titleBar.getPopUpBtn(), false);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (companyFragment != null) {
            // New intents are forwarded to the fragment so it can react to them.
            companyFragment.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here, and registering in onResume, means bus events reach this screen only
        // while it is in the foreground.
        BusProvider.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.register(this);
    }

    @Subscribe
    public void onDefaultNetworkIdChangeEvent(RelationVisibility data) {
        // Each event rebuilds the menu, adding the "associated" entry when isShowRelationBtn is
        // true.
        showPopMenu(data.isShowRelationBtn);
    }


}
