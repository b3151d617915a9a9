/*
 * Binds one row of a list to its child views, showing contacts, chat groups and file entries with
 * an avatar, two text lines, optional right-hand controls and badges. The constructor looks up
 * every child view once from the given root, and the binders and setters then change only those
 * cached views. readAttributes applies the XML flags and sizes once, and the bind methods set
 * text, images and visibility per item. Rows are reused, so anything one binder sets only for some
 * items must be undone by a binder that always runs, by resetViews, or by the binder that set it.
 */
package com.galvonex.ui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.ui.view2.BadgeView;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.im.group.SpecialGroupType;
import com.galvonex.ui.common.transform.AvatarTransformation;

public class CommonListItemView extends ListItemHolder {
    /**
     * Gray tag inflated on first use and then reused; setAdminMaskVisible adds it to or removes it
     * from nameLayout.
     */
    private TextView adminMaskView;
    private TextView partTimeMaskView;
    /**
     * Display defaults used when the XML omits a flag; readAttributes may overwrite them and then
     * applies them to the views.
     */
    private boolean showAvatarLayout = true;
    private boolean showSecondLine = true;
    private boolean showRightButton = false;
    private boolean showOutsideFriendsIcon = false;
    private boolean showThirdText = false;
    private boolean showRightIcon = false;
    private ImageView avatar;
    private TextView firstLineText;
    private TextView secondLineText;
    private ImageView outsideFriendsIcon;
    private TextView rightButton;
    private TextView thirdText;
    private ImageView leftCheckIcon;
    public LinearLayout nameLayout;
    private ImageView rightIcon;
    private RelativeLayout avatarLayout;

    private ImageView rightArrow;
    private RelativeLayout rootView;
    private TextView iconManagerText;

    private ImageView relationBottomIcon;
    private View secondLayout;
    //fileitem 额外的view
    private TextView createTimeMinText;
    private TextView fileSizeText;
    private TextView fileOwnerText;
    private TextView timeText;
    private ImageView topAvatarIcon;
    private View leftFirstAvatarLayout;

    private TextView groupClassIcon;
    private TextView groupClassConsumer;

    private RelativeLayout freeCallAndSendMsgRoot;
    private RelativeLayout rightOperateView;
    private ImageView freeCallIcon;
    private ImageView sendMsgIcon;
    private TextView contactPersonIcon;

    private LinearLayout contactStatusRoot;
    private ImageView contactStatusIcon;
    private TextView contactStatusContent;
    private LinearLayout contactPersonDeleteBtn;

    /**
     * Looks up every child once so later binds need no view search; findViewById returns null for
     * ids the inflated layout does not contain, and setters without a null check fail on such
     * rows.
     */
    public CommonListItemView(Context context, View root) {
        super(context);
        avatar = (ImageView) root.findViewById(R.id.avatar);
        firstLineText = (TextView) root.findViewById(R.id.first_line_text);
        secondLineText = (TextView) root.findViewById(R.id.second_line_text);
        outsideFriendsIcon = (ImageView) root.findViewById(R.id.outside_friends_icon);
        rightButton = (TextView) root.findViewById(R.id.right_btn);
        thirdText = (TextView) root.findViewById(R.id.third_text);
        leftCheckIcon = (ImageView) root.findViewById(R.id.left_check_icon);
        // Builds a BadgeView from the avatar's context and the avatar view, so the avatar must
        // exist in every layout this holder is used with.
        badgeView = new BadgeView(avatar.getContext(), avatar);
        nameLayout = (LinearLayout) root.findViewById(R.id.llName);
        rightIcon = (ImageView) root.findViewById(R.id.right_icon);
        avatarLayout = (RelativeLayout) root.findViewById(R.id.avatar_layout);
        rightArrow = (ImageView) root.findViewById(R.id.right_arrow);
        rootView = (RelativeLayout) root.findViewById(R.id.root);
        iconManagerText = (TextView) root.findViewById(R.id.tv_icon_manager);
        relationBottomIcon = (ImageView) root.findViewById(R.id.relation__bottom_icon);
        secondLayout = root.findViewById(R.id.second_layout);
        createTimeMinText = (TextView) root.findViewById(R.id.createTimeMin);
        fileSizeText = (TextView) root.findViewById(R.id.fileSize);
        fileOwnerText = (TextView) root.findViewById(R.id.tv_fileowner);
        timeText = (TextView) root.findViewById(R.id.time);
        topAvatarIcon = (ImageView) root.findViewById(R.id.common_item_withavatar_iv_top);
        leftFirstAvatarLayout = root.findViewById(R.id.left_first_avatar_layout);
        groupClassIcon = (TextView) root.findViewById(R.id.group_class_icon);
        groupClassConsumer = (TextView) root.findViewById(R.id.group_class_consumer);
        freeCallAndSendMsgRoot = (RelativeLayout) root.findViewById(R.id.rl_freecall_and_sendmsg_root);
        rightOperateView = (RelativeLayout) root.findViewById(R.id.rl_right_operate_view);
        freeCallIcon = (ImageView) root.findViewById(R.id.iv_free_call);
        sendMsgIcon = (ImageView) root.findViewById(R.id.iv_send_msg);
        contactPersonIcon = (TextView) root.findViewById(R.id.tv_contact_person_icon);
        contactStatusRoot = (LinearLayout) root.findViewById(R.id.contact_status_ll_root);
        contactStatusIcon = (ImageView) root.findViewById(R.id.contact_status_iv_icon);
        contactStatusContent = (TextView) root.findViewById(R.id.contact_status_tv_content);
        contactPersonDeleteBtn = (LinearLayout) root.findViewById(R.id.contact_person_delete_btn);
    }

