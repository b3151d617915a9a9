/*
 * Drives the "Me" tab: it shows the current user's name, company, portrait and work status,
 * decides which menu rows appear from user, team and edition settings, and routes row taps to
 * screens or light apps. onCreateView wires views, click handling, the title bar and the scroll
 * listener in that order. onStart fetches the edition type, onResume refreshes user info and stats
 * and joins the event bus, and onPause leaves it; a broadcast receiver lives from
 * onActivityCreated to onDestroy. Several methods write the visibility of the same rows, so call
 * order decides what shows; updateCompanyVip ends with applyMixedMode so mixed-edition hiding
 * overrides earlier choices. The work status, edition type and service chat callbacks check that
 * the activity is not finishing or the fragment is still added before touching views.
 */
package com.melvenix.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.model.RequestInfo;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.dao.MyCompanyDao;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.remote.PermissionHolder;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.view2.LinkSpan;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.RedPacketHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.EditionUtils;
import com.galvonex.accessibilitysdk.romutil.PreferenceStore;
import com.dornemex.eas.eclite.ui.GroupQRCodeActivity;
import com.galvonex.contact.PlayCloudHubActivity;
import com.galvonex.contact.WorkingCardActivity;
import com.galvonex.contact.helper.PersonDetailLoader;
import com.galvonex.contact.status.PersonalWorkStatusActivity;
import com.galvonex.contact.status.model.WorkStatus;
import com.galvonex.lightapp.EditionTypeRequest;
import com.galvonex.im.chat.entity.MessageDirectionHelper;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.model.SnsData;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.SnsDataRequest;
import com.galvonex.ui.activity.ManagerAreaActivity;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.view.MeFragmentScrollView;
import com.galvonex.utils.Logger;
import com.galvonex.utils.SpaceUserSync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * “我的”界面
 *
 */
public class MeFragment extends KDBaseFragment implements View.OnClickListener {

	/**
	 * Built once when the class loads from ServerConfig.host, so a host change made later does not
	 * reach this URL; opened when the privilege row is tapped.
	 */
	public static final String PRIVILEGE_URL = ServerConfig.host + "/space/views/apppages/my-privilege.html";

	private String[] SOURCE_PARAMS = new String[] { "", "source=voiceCommunity", "source=praiseMicroblogs",
	        "source=ideasKing" };

	private String[] APP_IDS = new String[] { "10171", "10171", "10171", "10171" };

	private CommonListItem managerItem, serviceItem, privilegeItem;

	private CommonListItem playItem, settingItem, valueAddedItem, companyVipItem;

	private CommonListItem workingCardItem, myZoneItem, redPacketInZoneItem;

	private TextView usernameText, companyText;

	private LinearLayout userInfoLayout, statusLayout;

	private TextView footerTipsText;

	public ImageView chargeVersionIcon;// 标识团队版本类型

	private ImageView portraitView, managerTipIcon, statusIcon;

	private TextView statusText;

	public ImageView chargeFlagIcon;// 标识认证

	private MeFragmentScrollView scrollView;

	private TextView huaweiOpenText;

	private TextView huaweiCloseText;

	private RelativeLayout huaweiPermissionLayout;

	private CommonListItem referralAwardItem;

	private LinearLayout moreViewRoot;

	private LinearLayout energyLayout, medalLayout, redPacketLayout;

	private ImageView energyIcon, medalIcon, redPacketIcon;

	private TextView energyNumberText, medalNumberText, redPacketNumberText;

	private ImageView colleagueHintIcon;

	private SnsData statsModel;

	private View privilegeDivider, serviceDivider;

	private TitleBar titleBar;

	private ActionPopupWindow actionPopup;

	/**
	 * Task id handed to the request executor's cancelTask whenever the fragment becomes hidden; it
	 * starts at -1.
	 */
	private int lastFetchType = -1;

	/**
	 * Overwritten with the id returned by RequestManager.request on each loadWorkStatus call, so
	 * hiding the fragment cancels only the most recent work status load.
	 */
	private int workStatusRequestId = 1;

	/**
	 * Created lazily in initTitleBar, so a second view creation reuses the same instance.
	 */
	MyCompanyDao daoManager;

	private final String rightTitleOne = CursorUtils.getStringById(R.string.me_title_right_1);
	private final String rightTitleTwo = CursorUtils.getStringById(R.string.me_title_right_2);

	/**
	 * Routes every listed view to onClick. It dereferences fields assigned in initViews, so it
	 * must run after that; the status row gets its listener inside initViews instead.
	 */
	private void bindClickListeners() {
		userInfoLayout.setOnClickListener(this);
		energyLayout.setOnClickListener(this);
		medalLayout.setOnClickListener(this);
		redPacketLayout.setOnClickListener(this);
		settingItem.setOnClickListener(this);
		managerItem.setOnClickListener(this);
		workingCardItem.setOnClickListener(this);
		myZoneItem.setOnClickListener(this);
		referralAwardItem.setOnClickListener(this);
		redPacketInZoneItem.setOnClickListener(this);
		valueAddedItem.setOnClickListener(this);
		playItem.setOnClickListener(this);
		serviceItem.setOnClickListener(this);
		privilegeItem.setOnClickListener(this);
		companyVipItem.setOnClickListener(this);
		huaweiCloseText.setOnClickListener(this);
		huaweiOpenText.setOnClickListener(this);
	}

