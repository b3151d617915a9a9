/*
 * Shows the colleagues contact tab: a header of entry rows (search, organisation structure, my
 * organisations, clients, outside friends, mobile contacts, recommendations, an ad slot and a
 * cooperative-space row) above an indexable list of people with a head-count footer. Setup runs in
 * lifecycle order: onCreateView registers the broadcast receiver and builds the presenter,
 * onViewCreated finds the views, loads data and builds the animations, and onActivityCreated binds
 * the click listeners to those views. The presenter loads data and calls back through the
 * ContactTabView methods to fill the person list, the organisation rows, the loading row and the
 * arrow. personList is one list instance that the adapter holds and that is refilled in place.
 * Broadcasts and returning activities trigger reloads that pass the current sortLetter.
 */
package com.galvonex.contact.contactTab.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ContactSortUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.adapter.ContactListAdapter;
import com.melvenix.android.ui.baseview.impl.AdTemplate;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.ui.view2.IndexableListView;
import com.melvenix.android.ui.view2.LinkSpan;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.CrmContactActivity;
import com.dornemex.eas.eclite.ui.contact.model.PersonOrg;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.ui.widget.ScrollTouchListener;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.contact.CloudHubContactActivity;
import com.melvenix.android.ui.activity.InviteColleagueActivity;
import com.galvonex.contact.RecommendFamousUsersActivity;
import com.galvonex.contact.contactTab.presenter.ContactTabView;
import com.galvonex.contact.contactTab.presenter.ContactTabPresenter;
import com.galvonex.contact.contactTab.presenter.ContactTabPresenterImpl;
import com.galvonex.contact.extfriends.ExtraFriendRecommendActivity;
import com.galvonex.contact.helper.ContactPermissionChecker;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.contact.network.NetworkPopup;
import com.galvonex.contact.network.NetworkSwitchManager;
import com.galvonex.search.navigation.SearchNavigator;
import com.galvonex.ui.titlebar.CommonTitleBar;
import com.galvonex.ui.titlebar.TitleBarUtils;
import com.galvonex.utils.AdDisplayPolicy;
import com.galvonex.utils.ScreenUtils;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class XTColleagueFragment extends KDBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ContactTabView {
    /**
     * Fast scroll and section letters are switched on only in "A" sort mode, and the list holds
     * one non-selectable header and one footer.
     */
    private IndexableListView listView;
    private TextView searchEdit;
    /**
     * Text view inside the outside-friends row; it is looked up in initViews but no method in the
     * class sets its text.
     */
    TextView outsideFriendContentView;
    CommonTitleBar titleBar;
    private TextView recommendCountBadge;
    private LinearLayout mHeaderLayout;
    private ImageView manageOrgIcon;
    private View myClientView;
    private View orgMenuView;
    private View mobileContactsView;
    private View subtitleView;
    private View outsideFriendsView;
    private TextView personCountView;
    private View commonAdView;
    private TextView recommendCountView;
    private LinearLayout recommendsLayout;
    /**
     * Created in onCreateView, so it exists before onViewCreated calls loadData; callbacks from it
     * arrive through the ContactTabView methods below.
     */
    private ContactTabPresenter colleaguePresenter;
    private ContactListAdapter adapter;
    private RelativeLayout orgListRootLayout;
    private LinearLayout orgListLayout;
    private LinearLayout dividerClientLayout;
    /**
     * Backing list shared with the adapter, created in loadData; showContactList changes its
     * contents but never replaces it, so the adapter always sees current data.
     */
    private List<Person> personList;
    private LinearLayout linkspaceRootLayout;
    private LinearLayout linkspaceLineLayout;
    /**
     * Contact sort style read in loadData; "A" turns on the alphabetic layout, fast scroll and the
     * person-count footer, and the same value is passed on every reload.
     */
    private String sortLetter = "A";
    private View commonAdItem;
    /**
     * Started on orgListLayout for each organisation row added; when it ends, the layout is made
     * visible.
     */
    private Animation expandAnimation;
    /**
     * Has no listener behaviour; nothing in the class starts it.
     */
    private Animation collapseAnimation;
    //My Org加载提示控件
    private View loadingView = null;

    /**
     * Handles the actions registered in onCreateView; it assumes each intent carries an action,
     * because getAction() is dereferenced without a null check.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Recent-contacts and colleague-status changes both reload the list with the current
            // sort mode; the presenter null checks cover broadcasts that arrive before
            // initPresenter runs.
            if (intent.getAction().equals("com.dornemex.xt.recent_contacts")) {
                if (colleaguePresenter != null)
                    colleaguePresenter.loadContacts(sortLetter);
            } else if (intent.getAction().equals("define_change_orgname")) {
                // Recomputes the title from the current company name and falls back to the tab
                // label when the name is blank, the same rule used in initTitleBar and
                // onHiddenChanged.
                if (titleBar != null)
                    titleBar.setTitle(StringUtils2.isBlank(CurrentUser.get().getCurrentCompanyName()) ? mActivity.getResources().getString(R.string.footer_menu_college) : CurrentUser.get().getCurrentCompanyName());
            } else if (intent.getAction().equals("define_colleague_status_change")) {
                if (colleaguePresenter != null) {
                    colleaguePresenter.loadContacts(sortLetter);
                }
            } else if (intent.getAction().equals("com.dornemex.network.connect.success")) {
                if (colleaguePresenter != null) {
                    // After the network reconnects, the presenter decides through loadIfNeeded
                    // whether to fetch again, instead of forcing a reload.
                    colleaguePresenter.loadIfNeeded();
                }
            }
        }
    };

    /**
     * Called from onResume, so the hint and the recommendation badge are refreshed each time the
     * fragment resumes.
     */
    private void refreshSearchHint() {
        searchEdit.setHint(getResources().getString(R.string.search_common_hint));
        updateRecommendBadge();
    }

    /**
     * Needs every view assigned by initViews, which is why it runs from onActivityCreated, after
     * onViewCreated; all these clicks are sent to onClick, which dispatches by identity.
     */
    private void bindClickListeners() {
        listView.setOnItemClickListener(this);
        searchEdit.setOnClickListener(this);
        orgMenuView.setOnClickListener(this);
        myClientView.setOnClickListener(this);
        recommendsLayout.setOnClickListener(this);
        orgListRootLayout.setOnClickListener(this);
        outsideFriendsView.setOnClickListener(this);
        mobileContactsView.setOnClickListener(this);
        linkspaceRootLayout.setOnClickListener(this);
    }

    /**
     * The presenter receives this fragment as its view, so all later show* callbacks return here.
     */
    private void initPresenter() {
        colleaguePresenter = new ContactTabPresenterImpl(mActivity);
        colleaguePresenter.setView(this);
    }

    /**
     * Sets up the title bar: the toolbar touch listener scrolls the list back to its first row,
     * the title opens the network switch popup, the right button opens the invite screen and the
     * left button finishes the host activity.
     */
    private void initTitleBar(View v) {
        titleBar = (CommonTitleBar) v.findViewById(R.id.common_titlebar);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, 0);
        titleBar.applyTitleBarHeight(layoutParams);
        ScrollTouchListener scrollTouchListener = new ScrollTouchListener();
        // scroll the list back to the top
        scrollTouchListener.setOnScrollTopListener(new ScrollTouchListener.OnScrollTopListener() {
            @Override
            public void onScrollTop() {
                // Captures listView, which initViews assigns right after initTitleBar returns; the
                // callback only needs it once touches happen.
                listView.smoothScrollToPosition(0);
            }
        });
        titleBar.getToolbar().setOnTouchListener(scrollTouchListener);
        String title = StringUtils2.isBlank(CurrentUser.get().getCurrentCompanyName()) ?
                getActivity().getResources().getString(R.string.footer_menu_college) : CurrentUser.get()
                .getCurrentCompanyName();
        titleBar.setTitle(title);
        titleBar.getNormalTitleHolder().setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportWithLabel("invite_mem_add", getResources().getString(R.string.invite_mem_add_contact_tab));
                Intent intent = new Intent();
                intent.setClass(mActivity, InviteColleagueActivity.class);
                startActivity(intent);
            }
        });
        titleBar.setArrowVisibility(View.VISIBLE);
        titleBar.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and the arrow animation start only when the popup is not already
                // showing, so repeated taps do not open it twice.
                if (!NetworkPopup.getInstance().isShowing()) {
                    titleBar.startArrowAnimation(TitleBarUtils.arrowExpandAnimation());
                    NetworkSwitchManager.getInstance().show(mActivity,titleBar);
                }

            }
        });
        titleBar.getNormalTitleHolder().setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Opens the contact screen in non-selection mode, with a flag marking the external-friend
     * entry as its origin; both branches of openOutsideFriendsEntry use it for mobile contacts.
     */
    private void startCloudHubContact() {
        Intent intent = new Intent();
        intent.setClass(mActivity, CloudHubContactActivity.class);
        intent.putExtra("intent_from_extfriend_activity", true);
        intent.putExtra("intent_is_selected_model", false);
        startActivity(intent);
    }

    /**
     * Returns 0 when loadData has not yet created the list, so the footer count never dereferences
     * null.
     */
    private int getPersonCount() {
        return personList != null ? personList.size() : 0;
    }

    private void openSearch() {
        // Opens the search page and replaces the default activity transition with a fade in and
        // fade out.
        SearchNavigator.openSearchMain(mActivity, false, true);
        mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Rows are inflated with no parent, so their root layout parameters come from the parent they
     * are later added to, orgListLayout.
     */
    private View inflateOrgItem() {
        LayoutInflater inflaterForService = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflaterForService.inflate(R.layout.xt_colleague_fragment_my_orglist_item, null);
    }

    private View inflateLoadingItem() {
        LayoutInflater inflaterForService = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflaterForService.inflate(R.layout.xt_colleague_fragment_myorgs_loading_item, null);
    }

    /**
     * Does nothing before initViews assigns the badge, which is safe to call from onResume and
     * onHiddenChanged. A count of 5 shows "5", a count of 120 shows the badge with empty text, and
     * a count of 0 or less hides it.
     */
    private void updateRecommendBadge() {
        if (recommendCountBadge != null) {
            int count = UserPrefs.getExtFriendViewExtFriendCount();
            if (count > 0) {
                recommendCountBadge.setVisibility(View.VISIBLE);
                if (count >= 99) {
                    recommendCountBadge.setText("");
                } else {
                    recommendCountBadge.setText(count + "");
                }
            } else {
                recommendCountBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the two organisation-list animations; it runs after loadData, so it assumes no
     * presenter callback has added organisation rows before this point.
     */
    private void initAnimations() {
        expandAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.my_orglist_mexpand_animation);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                orgListLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        collapseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.my_orglist_collapse_animation);
        collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Checks for contacts first, then routes by entry point: fromOutside true goes to the
     * outside-friends list, false goes to the mobile contacts screen through startCloudHubContact.
     */
    private void openOutsideFriendsEntry(final boolean fromOutside) {
        new ContactPermissionChecker(mActivity, new ContactPermissionChecker.CountCallback() {
            @Override
            public void onHasContacts() {
                if (fromOutside) {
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
                // When no contacts are found, the recommend screen opens only the first time,
                // because the flag is set before navigating; later calls fall through to the same
                // destinations as onHasContacts. The extra tells that screen which entry point
                // started it.
                if (!AppSettings.isHaveRequestContactPermission()) {
                    AppSettings.setHaveRequestContactPermission(true);
                    Intent intent = new Intent();
                    if (fromOutside) {
                        intent.putExtra("intent_from_xtcolleaguef_fragment", true);
                    } else {
                        intent.putExtra("intent_from_contact_extperson", true);
                    }
                    intent.setClass(mActivity, RecommendFamousUsersActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    if (fromOutside) {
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
     * Must run before loadData, which uses listView and subtitleView. The header is added
     * non-selectable, and the footer is a plain text view that later shows the person count.
     */
    protected void initViews(View v) {
        initTitleBar(v);
        listView = (IndexableListView) v.findViewById(R.id.colleague_list);
        listView.setFastScrollEnabled(true);
        LayoutInflater inflaterForService = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHeaderLayout = (LinearLayout) inflaterForService.inflate(R.layout.act_colleague_list_header, null);
        listView.addHeaderView(mHeaderLayout, null, false);
        personCountView = new TextView(mActivity);
        personCountView.setTextColor(getResources().getColor(R.color.common_textcolor_fourthary));
        personCountView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Pads the count footer by 80 px above and below; these are raw pixels, not dp.
        personCountView.setPadding(0, 80, 0, 80);
        personCountView.setTextSize(18f);
        listView.addFooterView(personCountView, null, false);
        subtitleView = mHeaderLayout.findViewById(R.id.subtitle);
        searchEdit = (TextView) mHeaderLayout.findViewById(R.id.txtSearchedit);
        orgMenuView = mHeaderLayout.findViewById(R.id.navOrgMenu);
        orgListRootLayout = (RelativeLayout) mHeaderLayout.findViewById(R.id.rl_show_orglist_root);
        manageOrgIcon = (ImageView) mHeaderLayout.findViewById(R.id.tv_manage_navorg);
        outsideFriendsView = mHeaderLayout.findViewById(R.id.ll_outside_friends);
        mobileContactsView = mHeaderLayout.findViewById(R.id.ll_item_mobile_contacts);
        commonAdView = mHeaderLayout.findViewById(R.id.common_ad);
        outsideFriendContentView = (TextView) mHeaderLayout.findViewById(R.id.tv_outsidefriend_content);
        commonAdItem = mHeaderLayout.findViewById(R.id.common_ad_item);
        recommendsLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_item_show_recommends);
        recommendCountView = (TextView) mHeaderLayout.findViewById(R.id.tv_recommend_count);
        orgListLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_myorginfo_list);
        recommendCountBadge = (TextView) mHeaderLayout.findViewById(R.id.tv_extfriendView_recommend_count);
        linkspaceLineLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.linkspace_line_layout);
        linkspaceRootLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_linkspace_root);
        // Badge and ad-slot sizing are applied once the header views are found.
        updateRecommendBadge();

        ScreenUtils.setViewAspectRatio(mActivity, commonAdItem, 4, 15);
        myClientView = mHeaderLayout.findViewById(R.id.my_client_layout);
        dividerClientLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.divider_client_layout);
        //客户关系是否启用
        if (TeamSettings.isAddressCustomerEnabled()) {
            myClientView.setVisibility(View.VISIBLE);
            dividerClientLayout.setVisibility(View.VISIBLE);
        }
    }

//+++++++++++++++++++++++++programming interface
    /**
     * 显示组织列表
     *
     * @param personOrgList
     */
    @Override
    public void showOrgList(List<PersonOrg> personOrgList, boolean isShowEmptyView) {
        // Callbacks may arrive after the host starts finishing, so the view tree is left alone in
        // that case.
        if (ActivityUtils.isActivityFinishing(mActivity)) {
            return;
        }
        View itemView;
        TextView orgTitle;
        // Clearing first replaces any loading row from showLoading or earlier organisation rows,
        // so the list is rebuilt from scratch on each call.
        orgListLayout.removeAllViews();
        if (personOrgList != null && personOrgList.size() > 0) {
            for (int i = 0; i < personOrgList.size(); i++) {
                itemView = inflateOrgItem();
                orgTitle = (TextView) itemView.findViewById(R.id.tv_orginfo_name);
                orgTitle.setText(personOrgList.get(i).getName());
                // Captured per iteration, so each row's click opens the structure for its own
                // organisation id and clears the red-circle flag.
                final PersonOrg orgInfo = personOrgList.get(i);
                itemView.findViewById(R.id.rl_contain_root).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TeamSettings.setMyOrgListItemRedCircle(false);
                        colleaguePresenter.openOrgStructure(orgInfo.getId());
                    }
                });
                orgListLayout.addView(itemView);
                // The expand animation is restarted once for each row added; the layout becomes
                // visible when it ends.
                orgListLayout.startAnimation(expandAnimation);
            }
        } else if (isShowEmptyView) {
            itemView = inflateOrgItem();
            itemView.findViewById(R.id.rl_contain_root).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_empty_orglist).setVisibility(View.VISIBLE);
            orgListLayout.addView(itemView);
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Rebuilds the list and adapter on each call, so the adapter is re-created with an empty
        // list before the presenter reloads the contacts.
        sortLetter = ChatManager.getInstance().getContactStyle();
        personList = new ArrayList<>();
        adapter = new ContactListAdapter(mActivity, personList, null, true, false);
        adapter.setShowJobTitle(true);
        adapter.setSectionLetters("");
        // In "A" mode the adapter shows small titles and the subtitle is hidden; other modes keep
        // the layout's default subtitle visibility.
        if (TextUtils.equals("A", sortLetter)) {
            adapter.setShowSmallTitle(true);
            subtitleView.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
        // The result comes back through showContactList, and the cooperative-space check comes
        // back through showCooperativeSpace.
        colleaguePresenter.loadContacts(sortLetter);
        colleaguePresenter.checkCooperativeSpace();
    }

    /**
     * 打开组织结构
     */
    public void openOrgStructure() {
        Intent intent = new Intent();
        intent.setClass(mActivity, OrganStructureActivity.class);
        // Request code 1 matches onActivityResult, which reloads contacts when this screen returns
        // RESULT_OK.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onAdListReceived(List<CommonAdList> adList) {
        super.onAdListReceived(adList);
        List<CommonAd> ads = CommonAdList.getCommonAdsByModule(adList, "contact");
        if (ads == null || ads.isEmpty()) {
            return;
        }
        for (int i = 0; i < ads.size(); i++) {
            CommonAd ad = ads.get(i);
            if (ad == null) {
                continue;
            }
            if (AdDisplayPolicy.isAdActive(ad) && commonAdView != null) {
                AdTemplate.getInstance(commonAdView).bindAdWithModule(0, ad, "contact");
            }
        }
    }

    /**
     * 显示或关闭"加载"状态
     */
    @Override
    public void showLoading(boolean isShow, boolean isActive, String loadTips) {
        if (ActivityUtils.isActivityFinishing(mActivity)) {
            return;
        }
        orgListLayout.removeAllViews();
        if (isShow) {
            loadingView = inflateLoadingItem();
            if (isActive) {
                loadingView.findViewById(R.id.lt_loading_icon).setVisibility(View.VISIBLE);
            } else {
                loadingView.findViewById(R.id.lt_loading_icon).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(loadTips)) {
                TextView tipsText = (TextView) loadingView.findViewById(R.id.tv_loading_title);
                tipsText.setText(loadTips);

                SpannableStringBuilder style = new SpannableStringBuilder(loadTips);
                // The link runs from the first occurrence of the start character through the first
                // occurrence of the end character, inclusive. Example: start at index 4 and end
                // character at index 7 gives end = 8 and spans indices 4 to 7. If the end
                // character is missing, indexOf returns -1, end becomes 0 and no link is added.
                int start = loadTips.indexOf("点");
                int end = loadTips.indexOf("试") + 1;
                if (start >= 0 && end > 0) {
                    LinkSpan.OnLinkClickListener linkSpanClick = new LinkSpan.OnLinkClickListener() {
                        @Override
                        public void onClick(String url) {
                            //设置重新展开设置
                            colleaguePresenter.setExpanded(true);
                        }
                    };
                    style.setSpan(new LinkSpan(loadTips, getResources().getColor(R.color.fc17), linkSpanClick), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod is what lets the span receive taps. Tapping the link
                    // tells the presenter to expand the list again.
                    tipsText.setMovementMethod(LinkMovementMethod.getInstance());
                    tipsText.setText(style);
                }


            }
            orgListLayout.addView(loadingView);
        }
    }

    /**
     * 刷新界面列表
     *
     * @param personList （传null，只刷新列表）
     */
    @Override
    public void showContactList(List<Person> personList) {
        // A null or empty input leaves the current data in place and only refreshes the display. A
        // non-empty list replaces the contents of the shared list in place, so the adapter keeps
        // the same reference.
        if (personList != null && personList.size() > 0 && this.personList != null) {
            this.personList.clear();
            this.personList.addAll(personList);
        }
        if ("A".equals(sortLetter)) {
            listView.setFastScrollEnabled(true);
            // Section letters are rebuilt from the current persons, and the footer shows their
            // count followed by the count label, for example 42 followed by the label text.
            adapter.setSectionLetters(ContactSortUtils.joinSortLetters(this.personList));
            int personCount = getPersonCount();
            personCountView.setVisibility(View.VISIBLE);
            personCountView.setText(personCount + getResources().getString(R.string.colleague_fragment_person_count));
        } else {
            // Outside "A" mode fast scroll is turned off and the count footer is not updated.
            listView.setFastScrollEnabled(false);
        }
        // Setting the adapter again, rather than notifying it, forces the list to rebuild its
        // rows.
        listView.setAdapter(adapter);
    }

    /**
     * 打开CRM的联系人
     */
    public void openCrmContact() {
        TrackUtils.reportSimple("contact_customer_click");
        Intent intent = new Intent(mActivity, CrmContactActivity.class);
        startActivity(intent);
    }

    /**
     * 旋转箭头
     *
     * @param isOpen 开或关
     */
    @Override
    public void rotateArrow(boolean isOpen, float rotateValue) {
        float fromDegrees;
        float toDegrees;
        if (isOpen) {
            fromDegrees = 0.0f;
            toDegrees = rotateValue;
        } else {
            fromDegrees = rotateValue;
            toDegrees = 0.0f;
        }
        final RotateAnimation rotateAnimationY = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimationY.setDuration(150);
        rotateAnimationY.setFillAfter(true);
        rotateAnimationY.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        manageOrgIcon.startAnimation(rotateAnimationY);
    }

    @Override
    public void showCooperativeSpace(boolean isShow) {
        if (isShow) {
            linkspaceLineLayout.setVisibility(View.VISIBLE);
            linkspaceRootLayout.setVisibility(View.VISIBLE);
        } else {
            linkspaceLineLayout.setVisibility(View.GONE);
            linkspaceRootLayout.setVisibility(View.GONE);
        }
    }

//++++++++++++++++++++overrides

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindClickListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads when the user-info screen started from onItemClick with request 4386 returns
        // result code 4386, or when the organisation structure screen (request 1) returns
        // RESULT_OK.
        if ((requestCode == 4386
                && resultCode == 4386) || (requestCode == 1 && resultCode == Activity.RESULT_OK)) {
            if (colleaguePresenter != null) {
                colleaguePresenter.loadContacts(sortLetter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == searchEdit) {// 搜索
            openSearch();
            TrackUtils.reportSearchNewOpen("2");
            TrackUtils.reportSimple("contact_total");
        } else if (v == orgMenuView) {// 组织结构
            // Without a network connection, a dialog is shown and the organisation structure
            // screen does not open.
            if (!NetworkStateReceiver.isNetworkAvailable()) {
                ToastDisplay.showOkDialog(mActivity, getResources().getString(R.string.colleague_fragment_error_network));
                return;
            }
            openOrgStructure();
            TrackUtils.reportSimple("contact_org");
            TrackUtils.reportSimple("contact_total");
        } else if (v == myClientView) {
            openCrmContact();
        } else if (v == outsideFriendsView) {
            openOutsideFriendsEntry(true);
            TrackUtils.reportSimple("me_ptner_open");
            TrackUtils.reportSimple("exfriend_open");
        } else if (v == orgListRootLayout) { // 我的组织
            // Clears the red-circle flag and asks the presenter to refresh the "my organisations"
            // list, which comes back through showLoading and showOrgList.
            TeamSettings.setOrgMenuRedCircle(false);
            colleaguePresenter.refresh();
        } else if (v == recommendsLayout) {// 跳到查看好友推广的界面
            // Resets the stored recommendation count to 0 and hides the count text view before
            // opening the recommendation screen; the badge view is updated separately by
            // updateRecommendBadge.
            UserPrefs.setRecommendExtFriendCount(0);
            recommendCountView.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClass(mActivity, ExtraFriendRecommendActivity.class);
            startActivity(intent);
        } else if (v == mobileContactsView) {
            /* 手机联系人*/
            openOutsideFriendsEntry(false);
        } else if (v == linkspaceRootLayout) {
            // Opens a light app by a fixed id with an empty URL.
            UserPrefs.getCurrentInputUserName();
            LightAppLauncher.openAppOrUrl(getActivity(), "10784", "");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dornemex.xt.recent_contacts");
        intentFilter.addAction("dfine_extcontact_apply_no_change");
        intentFilter.addAction("define_change_orgname");
        intentFilter.addAction("define_colleague_status_change");
        intentFilter.addAction("com.dornemex.network.connect.success");
        mActivity.registerReceiver(myBroadcastReceiver, intentFilter);
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view.
        View view = inflater.inflate(R.layout.act_fag_colleague, container, false);
        initPresenter();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws an exception; it is caught
            // and only logged.
            mActivity.unregisterReceiver(myBroadcastReceiver);
        } catch (Exception e) {
            Logger.d(XTColleagueFragment.class.getSimpleName(), e.getMessage());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            isLoaded = false;
        } else {
            TrackUtils.reportSimple("bottombar_contact");
            if (titleBar != null) {
                //状态栏颜色
                WindowBarUtils.setStatusBarColor2(getActivity(), R.color.transparent, false);
                titleBar.setTitle(StringUtils2.isBlank(CurrentUser.get().getCurrentCompanyName()) ? mActivity.getResources().getString(R.string.footer_menu_college) : CurrentUser.get().getCurrentCompanyName());
            }
            if (mActivity instanceof HomeMainFragmentActivity) {
                onAdListReceived(((HomeMainFragmentActivity) mActivity).getCommonAds());
            }
            try {
                updateRecommendBadge();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (view == mHeaderLayout) {
            return;
        }
        int oldHeaderCnt = listView.getHeaderViewsCount();
        Person personInfo = personList.get(position - oldHeaderCnt);
        // A null person or a null id does nothing.
        if (personInfo != null && personInfo.id != null) {
            if (personInfo.id.startsWith("XT-") || personInfo.id.startsWith("EXT_")
                    || personInfo.id.startsWith("XT_")) {
                IntentHelper.openChatWithUserMenu(mActivity, personInfo.id);
            } else {
                IntentHelper.openUserInfoFromFragment(this, personList.get(position - oldHeaderCnt), 4386);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSearchHint();
        if (mActivity instanceof HomeMainFragmentActivity) {
            onAdListReceived(((HomeMainFragmentActivity) mActivity).getCommonAds());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadData();
        initAnimations();
    }

}
