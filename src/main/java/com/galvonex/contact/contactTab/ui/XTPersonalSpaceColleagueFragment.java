/*
 * Hosts the personal-space colleague tab. It inflates a fixed layout, looks up its entry rows once
 * the view exists, and sends the row clicks through one switch to the matching screen.
 * onCreateView inflates, then onViewCreated runs initViews before bindClickListeners, because the
 * listeners are set on fields that initViews fills. The outside-friends and contacts rows share a
 * contact check whose callback picks between a recommendation screen on first use and the normal
 * list. Becoming visible or resuming pulls the host's ad list when the host is
 * HomeMainFragmentActivity, and becoming visible also recolours the status bar and runs a
 * space-user sync.
 */
package com.galvonex.contact.contactTab.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.galvonex.contact.CloudHubContactActivity;
import com.galvonex.contact.RecommendFamousUsersActivity;
import com.galvonex.contact.network.NetworkPopup;
import com.galvonex.contact.network.NetworkSwitchManager;
import com.galvonex.contact.helper.ContactPermissionChecker;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.search.navigation.SearchNavigator;
import com.galvonex.ui.titlebar.CommonTitleBar;
import com.galvonex.ui.titlebar.TitleBarUtils;
import com.galvonex.utils.ScreenUtils;
import com.galvonex.utils.SpaceUserSync;

import java.util.List;