	/**
	 * Looks up every view and sets initial visibility. Helpers are called right after the fields
	 * they need are found: setupFooterTips needs footerTipsText, updateMoreViewVisibility needs
	 * moreViewRoot and colleagueHintIcon, and updateReferralAward needs referralAwardItem.
	 */
	private void initViews(View v) {
		scrollView = (MeFragmentScrollView) v.findViewById(R.id.scroll_view);
		userInfoLayout = (LinearLayout) v.findViewById(R.id.user_info_ll);
		portraitView = (ImageView) v.findViewById(R.id.user_portrait_iv);
		usernameText = (TextView) v.findViewById(R.id.username_tv);
		companyText = (TextView) v.findViewById(R.id.company_tv);
		managerTipIcon = (ImageView) v.findViewById(R.id.iv_manager_tip);
		chargeVersionIcon = (ImageView) v.findViewById(R.id.iv_charge_app_version);
		chargeFlagIcon = (ImageView) v.findViewById(R.id.iv_charge_app_flag);

		moreViewRoot = (LinearLayout) v.findViewById(R.id.ll_more_view_root);

		energyLayout = (LinearLayout) v.findViewById(R.id.ll_energy);
		referralAwardItem = (CommonListItem) v.findViewById(R.id.ll_referral_award);

		medalLayout = (LinearLayout) v.findViewById(R.id.ll_medal);
		redPacketLayout = (LinearLayout) v.findViewById(R.id.ll_red_packet);

		energyIcon = (ImageView) v.findViewById(R.id.im_energy);
		medalIcon = (ImageView) v.findViewById(R.id.im_medal);
		redPacketIcon = (ImageView) v.findViewById(R.id.im_red_packet);
		colleagueHintIcon = (ImageView) v.findViewById(R.id.im_colleague_hint);

		energyNumberText = (TextView) v.findViewById(R.id.tv_energy_number);
		medalNumberText = (TextView) v.findViewById(R.id.tv_medal_number);
		redPacketNumberText = (TextView) v.findViewById(R.id.tv_red_packet_number);

		footerTipsText = (TextView) v.findViewById(R.id.me_footer_tips);
		// Must follow the footerTipsText lookup above, because setupFooterTips writes a span into
		// that view.
		setupFooterTips();

		managerItem = (CommonListItem) v.findViewById(R.id.ll_manager);
		workingCardItem = (CommonListItem) v.findViewById(R.id.ll_my_working_card);

		myZoneItem = (CommonListItem) v.findViewById(R.id.ll_my_zone);
		redPacketInZoneItem = (CommonListItem) v.findViewById(R.id.ll_red_packet_in_my_personal_zone);

		valueAddedItem = (CommonListItem) v.findViewById(R.id.ll_value_added_service);
		companyVipItem = (CommonListItem) v.findViewById(R.id.item_company_vip);
		playItem = (CommonListItem) v.findViewById(R.id.ll_play);
		privilegeItem = (CommonListItem) v.findViewById(R.id.ll_my_privilege);
		privilegeDivider = v.findViewById(R.id.divider_my_privilege);
		serviceItem = (CommonListItem) v.findViewById(R.id.ll_service);
		settingItem = (CommonListItem) v.findViewById(R.id.ll_setting);
		serviceDivider = v.findViewById(R.id.item_service_divider);
		updateMoreViewVisibility();
		// In personal space the privilege row, its divider and the red packet row are shown, with
		// the privilege red dot cleared; otherwise the privilege row and divider are hidden.
		// refreshUserInfo repeats the privilege choice on every resume.
		if (UserPrefs.isPersonalSpace()) {
			privilegeItem.setVisibility(View.VISIBLE);
			privilegeDivider.setVisibility(View.VISIBLE);
			privilegeItem.getSingleHolder().setRedPointVisibility(View.GONE);
			redPacketInZoneItem.setVisibility(View.VISIBLE);
			referralAwardItem.getSingleHolder().setDividerVisibility(View.VISIBLE);
			myZoneItem.getSingleHolder().setDividerVisibility(View.VISIBLE);
		} else {
			referralAwardItem.getSingleHolder().setDividerVisibility(View.GONE);
			privilegeItem.setVisibility(View.GONE);
			privilegeDivider.setVisibility(View.GONE);
		}
		// Runs after the personal-space branch, which has just set the referral row's divider, so
		// the referral row's own visibility is decided last.
		updateReferralAward();

		titleBar = (TitleBar) v.findViewById(R.id.titlebar);
		statusIcon = (ImageView) v.findViewById(R.id.mefragment_status_iv_icon);
		statusLayout = (LinearLayout) v.findViewById(R.id.mefragment_status_ll_root);
		statusText = (TextView) v.findViewById(R.id.mefragment_status_tv_content);

		statusLayout.setOnClickListener(this);
		// The status row appears only when the team enables the new status setting and the user is
		// not in personal space; both must hold.
		if (TeamSettings.isNewStatusSetting() && !UserPrefs.isPersonalSpace()) {
			statusLayout.setVisibility(View.VISIBLE);
		} else {
			statusLayout.setVisibility(View.GONE);
		}

		// Also assigns the banner close and open texts, which bindClickListeners needs later in
		// onCreateView.
		initHuaweiPermission(v);
	}

