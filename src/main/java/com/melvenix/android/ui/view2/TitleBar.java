/*
 * Custom toolbar header that inflates one shared layout into itself, then offers setters and
 * getters for its child views: left and close buttons, up to two right buttons, a popup-menu
 * button, a centred title, a chat header with avatar and work status, a fetch spinner and badges.
 * Both constructors inflate the layout and call initViews, which caches the children in fields
 * that the other methods rely on. Background and style methods change the bar colour, text
 * appearances and the status bar together. The alpha methods keep the background drawable and its
 * last alpha in shared fields, so a replaced drawable takes on the current alpha. Chat headers
 * flow from setChatTopTitle through showChatStatus to showWorkStatus, which may swap the plain
 * name row for a work-status row.
 */
package com.melvenix.android.ui.view2;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.status.model.WorkStatus;

import rorbin.badgeview.Badge;
import rorbin.badgeview.QBadgeView;

/**
 * Extends the support Toolbar; the visible title is titleView, while the deprecated setTitle
 * overrides only pass through to Toolbar's own title.
 */
public class TitleBar extends Toolbar {
	private LinearLayout rootLayout;  // 标题栏整体
	private RelativeLayout contentLayout;
	private TextView closeBtn; // 关闭按钮
	private TextView leftBtn; // 左按钮
	private TextView registerBtn; // 注册按钮
	private TextView rightBtn; // 右按钮
	private TextView rightTwoBtn; // 右按钮2
	private TextView sendBtn; // 发送按钮
	private TextView titleView; // 中间标题
	private ImageView titleRightImageView; // 中间标题的右边icon按钮
	/**
	 * Click target for setTitleClickListener and setTitleClickEnable.
	 */
	private View centerTitleLayout;
	private ImageView redCircleView; // 标题栏右上角红色圆点，提醒灯
	private ImageView expandImageView; // 右边扩展icon
	private TextView todoTitleView;
	private View todoTitleLayout;
	private ImageView groupIconView; // 好友或者群组icon
	private TextView groupNameView; // 好友或者群组昵称
	private LinearLayout chatGroupNameLayout;
	/**
	 * Its visibility is the only record of the fetching state; isFetching reads it back.
	 */
	private View fetchLayout; // 刷新中的布局
	private View chatTitleLayout; // 群组或者好友布局包括：好友或组icon、昵称、扩展icon
	private TextView popUpBtn; // 右按钮PopupWindow
	private TextView adminBtn; // 右按钮管理
	private LinearLayout rightAdminLayout;
	private TextView userAdminTipView; // 右按钮Admin tip
	private View extIconView; // 标题栏的外部人icon
	private TextView appStoreBtn; // 右上角应用市场按钮

	private LinearLayout commonInviteLayout; // 普通版本的邀请按钮
	private TextView inviteColleagueBtn; // 普通版本邀请同事的按钮
	private TextView inviteExtFriendBtn; // 普通版本邀请外部人的按钮

	private View leftAvatarView;
	private LinearLayout statusGroupTopLayout; // 有工作状态的群标题
	private TextView statusGroupNameView; // 有工作状态的群名字
	private ImageView statusGroupIconView; // 有工作状态的群 工作状态icon
	private TextView statusGroupContentView; // 有工作状态的群 工作状态内容

	private View titleDivideLine;

	private Badge rightBadgeView;
	private View announcementLayout;
	private ImageView announcementPicView;

	/**
	 * Built once in initViews; its list item clicks and dismiss listener are set through
	 * setPopUpListViewOnItemClickListener and setPopUpDismissListener.
	 */
	private ActionPopupWindow popUpWindow;
	/**
	 * The constructor's context; it is checked against Activity before the status bar is changed.
	 */
	private Context context;

	/**
	 * Background last set through setActionBarBackgroundDrawable; while it is null,
	 * setActionBarAlpha does nothing.
	 */
	private Drawable mDrawable;
	/**
	 * 255 means no alpha has been applied yet; any other value is the last alpha, reapplied to
	 * each new background.
	 */
	private int mAlpha = 255;
	/**
	 * When true, setActionBarAlpha records the value but leaves the drawable untouched.
	 */
	private boolean alphaLocked;

	public void setActionBarBackgroundDrawable(Drawable drawable) {
		setActionBarBackgroundDrawable(drawable, true);
	}