public class XTPersonalSpaceColleagueFragment extends KDBaseFragment implements
        View.OnClickListener {
    /**
     * Assigned first in initViews because initTitleBar, and the title click listener it installs,
     * read this field.
     */
    CommonTitleBar titleBar;
    private View commonAd;
    private LinearLayout navOrgMenu;
    private ImageView bannerDivider;
    private LinearLayout outsideFriendsLayout;
    private LinearLayout mobileContactsLayout;
    private TextView searchEdit;
    private TextView createEnterpriseText;

    /**
     * Must run after initViews, since every field used here is null until then; each view forwards
     * its click to onClick below.
     */
    private void bindClickListeners() {
        navOrgMenu.setOnClickListener(this);
        outsideFriendsLayout.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        createEnterpriseText.setOnClickListener(this);
        mobileContactsLayout.setOnClickListener(this);
    }

    /**
     * Called from onViewCreated, so these lookups see the inflated layout; initTitleBar runs
     * straight after titleBar is found because it configures that view at once.
     */
    private void initViews(View root) {
        titleBar = root.findViewById(R.id.common_titlebar);
        initTitleBar();
        commonAd = root.findViewById(R.id.common_ad);
        bannerDivider = root.findViewById(R.id.iv_banner_divider);
        navOrgMenu = root.findViewById(R.id.navOrgMenu);
        outsideFriendsLayout = root.findViewById(R.id.ll_outside_friends);
        mobileContactsLayout = root.findViewById(R.id.ll_item_mobile_contacts);
        searchEdit = root.findViewById(R.id.txtSearchedit);
        createEnterpriseText = root.findViewById(R.id.tv_goto_create_enterprise);
        View contentView = root.findViewById(R.id.common_ad_item);
        // Passes 4 and 15 as the aspect ratio for the ad item view; how they map to width and
        // height is decided inside ScreenUtils.
        ScreenUtils.setViewAspectRatio(mActivity,contentView, 4, 15);
    }

    @Override
    public void onAdListReceived(final List<CommonAdList> list) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the two contact rows share one handler and differ
        // only by the boolean flag, and an id not listed here does nothing.
        switch (v.getId()) {
            // 外部好友
            case R.id.ll_outside_friends:
                showContactEntryDialog(true);
                break;
            // 通讯录
            case R.id.ll_item_mobile_contacts:
                showContactEntryDialog(false);
                break;
            case R.id.txtSearchedit:
                openSearch();
                break;
            case R.id.tv_goto_create_enterprise:
                TrackUtils.reportSimple("space_contact_createteam_button_click");
                IntentHelper.openCreateEnterprise(mActivity, "", "16");
                break;
            // 组织结构
            case R.id.navOrgMenu:
                startActivity(new Intent(mActivity, OrganStructureActivity.class));
                break;
        }
    }

    /**
     * 外部好友入口与通讯录入口：检查后进入外部好友列表或通讯录页面；
     * 首次进入且回调为 onNoContacts 时，先进入推荐显示著名用户 Activity。
     */
    private void showContactEntryDialog(boolean isOutsideFriend) {
        // The checker is built and started in one expression and no reference is kept, so the
        // outcome arrives only through one of the two callbacks, each reading the captured
        // isOutsideFriend.
        new ContactPermissionChecker(mActivity, new ContactPermissionChecker.CountCallback() {
            @Override
            public void onHasContacts() {
                // Outside friends open OutSideFriendsActivity with edit mode off and the localized
                // outside-friends string as the source; the contacts row goes to
                // startCloudHubContact.
                if (isOutsideFriend) {
                    Intent intent = new Intent();
                    intent.putExtra("isEditModle", false);
                    intent.putExtra("fromwhere", getResources().getString(R.string.outside_friends));
                    intent.setClass(mActivity, OutSideFriendsActivity.class);
                    startActivity(intent);
                } else {
                    startCloudHubContact();
                }
            }

            @Override
            public void onNoContacts() {
                // The flag is saved before launching, so the recommendation screen opens at most
                // once. The first no-contacts result (flag false) sets it to true and opens
                // RecommendFamousUsersActivity; later no-contacts results (flag true) take the
                // else branch, which mirrors onHasContacts.
                if (!AppSettings.isHaveRequestContactPermission()) {
                    AppSettings.setHaveRequestContactPermission(true);
                    Intent intent = new Intent();
                    if (isOutsideFriend) {
                        // Only the extra key differs between the two entries, and each is set to
                        // true.
                        intent.putExtra("intent_from_xtcolleaguef_fragment", true);
                    } else {
                        intent.putExtra("intent_from_contact_extperson", true);
                    }
                    intent.setClass(mActivity, RecommendFamousUsersActivity.class);
                    // Launched through mActivity, while the other branches use the fragment's own
                    // startActivity.
                    mActivity.startActivity(intent);
                } else {
                    if (isOutsideFriend) {
                        Intent intent = new Intent();
                        intent.putExtra("isEditModle", false);
                        intent.putExtra("fromwhere", getResources().getString(R.string.outside_friends));
                        intent.setClass(mActivity, OutSideFriendsActivity.class);
                        startActivity(intent);
                    } else {
                        startCloudHubContact();
                    }
                }
            }
        }).checkContacts();
    }

    /**
     * Shared by both callback branches of the contacts row, so it always launches with the same
     * two extras: the from-extfriend flag true and selection mode false.
     */
    private void startCloudHubContact() {
        Intent intent = new Intent();
        intent.setClass(mActivity, CloudHubContactActivity.class);
        intent.putExtra("intent_from_extfriend_activity", true);
        intent.putExtra("intent_is_selected_model", false);
        startActivity(intent);
    }

    private void openSearch() {
        SearchNavigator.openSearchMain(mActivity, false, true);
        // Called right after the search screen is started, so that launch uses the fade in and
        // fade out animations instead of the default transition.
        mActivity.overridePendingTransition(
                R.anim.fade_in, R.anim.fade_out);
    }

    private void initTitleBar() {
        // Full-width params with zero height are handed to applyTitleBarHeight, which applies the
        // title bar height through them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        titleBar.applyTitleBarHeight(layoutParams);
        titleBar.setArrowVisibility(View.VISIBLE);
        titleBar.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the network popup is already showing, so a repeated tap
                // neither restarts the arrow animation nor asks for the popup again.
                if (!NetworkPopup.getInstance().isShowing()) {
                    titleBar.startArrowAnimation(TitleBarUtils.arrowExpandAnimation());
                    NetworkSwitchManager.getInstance().show(mActivity, titleBar);
                }
            }
        });
        titleBar.getNormalTitleHolder().setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_personspace_colleague,
                container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding clears the inherited isLoaded flag. Showing reapplies the dark status bar colour,
        // refreshes ads from a HomeMainFragmentActivity host, and runs the sync with this tab's
        // event tag.
        if (hidden) {
            isLoaded = false;
        } else {
            WindowBarUtils.setStatusBarColorDark(getActivity(), R.color.titlebar_common_background);
            if (mActivity instanceof HomeMainFragmentActivity) {
                HomeMainFragmentActivity act = (HomeMainFragmentActivity) mActivity;
                onAdListReceived(act.getCommonAds());
            }
            SpaceUserSync.checkAndSync("perspace_contactTab_click");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any host other than HomeMainFragmentActivity skips the ad refresh.
        if (mActivity instanceof HomeMainFragmentActivity) {
            HomeMainFragmentActivity act = (HomeMainFragmentActivity) mActivity;
            onAdListReceived(act.getCommonAds());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here, because bindClickListeners dereferences the view fields that
        // initViews assigns.
        initViews(view);
        bindClickListeners();
    }
}