	/**
	 * Decides whether the permission banner stays visible. It is hidden once the banner has been
	 * marked, when the system property read below is empty, or when neither PermissionHolder check
	 * passes; otherwise the layout keeps its inflated visibility.
	 */
	private void initHuaweiPermission(View v) {
		huaweiPermissionLayout = (RelativeLayout) v.findViewById(R.id.rl_huawei_permission);
		huaweiCloseText = (TextView) v.findViewById(R.id.tv_huawei_permission_close);
		huaweiOpenText = (TextView) v.findViewById(R.id.tv_huawei_permission_open);

		if (AppSettings.isHuaweiPermissionBanner()) {
			huaweiPermissionLayout.setVisibility(View.GONE);
		} else {
			// An empty default means a device without this property ends up with the banner
			// hidden.
			String emui = PreferenceStore.get("ro.build.version.emui", "");
			if (TextUtils.isEmpty(emui)) {
				huaweiPermissionLayout.setVisibility(View.GONE);
			} else {
				if (!PermissionHolder.getInstance().hasAccess201()
				        && !PermissionHolder.getInstance().hasAccess202()) {
					huaweiPermissionLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Hides most promotional rows and forces the manager row visible in the mixed edition. It is
	 * called last in updateCompanyVip, so its choices override the visibility set earlier in that
	 * pass.
	 */
	private void applyMixedMode() {
		if (EditionUtils.isMixed()) {
			playItem.setVisibility(View.GONE);
			serviceItem.setVisibility(View.GONE);
			referralAwardItem.setVisibility(View.GONE);
			footerTipsText.setVisibility(View.GONE);
			valueAddedItem.setVisibility(View.GONE);
			privilegeItem.setVisibility(View.GONE);
			managerItem.setVisibility(View.VISIBLE);
			companyVipItem.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the referral row only when the team setting equals 1 and the user prefs allow the
	 * menu; any other setting value hides it. When shown, the right text is styled as a small
	 * centred bubble with padding and a rounded red background.
	 */
	private void updateReferralAward() {
		if (1 == TeamSettings.getIntSetting("me_recommendactivity")) {

			if (!UserPrefs.isActivityMenuShowMenu()) {
				referralAwardItem.setVisibility(View.GONE);
			} else {
				referralAwardItem.setVisibility(View.VISIBLE);

				// 是否显示气泡
				referralAwardItem.getSingleHolder().getRightTextView()
				        .setTextColor(getContext().getResources().getColor(R.color.fc6));
				referralAwardItem.getSingleHolder().getRightTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				referralAwardItem.getSingleHolder().getRightTextView().setGravity(Gravity.CENTER);
				referralAwardItem.getSingleHolder().setRightText(CursorUtils.getStringById(R.string.energy_start_activity));
				referralAwardItem.getSingleHolder().getRightTextView().setPadding(20, 0, 20, 0);
				referralAwardItem.getSingleHolder().getRightTextView().setBackgroundResource(R.drawable.bg_red_round_rect);
				referralAwardItem.getSingleHolder().getRightTextView().setTextAppearance(mActivity, Color.WHITE);

				// A stored pop state of 0 for the current menu id hides the bubble; onClick writes
				// 0 after a tap, so the bubble stays hidden on later refreshes.
				if (UserPrefs.getActivityMenuShowPop(UserPrefs.getActivityMenuId()) == 0) {
					referralAwardItem.getSingleHolder().getRightTextView().setVisibility(View.GONE);
				} else {
					referralAwardItem.getSingleHolder().getRightTextView().setVisibility(View.VISIBLE);
				}

				// 显示汽泡文字
				if (TextUtils.isEmpty(UserPrefs.getActivityMenuPop())) {
					// An empty stored bubble text falls back to the default string set just above,
					// so the bubble never shows blank text.
					referralAwardItem.getSingleHolder().setRightText(CursorUtils.getStringById(R.string.energy_start_activity));
				} else {
					referralAwardItem.getSingleHolder().setRightText(UserPrefs.getActivityMenuPop());
				}
				// 显示活动入口文字
				if (TextUtils.isEmpty(UserPrefs.getActivityMenuTitle())) {
					((TextView) referralAwardItem.getSingleHolder().getLeftView()).setText(CursorUtils
					        .getStringById(R.string.fag_myself_ll_referral_award_left_text));
				} else {
					((TextView) referralAwardItem.getSingleHolder().getLeftView()).setText(UserPrefs.getActivityMenuTitle());
				}
			}
		} else {
			referralAwardItem.setVisibility(View.GONE);
		}

	}

	/**
	 * A hidden value of 1 removes the whole "more" block; any other value shows it. The colleague
	 * hint icon ends up hidden in both branches.
	 */
	private void updateMoreViewVisibility() {
		if (TeamSettings.getHiddenTsq() == 1) {
			// 微圈关闭
			moreViewRoot.setVisibility(View.GONE);
			colleagueHintIcon.setVisibility(View.GONE);

		} else {
			// 微圈没关闭
			moreViewRoot.setVisibility(View.VISIBLE);
			colleagueHintIcon.setVisibility(View.VISIBLE);
			colleagueHintIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks the fade curve from the banner's current visibility on each scroll, so closing the
	 * banner switches to the shorter fade without re-registering.
	 */
	private void setupScrollListener() {
		scrollView.setOnScrollChangedListenerCustom(new MeFragmentScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int x, int y, int oldX, int oldY) {
				if (huaweiPermissionLayout.getVisibility() == View.VISIBLE) {
					updateTitleAlphaOnScrollLarge(y);
				} else {
					updateTitleAlphaOnScrollSmall(y);
				}
			}
		});
	}

	/**
	 * In personal space, userName is shown, falling back to name when userName is blank. Elsewhere
	 * a differing, non-blank userName is joined after name with a slash, both shortened by
	 * truncateName.
	 */
	private String getDisplayName() {
		if (UserPrefs.isPersonalSpace()) {
			return StringUtils2.isBlank(CurrentUser.get().userName) ? CurrentUser.get().name : CurrentUser.get().userName;
		} else {
			// Example on a screen whose first size value is at least 720: name "王小明" and userName
			// "小明" give "王小明/小明"; a five-character name keeps four characters plus "...". Equal
			// names, or a blank userName, show name alone.
			return (CurrentUser.get().name.equals(CurrentUser.get().userName))
			        || StringUtils2.isBlank(CurrentUser.get().userName) ? CurrentUser.get().name
			                : truncateName(CurrentUser.get().name) + "/"
			                        + truncateName(CurrentUser.get().userName);
		}
	}

	/**
	 * Runs on every resume. Company text, display name, manager row, badge and privilege rows are
	 * rewritten from current prefs, and the work status load is started. The order matters: the
	 * personal-space block after the first one hides rows the earlier branches may have shown.
	 */
	private void refreshUserInfo() {
		companyText.setText(CurrentUser.get().getCurrentCompanyName());
		loadWorkStatus();
		String displayName = getDisplayName();
		usernameText.setText(displayName);
		// Admin rights show the manager row only outside personal space; the else branch also
		// clears the row's red dot.
		if (CurrentUser.get().isAdmin() && (!UserPrefs.isPersonalSpace())) {
			managerItem.setVisibility(View.VISIBLE);
			managerTipIcon.setVisibility(View.VISIBLE);
		} else {
			managerItem.setVisibility(View.GONE);
			managerTipIcon.setVisibility(View.GONE);
			managerItem.getSingleHolder().setRedPointVisibility(View.GONE);
		}
		// With a VIP type the flag icon stays hidden; without one, enterprise verification alone
		// decides whether the verified mark appears. When not verified, drawables are cleared from
		// the company text.
		if (TeamSettings.hasVipType()) {
			chargeFlagIcon.setVisibility(View.GONE);
			chargeFlagIcon.setImageResource(R.drawable.common_tip_vip_big);
		} else {
			if (ClientConfig.getInstance().isEnterVerified()) {
				chargeFlagIcon.setVisibility(View.VISIBLE);
				chargeFlagIcon.setImageResource(R.drawable.authentication_tip_mark);
			} else {
				chargeFlagIcon.setVisibility(View.GONE);
				ActivityUtils.clearDrawables(companyText);
			}
		}

		if (UserPrefs.isPersonalSpace()) {
			privilegeItem.setVisibility(View.VISIBLE);
			privilegeDivider.setVisibility(View.VISIBLE);
			valueAddedItem.setVisibility(View.GONE);
			titleBar.setLeftBtnStatus(View.GONE);
		} else {
			privilegeItem.setVisibility(View.GONE);
			privilegeDivider.setVisibility(View.GONE);
			valueAddedItem.setVisibility(View.VISIBLE);
			titleBar.setLeftBtnStatus(View.VISIBLE);
		}

		// Repeats hiding for personal space after the admin check, so the manager row is hidden
		// there even for admins.
		if (UserPrefs.isPersonalSpace()) {
			colleagueHintIcon.setVisibility(View.GONE);
			moreViewRoot.setVisibility(View.GONE);
			managerItem.setVisibility(View.GONE);
		}

		// May make valueAddedItem visible again for an app manager, overriding the personal-space
		// hiding just above.
		updateCompanyVip(TeamSettings.getEditionType());
		// Placeholder icon and hint written after the load is started; the load's success callback
		// replaces them only when the stored status has a known emoji.
		statusIcon.setBackgroundResource(R.drawable.status_shuru);
		statusText.setText(CursorUtils.getStringById(R.string.contact_status_add_hints));
	}

	/**
	 * Reads the current user's Person on the request manager's background path, then applies the
	 * portrait, ring status text and emoji on success. Both fields live on the callback instance,
	 * so each call starts from an empty status.
	 */
	private void loadWorkStatus() {
		workStatusRequestId = RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

			private WorkStatus workStatusModel;
			private String workStatus = "";

			@Override
			public void run(Object input) throws AbsException {
				// A missing person leaves workStatus as "" and workStatusModel null, so success
				// still draws the portrait with an empty status.
				Person person = PersonDataHelper.getInstance().getByPersonId(CurrentUser.get().id);
				if (person != null) {
					workStatus = person.workStatus;
					if (!TextUtils.isEmpty(person.workStatusJson)) {
						workStatusModel = new WorkStatus(person.workStatusJson);
					}
				}
				// Person.workStatus may be null; it is normalised to "" so later consumers do not
				// need a null check.
				if (workStatus == null) {
					workStatus = "";
				}
			}

			@Override
			public void success(Object result) {
				// The portrait URL is requested at 180 via appendSpec, and the work status string
				// is passed to the cropped image loader alongside the size arguments 12, 19 and
				// 32.
				if (!ActivityUtils.isActivityFinishing(mActivity)) {
					String url = ImageLoader.appendSpec(CurrentUser.get().photoUrl, 180);
					ImageLoader.loadCroppedImage(MelvenixApplication.getContext(), url, portraitView,
					        R.drawable.common_img_people, false, workStatus, 12, 19, 32);

					CurrentUser.get().setWorkStatus(workStatus);

					// Only an emoji found in compactEmojiResMap with a non-negative resource id
					// changes the icon, and the status text changes only when it is non-empty too;
					// an unknown emoji keeps the placeholder.
					if (workStatusModel != null && !TextUtils.isEmpty(workStatusModel.getEmoji())) {
						Integer temp = EmojiHelper.compactEmojiResMap.get(workStatusModel.getEmoji());
						if (temp != null && temp >= 0) {
							statusIcon.setBackgroundResource(temp);
							if (!TextUtils.isEmpty(workStatusModel.getStatus())) {
								statusText.setText(workStatusModel.getStatus());
							}
						}
					}
				}

			}

			@Override
			public void fail(Object result, AbsException e) {
				// On failure the portrait is still drawn, using the work status already cached on
				// CurrentUser instead of a fresh one.
				if (!ActivityUtils.isActivityFinishing(mActivity)) {
					String url = ImageLoader.appendSpec(CurrentUser.get().photoUrl, 180);
					ImageLoader.loadCroppedImage(MelvenixApplication.getContext(), url, portraitView,
					        R.drawable.common_img_people, false, CurrentUser.get().workStatus, 12, 19, 32);
				}
			}
		});
	}

	/**
	 * Asks the server for the team's edition and stores it in TeamSettings before redrawing the
	 * VIP row. Called from onStart and when the network version broadcast arrives; errors are only
	 * logged.
	 */
	private void fetchEditionType() {

		com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(new EditionTypeRequest(CurrentUser.get().open_eid,
		        new NetworkResponse2.RequestCallback<EditionTypeRequest.EditionType>() {

			@Override
			protected void onError(NetworkException exception) {
				Logger.error("MeFragment", "get edition type", exception);
			}

			@Override
			protected void onSuccess(EditionTypeRequest.EditionType editionType) {
				handleEditionType(editionType);
			}

			protected void handleEditionType(EditionTypeRequest.EditionType editionType) {
				// Guards view access: the callback can arrive after the fragment was detached,
				// when its views may no longer be in use.
				if (!isAdded()) {
					Logger.warn("MeFragment", "Fragment is not added to the Activity, and may be detached!");
					return;
				}

				if (editionType == null) {
					return;
				}

				// All three dates use the pattern year/month/day. A parse failure leaves that date
				// and any later ones null, which sends control to the else branch.
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
				Date serverDate = null;
				Date beginTime = null;
				Date endTime = null;

				try {
					serverDate = format.parse(editionType.serverDate);
					beginTime = format.parse(editionType.beginTime);
					endTime = format.parse(editionType.endTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Date.compareTo returns -1 or 1 here, so the free edition is saved only when all
				// dates parsed and the server date is before beginTime or after endTime. For
				// example, a server date one day past endTime saves "default"; a date inside the
				// range saves editionType.version.
				if ((serverDate != null)
				        && (beginTime != null)
				        && (endTime != null)
				        && (((serverDate.compareTo(beginTime) == -1)) || (serverDate.compareTo(endTime) == 1))) {// 展示免费版
					TeamSettings.saveEditionType("default");
					updateCompanyVip(TeamSettings.getEditionType());

				} else {// 展示其他应用版本
					TeamSettings.saveEditionType(editionType.version);
					updateCompanyVip(TeamSettings.getEditionType());
				}
			}
		}));
	}

	/**
	 * Registered on the activity here and removed in onDestroy, so the receiver lives for the
	 * whole fragment lifetime, hidden or not.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		IntentFilter myIntentFilter = new IntentFilter("com.melvenix.action.me.admin_changed");
		myIntentFilter.addAction("dfine_extcontact_apply_no_change");
		myIntentFilter.addAction("define_network_version_status_change");
		mActivity.registerReceiver(myBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			if (CurrentUser.get().isAdmin()) {
			}
		}
	}

	/**
	 * Opens the screen or light app for the tapped row and updates related prefs. Each tap,
	 * including unmatched ids, then schedules scrollToTop.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_company_vip:
			LightAppLauncher.openAppOrUrl(mActivity, "10151", "");
			break;
		case R.id.user_info_ll: {
			IntentHelper.openProfileSettings(mActivity, "personal_label_drawer");
			TeamSettings.setPersonNoBirthdayShown(false);
			TeamSettings.setMePersonalStatusRedCircle(false);
		}
			break;
		// The banner is marked and hidden before acting, so a second tap cannot occur; only the
		// first passing PermissionHolder check picks the action.
		case R.id.tv_huawei_permission_open: {
			AppSettings.markHuaweiPermissionBanner();
			huaweiPermissionLayout.setVisibility(View.GONE);

			if (PermissionHolder.getInstance().hasAccess201()) {
				PermissionHolder.getInstance().disableOption();
			} else if (PermissionHolder.getInstance().hasAccess202()) {
				PermissionHolder.getInstance().startSession();
			}
		}
			break;
		case R.id.tv_huawei_permission_close: {
			AppSettings.markHuaweiPermissionBanner();
			huaweiPermissionLayout.setVisibility(View.GONE);
		}
			break;
		case R.id.mefragment_status_ll_root: {
			TrackUtils.reportSimple("new_status_set_click");
			Intent intent = new Intent();
			intent.setClass(mActivity, PersonalWorkStatusActivity.class);
			startActivity(intent);

		}
			break;
		case R.id.ll_my_working_card: {
			 Intent intent = new Intent();
			 intent.putExtra("intent_is_from_person_qrcode", true);
			 intent.setClass(mActivity, GroupQRCodeActivity.class);
			 startActivity(intent);
		}
			break;
		case R.id.ll_my_zone: {
			LightAppLauncher.openAppOrUrlWithName(mActivity, MessageDirectionHelper.MY_ZONE_APP_ID,
			        getString(R.string.my_zone), "");
			AppSettings.setMeFragmentMyCollect(false);
			TrackUtils.reportSimple("my_favourite");
		}
			break;
		case R.id.ll_referral_award: {
			// Unless the stored pop state for the current menu id is 2, it is reset to 0 and the
			// bubble hidden, matching the check in updateReferralAward.
			if (UserPrefs.getActivityMenuShowPop(UserPrefs.getActivityMenuId()) != 2) {
				UserPrefs.saveActivityMenuShowPop(UserPrefs.getActivityMenuId(), 0);
				referralAwardItem.getSingleHolder().getRightTextView().setVisibility(View.GONE);
			}
			LightAppLauncher.openAppOrUrl(mActivity, "10662", "");
		}
			break;
		case R.id.ll_red_packet_in_my_personal_zone:
		case R.id.ll_red_packet: {
			LightAppLauncher.openLightAppWithParams(mActivity, RedPacketHelper.createMyRedPacket(), null);
		}
			break;
		case R.id.ll_value_added_service: {
			LightAppLauncher.openUrl(mActivity, UrlHelper.getDefaultUrl("/vas#/service/increase"),
			        SystemUtils.getString2(R.string.light_app_3));
		}
			break;
		case R.id.ll_manager: {
			TrackUtils.reportSimple("area_administrator_open");
			IntentHelper.startActivity2(mActivity, ManagerAreaActivity.class);
		}
			break;
		case R.id.ll_my_privilege: {
			LightAppLauncher.openUrl(mActivity, PRIVILEGE_URL, getString(R.string.contact_my_privilege));
			AppSettings.setPersonalSpaceMyPrivilege(false);
			privilegeItem.getSingleHolder().setRedPointVisibility(View.GONE);
		}
			break;
		case R.id.ll_play: {
			TrackUtils.reportSimple("guide_staff_open");
			IntentHelper.startActivity2(mActivity, PlayCloudHubActivity.class);
		}
			break;
		case R.id.ll_service: {
			openServiceChat();
		}
			break;
		case R.id.ll_setting: {
			TrackUtils.reportSimple("my_settings");
			IntentHelper.startActivity2(mActivity, FeatureSettingFragment.class);
		}
			break;
		case R.id.ll_energy: {
			TrackUtils.reportSimple("score_personal_open");
			LightAppLauncher.openAppOrUrl(mActivity, "10171", "source=myVitality");
		}
			break;
		case R.id.ll_medal: {
			TrackUtils.reportSimple("medal_personal_open");
			LightAppLauncher.openAppOrUrl(mActivity, "10171", "source=myMedalDetail");
		}
			break;
		default:
			break;
		}

		// Runs after every branch, so the page scrolls back to the top about a second after any
		// tap.
		scrollToTop();
	}

	/**
	 * Order is required: bindClickListeners, initTitleBar and setupScrollListener all dereference
	 * views that initViews assigns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fag_myself, container, false);

		initViews(v);

		bindClickListeners();

		initTitleBar();

		setupScrollListener();

		return v;
	}

	private final int REQUEST_CODE = 11;

	/**
	 * 打开客服界面
	 */
	private void openServiceChat() {
		// Loads the person with the fixed id and opens a chat. A person whose manager field is 1
		// gets a group chat; any other person opens a one-to-one ChatActivity with CLEAR_TOP; a
		// null person still opens a group with an empty name and the fixed id.
		PersonDetailLoader personDetailLoader = new PersonDetailLoader();
		personDetailLoader.loadPersonDetail("XT-10000", new PersonDetailLoader.PersonDetailCallback() {

			@Override
			public void onResult(Person person) {
				if (!ActivityUtils.isActivityFinishing(mActivity)) {
					if (person != null) {
						if (person.manager == 1) {
							// 打开客服群聊
							IntentHelper.createGroupAndOpen(mActivity, person.name, person.id);
						} else {
							Intent i = new Intent();
							i.setClass(mActivity, ChatActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.putExtra("header", person);
							i.putExtra("title", person.name);
							i.putExtra("extra_show_input", true);
							i.putExtra("userId", person.id);
							mActivity.startActivity(i);
						}
					} else {
						IntentHelper.createGroupAndOpen(mActivity, "", "XT-10000");
					}
				}

			}
		});
	}

	/**
	 * Mirrors the registration in onActivityCreated; the null checks keep the call from running
	 * without an activity.
	 */
	@Override
	public void onDestroy() {
		if (myBroadcastReceiver != null && mActivity != null) {
			mActivity.unregisterReceiver(myBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Showing the tab resets the title, status bar colour and company name, reloads stats and work
	 * status and syncs the space user. Hiding it dismisses the popup and cancels both pending
	 * tasks so their callbacks do not touch views.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (titleBar != null) {
				titleBar.setTopTitle("");
				WindowBarUtils.setStatusBarColorDark(getActivity(), R.color.fc6);
			}
			companyText.setText(CurrentUser.get().getCurrentCompanyName());
			// hidden is always false inside this branch, so this is the same call as
			// loadStats(false) in onResume.
			loadStats(hidden);

			SpaceUserSync.checkAndSync("perspace_meTab_click");
		} else {
			if (actionPopup != null) {
				actionPopup.dismiss();
			}
			RequestManager.getInstance().getExecutor().cancelTask(lastFetchType, true);
			RequestManager.getInstance().getExecutor().cancelTask(workStatusRequestId, true);
		}

		// Kept outside the if-else so the work status reload happens only when shown and still
		// attached.
		if (isAdded() && !hidden) {
			loadWorkStatus();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.unregister(this);
	}

	/**
	 * Otto event handler, active only between onResume and onPause. It posts code 101 to
	 * messageHandler rather than updating views here.
	 */
	@com.squareup.otto.Subscribe
	public void onReferralAwardChanged(RequestInfo reqInfo) {
		Message message = new Message();
		message.what = 101;
		message.obj = reqInfo;
		messageHandler.sendMessage(message);
	}

	/**
	 * handler处理线程
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RequestInfo reqInfo;
			// Only code 101 is handled, and it re-runs updateReferralAward on the Looper of the
			// thread that created the fragment; the posted RequestInfo is cast but not used
			// further.
			switch (msg.what) {
			case 101:
				reqInfo = (RequestInfo) msg.obj;
				updateReferralAward();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Bus registration comes after the view refresh and is undone in onPause, so referral events
	 * are received only while the fragment is resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshUserInfo();
		// 更新能量值,积分,红包
		loadStats(false);
		BusProvider.register(this);
	}

	/**
	 * The one-second delay lets layout changes made by the click settle first; the finishing check
	 * skips the scroll if the activity is closing.
	 */
	private void scrollToTop() {
		if (scrollView != null) {
			scrollView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!ActivityUtils.isActivityFinishing(mActivity)) {
						scrollView.fullScroll(ScrollView.FOCUS_UP);
					}

				}
			}, 1000);
		}
	}

	/**
	 * Fetches the edition type on each start while attached, so the VIP row reflects the server
	 * after returning from another screen.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (isAdded()) {
			fetchEditionType();
		}
	}

	/**
	 * Turns the "call" substring inside the company contact text into a link coloured fc5. Tapping
	 * it opens the dialer prefilled with the hotline; ACTION_DIAL does not place the call itself.
	 */
	private void setupFooterTips() {
		SpannableString spannableString = new SpannableString(CursorUtils.getStringById(R.string.company_call));
		ActivityUtils.highlightSpan(mActivity, footerTipsText, spannableString, CursorUtils.getStringById(R.string.call),
		        new LinkSpan.OnLinkClickListener() {

			        @Override
			        public void onClick(String id) {
				        Intent intent = new Intent(Intent.ACTION_DIAL,
				                Uri.parse("tel:" + ServerConfig.servicePhoneHotlineRaw));
				        // NEW_TASK is added to the dial intent before startActivity, so the dialer
				        // launch does not inherit this activity's task.
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        startActivity(intent);
			        }
		        }, R.color.fc5);

	}

	/**
	 * When every count is zero, icons replace the numbers; otherwise energy, medal and red packet
	 * counts are shown as text.
	 */
	private void updateStats(SnsData stats) {
		// The news count only takes part in this test. For example, news 3 with all others 0 shows
		// the three numbers as "0".
		if (stats.getNews() == 0 && stats.getEnergy() == 0 && stats.getMedal() == 0
		        && stats.getRedPacket() == 0) {

			energyNumberText.setVisibility(View.GONE);
			energyIcon.setVisibility(View.VISIBLE);

			medalNumberText.setVisibility(View.GONE);
			medalIcon.setVisibility(View.VISIBLE);

			redPacketNumberText.setVisibility(View.GONE);
			redPacketIcon.setVisibility(View.VISIBLE);

		} else {

			energyIcon.setVisibility(View.GONE);
			energyNumberText.setVisibility(View.VISIBLE);
			energyNumberText.setText(stats.getEnergy() + "");

			medalIcon.setVisibility(View.GONE);
			medalNumberText.setVisibility(View.VISIBLE);
			medalNumberText.setText(stats.getMedal() + "");

			redPacketIcon.setVisibility(View.GONE);
			redPacketNumberText.setVisibility(View.VISIBLE);
			redPacketNumberText.setText(stats.getRedPacket() + "");
		}
	}

	/**
	 * Requests the user's social counts and hands a non-null result to updateStats; errors are
	 * ignored, leaving the last values on screen.
	 */
	private void loadStats(final boolean forceRefresh) {
		SnsDataRequest request = new SnsDataRequest(new NetworkResponse2.RequestCallback<SnsData>() {

			@Override
			protected boolean isCanceled() {
				// Both shown callers pass false, so in practice the request counts as cancelled
				// only once the activity is finishing.
				return forceRefresh || ActivityUtils.isActivityFinishing(mActivity);
			}

			@Override
			protected void onSuccess(SnsData stats) {
				handleStats(stats);
			}

			protected void handleStats(SnsData stats) {
				statsModel = stats;
				if (statsModel != null) {
					updateStats(statsModel);
				}
			}

			@Override
			protected void onError(NetworkException exception) {

			}
		});
		// The user id is set after the callback is built but before the request is queued.
		request.setUserId(CurrentUser.get().userId);
		com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
	}

	/**
	 * Reacts to three actions registered in onActivityCreated: an admin change redraws the manager
	 * tip, a network version change re-fetches the edition type, and the extcontact action is
	 * ignored.
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// intent.getAction() is called directly on the left of equals here, unlike the other
			// branches, which compare the constant first.
			if (intent.getAction().equals("com.melvenix.action.me.admin_changed")) {
				setManagerTipVisible(CurrentUser.get().isAdmin());
			} else if ("dfine_extcontact_apply_no_change".equals(intent.getAction())) {
				// 无需处理
			} else if ("define_network_version_status_change".equals(intent.getAction())) {
				fetchEditionType();
			}
		}
	};

	private void setManagerTipVisible(boolean isVisible) {
		if (isVisible) {
			managerTipIcon.setVisibility(View.VISIBLE);
		} else {
			managerTipIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes the title bar a transparent full-screen overlay with no divider. The left button opens
	 * the working card screen, and the right button opens settings with the same tracking event as
	 * the settings row.
	 */
	private void initTitleBar() {
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setFullScreenBar(getActivity());
		titleBar.getAppStoreBtn().setVisibility(View.GONE);

		if (daoManager == null) {
			daoManager = new MyCompanyDao(MelvenixApplication.getContext());
		}
		titleBar.setTopTitle("");
		titleBar.setLeftBtnIcon(R.drawable.selector_workcard_btn);
		titleBar.setTopLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentHelper.startActivity2(mActivity, WorkingCardActivity.class);
			}
		});

		titleBar.setActionBarBackgroundDrawableId(R.color.transparent);

		titleBar.setTitleDividelineVisible(View.GONE);
		titleBar.setRightBtnStatus(View.VISIBLE);
		titleBar.setRightBtnIcon(R.drawable.bg_btn_goto_setting);

		titleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackUtils.reportSimple("my_settings");
				IntentHelper.startActivity2(mActivity, FeatureSettingFragment.class);
			}
		});
	}

	/**
	 * Value-added and service dividers show for app managers or for admins outside personal space.
	 * The edition string then picks the badge icon and the VIP row text, and applyMixedMode runs
	 * last so the mixed edition can hide these rows again.
	 */
	private void updateCompanyVip(String editionType) {
		if ((TeamSettings.isAppManager()) || (CurrentUser.get().isAdmin() && (!UserPrefs.isPersonalSpace())))
		{
			valueAddedItem.setVisibility(View.VISIBLE);
			serviceItem.getSingleHolder().setDividerVisibility(View.VISIBLE);
			serviceDivider.setVisibility(View.VISIBLE);
			companyVipItem.getSingleHolder().setDividerVisibility(View.VISIBLE);

		}
		else
		{
			valueAddedItem.setVisibility(View.GONE);
			serviceItem.getSingleHolder().setDividerVisibility(View.GONE);
			serviceDivider.setVisibility(View.GONE);
			companyVipItem.getSingleHolder().setDividerVisibility(View.GONE);
		}
		// An empty edition hides the badge but still reaches the switch below and falls into its
		// default case.
		if (TextUtils.isEmpty(editionType)) {
			chargeVersionIcon.setVisibility(View.GONE);
		} else {
			chargeVersionIcon.setVisibility(View.VISIBLE);
		}

		// "basic" and "pro" show the VIP row with their own label and hide the service divider
		// again; "default" and any unknown value show the free badge and hide the VIP row.
		switch (editionType) {
		case "default":
			chargeVersionIcon.setImageResource(R.drawable.me_tip_tdb);
			companyVipItem.setVisibility(View.GONE);
			break;
		case "basic":
			chargeVersionIcon.setImageResource(R.drawable.me_tip_qyb);
			companyVipItem.setVisibility(View.VISIBLE);
			companyVipItem.getSingleHolder().setLeftTextRes(
			        R.string.act_manager_area_item_company_vip_left_text_basic);
			serviceDivider.setVisibility(View.GONE);
			break;
		case "pro":
			chargeVersionIcon.setImageResource(R.drawable.me_tip_gjb);
			companyVipItem.setVisibility(View.VISIBLE);
			companyVipItem.getSingleHolder().setLeftTextRes(
			        R.string.act_manager_area_item_company_vip_left_text_pro);
			serviceDivider.setVisibility(View.GONE);
			break;
		default:
			chargeVersionIcon.setImageResource(R.drawable.me_tip_tdb);
			companyVipItem.setVisibility(View.GONE);
			break;
		}

		applyMixedMode();
	}

	/**
	 * Fades the title bar in as the page scrolls when the banner is hidden, reaching full fade
	 * after 2.6 title bar heights.
	 */
	private void updateTitleAlphaOnScrollSmall(int y) {
		try {

			float alpha = 0.0f;
			double i = 3.141592653589793;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Example with a 100-pixel bar: y 130 gives percent 0.5 and alpha (1 - cos(0.5π))
				// / 2 = 0.5; y 260 or more is clamped to 1 and gives alpha 1. The cosine makes the
				// fade ease in and out.
				float percent = (float) y / (titleBar.getHeight() * 2.6f);
				percent = percent > 1 ? 1 : percent;
				alpha = (1 - (float) Math.cos(percent * i)) * 0.5f;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Alpha 0.7 needs cos(percent·π) ≤ -0.4, about percent 0.63, or y ≈ 164 for a
				// 100-pixel bar; below it the bar is transparent with no title.
				if (alpha >= 0.7f) {
					titleBar.setActionBarBackgroundDrawableId(R.color.titlebar_common_background);

					titleBar.setTitleDividelineVisible(View.GONE);
					titleBar.setActionBarAlpha((int) (alpha * 255));
					titleBar.getTopTitleView().setAlpha(alpha * 255);

					// Alpha 0.95 needs about percent 0.86 (y ≈ 223 for a 100-pixel bar); from
					// there the user's name becomes the title and the bar is fully opaque.
					if (alpha >= 0.95f) {
						// 现在要显示真名字
						titleBar.setTopTitle(CurrentUser.get().name);
						titleBar.setActionBarAlpha(255);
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
		} catch (Exception e) {
		}
	}

	/**
	 * Same easing as the small variant, but the full fade spans 4.1 title bar heights, used while
	 * the permission banner is visible.
	 */
	private void updateTitleAlphaOnScrollLarge(int y) {
		try {

			float alpha = 0.0f;
			double i = 3.141592653589793;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// With a 100-pixel bar, alpha reaches 0.5 at y 205 and 1 from y 410 onward,
				// because percent is capped at 1.
				float percent = (float) y / (titleBar.getHeight() * 4.1f);
				percent = percent > 1 ? 1 : percent;
				alpha = (1 - (float) Math.cos(percent * i)) * 0.5f;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (alpha >= 0.7f) {
					titleBar.setActionBarBackgroundDrawableId(R.color.titlebar_common_background);

					titleBar.setTitleDividelineVisible(View.GONE);
					titleBar.setActionBarAlpha((int) (alpha * 255));
					titleBar.getTopTitleView().setAlpha(alpha * 255);

					if (alpha >= 0.95f) {
						// 现在要显示真名字
						titleBar.setTopTitle(CurrentUser.get().name);
						titleBar.setActionBarAlpha(255);
					} else {
						titleBar.setTopTitle("");
					}

				} else {
					// Unlike the small variant, the low-alpha case keeps an opaque common
					// background at alpha 255 rather than a transparent bar.
					titleBar.setBackgroundResource(R.color.titlebar_common_background);
					titleBar.setActionBarAlpha(255);
					titleBar.setTitleDividelineVisible(View.GONE);
					titleBar.setTopTitle("");

				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shortens a name to 4 characters when the first screen size value is at least 720, else to 2,
	 * adding "...". Example: "欧阳小明明" becomes "欧阳小明..." on a wide screen and "欧阳..." on a narrow
	 * one; names within the limit are returned unchanged.
	 */
	private String truncateName(String name) {
		int limit = 4;
		if (SystemUtils.DisplayUtils.getScreenSize()[0] >= 720) {
			limit = 4;
		} else {
			limit = 2;
		}

		return name.length() > limit ? (name.substring(0, limit) + "...") : name;
	}
}
