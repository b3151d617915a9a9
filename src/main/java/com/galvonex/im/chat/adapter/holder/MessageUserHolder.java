/*
 * Binds the sender column beside a chat bubble: the avatar, name, department, an inactive-user
 * badge and a work-status emoji icon. bind resolves the sender Person from the message's
 * fromUserId and the callback's group. It fills the name and department only for left-shown
 * messages, then always rebinds the avatar and finally refreshes the status icon. bindNameAndDept
 * writes the sender name back into the message and may copy a member's department into the Person;
 * the avatar's long-press mention later reads that nickname. Avatar touches go through a gesture
 * detector whose three handlers share one throttle timestamp.
 */
package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.view2.BadgeView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.ListUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.status.model.WorkStatus;
import com.galvonex.im.chat.entity.MessageDirectionHelper;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.message.ChatMessageFactory;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.search.navigation.SearchNavigator;
import com.galvonex.ui.common.ListItemHolder;

/**
 * 气泡左侧的信息
 */
public class MessageUserHolder {

    /**
     * Used to build the gesture detector and, when it is a ChatActivity, to insert mentions, open
     * user info and start the group search.
     */
    private Activity hostActivity;

    private ImageView avatarView;
    private TextView nameView;
    private TextView deptView;
    /**
     * Anchored on the avatar; each bindAvatar hides it first, and it is shown again only as the
     * leave badge for inactive senders.
     */
    public BadgeView badgeView;

    /**
     * May be null when the inflated layout has no status icon view, in which case updateWorkStatus
     * does nothing.
     */
    private ImageView statusIcon;

    public MessageUserHolder(Activity activity, View view){
        hostActivity = activity;
        this.avatarView = (ImageView) view.findViewById(R.id.person_chat_avatar);
        this.nameView = view.findViewById(R.id.chatting_msg_item_username);
        this.deptView = view.findViewById(R.id.chatting_msg_item_userdept);

        // The badge is attached to avatarView, so the avatar must be looked up before this line.
        this.badgeView = new BadgeView(activity, avatarView);

        this.statusIcon = (ImageView) view.findViewById(R.id.chatting_msg_item_status_icon);
    }

