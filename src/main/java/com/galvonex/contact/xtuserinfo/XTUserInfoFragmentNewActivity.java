/*
 * Shows one person's detail screen, for a colleague or an external contact, as a single
 * RecyclerView whose rows are a mixed list of model objects, each class drawn by its own
 * registered binder. onCreate reads the target id from the intent extras or URI, builds the
 * binders and title bar, then resolves the person through PersonResolver. Its callbacks and the
 * presenter then fill the header, contact, leader, medal and footer fields through the
 * PersonDetailView methods. The list-setting methods only store data, and refresh() or
 * refreshItemList() rebuild itemList from those fields in a fixed order. Scrolling the header
 * fades the title bar in, and leaving the screen reports whether the person changed.
 */
package com.galvonex.contact.xtuserinfo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.PersonInfo;
import com.melvenix.android.model.ContextHolder;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.userdetail.EditColleagueInfoActivity;
import com.melvenix.android.ui.userdetail.UserDetailActions;
import com.melvenix.android.ui.view2.WaterMarkRecycleView;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LegacyConstants;
import com.melvenix.android.util.SchemeRedirector;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.UrlEncodeUtils;
import com.melvenix.android.util.WatermarkHelper;
import com.melvenix.android.util.BusProvider;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.common.PhoneDialer;
import com.dornemex.eas.eclite.media.PhotoHolder;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.assistant.StatisticsTracker;
import com.galvonex.contact.xtuserinfo.adapter.DepartmentAdapter;
import com.galvonex.contact.xtuserinfo.adapter.ExtPersonApplyAdapter;
import com.galvonex.contact.xtuserinfo.adapter.ExtPersonHeaderAdapter;
import com.galvonex.contact.xtuserinfo.adapter.FooterAdapter;
import com.galvonex.contact.xtuserinfo.adapter.LeaderAdapter;
import com.galvonex.contact.xtuserinfo.adapter.MedalAdapter;
import com.galvonex.contact.xtuserinfo.adapter.PhoneContactAdapter;
import com.galvonex.contact.xtuserinfo.adapter.SingleLeaderAdapter;
import com.galvonex.contact.xtuserinfo.adapter.UserHeaderAdapter;
import com.galvonex.contact.xtuserinfo.model.ContactItem;
import com.galvonex.contact.xtuserinfo.model.ContactMessage;
import com.galvonex.contact.xtuserinfo.model.FooterItem;
import com.galvonex.contact.xtuserinfo.model.LeaderInfo;
import com.galvonex.contact.xtuserinfo.model.OrgInfoItem;
import com.galvonex.contact.xtuserinfo.model.PersonCardData;
import com.galvonex.contact.xtuserinfo.model.PersonDetailHolder;
import com.galvonex.contact.xtuserinfo.model.PersonPhotoInfo;
import com.galvonex.contact.xtuserinfo.model.WbUserInfo;
import com.galvonex.model.Medal;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.ui.activity.TransparentCardActivity;
import com.galvonex.ui.contract.PersonDetailContract;
import com.galvonex.ui.presenter.PersonDetailPresenter;
import com.galvonex.ui.view.PersonDetailView;
import com.galvonex.utils.ContactPicker;
import com.galvonex.utils.LeaderListUtils;
import com.galvonex.utils.PersonResolver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XTUserInfoFragmentNewActivity extends SwipeBackActivity implements View.OnClickListener, PersonDetailView {
    private Activity activity = this;

    private String userId = "";
    /**
     * Set from the last path segment of the intent data URI, but parseIntent overwrites it with
     * the bundle value whenever extras exist. It is used only as the fallback id for the
     * colleague-circle link and the medal row when no wbUserId is known.
     */
    private String userIdFromUri = "";

    /**
     * Replaced by the resolver callbacks, the presenter, or an edit result. While it is null, both
     * list builders fall back to a header-only layout whose header type is chosen from the userId
     * suffix.
     */
    private Person personDetail; // 上个页面查询到用户信息
    /**
     * Set by setAcceptable. It is forwarded to UserDetailActions on every refreshUserDetailView,
     * and while true it keeps the title bar admin button hidden.
     */
    private boolean showApplyOperation = false;
    /**
     * Comes from the presenter through showUserInfo(Person, ContactPerson). It stays null until
     * then, and the click listeners pass it to the presenter as it is.
     */
    private ContactPerson orgInfo;
    private int groupType;
    private int gender = 0;
    private String title;
    private PersonDetailContract presenter; // 人员详情Presenter

    private boolean isFromScan;
    /**
     * Serializable "header" extra. When it is a Person, parseIntent also uses it as the initial
     * personDetail, so the screen can draw something before the resolver answers.
     */
    private PhotoHolder.BaseModel header;

    /**
     * ******附加条目展示*******
     */
    private ContactMessage extraItem;
    /**
     * Three row groups used only by the external layout. refresh adds them in the order B, A,
     * optional card-picture row, C. They are filled by setContactItems, setPhoneItems and
     * setTagItems respectively.
     */
    private List<ContactItem> extraItemsA = new ArrayList<>();
    private List<ContactItem> extraItemsB = new ArrayList<>();
    private List<ContactItem> extraItemsC = new ArrayList<>();
    private String imgId;  //名片图片Id
    private String appId = "101091514";  //CRM轻应用Id
    private String customerId;  //CRM客户Id
    private String orgInfoId;  //组织Id

    private boolean needRecentRefresh = false;  //返回时是否通知刷新最近联系人
    /**
     * Request code for the contact picker opened from onMoveClick, not for a permission request.
     * It is final so that it can serve as a case label in onActivityResult, and it must stay
     * distinct from the codes 5, 11012 and 100 handled there.
     */
    private final int permissionRequestCode = 101;

    private WaterMarkRecycleView recyclerView;
    private View addContactDivider;
    private LinearLayout bottomLayout;
    private TextView noPermissionView;

    private int selectedIndex = -1;
    /**
     * The adapter is constructed with this exact list instance, so every rebuild clears and
     * refills it in place rather than assigning a new list.
     */
    private List<Object> itemList = null;
    private me.drakeet.multitype.MultiTypeAdapter multiTypeAdapter;

    /**
     * Header rows for an internal person and an external person. Each is replaced by the matching
     * showUserInfo overload, and the list builders insert whichever one fits at index 0.
     */
    private PersonCardData personHeaderItem;
    private PersonDetailHolder extPersonHeaderItem;

    /**
     * Set by setFriendshipStatus and passed to every presenter.showAvatar call.
     */
    private int avatarType = 0;
    private BitmapDrawable defaultAvatar = null;
    /**
     * Internal-person row groups. refresh adds them in the order topItems, job number,
     * leaderItems, bottomItems.
     */
    private List<ContactItem> topItems = new ArrayList();
    private List<OrgInfoItem> leaderItems = new ArrayList<>();
    private List<ContactItem> bottomItems = new ArrayList<>();
    /**
     * Each binder is registered in initAdapter against one model class. A row's look is therefore
     * chosen by the runtime class of the object placed in itemList, not by its position.
     */
    private UserHeaderAdapter headerBinder;
    private PhoneContactAdapter cardActionBinder;
    private DepartmentAdapter switchBinder;
    private SingleLeaderAdapter leaderPersonBinder;
    private LeaderAdapter leaderGroupBinder;  //默认领导、分管领导
    private MedalAdapter colleaguesBinder;
    private FooterAdapter footerBinder;
    private ExtPersonHeaderAdapter extHeaderBinder;
    private ExtPersonApplyAdapter jobNoBinder;
    /**
     * Medal row. setMedals replaces the whole object, and the list builders add it only when it
     * has a non-empty member list.
     */
    private WbUserInfo wbUserInfo = new WbUserInfo();
    /**
     * Appended last by both list builders. setInfoLoaded(true) nulls it, after which refresh omits
     * the footer.
     */
    private FooterItem footerItem = new FooterItem();
    private UserDetailActions userDetailView;  //底部UserDetailAction
    /**
     * Expand or collapse flags. Each click passes the current value to the presenter and then
     * flips it, so the first click sends true, the second false, and so on.
     */
    private boolean loginContactToggle = true;
    private boolean otherContactToggle = true;
    private boolean leaderToggle = true;
    /**
     * Each pair holds one leader kind: a LeaderInfo group when there is more than one leader, or a
     * single PersonPhotoInfo for exactly one. setDefaultLeaders and setAssignLeaders keep at most
     * one of each pair non-null.
     */
    private PersonPhotoInfo defaultLeaderPerson;
    private LeaderInfo defaultLeaderItem;
    private PersonPhotoInfo assignLeaderItem;
    private LeaderInfo assignLeadersItem;
    /**
     * Sent back to the caller in finishWithResult as the "need refresh" flag. It is updated from
     * UserDetailActions apply results.
     */
    private boolean personChanged = false;

    /**
     * postScrollSetup must run after recyclerView is found, because the deferred
     * attachScrollListener reads it.
     */
    private void initViews() {
        recyclerView = (WaterMarkRecycleView) findViewById(R.id.user_info_listview);
        addContactDivider = findViewById(R.id.add_contact_divider);
        addContactDivider.setVisibility(View.GONE);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_xtuserinfo_bottom);
        noPermissionView = (TextView) findViewById(R.id.tv_nopermission_view);
        postScrollSetup();
    }

    /**
     * The URI path segment is read first, but any extras bundle then overwrites both ids. A
     * missing key therefore leaves userIdFromUri null rather than keeping the URI value.
     */
    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        if (TextUtils.isEmpty(userIdFromUri)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                userIdFromUri = uri.getLastPathSegment();
            }
        }
        if (bundle != null) {
            userId = bundle.getString("userId");
            userIdFromUri = bundle.getString(LegacyConstants.userID);
            groupType = bundle.getInt("extra_group_type", 0);
            header = (PhotoHolder.BaseModel) bundle.getSerializable("header");
            isFromScan = bundle.getBoolean("isFromScan", false);
        }
        // The same "header" extra is read a second time and kept as the starting personDetail, but
        // only when it is a Person.
        if (header != null && header instanceof Person && null != bundle) {
            personDetail = (Person) bundle.getSerializable("header");
        }
    }


    /**
     * headerHeight is captured once, when the scroll listener is attached. scrollOffset stays
     * within [-headerHeight, 0].
     */
    private int headerHeight;
    private boolean headerVisible;  //外部联系人头部显示时为true，此时不随滚动改变标题栏
    private int scrollOffset;

    private View headerView;

    /**
     * Clamps the offset to [-headerHeight, 0] and updates the title bar only when the value
     * changed or immediate is set. For example, with headerHeight 300, -450 becomes -300 and -120
     * stays -120, which hands updateTitleAlpha a visible height of 120.
     */
    private void setHeaderOffset(int offset, boolean immediate) {
        offset = Math.min(Math.max(offset, -headerHeight), 0);
        int currentOffset = scrollOffset;
        scrollOffset = offset;
        boolean changed = currentOffset != offset;
        if (immediate || changed) {
            float progress = (float) -offset / headerHeight;
            updateTitleAlpha(progress, headerHeight, -offset);
        }
    }

    /**
     * The presenter must exist before loadPersonDetail, because the resolver callbacks call it. In
     * secret-org mode the first avatar is drawn from a copy holding only id, photoUrl, status,
     * name and gender.
     */
    private void loadUserInfo() {
        presenter = new PersonDetailPresenter(this);
        presenter.setView(this);
        if (TeamSettings.isSecretOrg() && null != personDetail) {
            Person person = new Person();
            person.id = personDetail.id;
            person.photoUrl = personDetail.photoUrl;
            person.status = personDetail.status;
            person.name = personDetail.name;
            person.gender = personDetail.gender;
            presenter.showAvatar(userId, person, avatarType, defaultAvatar);
        } else {
            presenter.showAvatar(userId, personDetail, avatarType, defaultAvatar);
        }
        loadPersonDetail(userId);
    }

    /**
     * Turns on hardware acceleration for API levels above 18. Any exception is swallowed, so the
     * screen still opens.
     */
    private void setWindowFlags() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * @description 初始化列表适配器
     */
    private void initAdapter() {
        // The binders are created before bindListeners attaches callbacks to them, and they are
        // registered before the adapter is set on the RecyclerView. The list starts empty until a
        // builder fills it.
        itemList = new ArrayList<>();
        multiTypeAdapter = new me.drakeet.multitype.MultiTypeAdapter(itemList);
        multiTypeAdapter.init();
        headerBinder = new UserHeaderAdapter();
        cardActionBinder = new PhoneContactAdapter(this);
        switchBinder = new DepartmentAdapter(this);
        leaderPersonBinder = new SingleLeaderAdapter(this);
        leaderGroupBinder = new LeaderAdapter(this);
        colleaguesBinder = new MedalAdapter(this);
        footerBinder = new FooterAdapter(this);
        extHeaderBinder = new ExtPersonHeaderAdapter(this);
        jobNoBinder = new ExtPersonApplyAdapter(this);

        bindListeners();

        headerBinder.setContext(this);
        multiTypeAdapter.register(PersonCardData.class, headerBinder);
        multiTypeAdapter.register(ContactItem.class, cardActionBinder);
        multiTypeAdapter.register(OrgInfoItem.class, switchBinder);
        multiTypeAdapter.register(PersonPhotoInfo.class, leaderPersonBinder);
        multiTypeAdapter.register(LeaderInfo.class, leaderGroupBinder);
        multiTypeAdapter.register(WbUserInfo.class, colleaguesBinder);
        multiTypeAdapter.register(FooterItem.class, footerBinder);
        multiTypeAdapter.register(PersonDetailHolder.class, extHeaderBinder);
        multiTypeAdapter.register(ContactMessage.class, jobNoBinder);
        recyclerView.setAdapter(multiTypeAdapter);
    }

    /**
     * @description 设置各条目的点击回调
     */
    private void bindListeners() {
        cardActionBinder.setListener(new PhoneContactAdapter.PhoneActionListener() {
            @Override
            public void onItemClick(PhoneContactAdapter.ItemType itemType) {
                // LoginContact asks the presenter for contact group 1 and OtherContact for group
                // 2, each with its own alternating toggle.
                switch (itemType) {
                    case LoginContact:
                        presenter.loadContacts(orgInfo, 1, loginContactToggle);
                        loginContactToggle = !loginContactToggle;
                        break;
                    case OtherContact:
                        presenter.loadContacts(orgInfo, 2, otherContactToggle);
                        otherContactToggle = !otherContactToggle;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onMoveClick() {
                // The picker's result comes back in onActivityResult under permissionRequestCode,
                // where the first chosen person is passed to moveToCrm.
                ContactPicker.startMultiSelectForResult(XTUserInfoFragmentNewActivity.this, false, permissionRequestCode);
            }

            @Override
            public void onItemAction(PhoneContactAdapter.ItemType itemType) {
                switch (itemType) {
                    case ColleagueCircle:
                        // Once personDetail is known, its wbUserId is used even if blank. Before
                        // that, the id from the intent is used.
                        String wbId = userIdFromUri;
                        if (personDetail != null) {
                            wbId = personDetail.wbUserId;
                        }
                        SchemeRedirector.openAssistantForUser(XTUserInfoFragmentNewActivity.this, wbId);
                        break;
                    case CrmCompany:
                        TrackUtils.reportWithKeyValue(getResources().getString(R.string.umenkey_about_crm),
                                getResources().getString(R.string.extpersonInfo_crm_crmCompany),
                                "exfriend_detail_open_CRM");
                        // Builds an encoded redirect path ending in customerId, which was taken
                        // from the last org info. It is opened inside the light app identified by
                        // appId.
                        String redirectUrl = "redirectUrl=" + UrlEncodeUtils.encode("/crmlight/vue/redirect.html?appName=customer&routerUrl=/view/" + customerId);
                        LightAppLauncher.openAppOrUrl(XTUserInfoFragmentNewActivity.this, appId, redirectUrl);
                        break;
                    case CardPic:
                        // imgId is whatever setPicId last stored. This row exists only when that
                        // id was non-blank during refresh.
                        Intent intent = new Intent(getApplicationContext(), TransparentCardActivity.class);
                        intent.putExtra("tag_img_id", imgId);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        switchBinder.setListener(new DepartmentAdapter.DepartmentListener() {
            @Override
            public void onSettingClicked() {
                // Uses the same pass-then-flip toggle pattern as the contact rows, with
                // leaderToggle.
                presenter.loadOrgInfo(orgInfo, leaderToggle);
                leaderToggle = !leaderToggle;
            }
        });
        // Collapse reloads a leader group with false and expand reloads it with true. Leader types
        // other than the two known ones are ignored.
        leaderGroupBinder.setListener(new LeaderAdapter.LeaderListener() {
            @Override
            public void onCollapse(LeaderAdapter.LeaderType leaderType) {
                switch (leaderType) {
                    case ASSIGN_LEADER:
                        presenter.loadAssignLeaders(orgInfo, false);
                        break;
                    case DEFAULT_LEADER:
                        presenter.loadDefaultLeaders(orgInfo, false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onExpand(LeaderAdapter.LeaderType leaderType) {
                switch (leaderType) {
                    case ASSIGN_LEADER:
                        presenter.loadAssignLeaders(orgInfo, true);
                        break;
                    case DEFAULT_LEADER:
                        presenter.loadDefaultLeaders(orgInfo, true);
                        break;
                    default:
                        break;
                }
            }

        });
        headerBinder.setListener(new UserHeaderAdapter.HeaderListener() {
            @Override
            public void onHeaderCreated(View view) {
                // Stored so that attachScrollListener can measure the header and recognise it as
                // the first visible child.
                headerView = view;
            }

            @Override
            public void onFollowClicked(int type) {
                // Types 0 and 1 remove the friendship, 2 adds it, and any other value does
                // nothing.
                switch (type) {
                    case 0:
                    case 1:
                        presenter.deleteFriend(personDetail);
                        break;
                    case 2:
                        presenter.addFriend(personDetail);
                        break;
                    default:
                        break;
                }
            }
        });

        jobNoBinder.setListener(new ExtPersonApplyAdapter.ApplyListener() {
            @Override
            public void onApplySend() {
                // Reloads by the org record's id. Nothing happens if no org info has been received
                // yet.
                if (null != orgInfo) {
                    presenter.loadUser(orgInfo.id);
                }
            }
        });
    }

    private void initUserDetailHeader() {
        // At onCreate, personDetail may only hold the intent header or be null.
        // refreshUserDetailView rebinds it and re-sends the arguments once real data arrives.
        userDetailView = new UserDetailActions(this);
        userDetailView.bindUser(personDetail);
        userDetailView.moveButton.setEnabled(true);
        userDetailView.voipButton.setEnabled(true);
        userDetailView.setArguments(userId, header, title, groupType, isFromScan, showApplyOperation);
        userDetailView.setListener(new UserDetailActions.UserUpdateListener() {
            @Override
            public void onUserUpdated(Person person) {
                if (person != null) {
                    presenter.loadUser(person.id);
                }
            }

            @Override
            public void onApplyStatusChanged(boolean applySuccess) {
                // Holds the latest apply outcome, so a later failed apply resets the result flag
                // to false.
                personChanged = applySuccess;
            }
        });
    }

    /**
     * @Title: addCardPicItem
     * @Description: 添加名片项
     */
    private void addCardPicItem() {
        ContactItem item = new ContactItem();
        item.setTitle(SystemUtils.getString2(R.string.touch_card));
        item.setSubtitle(SystemUtils.getString2(R.string.click_check_card));
        item.setBackground(getResources().getDrawable(R.drawable.dm_btn_tag_pic));
        item.setEnabled(true);
        item.setMaxCount(R.color.fc2);
        item.setCardType(PhoneContactAdapter.ItemType.CardPic);
        itemList.add(item);
    }


    /**
     * @Title: addColleagueCircleItem
     * @Description: 添加同事圈项
     */
    private void addColleagueCircleItem() {
        ContactItem colleagueCircleItem = new ContactItem();
        colleagueCircleItem.setTitle(getString(R.string.userinfo_jump_weibo));
        colleagueCircleItem.setShowPhone(true);
        colleagueCircleItem.setEnabled(true);
        colleagueCircleItem.setCardType(PhoneContactAdapter.ItemType.ColleagueCircle);
        itemList.add(colleagueCircleItem);
    }

    /**
     * A result intent is set only when a person was loaded. Otherwise the caller gets the
     * activity's default result with no refresh flag.
     */
    private void finishWithResult() {
        if (needRecentRefresh) {
            sendBroadcast(new Intent("com.dornemex.xt.recent_contacts"));
        }
        if (null != personDetail) {
            Intent i = new Intent();
            i.putExtra("result_back_is_need_refresh_prv_activity", personChanged);
            setResult(RESULT_OK, i);
        }
        finish();
    }

    /**
     * Starts with an empty, transparent title bar so the header row shows through it. The admin
     * button stays invisible until refreshAdminView decides otherwise.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle("");
        titleBar.setRightAdminBtnStatus(View.INVISIBLE);
        titleBar.setRightBtnStatus(View.GONE);
        titleBar.setPopUpBtnStatus(View.GONE);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        titleBar.setTopAdminClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An external friend gets the menu with false. An internal person seen by an
                // admin, or with admin rights, opens the edit screen. Anyone else gets the menu
                // with true, but only when the button text equals the "more operate" string.
                TrackUtils.reportSimple("contact_memcard_open");
                if (null != personDetail) {
                    if (personDetail.isExtFriend()) {
                        presenter.showMenu(orgInfo, personDetail, false);
                    } else if (!personDetail.isExtPerson() && (CurrentUser.get().isAdmin() || personDetail.isAdminRight())) {
                        // The one-time admin tip is hidden and both of its preference flags are
                        // cleared the first time the button is used.
                        if (UserPrefs.isUserInfoTopAdminClicked() || UserPrefs.isUserInfoTopAdminPartTimeJob()) {
                            titleBar.setUserAdminTipStatus(View.GONE);
                            UserPrefs.setUserInfoTopAdminClicked(false);
                            UserPrefs.setUserInfoTopAdminPartTimeJob(false);
                        }
                        openEditColleagueInfo(personDetail, orgInfoId);
                    } else if (!TextUtils.isEmpty(titleBar.getRightAdmin().getText().toString()) && titleBar.getRightAdmin().getText().toString().equals(getResources().getString(R.string.contact_extperson_more_operate))) {
                        presenter.showMenu(orgInfo, personDetail, true);
                    }
                }
            }
        });
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
    }

    /**
     * The bottom action bar is shown only for a known person. It is hidden again for an internal
     * person from another enterprise, for example eid "A" viewed by a user whose open_eid is "B".
     */
    private void refreshUserDetailView() {
        if (null != personDetail) {
            userDetailView.setBottomVisibility(View.VISIBLE);
            userDetailView.setArguments(userId, header, title, groupType, isFromScan, showApplyOperation);
            userDetailView.bindUser(personDetail);
            userDetailView.setLoginContacts(orgInfo == null ? null : orgInfo.mLoginContacts);
            if (!StringUtils2.isNullOrBlank(personDetail.eid) && !personDetail.isExtPerson() && !personDetail.eid.equals(CurrentUser.get().open_eid)) {
                userDetailView.setBottomVisibility(View.GONE);
            }
        } else {
            userDetailView.setBottomVisibility(View.GONE);
        }
    }

    /**
     * @description 管理员角色刷新
     */
    private void refreshAdminView() {
        // The admin button appears only when LeaderListUtils allows editing the member. The tip
        // badge shows only for internal people while a tip preference flag is still set. A gender
        // value of 2 selects the female button background, and any other value the male one.
        if (LeaderListUtils.canEditMember(personDetail)) {
            titleBar.setRightAdminBtnStatus(View.VISIBLE);
            if (UserPrefs.isUserInfoTopAdminClicked() || UserPrefs.isUserInfoTopAdminPartTimeJob()) {
                if (personDetail.isExtPerson()) {
                    titleBar.setUserAdminTipStatus(View.GONE);
                } else {
                    titleBar.setUserAdminTipStatus(View.VISIBLE);
                }
            } else {
                titleBar.setUserAdminTipStatus(View.GONE);
            }
            if (personDetail.gender == 2) {
                titleBar.setTopAdminBackground(R.drawable.bg_female_btn);
            } else {
                titleBar.setTopAdminBackground(R.drawable.bg_male_btn);
            }
        } else {
            titleBar.setRightAdminBtnStatus(View.GONE);
        }
    }

    /**
     * Matches the current user by either of its two id forms.
     */
    private boolean isCurrentUser() {
        return CurrentUser.get().id.equals(userId) || CurrentUser.get().getUserId().equals(userId);
    }

    private Handler uiHandler = new Handler();
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            attachScrollListener();
        }
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Defers attachScrollListener by two posts on the main thread, so it runs after the window's
     * first layout. If the header row has not been created by then, headerView is still null and
     * no scroll listener is attached.
     */
    private void postScrollSetup() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                uiHandler.post(scrollRunnable);
            }
        });
    }

    /**
     * This is the lighter layout used by the resolver callbacks. It contains a header, then the
     * medal row when it has members and a colleague-circle link for an internal person, or a
     * company-name row for an external one, and finally the footer.
     */
    private void refreshItemList() {
        itemList.clear();
        if (null == personDetail) {
            // With no person yet, an id ending in ServerConfig.extSuffix gets the external header
            // and any other id gets the internal one.
            if (!StringUtils2.isNullOrBlank(userId) && userId.endsWith(ServerConfig.extSuffix)) {
                itemList.add(0, extPersonHeaderItem);
            } else {
                itemList.add(0, personHeaderItem);
            }
        } else if (!personDetail.isExtPerson()) {   //内部联系人
            itemList.add(0, personHeaderItem);
            if (null != wbUserInfo && null != wbUserInfo.getMembers() && !wbUserInfo.getMembers().isEmpty()) {
                itemList.add(wbUserInfo);
            }
            ContactItem colleagueCircleItem = new ContactItem();
            colleagueCircleItem.setTitle(getString(R.string.userinfo_jump_weibo));
            colleagueCircleItem.setShowPhone(true);
            colleagueCircleItem.setEnabled(true);
            colleagueCircleItem.setCardType(PhoneContactAdapter.ItemType.ColleagueCircle);
            itemList.add(colleagueCircleItem);
        } else {  //外部联系人
            itemList.add(0, extPersonHeaderItem);
            ContactItem colleagueCircleItem = new ContactItem();
            colleagueCircleItem.setSelectable(false);
            colleagueCircleItem.setTitle(getString(R.string.contact_companyName));
            // Shows the company name, or the "not set" text when it is null or blank.
            colleagueCircleItem.setSubtitle(!StringUtils2.isNullOrBlank(personDetail.company_name)
                    ? personDetail.company_name : getString(R.string.navorg_unsetting));
            colleagueCircleItem.setEnabled(true);
            itemList.add(colleagueCircleItem);
        }
        itemList.add(footerItem);
        multiTypeAdapter.notifyDataSetChanged();
    }

    /**
     * While the header row is the first visible child, its top is used as the offset, for example
     * -80 after scrolling it up 80 px. Once it scrolls out of view, the full -headerHeight is
     * used. Nothing is updated while headerVisible marks the external header.
     */
    private void attachScrollListener() {
        if (null != headerView) {
            headerHeight = headerView.getHeight();
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    View firstChildView = recyclerView.getChildAt(0);
                    assert firstChildView != null;
                    if (!headerVisible) {
                        int currentTop = firstChildView == headerView ? firstChildView.getTop() : -headerHeight;
                        setHeaderOffset(currentTop, false);
                    }
                }
            });
        }
    }

    /**
     * Measures the list and the message without limits and pads the message down by a third of the
     * leftover screen height. For example, screen 1920, list 900 and text 120 leave
     * (1920-900-120)/3 = 300, which DensityUtils.pxToDip converts before it is used as top
     * padding.
     */
    private void showNoPermissionLayout() {
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        recyclerView.measure(widthMeasureSpec, heightMeasureSpec);
        noPermissionView.measure(widthMeasureSpec, heightMeasureSpec);
        int rvHeight = recyclerView.getMeasuredHeight();
        noPermissionView.setPadding(0, DensityUtils.pxToDip(this, (float) ((screenHeight - rvHeight - noPermissionView.getMeasuredHeight()) / 3)), 0, 0);
    }

    /**
     * Divides the visible header height by the header height minus the title bar height, caps the
     * result at 1, and eases it with 0.5*(1-cos(pi*v)). With header 600, title 150 and visible
     * 360, v = 0.8, which gives alpha ≈ 0.905. That is at least 0.86, so the bar is fully opaque
     * and shows the name. Visible 225 gives v = 0.5 and alpha 0.5, which is below 0.7, so the bar
     * stays transparent.
     */
    private void updateTitleAlpha(float progress, int headerHeight, int headerVisibleHeight) {
        float titleHeight = titleBar.getHeight();
        float scrollProgress = headerVisibleHeight / (headerHeight - titleHeight);
        float value = scrollProgress > 1 ? 1 : scrollProgress;
        float alpha = 0.5f * (1.0f - (float) Math.cos(value * Math.PI));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (alpha >= 0.7f) {
                titleBar.setActionBarBackgroundDrawableId(R.color.titlebar_common_background);
                titleBar.setTitleDividelineVisible(View.GONE);
                titleBar.setActionBarAlpha((int) (255 * alpha));
                if (alpha >= 0.86f) {
                    titleBar.setActionBarAlpha(255);
                    titleBar.setTopTitle(personDetail != null ? personDetail.name : "");
                    titleBar.getTopTitleView().setAlpha(alpha * 255);
                } else {
                    titleBar.setTopTitle("");
                }
            } else {
                titleBar.setBackgroundResource(R.color.transparent);
                titleBar.setActionBarAlpha(0);
                titleBar.setTitleDividelineVisible(View.GONE);
                titleBar.setTopTitle("");
            }
        }
    }

    /**
     * @Description 编辑联系人信息
     */
    private void openEditColleagueInfo(Person info, String orgId) {
        // Started with request code 100, which onActivityResult handles. The org detail is
        // attached only once org info has been loaded.
        Intent intent = new Intent();
        intent.setClass(activity, EditColleagueInfoActivity.class);
        intent.putExtra("Colleague_Info_PersonDetail", info);
        intent.putExtra("Colleague_info_person_orgId", orgId);
        if (null != orgInfo) {
            intent.putExtra("Colleague_info_person_orgInfo", (Serializable) orgInfo.mPersonOrgInfo);
        }
        startActivityForResult(intent, 100);
    }

    /**
     * Adds a job-number row only when org info exists and its jobNo is non-blank.
     */
    private void addJobNoItem(ContactPerson contactPerson) {
        if (null != contactPerson && !StringUtils2.isNullOrBlank(contactPerson.jobNo)) {
            ContactItem item = new ContactItem();
            item.setTitle(SystemUtils.getString2(R.string.userinof_jobno));
            item.setSubtitle(contactPerson.jobNo);
            item.setEnabled(true);
            item.setMaxCount(R.color.fc1);
            itemList.add(item);
        }
    }

    /**
     * Called once from loadUserInfo. The resolver reports either onLoaded with the resolved person
     * and uid, or onFailed.
     */
    private void loadPersonDetail(String userId) {
        final PersonResolver resolver = new PersonResolver(this, userId, getIntent(), new PersonResolver.Callback2() {
            @Override
            public void onLoaded(Person person, String originalUid) {
                if (isCurrentUser()) {
                    // For the signed-in user, their own record is used first, and a non-null
                    // resolved person then overrides it.
                    personDetail = CurrentUser.get().getMe();
                }
                if (person != null) {
                    personDetail = person;
                    gender = personDetail.gender;
                }
                if (!StringUtils2.isNullOrBlank(originalUid)) {
                    // Later presenter loads and avatar calls use this resolved uid instead of the
                    // intent id.
                    XTUserInfoFragmentNewActivity.this.userId = originalUid;
                }
                // For an internal person in a secret org, the bottom bar is hidden and only the
                // presenter load runs. The list then waits for the presenter's callbacks instead
                // of refreshItemList.
                if (TeamSettings.isSecretOrg() && null != personDetail && !personDetail.isExtPerson()) {
                    presenter.loadUser(XTUserInfoFragmentNewActivity.this.userId);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    refreshUserDetailView();
                    refreshAdminView();
                    presenter.showAvatar(XTUserInfoFragmentNewActivity.this.userId, personDetail, avatarType, defaultAvatar);
                    refreshItemList();
                    presenter.loadUser(XTUserInfoFragmentNewActivity.this.userId);
                }
                // The watermark is applied only for internal people, and it shows the company text
                // and the current user's display account.
                if (ClientConfig.getInstance().isWaterMarkEnabled() && personDetail != null && !personDetail.isExtPerson()) {
                    recyclerView.setWaterMarkUp(false);
                    recyclerView.setIsShowWaterMark(true);
                    recyclerView.setWaterMarkCompanyName(getString(R.string.watermark_company));
                    recyclerView.setWaterMarkUserName(WatermarkHelper.getDisplayAccount(CurrentUser.get().name));
                }
            }

            @Override
            public void onFailed(Person p) {
                // Follows the onLoaded path without a resolved person. The list is rebuilt from
                // whatever personDetail already holds, and bottomLayout visibility is left
                // unchanged.
                if (isCurrentUser()) {
                    personDetail = CurrentUser.get().getMe();
                }
                if (TeamSettings.isSecretOrg()) {
                    presenter.loadUser(XTUserInfoFragmentNewActivity.this.userId);
                } else {
                    presenter.showAvatar(XTUserInfoFragmentNewActivity.this.userId, personDetail, avatarType, defaultAvatar);
                    refreshItemList();
                    refreshUserDetailView();
                    presenter.loadUser(XTUserInfoFragmentNewActivity.this.userId);
                }
                if (ClientConfig.getInstance().isWaterMarkEnabled() && personDetail != null && !personDetail.isExtPerson()) {
                    recyclerView.setWaterMarkUp(false);
                    recyclerView.setIsShowWaterMark(true);
                    recyclerView.setWaterMarkCompanyName(getString(R.string.watermark_company));
                    recyclerView.setWaterMarkUserName(WatermarkHelper.getDisplayAccount(CurrentUser.get().name));
                }
            }
        });
        resolver.loadPerson();
    }

    /**
     * Copies the org fields that other actions need, such as customerId for the company link and
     * orgInfoId for editing. It refreshes the avatar, admin button and bottom bar, but does not
     * rebuild the list.
     */
    @Override
    public void showUserInfo(Person person, ContactPerson org) {
        if (null != person) {
            personDetail = person;
        }
        if (null != org) {
            orgInfo = org;
            customerId = org.customerId;
            orgInfoId = org.orgInfoId;
            gender = org.gender;
        }
        if (null != personDetail) {
            presenter.showAvatar(userId, personDetail, avatarType, defaultAvatar);
        }
        refreshAdminView();
        refreshUserDetailView();
    }

    /**
     * Only stored here. It appears after the next refresh.
     */
    @Override
    public void showUserInfo(ContactMessage contactMessage) {
        extraItem = contactMessage;
    }

    /**
     * The external header keeps the title bar opaque with a divider, and headerVisible stops the
     * scroll-driven fading. Existing header rows of either type are removed, with i stepped back
     * after each removal so the shifted element is still checked, and then the new header is
     * inserted at position 0.
     */
    @Override
    public void showUserInfo(PersonDetailHolder card) {
        extPersonHeaderItem = card;
        titleBar.setTitleBackgroundResource(R.color.titlebar_common_background);
        titleBar.setTitleDividelineVisible(View.VISIBLE);
        headerVisible = true;
        if (null != card) {
            Person person = card.getPersonDetail();
            if (null != person) {
                if (person.isExtPerson()) {
                    if (person.isExtFriend()) {
                        titleBar.setTopTitle(R.string.xt_user_info_extperson_titlebar_content);
                    } else {
                        titleBar.setTopTitle(R.string.contact_xtuserinfo_nofriend_title);
                    }
                }
            }
            for (int i = 0; i < itemList.size(); i++) {
                if (i >= 0 && (itemList.get(i) instanceof PersonDetailHolder || itemList.get(i) instanceof PersonCardData)) {
                    itemList.remove(i);
                    i--;
                }
            }
            itemList.add(0, card);
            multiTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The internal header makes the title bar transparent again and re-enables scroll fading. As
     * in the external variant, any earlier header rows are replaced by this one at position 0.
     */
    @Override
    public void showUserInfo(PersonCardData menu) {
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setTopTitle("");
        headerVisible = false;
        if (null != menu) {
            personHeaderItem = menu;
            for (int i = 0; i < itemList.size(); i++) {
                if (i >= 0 && (itemList.get(i) instanceof PersonDetailHolder || itemList.get(i) instanceof PersonCardData)) {
                    itemList.remove(i);
                    i--;
                }
            }
            itemList.add(0, personHeaderItem);
            multiTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Full rebuild. An internal person gets header, medals (new position), topItems, job number,
     * leaderItems, bottomItems, default leader group or person, assign leader person or group,
     * medals (old position), colleague-circle link, then footer. Any other case, including an
     * unknown person, gets header, extraItem, extraItemsB, extraItemsA, card picture, extraItemsC,
     * then footer.
     */
    @Override
    public void refresh() {
        itemList.clear();
        if (null == personDetail) {
            if (!StringUtils2.isNullOrBlank(userId) && userId.endsWith(ServerConfig.extSuffix)) {
                itemList.add(0, extPersonHeaderItem);
            } else {
                itemList.add(0, personHeaderItem);
            }
        }

        if (null != personDetail) {
            if (personDetail.isExtPerson()) {
                itemList.add(0, extPersonHeaderItem);
            } else {
                itemList.add(0, personHeaderItem);
            }
        }
        //内部联系人
        if (null != personDetail && !personDetail.isExtPerson()) {
            // TeamSettings decides whether the medal row sits right under the header or after the
            // leader rows. Exactly one of the two checks adds it.
            if (TeamSettings.isUserInfoMedalNewPosition()) {
                if (null != wbUserInfo && null != wbUserInfo.getMembers() && !wbUserInfo.getMembers().isEmpty()) {
                    itemList.add(wbUserInfo);
                }
            }

            for (int i = 0; i < topItems.size(); i++) {
                itemList.add(topItems.get(i));
            }

            addJobNoItem(orgInfo);

            for (int i = 0; i < leaderItems.size(); i++) {
                itemList.add(leaderItems.get(i));
            }

            for (int i = 0; i < bottomItems.size(); i++) {
                itemList.add(bottomItems.get(i));
            }

            if (null != defaultLeaderItem) {
                itemList.add(defaultLeaderItem);
            }
            if (null != defaultLeaderPerson) {
                itemList.add(defaultLeaderPerson);
            }
            if (null != assignLeaderItem) {
                itemList.add(assignLeaderItem);
            }
            if (null != assignLeadersItem) {
                itemList.add(assignLeadersItem);
            }
            if (!TeamSettings.isUserInfoMedalNewPosition()) {
                if (null != wbUserInfo && null != wbUserInfo.getMembers() && !wbUserInfo.getMembers().isEmpty()) {
                    itemList.add(wbUserInfo);
                }
            }
            addColleagueCircleItem();
        } else {
            if (null != extraItem) {
                // Index 1 is always valid here because a header was added at index 0 earlier in
                // this method.
                itemList.add(1, extraItem);
            }
            if (null != extraItemsB) {
                for (int i = 0; i < extraItemsB.size(); i++) {
                    itemList.add(extraItemsB.get(i));
                }
            }
            if (null != extraItemsA) {
                for (int i = 0; i < extraItemsA.size(); i++) {
                    itemList.add(extraItemsA.get(i));
                }
            }
            //如果存在名片ID，则在详情中显示
            if (!StringUtils.isNullOrBlank(imgId)) {
                addCardPicItem();
            }
            if (null != extraItemsC) {
                for (int i = 0; i < extraItemsC.size(); i++) {
                    itemList.add(extraItemsC.get(i));
                }
            }
        }

        if (null != footerItem) {
            itemList.add(footerItem);
        }
        multiTypeAdapter.notifyDataSetChanged();
    }

    /**
     * A null list keeps the previous rows, while an empty list clears them. The change shows only
     * after the next refresh.
     */
    @Override
    public void setContacts(List<ContactItem> friendList) {
        if (null != friendList) {
            topItems.clear();
            topItems.addAll(friendList);
        }
    }

    @Override
    public void setOrgItems(List<OrgInfoItem> orgList) {
        if (null != orgList) {
            leaderItems.clear();
            leaderItems.addAll(orgList);
        }
    }

    @Override
    public void setMoreContacts(List<ContactItem> contactList) {
        if (null != contactList) {
            bottomItems.clear();
            bottomItems.addAll(contactList);
        }
    }

    /**
     * Builds a fresh medal row on every call. A null list leaves it without members, so it is not
     * shown. An empty list sets an empty department name. Three medals set the department name to
     * "3" and store the medals as members. The link id is wbUserId when non-blank, otherwise
     * userIdFromUri.
     */
    @Override
    public void setMedals(List<Medal> medalList) {
        wbUserInfo = new WbUserInfo();
        if (null != medalList) {
            if (medalList.isEmpty()) {
                wbUserInfo.setDeptName("");
            } else {
                wbUserInfo.setDeptName(medalList.size() + "");
                wbUserInfo.setMembers(medalList);
            }
        }
        String wbId = userIdFromUri;
        if (null != personDetail) {
            if (!StringUtils2.isNullOrBlank(personDetail.wbUserId)) {
                wbId = personDetail.wbUserId;
            }
        }
        wbUserInfo.setWbUserId(wbId);
    }

    @Override
    public void setContactItems(List<ContactItem> recentList) {
        if (null != recentList) {
            extraItemsA.clear();
            extraItemsA.addAll(recentList);
        }
    }

    @Override
    public void setPhoneItems(List<ContactItem> onlineList) {
        if (null != onlineList) {
            extraItemsB.clear();
            extraItemsB.addAll(onlineList);
        }
    }

    @Override
    public void setTagItems(List<ContactItem> offlineList) {
        if (null != offlineList) {
            extraItemsC.clear();
            extraItemsC.addAll(offlineList);
        }
    }

    /**
     * A null or empty list leaves the previous leader rows untouched. Two or more leaders become
     * one expandable LeaderInfo group. Exactly one becomes a PersonPhotoInfo row whose department
     * field holds the leader's name.
     */
    @Override
    public void setDefaultLeaders(List<PersonInfo> leaderList, boolean isLeader, boolean isSecondary) {
        if (null != leaderList && !leaderList.isEmpty()) {
            defaultLeaderItem = null;
            defaultLeaderPerson = null;
            if (leaderList.size() > 1) {
                defaultLeaderItem = new LeaderInfo();
                defaultLeaderItem.setLeaderType(LeaderAdapter.LeaderType.DEFAULT_LEADER);
                defaultLeaderItem.setLeaderTitle(getString(R.string.userinfo_default_leaders));
                defaultLeaderItem.setLeaders(leaderList);
                defaultLeaderItem.setLeader(isLeader);
                defaultLeaderItem.setSecondary(isSecondary);
            } else {
                defaultLeaderPerson = new PersonPhotoInfo();
                defaultLeaderPerson.setTitle(getString(R.string.userinfo_default_leaders));
                defaultLeaderPerson.setDepartment(leaderList.get(0).personName);
                defaultLeaderPerson.setPhotoUrl(leaderList.get(0).photoUrl);
                defaultLeaderPerson.setPersonId(leaderList.get(0).personId);
            }
        }
    }

    /**
     * Uses the same rules as setDefaultLeaders for the assigned leaders, with ASSIGN_LEADER as the
     * group type.
     */
    @Override
    public void setAssignLeaders(List<PersonInfo> taggedList, boolean isLeader, boolean isSecondary) {
        if (null != taggedList && !taggedList.isEmpty()) {
            assignLeadersItem = null;
            assignLeaderItem = null;
            if (taggedList.size() > 1) {
                assignLeadersItem = new LeaderInfo();
                assignLeadersItem.setLeaderType(LeaderAdapter.LeaderType.ASSIGN_LEADER);
                assignLeadersItem.setLeaderTitle(getString(R.string.userinfo_assign_leaders));
                assignLeadersItem.setLeaders(taggedList);
                assignLeadersItem.setLeader(isLeader);
                assignLeadersItem.setSecondary(isSecondary);
            } else {
                assignLeaderItem = new PersonPhotoInfo();
                assignLeaderItem.setTitle(getString(R.string.userinfo_assign_leaders));
                assignLeaderItem.setDepartment(taggedList.get(0).personName);
                assignLeaderItem.setPhotoUrl(taggedList.get(0).photoUrl);
                assignLeaderItem.setPersonId(taggedList.get(0).personId);
            }
        }
    }

    /**
     * true removes the footer for good, since nothing here recreates footerItem. false leaves the
     * footer unchanged.
     */
    @Override
    public void setInfoLoaded(boolean isRefreshing) {
        if (isRefreshing) {
            footerItem = null;
        }
    }

    /**
     * The flag is re-sent to the bottom bar immediately. While it is true, the admin button is
     * hidden.
     */
    @Override
    public void setAcceptable(boolean isShowEmpty) {
        showApplyOperation = isShowEmpty;
        refreshUserDetailView();
        if (showApplyOperation) {
            titleBar.setRightAdminBtnStatus(View.GONE);
        }
    }

    /**
     * Denied access swaps the bottom bar for the centred no-permission message. Allowed access
     * swaps them back.
     */
    @Override
    public void setPermissionDenied(boolean isVisible) {
        if (isVisible) {
            bottomLayout.setVisibility(View.GONE);
            noPermissionView.setVisibility(View.VISIBLE);
            showNoPermissionLayout();
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            noPermissionView.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the avatar at once with the new type.
     */
    @Override
    public void setFriendshipStatus(int index) {
        avatarType = index;
        presenter.showAvatar(userId, personDetail, avatarType, defaultAvatar);
    }

    /**
     * A non-blank id adds the card-picture row to the external layout on the next refresh.
     */
    @Override
    public void setPicId(String tips) {
        imgId = tips;
    }

    /**
     * Results with codes 5 and 11012 simply reload the user. Code 100 is the edit screen, and
     * permissionRequestCode is the contact picker. Each case acts only on RESULT_OK with non-null
     * data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_OK && data != null) {
                    presenter.loadUser(userId);
                }
                break;
            case 11012:
                if (resultCode == RESULT_OK && data != null) {
                    presenter.loadUser(userId);
                }
                break;
            case 100:
                if (resultCode == RESULT_OK && data != null) {
                    // The edited person replaces personDetail only when the change flag is true
                    // and a person is returned. The reload then uses that person's id.
                    boolean isChangedPerson = data.getBooleanExtra("intent_persondetail_change", false);
                    Person personDetail = (Person) data.getSerializableExtra("intent_persondetail_result");
                    if (isChangedPerson && null != personDetail) {
                        this.personDetail = personDetail;
                        presenter.loadUser(this.personDetail.id);
                    }
                }
                break;
            case permissionRequestCode:
                if (resultCode == RESULT_OK && data != null) {
                    List<Person> pickPersons = new ArrayList<>();
                    // The picker hands its selection over through the SelectedPersonStore
                    // singleton, which is cleared right away so that a later screen does not reuse
                    // it. Only the first picked person is moved.
                    List<Person> persons = (List<Person>) SelectedPersonStore.getInstance().getObject();
                    if (persons != null) {
                        pickPersons.addAll(persons);
                    }
                    SelectedPersonStore.getInstance().clear();
                    if (!pickPersons.isEmpty()) {
                        Person selectPerson = pickPersons.get(0);
                        presenter.moveToCrm(orgInfo, selectPerson);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the result before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * The order matters. The ids are parsed before the views and adapters are built, the bottom
     * actions exist before loadUserInfo creates the presenter, and the presenter must exist before
     * any of its callbacks fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xtuserinfo_layout_main);
        setWindowFlags();
        initTitleBar(this);
        parseIntent();
        initViews();
        initAdapter();
        initUserDetailHeader();
        loadUserInfo();
        TrackUtils.reportSimple("contact_info_open");

        // Paired with the unregister and report calls in onDestroy.
        BusProvider.register(this);
        StatisticsTracker.getInstance().markUserInfo();
    }

    /**
     * 应用中点击打电话按钮
     *
     * @param event 拨号事件
     */
    @com.squareup.otto.Subscribe
    public void onDailUpPhoneEvent(final ContextHolder event) {
        // Dial requests arrive over the event bus and need CALL_PHONE, requested here with code
        // 2004. When granted, the number is dialled through PhoneDialer.dial. When denied, the
        // call falls back to PhoneDialer.openDialer with the same number.
        if (event != null) {
            //在此做权限检查
            requestPermissions(2004,
                    new PermissionCallback() {
                        @Override
                        public void onPermissionsGranted(int requestCode, List<String> perms) {
                            // 权限允许
                            PhoneDialer.dial(event.getContext(), event.getNumber());
                        }

                        @Override
                        public void onPermissionsDenied(int requestCode, List<String> perms) {
                            // 权限不允许
                            PhoneDialer.openDialer(event.getContext(), event.getNumber());
                        }
                    }, Manifest.permission.CALL_PHONE
            );

        }
    }

    /**
     * Unregisters from the event bus, which ends the dial-event subscription started in onCreate,
     * and reports the statistic that onCreate marked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        StatisticsTracker.getInstance().reportUserInfo();
    }
}