	public void setActionBarBackgroundDrawable(Drawable drawable, boolean mutate) {
		// mutate() gives this bar its own drawable state, so later alpha changes do not show on
		// other drawables loaded from the same resource.
		mDrawable = mutate ? drawable.mutate() : drawable;
		// setBackground exists from API 16; older devices take the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			rootLayout.setBackground(mDrawable);
		else
			rootLayout.setBackgroundDrawable(mDrawable);
		// Example: the first drawable keeps mAlpha at 255 (or reads its own alpha). After
		// setActionBarAlpha(128), a second drawable gets 128 reapplied by the else branch.
		if (mAlpha == 255) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Drawable.getAlpha exists from API 19; below that mAlpha stays 255.
				mAlpha = mDrawable.getAlpha();
			}

		} else {
			setActionBarAlpha(mAlpha);
		}
	}

	@SuppressWarnings("deprecation")
	public void setActionBarBackgroundDrawableId(int resId) {
		Drawable drawable;
		// From API 21 the drawable is resolved against the context's theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			drawable = context.getResources().getDrawable(resId, context.getTheme());
		else
			drawable = context.getResources().getDrawable(resId);
		setActionBarBackgroundDrawable(drawable);
	}

	public void setActionBarAlpha(int alpha) {
		// An alpha given before any background is set is dropped, not stored for later.
		if (mDrawable == null)
			return;

		if (!alphaLocked)
			mDrawable.setAlpha(alpha);

		// Stored even when locked, so the next background set still receives it.
		mAlpha = alpha;
	}

	/**
	 * Set by setBtnStyleLight and cleared by the dark style methods.
	 */
	public boolean lightStyle = false;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflating with this bar as the root attaches the layout's children directly; initViews
		// must run after this so its lookups find them.
		LayoutInflater.from(context).inflate(R.layout.act_titlebar, this);
		// Zero insets let the inflated content start at the bar's edge instead of after Toolbar's
		// default content inset.
		this.setContentInsetsRelative(0, 0);
		initViews();
	}

	public TitleBar(Context context) {
		super(context);

		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.act_titlebar, this);
		// A bar built in code gets full width and wrapped height here, because no XML attributes
		// supply layout params.
		Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
						Toolbar.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		initViews();
	}

	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.titlebar_root_ll);
		contentLayout = (RelativeLayout) findViewById(R.id.titlebar_content_rl);
		closeBtn = (TextView) findViewById(R.id.btn_close);
		leftBtn = (TextView) findViewById(R.id.btn_left);
		rightBtn = (TextView) findViewById(R.id.btn_right);
		registerBtn = (TextView) findViewById(R.id.btn_right_register);
		rightTwoBtn = (TextView) findViewById(R.id.btn_right_two);

		announcementLayout = findViewById(R.id.announcement);
		announcementPicView = (ImageView) findViewById(R.id.announcement_pic);

		popUpBtn = (TextView) findViewById(R.id.btn_popup);
		adminBtn = (TextView) findViewById(R.id.btn_admin);
		rightAdminLayout = (LinearLayout) findViewById(R.id.ll_btn_admin);
		userAdminTipView = (TextView) findViewById(R.id.tv_useradmin_tip);
		// The admin tip and admin layout start hidden; setUserAdminTipStatus and
		// setRightAdminBtnStatus show them.
		userAdminTipView.setVisibility(View.GONE);
		rightAdminLayout.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleRightImageView = (ImageView) findViewById(R.id.im_title_right);
		centerTitleLayout = findViewById(R.id.titlebar_rl_center);
		todoTitleView = (TextView) findViewById(R.id.todo_title);
		groupIconView = (ImageView) findViewById(R.id.groupIcon);
		groupNameView = (TextView) findViewById(R.id.groupName);
		fetchLayout = findViewById(R.id.fetchLayout);
		chatTitleLayout = findViewById(R.id.chat_title_layout);
		extIconView = findViewById(R.id.ext_icon);
		appStoreBtn = (TextView) findViewById(R.id.tv_app_store_btn);
		todoArrowView = findViewById(R.id.todo_arrow);
		todoTitleLayout = findViewById(R.id.todo_title_layout);
		commonInviteLayout = (LinearLayout) findViewById(R.id.ll_commoninvite_title);
		inviteColleagueBtn = (TextView) findViewById(R.id.btn_commoninvite_colleague);
		inviteExtFriendBtn = (TextView) findViewById(R.id.btn_commoninvite_extfriend);
		titleDivideLine = findViewById(R.id.title_divideline);
		sendBtn = (TextView) findViewById(R.id.sendBtn);
		redCircleView = (ImageView) findViewById(R.id.red_circle);

		chatGroupNameLayout = (LinearLayout) findViewById(R.id.chat_groupname_normal);
		statusGroupTopLayout = (LinearLayout) findViewById(R.id.status_chat_grouptop_ll_root);
		statusGroupNameView = (TextView) findViewById(R.id.status_chat_grouptop_tv_name);
		statusGroupIconView = (ImageView) findViewById(R.id.status_chat_grouptop_iv_icon);
		statusGroupContentView = (TextView) findViewById(R.id.status_chat_grouptop_tv_content);

		// Created once with wrapped size and the title bar animation style; getPopUpWindow hands
		// out this same instance.
		popUpWindow = new ActionPopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, R.style.titlebar_popupwindow_anim);

		// Only an Activity context has a window whose status bar can be coloured; other contexts
		// skip this.
		if (context instanceof Activity) {
			WindowBarUtils.setStatusBarColor2((Activity) context, R.color.bg1, true);
		}

		leftAvatarView = findViewById(R.id.rl_fellow_avatar);

	}

	public void setTitlebarBackground(int color) {
		rootLayout.setBackgroundColor(color);
	}

	public void setAnnouncementBackgroup(int backgroupRes) {
		announcementPicView.setBackgroundResource(backgroupRes);
	}

	public void setAnnouncementVisibility(int i) {
		announcementLayout.setVisibility(i);
	}

	/**
	 * set left icon and light text style
	 * 
	 * @param leftImageCode
	 *            是否显示左箭头
	 */
	public void setBtnStyleLight(boolean leftImageCode) {
		lightStyle = true;
		// The left icon becomes the light back arrow and the current left text is kept. Only
		// leftBtn, rightBtn, popUpBtn and titleView get the light text appearance.
		if (leftImageCode) {
			setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_light, leftBtn.getText()
							.toString());
		}
		leftBtn.setTextAppearance(getContext(), R.style.MyTitleBarBtnLight);
		rightBtn.setTextAppearance(getContext(), R.style.MyTitleBarBtnLight);
		popUpBtn.setTextAppearance(getContext(), R.style.MyTitleBarBtnLight);
		titleView.setTextAppearance(getContext(), R.style.MyTitleBarTitleLight);
		// Only the light style hides the divider; the dark styles leave its visibility as it is.
		titleDivideLine.setVisibility(View.GONE);
	}

	public void setBtnStyleDark(boolean leftImageCode) {
		lightStyle = false;
		// Delegates with isMaterialDesign false.
		setBtnStyleDark(leftImageCode, false);
	}

	public void setBtnStyleDark(boolean leftImageCode, boolean isMaterialDesign) {
		lightStyle = false;
		if (leftImageCode) {
			setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, leftBtn.getText()
							.toString());
		}
		leftBtn.setTextAppearance(getContext(), R.style.MyTitleBarBtnDark);
		rightBtn.setTextAppearance(getContext(), R.style.MyTitleBarBtnDark);
		popUpBtn.setTextAppearance(getContext(), R.style.MyTitleBarBtnDark);
		titleView.setTextAppearance(getContext(), R.style.MyTitleBarTitleDark);
	}

	public void setLeftBtnEnable(boolean enable) {
		leftBtn.setEnabled(enable);
	}

	public void setLeftBtnStatus(int visibility) {
		leftBtn.setVisibility(visibility);
	}

	/**
	 * @param resId
	 *            background drawable resource
	 * @param color
	 *            text color resource
	 */
	public void setRighBtnBackgroundAndTextColor(int resId, int color) {
		// rightBtn is checked for null here, though other methods use it directly.
		if (rightBtn != null) {
			rightBtn.setBackgroundResource(resId);
			// color is a color resource id, resolved through getResources().getColor.
			rightBtn.setTextColor(getResources().getColor(color));
		}
	}

	/**
	 * use it instead of setTitle
	 */
	public void setTopTitle(String string) {
		// Surrounding spaces are trimmed; null is passed to setText unchanged.
		if (string != null) {
			string = string.trim();
		}
		titleView.setText(string);
	}

	public void setTopTitle(@StringRes int restId) {
		titleView.setText(restId);
	}

	public void setTopTitleIcon(int icon) {
		ActivityUtils.setLeftDrawable(titleView, icon);
	}

	public void setTopTextColor(int color) {
		titleView.setTextColor(getResources().getColor(color));
	}

	@Override
	@Deprecated
	public void setTitle(@StringRes int resId) {
		super.setTitle(resId);
	}

	@Override
	@Deprecated
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	public void setChatTopTitle(Person p, View.OnClickListener listener) {
		// Shows the chat header and hides the plain title; titleView stays GONE until something
		// makes it visible again.
		if (chatTitleLayout.getVisibility() == View.GONE) {
			chatTitleLayout.setVisibility(View.VISIBLE);
		}
		titleView.setVisibility(View.GONE);
		String photoUrl = p.photoUrl;
		// The person's photo URL is converted by BitmapUtils.toAvatarUrl before loading, with a
		// person placeholder.
		photoUrl = BitmapUtils.toAvatarUrl(photoUrl);
		ImageLoader.loadImageWithSmallPlaceholder(MelvenixApplication.getContext(), photoUrl,
						groupIconView, R.drawable.common_img_people);
		groupIconView.setOnClickListener(listener);
		groupNameView.setText(p.name);
		// 外部人显示标签
		extIconView.setVisibility(p.isExtPerson() ? View.VISIBLE : View.GONE);
	}

	public void setChatTopTitle(ChatGroup group, int membercount, Person p,
					View.OnClickListener listener) {
		// A null group leaves the bar as it was.
		if (group != null) {
			if (chatTitleLayout.getVisibility() == View.GONE) {
				chatTitleLayout.setVisibility(View.VISIBLE);
			}
			titleView.setVisibility(View.GONE);
			// 群组头像从groupType判断
			String id = group.headerUrl;
			// The header URL depends on groupType: type 1 goes through toAvatarUrl, type 2 gets
			// "/2" appended, and any other type uses headerUrl as is.
			if (group.groupType == 1) {// 点对点
				id = BitmapUtils.toAvatarUrl(id);
			} else if (group.groupType == 2) {
				id = id + "/2";
			}
			int defaultIconRes;
			// Only type 2 falls back to the group placeholder; every other type uses the person
			// placeholder.
			if (group.groupType == 2) {// 群组
				defaultIconRes = R.drawable.common_img_group;
			} else {
				defaultIconRes = R.drawable.common_img_people;
			}
			ImageLoader.loadImageWithSmallPlaceholder(MelvenixApplication.getContext(), id,
							groupIconView, defaultIconRes);
			groupIconView.setOnClickListener(listener);

			// Label order: link-space group first, then business group, then the external-group
			// flag.
			if (group.isLinkSpaceGroup()) {
				// Both labels are shown only when the external icon view is a TextView; otherwise
				// its visibility is left as before.
				if (extIconView instanceof TextView) {
					extIconView.setVisibility(View.VISIBLE);
					TextView extIcon = (TextView) extIconView;
					extIcon.setText(R.string.ext_588_2);
					extIcon.setBackgroundResource(R.drawable.bg_linkspace_group_icon);
				}
			} else if (group.isBusinessGroup()) {
				if (extIconView instanceof TextView) {
					extIconView.setVisibility(View.VISIBLE);
					TextView extIcon = (TextView) extIconView;
					extIcon.setText(R.string.ext_588_3);
					extIcon.setBackgroundResource(R.drawable.bg_linkspace_group_icon);
				}
			} else {
				// 外部群组显示标签
				extIconView.setVisibility(group.isExtGroup() ? View.VISIBLE : View.GONE);
			}

			// A blank group name keeps whatever name the view already shows.
			if (!StringUtils2.isBlank(group.groupName)) {
				groupNameView.setText(group.groupName);
			}
			groupNameView.requestLayout();

			if (!StringUtils2.isBlank(group.groupName)) {
				groupNameView.setText(group.groupName);
			}
			// The plain name row is restored and the status row hidden before the status check, so
			// a status row from an earlier group does not linger.
			chatGroupNameLayout.setVisibility(View.VISIBLE);
			statusGroupTopLayout.setVisibility(View.GONE);
			// Only with the new status setting can showChatStatus replace the name row with a
			// work-status row.
			if (TeamSettings.isNewStatusSetting()) {
				showChatStatus(group, p);
			}
		}
	}

	/** 显示工作状态 */
	private void showWorkStatus(ChatGroup group, Person p) {
		// Without a person there is no work status to show, so the name row stays.
		if (p == null) {
			return;
		}
		WorkStatus status = null;
		// status stays null when the person has no work status JSON.
		if (!TextUtils.isEmpty(p.workStatusJson)) {
			status = new WorkStatus(p.workStatusJson);
		}
		// Only a status with an emoji switches to the status row; otherwise the name row set by
		// the caller remains.
		if (status != null && !TextUtils.isEmpty(status.getEmoji())) {
			chatGroupNameLayout.setVisibility(View.GONE);
			// The group name takes precedence; the person's name is used only when there is no
			// group.
			if (group != null) {
				statusGroupNameView.setText(group.groupName);
			} else if (!TextUtils.isEmpty(p.name)) {
				statusGroupNameView.setText(p.name);
			}
			statusGroupTopLayout.setVisibility(View.VISIBLE);
			// The icon stays hidden until the emoji resolves to a drawable below.
			statusGroupIconView.setVisibility(View.GONE);
			statusGroupContentView.setText(status.getStatus());
			if (!TextUtils.isEmpty(status.getEmoji())) {
				Integer drawableId = EmojiHelper.compactEmojiResMap.get(status.getEmoji());
				// The emoji is looked up in EmojiHelper.compactEmojiResMap; if it has no id, or a
				// negative one, the whole status row is hidden again.
				if (drawableId != null && drawableId >= 0) {
					statusGroupIconView.setVisibility(View.VISIBLE);
					statusGroupIconView.setBackgroundResource(drawableId);
				} else {
					statusGroupTopLayout.setVisibility(View.GONE);
				}
			}
		}

	}

	public void setArrow(int i, int leftMargin) {
		// Only the left margin changes; the other margins are copied back. i is the arrow's image
		// resource.
		ImageView arrow = (ImageView) findViewById(R.id.msg_filter_arrow);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrow
						.getLayoutParams();
		layoutParams.setMargins(leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
						layoutParams.bottomMargin);
		arrow.setImageResource(i);
	}

	public void rotateFilterArrowUp() {
		ImageView arrow = (ImageView) findViewById(R.id.msg_filter_arrow);
		// Turns 0 to 180 degrees about the arrow's centre over 300 ms; fillAfter keeps it pointing
		// up when done.
		RotateAnimation ra = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
		arrow.setAnimation(ra);
		ra.setDuration(300);
		ra.setFillAfter(true);
		arrow.startAnimation(ra);
	}

	public void rotateFilterArrowDown() {
		ImageView arrow = (ImageView) findViewById(R.id.msg_filter_arrow);
		// Goes 180 to 360, so an up call followed by a down call ends at the starting orientation.
		RotateAnimation ra = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
		arrow.setAnimation(ra);
		ra.setDuration(300);
		ra.setFillAfter(true);
		arrow.startAnimation(ra);
	}

	public void setFilterArrowVisible(boolean visible) {
		if (visible) {
			findViewById(R.id.msg_filter_arrow).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.msg_filter_arrow).setVisibility(View.GONE);
		}
	}

	public void setTitleRightImageVisible(boolean visible) {
		if (visible) {
			titleRightImageView.setVisibility(View.VISIBLE);
		} else {
			titleRightImageView.setVisibility(View.GONE);
		}
	}

	public boolean isFetching() {
		return fetchLayout.getVisibility() == View.VISIBLE;
	}

	private View todoArrowView;

	public void setFocusMode(boolean focus) {
	}

	/** The ext flag of the last setFetchingMode call, for refreshSyncState. */
	private boolean fetchingExt;

	/**
	 * The sync stopped being active: a fetching display is ended as setFetchingMode(View.GONE,
	 * ext) would, with the ext flag it was started with.
	 */
	public void refreshSyncState() {
		// A no-op when not fetching, so the external icon is not touched.
		if (isFetching()) {
			setFetchingMode(View.GONE, fetchingExt);
		}
	}

	// 0:fetching 8:fetch done
	public void setFetchingMode(int mode, boolean ext) {
		// Recorded before the mode check, so an ignored mode still updates the flag read by
		// refreshSyncState.
		fetchingExt = ext;
		// Modes other than VISIBLE and GONE are ignored.
		if (mode == View.VISIBLE) {
			// The name and external icon are hidden while the spinner fills their place.
			groupNameView.setVisibility(View.GONE);
			extIconView.setVisibility(View.GONE);
			fetchLayout.setVisibility(View.VISIBLE);
			LottieAnimationView loadingView = (LottieAnimationView) fetchLayout
							.findViewById(R.id.fetch_loading);
			loadingView.playAnimation();
		} else if (mode == View.GONE) {
			// requestLayout lets the name row measure itself again after being GONE.
			groupNameView.setVisibility(View.VISIBLE);
			groupNameView.requestLayout();
			// 外部人显示标识
			if (ext) {
				extIconView.setVisibility(View.VISIBLE);
			}
			fetchLayout.setVisibility(View.GONE);
			LottieAnimationView loadingView = (LottieAnimationView) fetchLayout
							.findViewById(R.id.fetch_loading);
			loadingView.cancelAnimation();
		}
	}

	public void setTodoTitle(String todoTitle) {
		todoTitleView.setText(todoTitle);
	}

	public void setTodoTitle(int todoTitle) {
		todoTitleView.setText(todoTitle);
	}

	public void setTodoTitleShow() {
		todoTitleLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * close button visibility
	 */
	public void setBtnClose(int visibility) {
		closeBtn.setVisibility(visibility);
	}

	/**
	 * set rightBtn logo
	 */
	public void setRightBtnIcon(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		// setCompoundDrawables draws a drawable only within its bounds, which start empty, so they
		// are set to the drawable's minimum size here.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		rightBtn.setCompoundDrawables(null, null, drawable, null);
		rightBtn.setText("");
	}

	public void setRightBtnTextTypeFace(int style) {
		rightBtn.setTypeface(Typeface.DEFAULT, style);
	}

	/**
	 * set rightBtn logo and text
	 */
	public void setRightBtnIconAndText(int resId, String txt) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		rightBtn.setCompoundDrawables(null, null, drawable, null);
		rightBtn.setText(txt);

	}

	/**
	 * set rightbtn2 logo
	 */
	public void setRightBtnIconTwo(int resId) {
		// Shows right button 2 as a side effect, which is how hideRightBtnTwo is undone.
		rightTwoBtn.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		rightTwoBtn.setCompoundDrawables(null, null, drawable, null);
		rightTwoBtn.setText("");
	}

	/**
	 * The right action button (right button 2): its icon, an optional text (null keeps none) and
	 * its click listener.
	 */
	public void setRightActionBtn(int resId, String txt, View.OnClickListener onClickListener) {
		setRightBtnIconTwo(resId);
		if (txt != null) {
			rightTwoBtn.setText(txt);
		}
		// The listener is replaced each call, even with null.
		rightTwoBtn.setOnClickListener(onClickListener);
	}

	/**
	 * Marks the popup button as selected while its popup is shown, and clears the mark when the
	 * popup is dismissed.
	 */
	public void setPopUpBtnState(View popUpBtn, boolean showing) {
		// The parameter hides the popUpBtn field, so the view passed in changes, not necessarily
		// this bar's popup button.
		if (popUpBtn != null) {
			popUpBtn.setSelected(showing);
		}
	}

	/** Hides right button 2 (setRightBtnIconTwo shows it again). */
	public void hideRightBtnTwo() {
		rightTwoBtn.setVisibility(View.GONE);
	}

	/** 清空右按钮和右按钮2的图标与文字 */
	public void clearRightBtns() {
		// Icons and text are cleared; visibility, listeners and badges are left as they were.
		rightBtn.setCompoundDrawables(null, null, null, null);
		rightBtn.setText("");
		rightTwoBtn.setCompoundDrawables(null, null, null, null);
		rightTwoBtn.setText("");
	}
	
    public void setRightBtnIconAndTextIconLeft(int resId,String txt,int width,int height){
    	Drawable drawable = getResources().getDrawable(resId);
    	// The size values grow the bounds. Example: a 24 by 24 icon with width 6 and height 6 is
    	// drawn 30 by 30, to the left of the text.
    	drawable.setBounds(0, 0, drawable.getMinimumWidth()+width, drawable.getMinimumHeight()+height);
    	rightBtn.setCompoundDrawables(drawable, null, null, null);
    	rightBtn.setText(txt);
    	
    }

	public void setRightBtnStatus(int visibility) {
		rightBtn.setVisibility(visibility);
		// 把左按钮的图标（左右互换）和文字复制到右按钮
		if (visibility == View.INVISIBLE) {
			Drawable[] leftDrawables = leftBtn.getCompoundDrawables();
			String leftText = leftBtn.getText().toString();
			// getCompoundDrawables returns left, top, right, bottom, so indexes 0 and 2 are
			// swapped to mirror the icon.
			rightBtn.setCompoundDrawables(leftDrawables[2], leftDrawables[1], leftDrawables[0],
							leftDrawables[3]);
			rightBtn.setText(leftText);
		}
	}

	public void setAnnouncementListener(View.OnClickListener l) {
		announcementLayout.setOnClickListener(l);
	}

	public void setSystemStatusBg(Activity act) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The translucent flag lets the window draw under the status bar; padding the root by
			// the bar's height keeps the content below it.
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusHeight = IntentHelper.getStatusBarHeight(act);
			rootLayout.setPadding(0, statusHeight, 0, 0);
		}

	}

	public void clearSystemStatusBg(Activity act) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Only the flag is cleared; padding added by setSystemStatusBg remains.
			act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public void setFullScreenBar(Activity act) {
		// Acts only when the app setting allows a full status bar and the device runs API 23 or
		// later.
		if (AppSettings.isEnableFullStatusBar()) {
			int statusHeight = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// android6.0
				int flag = 0;
				int uiVisibility = act.getWindow().getDecorView().getSystemUiVisibility();
				// ORing keeps the decor view's existing system UI flags and adds the fullscreen
				// layout flag.
				flag = uiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				act.getWindow().getDecorView().setSystemUiVisibility(flag);

				statusHeight = IntentHelper.getStatusBarHeight(act);
				// The root grows by the status bar height before being padded by it, so the
				// content keeps its full height.
				extendRootHeight(statusHeight);
				rootLayout.setPadding(0, statusHeight, 0, 0);
			}
		}
	}

	private void extendRootHeight(int margin) {
		ViewGroup.LayoutParams layoutparams = contentLayout.getLayoutParams();
		ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
		// Needs contentLayout to have a fixed pixel height. Example: content 144 px with a 72 px
		// status bar gives a 216 px root.
		params.height = layoutparams.height + margin;
		rootLayout.setLayoutParams(params);
	}

	public void setTitleRightImageView(int resId) {
		titleRightImageView.setImageResource(resId);
	}

	public void setTitleRightImageViewClickListener(View.OnClickListener l) {
		titleRightImageView.setOnClickListener(l);
	}

	public void setRightBtnText(String string) {
		rightBtn.setCompoundDrawables(null, null, null, null);
		rightBtn.setText(string);
	}

	/**
	 * set rightBtn text color
	 * 
	 * @param ColorRes
	 *            text color resource
	 */
	public void setRightBtnTextColor(int ColorRes) {
		rightBtn.setTextColor(getResources().getColor(ColorRes));
	}

	public void setRightBtnTextColor(ColorStateList colorStateList) {
		rightBtn.setTextColor(colorStateList);
	}

	public void setRightTextSize(float sizePx) {
		// TextView.setTextSize(float) reads the value as scaled pixels (sp).
		rightBtn.setTextSize(sizePx);
	}

	public void setLeftBtnTextColor(int color) {
		leftBtn.setTextColor(getResources().getColor(color));
	}

	public void setLeftBtnText(String leftText) {
		// Setting text always removes the left icon; setLeftBtnIconAndText sets both.
		leftBtn.setCompoundDrawables(null, null, null, null);
		leftBtn.setText(leftText);
	}

	public void setLeftTextSize(float size) {
		leftBtn.setTextSize(size);
	}

	public void setLeftBtnText(int txtId) {
		leftBtn.setCompoundDrawables(null, null, null, null);
		leftBtn.setText(txtId);
	}

	public void setLeftBtnIconAndText(int resId, String txt) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		leftBtn.setCompoundDrawables(drawable, null, null, null);
		leftBtn.setText(txt);
	}

	public void setLeftBtnIcon(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		leftBtn.setCompoundDrawables(drawable, null, null, null);
		leftBtn.setText("");
	}

	public void setRightBtnText(int txtId) {
		rightBtn.setCompoundDrawables(null, null, null, null);
		rightBtn.setText(txtId);
	}

	public TextView getRightBtnIconTwo() {
		return rightTwoBtn;
	}

	public TextView getRightAdmin() {
		return adminBtn;
	}

	public ActionPopupWindow getPopUpWindow() {
		return popUpWindow;
	}

	public void setPopUpBtnIcon(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		popUpBtn.setCompoundDrawables(null, null, drawable, null);
		popUpBtn.setText("");
	}

	public void setPopUpBtnText(String txt) {
		popUpBtn.setCompoundDrawables(null, null, null, null);
		popUpBtn.setText(txt);
	}

	public void setPopUpBtnText(int txtId) {
		popUpBtn.setCompoundDrawables(null, null, null, null);
		popUpBtn.setText(txtId);
	}

	public void setPopUpBtnTextSize(float size) {
		popUpBtn.setCompoundDrawables(null, null, null, null);
		popUpBtn.setTextSize(size);
	}

	public void setPopUpBtnStatus(int visibility) {
		popUpBtn.setVisibility(visibility);
		popUpBtn.clearAnimation();
	}

	public void setPopUpBtnEnable(boolean enable) {
		popUpBtn.setEnabled(enable);
	}

	public void setRightBtnEnable(boolean enable) {
		rightBtn.setEnabled(enable);
	}

	public void setRightAdminBtnStatus(int visibility) {
		rightAdminLayout.setVisibility(visibility);
	}

	public void setRightBtnNew(boolean show) {
		// The badge is cached in rightBtn's tag and created on first use, so that tag must hold
		// nothing else.
		BadgeView view = (BadgeView) rightBtn.getTag();
		if (view == null) {
			view = new BadgeView(context, rightBtn);
			rightBtn.setTag(view);
		}
		// Position 2 is set on every call, also on the cached badge.
		view.setBadgePosition(2);
		if (show) {
			view.showDefaultDot();
		} else {
			view.hide();
		}
	}

	public TextView getBtn_close() {
		return closeBtn;
	}

	public View getTopLeftBtn() {
		return leftBtn;
	}

	public View getRightAdminLayout() {
		return rightAdminLayout;
	}

	public String getTopTitle() {
		return titleView.getText().toString().trim();
	}

	public View getTopRightBtn() {
		return rightBtn;
	}

	public TextView getBtnRightRegister() {
		return registerBtn;
	}

	public TextView getSendBtn() {
		return sendBtn;
	}

	public void setTitleDivideLineVisibility(int visiable) {
	}

	public void setTitleDividelineVisible(int visiable) {
	}

	public View getPopUpBtn() {
		return popUpBtn;
	}

	public TextView getBtnPopUp() {
		return popUpBtn;
	}

	public TextView getAppStoreBtn() {
		return appStoreBtn;
	}

	public View getCenterLayout() {
		// Looked up again on each call rather than cached.
		return findViewById(R.id.center_text_layout);
	}

	public TextView getTopTitleView() {
		return titleView;
	}

	public void setPopUpListViewOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		popUpWindow.getListView().setOnItemClickListener(onItemClickListener);
	}

	public void setPopUpDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		popUpWindow.setOnDismissListener(onDismissListener);
	}

	/**
	 * set left button's click event
	 */
	public void setTopLeftClickListener(View.OnClickListener onClickListener) {
		leftBtn.setOnClickListener(onClickListener);
	}

	public void setTopPopClickListener(View.OnClickListener onClickListener) {
		popUpBtn.setOnClickListener(onClickListener);
	}

	/**
	 * set right button's click event
	 */
	public void setTopRightClickListener(OnClickListener onClickListener) {
		rightBtn.setOnClickListener(onClickListener);
	}

	public void setTopTextSize(int size) {
		// TextView.setTextSize reads the size as sp.
		titleView.setTextSize(size);
	}

	public void setTopRightTwoClickListener(View.OnClickListener onClickListener) {
		rightTwoBtn.setOnClickListener(onClickListener);
	}

	public void setTopAdminClickListener(View.OnClickListener onClickListener) {
		rightAdminLayout.setOnClickListener(onClickListener);
	}

	public void setTopAdminBackground(int resId) {
		rightAdminLayout.setBackgroundResource(resId);
	}

	public void setTitleClickListener(View.OnClickListener onClickListener) {
		centerTitleLayout.setOnClickListener(onClickListener);
	}

	public void setTitleClickEnable(boolean enable) {
		centerTitleLayout.setEnabled(enable);
	}

	public void setTopRightBadge() {
		if (rightBadgeView == null) {
			// Created once and bound to rightBtn, then reused by later calls and by
			// hideRightBadge.
			rightBadgeView = new QBadgeView(context).bindTarget(rightBtn)
							.setBadgeBackgroundColor(getResources().getColor(R.color.fc12)).setBadgePadding(8, true).setBadgeGravity(Gravity.TOP | Gravity.END)
							.setGravityOffset(12, 12, true).setShowShadow(false);
		}
		// The same number is set on every call, so repeated calls just show the badge again.
		rightBadgeView.setBadgeNumber(-1);
	}

	public void hideRightBadge() {
		if (rightBadgeView != null) {
			// Does nothing if setTopRightBadge was never called.
			rightBadgeView.hide(false);
		}
	}

	/** 群组头像布局显示工作状态 */
	private void showChatStatus(ChatGroup group, Person p) {
		// With no group, only a person's own status can be shown.
		if (group == null) {
			if (p != null) {
				showWorkStatus(null, p);
				return;
			} else {
				return;
			}
		}
		// Only type 1 groups show a work status; other group types keep the plain name row.
		if (group.groupType == 1) {
			showWorkStatus(group, p);
		}
	}

	public void setTitleTextWidth(int width) {
		titleView.setMaxWidth(width);
	}

	public void setUserAdminTipStatus(int gone) {

		userAdminTipView.setVisibility(gone);
	}

	/**
	 * 设置标题左侧图标，-1 表示清除
	 */
	public void setTitleLeftDrawable(int id) {
		// -1 clears all of the title's compound drawables, not just the left one.
		if (id == -1) {
			ActivityUtils.clearDrawables(titleView);
		} else {
			ActivityUtils.setLeftDrawable(titleView, id);
		}

	}

	/**
	 * 邀请同事和外部人的标题栏
	 */
	public void setCommmonInviteTitleVisible(int visiable) {

		commonInviteLayout.setVisibility(visiable);
	}

	/**
	 * 获取inviteColleagueBtn
	 */
	public TextView getInviteColleagueBtn() {

		return inviteColleagueBtn;
	}

	/**
	 * 获取inviteExtFriendBtn
	 */
	public TextView getInviteExtfriendBtn() {

		return inviteExtFriendBtn;
	}

	/** 显示右侧扩展图标，优先按url加载，否则用本地资源 */
	public void setExpandIcon(int resId, String url, View.OnClickListener listener) {
		// The stub exists only until its first inflate, which replaces it, so later calls find
		// null and reuse the inflated image.
		ViewStub stub = (ViewStub) findViewById(R.id.viewstub_expand);
		if (stub != null) {
			stub.inflate();
		}
		expandImageView = (ImageView) findViewById(R.id.iv_image);
		if (expandImageView != null) {
			// A non-empty URL takes precedence and resId is ignored; otherwise the local resource
			// is shown.
			if (!TextUtils.isEmpty(url)) {
				ImageLoader.loadImageWithPlaceholder(context, url, expandImageView, 0);
			} else {
				expandImageView.setImageResource(resId);
			}
			// A null listener keeps any listener set earlier.
			if (listener != null) {
				expandImageView.setOnClickListener(listener);
			}
		}
	}

	public void rotateView(final View view, final boolean isright, final float angle) {
		// isright turns from 0 to angle; otherwise from angle back to 0. Example: rotateViewBy45
		// with true goes 0 to 45, then false goes 45 to 0.
		float fromDegrees = isright ? 0 : angle;
		float toDegrees = isright ? angle : 0;
		RotateAnimation rotateAnim = new RotateAnimation(fromDegrees, toDegrees,
						Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(150);
		rotateAnim.setFillAfter(true);
		rotateAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The view is disabled while it turns, so taps during the 150 ms cannot start an
				// overlapping rotation.
				view.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setEnabled(true);
			}
		});
		view.startAnimation(rotateAnim);
	}

	public void rotateViewBy45(View view, boolean isRight) {
		rotateView(view, isRight, 45);
	}

	public void setTitleBackgroundResource(int resId) {
		rootLayout.setBackgroundResource(resId);
	}

	public void setTitleBgColorAndStyle(int resId, boolean darkStyle, boolean leftImageCode) {
		setTitleBgColorAndStyle(resId, darkStyle, leftImageCode, false);
	}

	public void setTitleBgColorAndStyle(int resId, boolean darkStyle, boolean leftImageCode,
					boolean isMaterialDesign) {
		// resId is a color resource resolved here; the status bar is then coloured from the same
		// resource.
		rootLayout.setBackgroundColor(getResources().getColor(resId));
		if (darkStyle) {
			setBtnStyleDark(leftImageCode, isMaterialDesign);
		} else {
			setBtnStyleLight(leftImageCode);
		}

		if (context instanceof Activity) {
			// Passes the resource id, not the resolved color, unlike the ARGB variant below.
			WindowBarUtils.setStatusBarColor2((Activity) context, resId, darkStyle);
		}
	}

	public void setTitleBgARGBColorAndStyle(int color, boolean darkStyle, boolean leftImageCode) {
		// color is a raw ARGB value, used directly for the bar and status bar.
		rootLayout.setBackgroundColor(color);
		if (darkStyle) {
			// Uses the one-argument dark style, which always passes isMaterialDesign as false.
			setBtnStyleDark(leftImageCode);
		} else {
			setBtnStyleLight(leftImageCode);
		}

		if (context instanceof Activity) {
			WindowBarUtils.setFullScreenStatusBar((Activity) context, color, darkStyle);
		}
	}

	public View getLeftAvatar() {
		return leftAvatarView;
	}
}