    /**
     * The format string from the resource wraps the draft, and the first four characters of the
     * result get the highlight color. The formatted text must be at least four characters long for
     * setSpan to accept the range. An empty draft leaves the line's previous text in place.
     */
    static void setHighlightedText(String draftMsgContent, TextView secondLineText) {
        if (!TextUtils.isEmpty(draftMsgContent)) {
            SpannableStringBuilder style = new SpannableStringBuilder(String.format(secondLineText.getContext().getString(R.string.ext_226), draftMsgContent));
            style.setSpan(new ForegroundColorSpan(secondLineText.getContext().getResources().getColor(R.color.invites_colleagues_point)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            secondLineText.setText(style);
        }
    }

    /**
     * Same as bindContact with the generic people image as the fallback avatar.
     */
    public void bindDefaultContact(ChatGroup mGroupSearchResultList) {
        bindContact(mGroupSearchResultList, R.drawable.common_img_people);
    }

    /**
     * A draft that is not blank takes precedence over the last message, so a whitespace-only draft
     * still shows the last message. Otherwise the summary, notify fields and mention count go to
     * GroupListItemView, which fills the second line.
     */
    public void bindLastMessage(ChatGroup group) {
        if (!StringUtils2.isBlank(group.draftMsg)) {
            setHighlightedText(group.draftMsg, secondLineText);
        } else {
            String content = group.lastMsgContent;
            GroupListItemView.setMessageSummary(0, group.notifyType, group.notifyDesc, secondLineText, content, group.mentionUnreadCount);
        }

    }

    public void setFileOwnerColor(ColorStateList color) {
        if (null != fileOwnerText) {
            fileOwnerText.setTextColor(color);
        }
    }

    public LinearLayout getContactStatusRoot() {
        return contactStatusRoot;
    }

    public ImageView getContactStatusIcon() {
        return contactStatusIcon;
    }

    public TextView getContactStatusContent() {
        return contactStatusContent;
    }

    public LinearLayout getContactPersonDeleteBtn() {
        return contactPersonDeleteBtn;
    }

    /**
     * Halves the horizontal padding on each call with integer division, so calling it twice on a
     * row compounds: for example, a left padding of 15 becomes 7, then 3.
     */
    public void shrinkRightButtonPadding() {
        rightButton.setPadding(rightButton.getPaddingLeft() / 2,
                rightButton.getPaddingTop(), rightButton.getPaddingRight() / 2,
                rightButton.getPaddingBottom());
    }

    public void clearFirstLineDrawables() {
        firstLineText.setCompoundDrawables(null, null, null, null);
    }

    public void clearSecondLineDrawables() {
        secondLineText.setCompoundDrawables(null, null, null, null);
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    public TextView getSecondLineText() {
        return secondLineText;
    }

    /**
     * 左边选中框是否显示
     */
    public int getLeftCheckVisibility() {
        // Reports INVISIBLE as GONE, so callers only ever see VISIBLE or GONE.
        return (leftCheckIcon.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE;
    }

    public int getRightIconVisibility() {
        return rightIcon.getVisibility();
    }

    public RelativeLayout getRightOperateView() {
        return rightOperateView;
    }

    public RelativeLayout getFreeCallAndSendMsgRoot() {
        return freeCallAndSendMsgRoot;
    }

    public ImageView getSendMsgIcon() {
        return sendMsgIcon;
    }

    public ImageView getFreeCallIcon() {
        return freeCallIcon;
    }

    public TextView getContactPersonIcon() {
        return contactPersonIcon;
    }

    /**
     * Both labels are hidden first so a reused row never keeps the previous group's label. Only
     * "customer" shows the consumer label, with the ext icon added only when isExtGroup is true.
     * "dept", "entire" and "space" each show their own text, and dept and entire share one
     * background. Any other level, null included, shows the ext icon only when isExtGroup is true.
     */
    public void setGroupClass(String groupLevel, boolean isExtGroup) {
        groupClassIcon.setVisibility(View.GONE);
        groupClassConsumer.setVisibility(View.GONE);
        if (TextUtils.equals(groupLevel, "customer")) {
            groupClassConsumer.setVisibility(View.VISIBLE);
            if (isExtGroup) {
                groupClassIcon.setText(R.string.ext_group);
                groupClassIcon.setVisibility(View.VISIBLE);
                groupClassIcon.setBackgroundResource(R.drawable.bg_ext_group_icon);
            }
        } else if (TextUtils.equals(groupLevel, "dept")) {
            groupClassIcon.setText(R.string.ext_588);
            groupClassIcon.setVisibility(View.VISIBLE);
            groupClassIcon.setBackgroundResource(R.drawable.bg_dept_group_icon);
        } else if (TextUtils.equals(groupLevel, "entire")) {
            groupClassIcon.setText(R.string.ext_588_1);
            groupClassIcon.setVisibility(View.VISIBLE);
            groupClassIcon.setBackgroundResource(R.drawable.bg_dept_group_icon);
        } else if (TextUtils.equals(groupLevel, "space")) {
            groupClassIcon.setText(R.string.ext_588_2);
            groupClassIcon.setVisibility(View.VISIBLE);
            groupClassIcon.setBackgroundResource(R.drawable.bg_linkspace_group_icon);
        } else if (isExtGroup) {
            groupClassIcon.setText(R.string.ext_group);
            groupClassIcon.setVisibility(View.VISIBLE);
            groupClassIcon.setBackgroundResource(R.drawable.bg_ext_group_icon);
        }

    }

    public void loadAvatar(String avatarUrl, int placeholderRes) {
        ImageLoader.loadImageWithPlaceholder(mContext, avatarUrl, avatar, placeholderRes);
    }

    /**
     * Hides the relation marker first, because only relation groups with a URL turn it back on. A
     * null group changes nothing else, so the avatar and title from the previous item stay.
     */
    public void bindContact(ChatGroup cgm, int defaultAvatar) {
        relationBottomIcon.setVisibility(View.GONE);

        if (cgm != null) {
            // Special groups take both their icon and their title from SpecialGroupType by
            // groupId, with no network load.
            if (cgm.isInventGroup()) {
                //特殊群使用本地默认图片
                avatar.setImageResource(SpecialGroupType.forKey(cgm.groupId).getIconResId());
                firstLineText.setText(SpecialGroupType.forKey(cgm.groupId).getTitleResId());
            } else {
                String headUrl = cgm.headerUrl;
                // A relative path gets the server host as prefix: "/img/a.png" becomes host +
                // "/img/a.png". Absolute http or https URLs are kept as they are.
                if (!TextUtils.isEmpty(headUrl) && !headUrl.startsWith("http")) {
                    headUrl = ServerConfig.host + headUrl;
                }

                if (cgm.isRelationGroup()) {
                    // Relation groups always fall back to the company image, replacing the
                    // caller's default avatar.
                    defaultAvatar = R.drawable.relation_company;
                    if (!TextUtils.isEmpty(headUrl)) {
                        relationBottomIcon.setVisibility(View.VISIBLE);
                    }
                }

                // groupType decides the URL form. Type 1 uses BitmapUtils' thumbnail URL and type
                // 2 gets "/2" appended. Type 101 picks between those two by tag, which must be
                // non-null for that type. Other types load the URL unchanged.
                if (cgm.groupType == 1) {
                    headUrl = BitmapUtils.getThumbUrl(headUrl);
                } else if (cgm.groupType == 2) {
                    headUrl += "/2";
                } else if (cgm.groupType == 101) {
                    if (cgm.tag.equals("1")) {
                        headUrl = BitmapUtils.getThumbUrl(headUrl);
                    } else if (cgm.tag.equals("2")) {
                        headUrl += "/2";
                    }
                }
                // Uses the application context, not the row's context, for the load.
                ImageLoader.loadImageWithSmallPlaceholder(MelvenixApplication.getContext(),
                        headUrl, avatar, defaultAvatar);


            }

        }
    }

    public void loadAvatarWithName(String url, String name) {
        // Loads the URL into the avatar with the people placeholder and passes the name to
        // ImageLoader with fixed numeric arguments.
        ImageLoader.loadCroppedImage(MelvenixApplication.getContext(), url, avatar, R.drawable.common_img_people, false, name, 8, 14, 20);
    }

    public void setFirstLineTextSize(int unit, float size) {
        firstLineText.setTextSize(unit, size);
    }

    /**
     * Runs once per holder and applies the XML attributes. The TypedArray is read by raw index
     * into the CommonListItem styleable, so these indices must match that declaration's order.
     */
    @Override
    public void readAttributes(AttributeSet attrs) {
        // layout params
        int avatarPadding = 0;
        int avatarSize = 0;
        int avatarMargin = 0;

        if (attrs != null) {
            TypedArray a = mContext.obtainStyledAttributes(attrs, com.hqy.yzj.R.styleable.CommonListItem);
            if (a != null) {
                // Load layout attributes
                showAvatarLayout = a.getBoolean(2, showAvatarLayout);
                showSecondLine = a.getBoolean(3, showSecondLine);
                showRightButton = a.getBoolean(4, showRightButton);
                showOutsideFriendsIcon = a.getBoolean(5,
                        showOutsideFriendsIcon);
                showThirdText = a.getBoolean(6, showThirdText);
                showRightIcon = a.getBoolean(7, showRightIcon);

                // A value of 0 means the attribute is unset; the avatar is resized below only when
                // avatarSize is non-zero.
                avatarSize = a.getDimensionPixelSize(8, 0);
                avatarPadding = a.getDimensionPixelSize(9, 0);
                avatarMargin = a.getDimensionPixelSize(10, 0);

                boolean showArrow = a.getBoolean(21, false);
                if (showArrow) {
                    // When hidden, the arrow is INVISIBLE rather than GONE, so it still keeps its
                    // space in the row.
                    rightArrow.setVisibility(View.VISIBLE);
                } else {
                    rightArrow.setVisibility(View.INVISIBLE);
                }
                
                //自定义右侧按钮的样式
                int rightButtonTextColor = a.getColor(23, 0);
                // A color of 0 counts as unset and gives the button the invite selector background
                // instead, so a fully transparent text color cannot be requested this way.
                if (rightButtonTextColor == 0) {
                    rightButton.setBackgroundResource(R.drawable.selector_bg_btn_invite);
                } else {
                    rightButton.setTextColor(rightButtonTextColor);
                }
                
                int rightButtonTextSize = a.getDimensionPixelSize(12, 0);
                if (rightButtonTextSize != 0) {
                    // The size comes from getDimensionPixelSize, so it is applied in pixel units
                    // to avoid being scaled a second time.
                    rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightButtonTextSize);
                }
                // Recycling returns the TypedArray to the system pool; it must not be read after
                // this.
                a.recycle();
            }
        }

        // adjust layout params
        if (showAvatarLayout) {
            if (avatarSize != 0) {
                // Padding and margin are applied only together with a custom size. The margin is
                // horizontal only. The cast requires avatarLayout's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarLayout.getLayoutParams();
                params.height = avatarSize;
                params.width = avatarSize;
                if (avatarPadding != 0) {
                    avatarLayout.setPadding(avatarPadding, avatarPadding, avatarPadding, avatarPadding);
                }
                if (avatarMargin != 0) {
                    params.setMargins(avatarMargin, 0, avatarMargin, 0);
                }
                // Reassigning the params makes the new size take effect and triggers a re-layout.
                avatarLayout.setLayoutParams(params);
            }
        }

        // display attributes
        avatarLayout.setVisibility(showAvatarLayout ? View.VISIBLE : View.GONE);
        secondLineText.setVisibility(showSecondLine ? View.VISIBLE : View.GONE);
        // The second layout is only ever hidden here; a true flag does not make it visible, and it
        // keeps its XML visibility.
        if (!showSecondLine) {
            secondLayout.setVisibility(View.GONE);
        }
        rightButton.setVisibility(showRightButton ? View.VISIBLE : View.GONE);
        outsideFriendsIcon.setVisibility(showOutsideFriendsIcon ? View.VISIBLE : View.GONE);
        thirdText.setVisibility(showThirdText ? View.VISIBLE : View.GONE);
        rightIcon.setVisibility(showRightIcon ? View.VISIBLE : View.GONE);
    }

    public void setFirstLineText(CharSequence text) {
        firstLineText.setText(text);
    }

    public void setSecondLineText(CharSequence text) {
        secondLineText.setText(text);
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setLeftCheckClickListener(View.OnClickListener listener) {
        leftCheckIcon.setOnClickListener(listener);
    }

    public void setRightButtonEnabled(boolean enable) {
        rightButton.setEnabled(enable);
    }

    public void setRightButtonClickable(boolean clickable) {
        rightButton.setClickable(clickable);
    }

    public void setLeftCheckTagValue(boolean tag) {
        leftCheckIcon.setTag(tag);
    }

    /**
     * Removing before adding keeps the tag from being added twice. addView throws if the view
     * already has a parent, and removeView does nothing when the tag is absent. The 10 margin is
     * in raw pixels.
     */
    public void setAdminMaskVisible(boolean visible) {
        if (adminMaskView == null) {
            LayoutInflater inflater = LayoutInflater.from(firstLineText.getContext());
            adminMaskView = (TextView) inflater.inflate(R.layout.common_mask_tips_gray, null);
            adminMaskView.setText(R.string.common_mask_tips_admin);
        }

        nameLayout.removeView(adminMaskView);
        if (visible) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            nameLayout.addView(adminMaskView, params);
        }
    }

    /**
     * Works like setAdminMaskVisible with its own tag view, so both tags can show at once in
     * nameLayout; each is placed after whatever nameLayout already holds, in the order they are
     * added.
     */
    public void setPartTimeMaskVisible(boolean visible) {

        if (partTimeMaskView == null) {

            LayoutInflater inflater = LayoutInflater.from(firstLineText.getContext());
            partTimeMaskView = (TextView) inflater.inflate(R.layout.common_mask_tips_gray, null);
            partTimeMaskView.setText(R.string.common_mask_tips_parttimejob);
        }

        nameLayout.removeView(partTimeMaskView);
        if (visible) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            nameLayout.addView(partTimeMaskView, params);
        }
    }

    /**
     * Showing the tag leaves the consumer label as it is, but hiding it also hides the consumer
     * label, so this undoes all of setGroupClass.
     */
    public void setExtGroupVisible(boolean visible) {
        if (visible) {
            groupClassIcon.setText(R.string.ext_group);
            groupClassIcon.setVisibility(View.VISIBLE);
            groupClassIcon.setBackgroundResource(R.drawable.bg_ext_group_icon);
        } else {
            groupClassIcon.setVisibility(View.GONE);
            groupClassConsumer.setVisibility(View.GONE);
        }
    }

    public void setRightIconClickListener(View.OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }

    public void setTopIconVisibility(int visibility) {
        if (null != topAvatarIcon) {
            topAvatarIcon.setVisibility(visibility);
        }
    }

    public void setRightIconResource(@DrawableRes int resId) {
        if (null != rightIcon) {
            rightIcon.setImageResource(resId);
        }
    }

    /**
     * Changes the existing params object in place without setLayoutParams, so the width takes
     * effect at the next layout pass.
     */
    public void setRightButtonWidth(int queryWQithoutContentWidth) {
        rightButton.getLayoutParams().width = queryWQithoutContentWidth;
    }

    public void setRightButtonGravity(int queryGravity) {
        rightButton.setGravity(queryGravity);
    }

    /**
     * Puts the icon at the end of the first line with 8 px padding, at its minimum drawable size.
     * setCompoundDrawables needs bounds to be set first, or nothing is drawn.
     */
    public void setFirstLineDrawableRes(int res) {
        if (null != firstLineText) {
            Drawable drawable = firstLineText.getContext().getResources().getDrawable(res);
            firstLineText.setCompoundDrawablePadding(8);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            firstLineText.setCompoundDrawables(null, null, drawable, null);
        }

    }

    /**
     * Changes the text and its container together; resetViews relies on this to restore both.
     */
    public void setSecondLayoutVisibility(int visibility) {
        secondLineText.setVisibility(visibility);
        secondLayout.setVisibility(visibility);
    }

    /**
     * Each side is capped at 15 dp: at density 2 the cap is 30 px, so a 48 px icon draws at 30 px
     * and a 20 px icon stays at 20 px.
     */
    public void setSecondLineDrawableRes(int res) {
        Drawable drawable = secondLineText.getContext().getResources().getDrawable(res);
        secondLineText.setCompoundDrawablePadding(8);
        drawable.setBounds(0, 0, Math.min(drawable.getMinimumWidth(), DensityUtils.dipToPx(mContext, 15)), Math.min(drawable.getMinimumHeight(), DensityUtils.dipToPx(mContext, 15)));
        secondLineText.setCompoundDrawables(null, null, drawable, null);
    }

    public void setAvatarResource(int res) {
        avatar.setImageResource(res);
    }

    public void setAvatarLayoutVisibility(int visibility) {
        avatarLayout.setVisibility(visibility);
    }

    public void setAvatarVisibility(int visibility) {
        avatar.setVisibility(visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
    }

    public void setRightButtonBackground(int bgRes) {
        rightButton.setBackgroundResource(bgRes);
    }

    public void setRightButtonBackgroundRes(int res) {
        rightButton.setBackgroundResource(res);
    }

    public void setThirdTextVisibility(int visibility) {
        thirdText.setVisibility(visibility);
    }

    public void setLeftCheckVisibility(int visibility) {
        leftCheckIcon.setVisibility(visibility);
    }

    public void setLeftCheckImageRes(int res) {
        leftCheckIcon.setImageResource(res);
    }

    public void setOutsideFriendsIconVisibility(int visibility) {
        outsideFriendsIcon.setVisibility(visibility);
    }

    public void setRightIconVisibility(int visibility) {
        rightIcon.setVisibility(visibility);
    }

    /**
     * Also makes the icon visible, unlike setRightIconResource, which only changes the image.
     */
    public void setRightIconImageRes(int res) {
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(res);
    }

    public void setRightArrowVisibility(int visibility) {
        rightArrow.setVisibility(visibility);
    }

    public void setRootBackgroundRes(int res) {
        rootView.setBackgroundResource(res);
    }

    public void setIconManagerVisibility(int visibility) {
        iconManagerText.setVisibility(visibility);
    }

    public void setFileSizeVisibility(int visibility) {
        fileSizeText.setVisibility(visibility);
    }

    public void setCreateTimeVisibility(int visibility) {
        createTimeMinText.setVisibility(visibility);
    }

    public void setFileOwnerVisibility(int visibility) {
        fileOwnerText.setVisibility(visibility);
    }

    public void setFileOwnerClickListener(View.OnClickListener listener) {
        fileOwnerText.setOnClickListener(listener);
    }

    /**
     * A blank time leaves the previous text and visibility alone, and this method never hides the
     * view, so reused rows need their own reset.
     */
    public void setTime(String time) {
        if (!StringUtils2.isBlank(time)) {
            if (timeText.getVisibility() == View.GONE) {
                timeText.setVisibility(View.VISIBLE);
            }
            timeText.setText(time);
        }
    }

    /**
     * Unlike the setters below, a blank value clears the line, so a reused row never shows the
     * previous item's name.
     */
    public void setFirstLineTextSafe(String text) {

        if (!StringUtils2.isBlank(text)) {
            firstLineText.setText(text);
        } else {
            firstLineText.setText("");
        }
    }

    public void setSecondLineTextSafe(String text) {

        if (!StringUtils2.isBlank(text)) {
            secondLineText.setText(text);
        } else {
            secondLineText.setText("");
        }
    }

    /**
     * Passes an empty name, so only the URL and the placeholder decide the image.
     */
    public void loadAvatarUrl(String url) {
        loadAvatarWithName(url, "");
    }

    public void loadAppAvatar(String url) {
        ImageLoader.loadDefaultTransformedImage(mContext, url, avatar, R.drawable.app_img_app_normal);
    }

    /**
     * Both branches use the same CenterCrop plus AvatarTransformation chain and the same 300 ms
     * fade, so the placeholder looks like loaded avatars. With a URL, the people image shows while
     * loading and after an error.
     */
    public void loadCircleAvatar(String url) {
        if (StringUtils2.isNullOrBlank(url)) {
            Glide.with(MelvenixApplication.getContext())
                    .load(R.drawable.common_img_people)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .crossFade(300)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(MelvenixApplication.getContext()), new AvatarTransformation(MelvenixApplication.getContext()))
                    .into(avatar);
        } else {
            Glide.with(MelvenixApplication.getContext())
                    .load(url)
                    .placeholder(R.drawable.common_img_people)
                    .error(R.drawable.common_img_people)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .crossFade(300)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(MelvenixApplication.getContext()), new AvatarTransformation(MelvenixApplication.getContext()))
                    .into(avatar);
        }

    }

    /**
     * Blank text is ignored and the old label stays; the same holds for the file size, create time
     * and owner setters below.
     */
    public void setRightButtonText(String text) {
        if (!StringUtils2.isBlank(text)) {
            rightButton.setText(text);
        }
    }

    public void setFileSizeText(String text) {
        if (!StringUtils2.isBlank(text)) {
            fileSizeText.setText(text);
        }
    }

    public void setCreateTimeText(String text) {
        if (!StringUtils2.isBlank(text)) {
            createTimeMinText.setText(text);
        }
    }

    public void setFileOwnerText(String text) {
        if (!StringUtils2.isBlank(text)) {
            fileOwnerText.setText(text);
        }
    }

    /**
     * The group's ext mark, set on every bind so a recycled row does not keep another group's.
     */
    public void bindGroupState(ChatGroup group) {
        setExtGroupVisible(group != null && group.isExtGroup());
    }

    /**
     * Second line listing the group's member names; hidden when no member name is known.
     */
    public void setGroupMembersSubtitle(ChatGroup group) {
        // Joins names with ", " and skips null people and empty names: A, null, "" and B give "A,
        // B". With no usable name the whole second layout is hidden, and a later row must make it
        // visible again, for example with resetViews.
        StringBuilder names = new StringBuilder();
        if (group != null && group.paticipant != null) {
            for (Person person : group.paticipant) {
                if (person != null && !TextUtils.isEmpty(person.name)) {
                    if (names.length() > 0) {
                        names.append(", ");
                    }
                    names.append(person.name);
                }
            }
        }
        if (names.length() > 0) {
            setSecondLayoutVisibility(View.VISIBLE);
            setSecondLineText(names.toString());
        } else {
            setSecondLayoutVisibility(View.GONE);
        }
    }

    /**
     * Loads the person's photo into the given avatar view; size is the view's side in pixels.
     */
    public void loadPersonAvatar(ImageView avatarView, Person person, int size) {
        // The photo URL comes from ImageLoader.getPhotoUrl, and the people image stands in while
        // the photo loads.
        ImageLoader.loadImageWithPlaceholder(mContext, ImageLoader.getPhotoUrl(person), avatarView, R.drawable.common_img_people);
    }

    /**
     * The name the avatar stands for, told to accessibility; clearAvatar removes it.
     */
    public void setAvatarName(String name) {
        avatar.setContentDescription(name);
    }

    /**
     * Clears the description on the view passed in, which may be a view other than this row's
     * avatar.
     */
    public void clearAvatar(ImageView avatarView) {
        avatarView.setContentDescription(null);
    }

    /**
     * Undoes what the type-specific binders set only for some rows, before a recycled row is bound.
     */
    public void resetViews() {
        // The drawables are cleared before the second layout is shown again, so a reused row never
        // shows an old icon when its second line reappears.
        clearFirstLineDrawables();
        clearSecondLineDrawables();
        setSecondLayoutVisibility(View.VISIBLE);
        setLeftCheckVisibility(View.GONE);
        setRightIconVisibility(View.GONE);
    }
}