    /**
     * Hides the icon first so a recycled row never keeps the previous sender's icon. It shows it
     * only when the status has an emoji, has a non-empty type other than "custom", and the emoji
     * maps to a non-negative resource id in compactEmojiResMap. For example, a status of type
     * "custom" stays hidden even with an emoji set.
     */
    private void updateWorkStatus(Person p) {
        if (statusIcon == null) {
            return;
        }
        statusIcon.setVisibility(View.GONE);
        if (p == null) {
            return;
        }
        String workStatusJson = p.workStatusJson;
        if (TextUtils.isEmpty(workStatusJson)) {
            return;
        }
        WorkStatus workStatus = new WorkStatus(workStatusJson);
        if (!TextUtils.isEmpty(workStatus.getEmoji())
            && !TextUtils.isEmpty(workStatus.getType())
            && !TextUtils.equals(workStatus.getType(), "custom")) {
            Integer icon = EmojiHelper.compactEmojiResMap.get(workStatus.getEmoji());
            if (icon != null && icon >= 0) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(icon);
            }
        }
    }




    /**
     * A null message returns without touching any view. itemCallback is dereferenced
     * unconditionally for getGroup, so callers must pass a non-null callback here.
     */
    public void bind(final Message2 message, final ChatItemCallback itemCallback){
        if(message == null) {
            return;
        }

        Person fromP =
            ChatMessageFactory.resolvePerson(message.fromUserId, itemCallback.getGroup());

        //启用左边侧较信息显示
        if(message.isLeftShow()) {
            // When isLeftShow is false, the name and department views are not touched here and
            // keep their current state.
            bindNameAndDept(message, itemCallback, fromP);
        }
        //绑定头像
        bindAvatar(fromP, itemCallback, message);


        this.updateWorkStatus(fromP);
    }



    private void bindNameAndDept(Message2 message, ChatItemCallback itemCallback, Person fromP) {
        if(message == null) {
            return;
        }

        // The holder is reused across rows, so both views start hidden and are shown again only by
        // the rules below.
        this.nameView.setVisibility(View.GONE);
        this.deptView.setVisibility(View.GONE);

        // The name is considered only when the sender is known as a Person or the message has a
        // nickname. Group types 2, 4 and 6 always show it. Type 3 shows it only for incoming
        // messages whose sender id starts with neither "XT-" nor "EXT_". Every other type leaves
        // it hidden.
        if(itemCallback != null && (fromP != null || !StringUtils2.isBlank(message.nickname))) {
            if(itemCallback.groupType == 2
                    || itemCallback.groupType == 4
                    || itemCallback.groupType == 6) {
                nameView.setVisibility(View.VISIBLE);
            }else if(itemCallback.groupType == 3 &&
                    !MessageDirectionHelper.isOutgoing(message.direction) && fromP != null
                    && !fromP.id.startsWith("XT-") && !fromP.id.startsWith("EXT_")){
                nameView.setVisibility(View.VISIBLE);
            }
        }

        // The resolved Person's name overrides the message nickname and is stored back into the
        // message, so the long-press mention uses it.
        if(fromP != null){
            message.nickname = fromP.name;
        }//获取消息的姓名

        // An empty nickname leaves whatever text the recycled view already had.
        setTextIfNotEmpty(nameView, message.nickname);

        // An external sender who is an external member of this group gets the label drawable. The
        // company name goes into the department view only when the name itself is visible.
        if(fromP != null && fromP.isExtPerson()
            && itemCallback != null
            && itemCallback.isExtMember(fromP.wbUserId)) {
            ActivityUtils.setLeftDrawable(nameView, R.drawable.contact_tip_wai_label);
            if (nameView.getVisibility() == View.VISIBLE) {
                deptView.setVisibility(View.VISIBLE);
                setTextIfNotEmpty(deptView, fromP.company_name);
            }
        } else {
            // Clears the label so a recycled row does not keep it. For internal members, it copies
            // the group member's department into the Person object so the department check below
            // can use it.
            ActivityUtils.clearDrawables(nameView);
            if(fromP != null
                    && itemCallback != null
                    && !itemCallback.isExtMember(fromP.wbUserId)
                    && itemCallback.getMember(fromP.wbUserId) != null) {
                fromP.department = itemCallback.getMember(fromP.wbUserId).department;
            }

        }

        // In an external group the department is shown whether or not it matches the current
        // user's. In other groups it is shown only when it differs: for example, a colleague from
        // the same department in a normal group shows no department. This can replace the company
        // name set above.
        if(fromP != null && itemCallback != null && itemCallback.isShowDepartment() && !ListUtils.isEmpty(fromP.department)) {
            if (itemCallback.isExtGroup() && CurrentUser.get().isSameDepartment(fromP)) {
                deptView.setVisibility(View.VISIBLE);
                deptView.setText(fromP.department);
            } else if (!CurrentUser.get().isSameDepartment(fromP)) {
                deptView.setVisibility(View.VISIBLE);
                deptView.setText(fromP.department);
            }
        }
    }

    /**
     * Empty or null content leaves the previous text in place instead of clearing it.
     */
    private void setTextIfNotEmpty(TextView textView, String content) {
        if (!TextUtils.isEmpty(content)) {
            textView.setText(content);
        }
    }

    /**
     * Resets the badge and default image first, because the view may still show a previous sender.
     * A null person or one with an empty name falls to the else branch, which removes all touch
     * handling.
     */
    private void bindAvatar(final Person person, final ChatItemCallback callback, final Message2 message) {
        badgeView.hide();
        avatarView.setImageResource(R.drawable.common_img_people);

        if(person != null && !TextUtils.isEmpty(person.name)) {
            boolean isOriginal = false;
            // Bit 2 (value 4) of hasOpened selects the original photo; negative values skip the
            // check. For example, 5 (binary 101) gives (5>>2)&1 = 1, so the original is used,
            // while 3 gives 0.
            if(person.hasOpened >= 0) {
                isOriginal = ((person.hasOpened >> 2) & 1) == 1;
            }

            // This 180-spec URL is used unless the original-photo bit replaces it just below.
            String loadUrl = ImageLoader.appendSpec(person.photoUrl, 180);

             //hasOpened 第 3 位为 1 时使用原始图片
            if(isOriginal){
                loadUrl = person.photoUrl;
            }

            // A non-blank name on an inactive person adds the leave badge, sized from the item
            // head height dimension.
            if (!person.isAcitived()&&!StringUtils2.isNullOrBlank(person.name)){
                ListItemHolder.showLeaveBadge(badgeView,true,(int)MelvenixApplication.getContext().getResources().getDimension(R.dimen.app_main_item_head_height));
            }

            // Normal chats load a cropped image that also takes the person's work status; other
            // chats use the default loader.
            if(callback != null && callback.isChatNormal()){
                ImageLoader.loadCroppedImage(MelvenixApplication.getContext(),loadUrl,avatarView, R.drawable.common_img_people,false,person.workStatus,8,14,20);
            }
            else{
                ImageLoader.loadDefaultImage(MelvenixApplication.getContext(),loadUrl,avatarView);
            }

            // A new detector is built on each bind. lastClickTime lives in the listener, so any
            // handled gesture blocks the other two for one second. For example, a long press
            // handled at 5000 ms causes a double tap at 5800 ms to be ignored, while one at 6100
            // ms is handled.
            GestureDetectorCompat mGestureDetector = new GestureDetectorCompat(hostActivity, new GestureDetector.SimpleOnGestureListener() {
                // 保存上次点击的时间
                long lastClickTime = 0;

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true on down makes the detector's result true for ACTION_DOWN, so
                    // the view keeps receiving the rest of the gesture.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    long curTimr = SystemClock.elapsedRealtime();
                    if (curTimr > lastClickTime
                            && curTimr - lastClickTime > 1 * 1000) {
                        lastClickTime = curTimr;

                        // A mention is inserted only with a non-blank nickname and a ChatActivity
                        // host, after its bottom state is reset.
                        if(!StringUtils2.isBlank(message.nickname)
                                && hostActivity instanceof ChatActivity){
                            ((ChatActivity) hostActivity).resetBottomState();
                            ((ChatActivity) hostActivity).insertAtMention(message.nickname);
                        }
                    }
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    long curTimr = SystemClock.elapsedRealtime();
                    if (curTimr > lastClickTime
                            && curTimr - lastClickTime > 1 * 1000) {
                        lastClickTime = curTimr;

                        // Opens a group search limited to this sender, with a slide-in-from-right
                        // transition. It returns true even when throttled, so the tap is consumed
                        // either way.
                        final String groupId = callback.groupId;
                        final String fromPersonId = person.id;
                        final String nick = person.name;

                        if(hostActivity != null) {
                            SearchNavigator.openGroupSearch(hostActivity, groupId, fromPersonId, nick, true);
                            hostActivity.overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);
                        }
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    long curTimr = SystemClock.elapsedRealtime();
                    if (curTimr > lastClickTime
                            && curTimr - lastClickTime > 1 * 1000) {
                        lastClickTime = curTimr;

                        // This fires only after the double-tap timeout has passed. The current
                        // user's own object is passed when the sender is the current user;
                        // otherwise the person cached by wb id is passed.
                        if(hostActivity instanceof ChatActivity){
                            ((ChatActivity) hostActivity).openUserInfo(message.fromUserId,
                                    CurrentUser.get().isCurrentMe(message.fromUserId) ? CurrentUser.get() : Cache.getPersonByWbId(message.fromUserId));
                        }

                    }
                    return true;
                }
            });

            View.OnTouchListener touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The detector's return value decides whether the avatar consumes each event.
                    return mGestureDetector.onTouchEvent(motionEvent);
                }
            };

            avatarView.setOnTouchListener(touchListener);
        }
        else {
            // All three handlers are cleared so a recycled avatar cannot act on a previous sender.
            avatarView.setOnTouchListener(null);
            avatarView.setOnClickListener(null);
            avatarView.setOnLongClickListener(null);
        }



    }

}
