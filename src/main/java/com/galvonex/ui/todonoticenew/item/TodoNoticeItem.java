package com.galvonex.ui.todonoticenew.item;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.ListUtils;
import com.galvonex.ui.todonoticenew.data.TodoControlData;
import com.galvonex.ui.todonoticenew.item.control.TodoControlPopup;
import com.galvonex.ui.todonoticenew.util.TodoNoticeManager;
import com.galvonex.ui.todonoticenew.util.ViewAnimations;

import java.util.ArrayList;
import java.util.List;

public abstract class TodoNoticeItem implements ItemActionListener {

    /**
     * Set through setControlType; 1 hides the whole control area of every row bound afterwards,
     * any other value shows it.
     */
    private int controlType = 0;
    /**
     * One popup per item instance, reused for every row this instance binds.
     */
    private TodoControlPopup controlPanel = new TodoControlPopup();
    /**
     * Position and buttonParams index of the last pressed action, read by the animation end
     * listeners when they forward the click.
     */
    private int mItemPosition = 0;
    private int buttonIndex = 0;
    /**
     * Set true by each press; createControlHideListener acts on the press only while it is true
     * and clears it.
     */
    private boolean isDealing = false;
    /**
     * noticeData, currentHolder and itemType are set by bindItem; currentHolder is also set when
     * the popup opens. Click and animation callbacks read them later, so noticeData and itemType
     * refer to the last bound notice.
     */
    private com.galvonex.ui.todonoticenew.data.TodoNoticeItem noticeData = null;
    private TodoNoticeItem.ViewHolder currentHolder = null;
    private int itemType = 0;
    /**
     * Reused list, cleared and refilled on each bind; the popup and every click handler index into
     * it, so it holds the buttons of the last bound notice.
     */
    private List<TodoControlData.ActionButton> buttonParams = new ArrayList<>();

    /**
     * Each set is built once per item instance. The exit and fade-out sets are rebuilt on each
     * inline press, so their listeners act on the pressed holder.
     */
    private AnimationSet enterAnimSet = null;                            //进场动画
    private AnimationSet exitAnimSet = null;                                //退场动画
    private AnimationSet fadeInSet = null;                                  //渐显
    private AnimationSet fadeOutSet = null;                                 //渐隐


    /**
     * Fills the row's own fields from the current cursor row; reuse says whether convertView may
     * carry a cached holder in its tag.
     */
    public abstract void bindContent(int position, boolean reuse, String uid, View convertView, Cursor cursor);

    /**
     * Prepares the action area of a row: resets recycled views, copies the notice's buttons, binds
     * up to four inline ones and wires the popup trigger. The click handlers read the fields set
     * here, so this runs before any click on the row.
     */
    public void bindItem(final TodoNoticeItem.ViewHolder holder, final int position, final com.galvonex.ui.todonoticenew.data.TodoNoticeItem todoNotice) {
        initAnimations(holder);
        currentHolder = holder;
        noticeData = todoNotice;
        itemType = todoNotice.later;
        // A row view may have shown another notice, possibly one whose deal animation hid noticeBg
        // and detailLayout, so every part is put back to its default first.
        holder.divider2.setVisibility(View.GONE);
        holder.divider3.setVisibility(View.GONE);
        holder.divider4.setVisibility(View.GONE);
        holder.actionText1.setVisibility(View.GONE);
        holder.actionText2.setVisibility(View.GONE);
        holder.actionText3.setVisibility(View.GONE);
        holder.actionText4.setVisibility(View.GONE);
        holder.noticeBg.setVisibility(View.VISIBLE);
        holder.detailLayout.setVisibility(View.VISIBLE);

        // A null btnInfo or a null list leaves buttonParams empty.
        buttonParams.clear();
        if (todoNotice.btnInfo != null && todoNotice.btnInfo.btnParamList != null) {
            buttonParams.addAll(todoNotice.btnInfo.btnParamList);
        }

        if (buttonParams.size() <= 0) {
            holder.controlContent.setVisibility(View.GONE);
        } else {
            // exitAnimSet fills after, so a row that played it would keep its slid-out,
            // transparent look unless the animation is cleared.
            holder.controlContent.clearAnimation();
            holder.controlContent.setVisibility(View.VISIBLE);
            holder.controlRightIcon.setVisibility(View.VISIBLE);
        }

        // Only the first four buttons get inline slots; with five buttons, indices 0 to 3 are
        // shown and the popup is given the whole list.
        for (int i = 0; i < 4; i++) {
            if (buttonParams.size() > i) {
                bindButton(i, position, holder, buttonParams.get(i), todoNotice.later);
            }
        }

        if (controlType == 1) {
            holder.controlParent.setVisibility(View.GONE);
        } else {
            holder.controlParent.setVisibility(View.VISIBLE);
        }
        // The listener captures this row's holder, position and notice, so the popup opens at this
        // row's icon even after other rows bind.
        holder.controlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes onButtonClick animate this row rather than the last bound one.
                currentHolder = holder;
                controlPanel.setButtons(buttonParams);
                controlPanel.setListener(TodoNoticeItem.this);
                controlPanel.show(MelvenixApplication.getContext(), holder.controlIcon, position, todoNotice.later, todoNotice.appid);
                TodoNoticeManager.resetNoticeStyle(todoNotice.category);
            }
        });
    }


    /**
     * A later value of 1 wins over unread: a notice with later 1 and read 0 shows only the later
     * icon. A userId of "-1" never shows the unread icon.
     */
    public void bindReadState(ViewHolder holder, com.galvonex.ui.todonoticenew.data.TodoNoticeItem todoNotice, String userId) {
        holder.laterIcon.setVisibility(View.GONE);
        holder.unreadIcon.setVisibility(View.GONE);
        if (todoNotice.later == 1) {
            holder.laterIcon.setVisibility(View.VISIBLE);
        } else if (todoNotice.read == 0 && !TextUtils.equals(userId, "-1")) {
            holder.unreadIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds each animation set that is still null, so clearing a field before calling it rebuilds
     * just that set with listeners capturing the holder passed in.
     */
    private void initAnimations(final TodoNoticeItem.ViewHolder holder) {
        if (enterAnimSet == null) {
            // Enter fades in while sliding from one own width to the right back into place over
            // 400 ms, holding the end state.
            enterAnimSet = new AnimationSet(true);
            AlphaAnimation fadeAnim = new AlphaAnimation(0.0f, 1.0f);
            TranslateAnimation moveAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            enterAnimSet.addAnimation(fadeAnim);
            enterAnimSet.addAnimation(moveAnim);
            enterAnimSet.setDuration(400);
            enterAnimSet.setFillAfter(true);
            enterAnimSet.setFillEnabled(true);
        }
        if (fadeInSet == null) {
            fadeInSet = new AnimationSet(true);
            AlphaAnimation fadeAnim = new AlphaAnimation(0.0f, 1.0f);
            fadeInSet.addAnimation(fadeAnim);
            fadeInSet.setDuration(400);
        }
        // Exit mirrors enter in 200 ms: it fades out while sliding one own width to the right, and
        // fill after keeps the controls off-screen until the end listener hides them.
        if (exitAnimSet == null) {
            exitAnimSet = new AnimationSet(true);
            AlphaAnimation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
            TranslateAnimation moveAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            // The listener sits on the translate part, which ends with the set because the set's
            // duration applies to both children.
            moveAnim.setAnimationListener(createControlHideListener(holder));
            exitAnimSet.addAnimation(fadeAnim);
            exitAnimSet.addAnimation(moveAnim);
            exitAnimSet.setDuration(200);
            exitAnimSet.setFillAfter(true);
            exitAnimSet.setFillEnabled(true);
        }
        // Fades the right-hand icon out in 230 ms, then hides it so it stays gone once the
        // animation drops.
        if (fadeOutSet == null) {
            fadeOutSet = new AnimationSet(true);
            AlphaAnimation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
            fadeAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    holder.controlRightIcon.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            fadeOutSet.addAnimation(fadeAnim);
            fadeOutSet.setDuration(230);
        }
    }


    private Animation.AnimationListener createControlHideListener(final ViewHolder holder) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.controlContent.setVisibility(View.GONE);
                // Clearing the flag first makes a repeated end callback for the same press do
                // nothing; the size check on buttonIndex covers a list refilled by a later bind
                // with fewer buttons.
                if (isDealing) {
                    isDealing = false;

                    //若设置需要处理之后需炫效果
                    if (buttonParams != null && buttonParams.size() > buttonIndex && buttonParams.get(buttonIndex).btnIsDeal.equalsIgnoreCase("1")) {
                        Animation.AnimationListener listener = createDetailCollapseListener(holder);
                        ViewAnimations.scaleOut(holder.noticeBg, listener);
                    } else {
                        // Forwards the stored position and index with itemType and the appid of
                        // noticeData, both taken from the last bound notice.
                        if (itemActionListener != null && noticeData != null) {
                            itemActionListener.onButtonClick(mItemPosition, buttonIndex, itemType, noticeData.appid);
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    /**
     * First link of the deal chain, run after noticeBg scales out: it hides the detail, shows
     * drawBg and scales noticeBg back in. The chain goes scaleOut, scaleIn, drawLine,
     * shrinkAndFade, collapse, then the final listener, each link's listener starting the next.
     */
    @NonNull
    private Animation.AnimationListener createDetailCollapseListener(final ViewHolder holder) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.detailLayout.setVisibility(View.INVISIBLE);
                holder.drawBg.setVisibility(View.VISIBLE);
                Animation.AnimationListener listener = createDrawLineListener(holder);
                ViewAnimations.scaleIn(holder.noticeBg, listener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    /**
     * After scaleIn, shows drawLine and hands it the next listener; the rest of the chain lives
     * only in that listener, so it runs only if drawLine calls it.
     */
    private Animation.AnimationListener createDrawLineListener(final TodoNoticeItem.ViewHolder holder) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.drawLine.setVisibility(View.VISIBLE);
                Animation.AnimationListener listener = createDrawDoneListener(holder);
                holder.drawLine.setListener(listener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    /**
     * After the line, shrinks and fades noticeBg.
     */
    private Animation.AnimationListener createDrawDoneListener(final TodoNoticeItem.ViewHolder holder) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation.AnimationListener listener = createBgFadeListener(holder);
                ViewAnimations.shrinkAndFade(holder.noticeBg, listener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    /**
     * Hides drawBg again before the background collapses.
     */
    private Animation.AnimationListener createBgFadeListener(final TodoNoticeItem.ViewHolder holder) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.drawBg.setVisibility(View.GONE);
                Animation.AnimationListener listener = createFinalListener(holder);
                ViewAnimations.collapse(holder.noticeBg, listener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    /**
     * Last link: the detail stays invisible during the collapse, noticeBg ends gone, and only then
     * is itemActionListener told, with the stored position and index.
     */
    private Animation.AnimationListener createFinalListener(final TodoNoticeItem.ViewHolder holder) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                holder.detailLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.noticeBg.setVisibility(View.GONE);
                if (itemActionListener != null && noticeData != null) {
                    itemActionListener.onButtonClick(mItemPosition, buttonIndex, itemType, noticeData.appid);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }


    @Override
    public void onButtonClick(final int position, final int index, final int type, final String appid) {
        mItemPosition = position;
        buttonIndex = index;

        //按按钮文字区分处理
        if (type == 0 && buttonParams.get(index).btnText.equalsIgnoreCase(MelvenixApplication.getContext().getResources().getString(R.string.todo_notice_item_finish))) {
            if (noticeData != null) {
                TodoNoticeManager.applyNoticeBadge(noticeData.category);
            }
        }
        else if (type == 1 && MelvenixApplication.getContext().getResources().getString(R.string.todo_notice_item_finish).equalsIgnoreCase(buttonParams.get(index).btnDoneText)) {
            if (noticeData != null) {
                TodoNoticeManager.applyNoticeBadge(noticeData.category);
            }
        }
        else if (type == 0 && buttonParams.get(index).btnText.equalsIgnoreCase(MelvenixApplication.getContext().getResources().getString(R.string.todo_notice_item_later))) {
            if (noticeData != null) {
                TodoNoticeManager.applyNoticeColor(noticeData.category);
            }
        }
        else if (type == 1 && MelvenixApplication.getContext().getResources().getString(R.string.todo_notice_item_later_done).equalsIgnoreCase(buttonParams.get(index).btnDoneText)) {
            if (noticeData != null) {
                TodoNoticeManager.applyNoticeIcon(noticeData.category);
            }
        } else {
            if (noticeData != null) {
                TodoNoticeManager.resetNoticeStyle(noticeData.category);
            }
        }

        //若设置需要处理之后需炫效果
        if (type == 0) {
            if (buttonParams.get(index).btnIsDeal.equalsIgnoreCase("1")) {
                isDealing = true;
                // currentHolder is the row whose control icon last opened the popup.
                Animation.AnimationListener listener = createDetailCollapseListener(currentHolder);
                ViewAnimations.scaleOut(currentHolder.noticeBg, listener);
                return;
            }
        } else {
            // Any type other than 0 prefers btnIsDoneDeal and falls back to btnIsDeal when it is
            // null or empty; with btnIsDoneDeal "" and btnIsDeal "1", the chain runs.
            String isDoneDeal = buttonParams.get(index).btnIsDoneDeal;
            if (TextUtils.isEmpty(isDoneDeal)) {
                isDoneDeal = buttonParams.get(index).btnIsDeal;
            }
            if (isDoneDeal.equalsIgnoreCase("1")) {
                isDealing = true;
                Animation.AnimationListener listener = createDetailCollapseListener(currentHolder);
                ViewAnimations.scaleOut(currentHolder.noticeBg, listener);
                return;
            }
        }

        // Actions without the deal chain forward the arguments as given, not the stored fields.
        if (itemActionListener != null && noticeData != null) {
            itemActionListener.onButtonClick(position, index, type, appid);
        }
    }


    /**
     * Slot i shows the button's text for the notice's later state and, on tap, starts
     * collapseControls with i as the button index.
     */
    private void bindButton(final int i, final int position, final TodoNoticeItem.ViewHolder holder, final TodoControlData.ActionButton button, final int type) {
        holder.textButtons.get(i).setText(getButtonText(type, button));
        holder.textButtons.get(i).setVisibility(View.VISIBLE);
        holder.textButtons.get(i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseControls(position, i, holder);
            }
        });
    }

    /**
     * For later 1 a non-empty btnDoneText replaces btnText; for later 0, or an empty done text,
     * btnText is shown.
     */
    private String getButtonText(int later, TodoControlData.ActionButton button) {
        if (later == 1 && !TextUtils.isEmpty(button.btnDoneText)) {
            return button.btnDoneText;
        }
        return button.btnText;
    }

    /**
     * Starts an inline press: records it, then plays the fade-out on the right icon and the exit
     * slide on the controls, whose hide listener continues the press. When the controls are not
     * visible no animation starts, so nothing is forwarded.
     */
    private void collapseControls(final int position, final int index, final TodoNoticeItem.ViewHolder holder) {
        // The unread dot goes as soon as any inline action is pressed.
        holder.unreadIcon.setVisibility(View.GONE);
        isDealing = true;
        mItemPosition = position;
        buttonIndex = index;
        if (holder.controlContent.getVisibility() == View.VISIBLE) {
            exitAnimSet = null;
            fadeOutSet = null;
            initAnimations(holder);
            holder.controlRightIcon.startAnimation(fadeOutSet);
            holder.controlContent.startAnimation(exitAnimSet);
        }
    }

    /**
     * Receives the forwarded clicks; while null, presses still animate but no one is told.
     */
    public ItemActionListener itemActionListener;

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    /**
     * Loads the sender avatar with the default person image and shows the title, or "" for a null
     * one.
     */
    public void bindHeader(ViewHolder holder, String headimg, String title) {
        ImageLoader.loadDefaultPersonImage(MelvenixApplication.getContext(), headimg, holder.fromAvatar);
        holder.fromText.setText(orEmpty(title));
    }

    public String orEmpty(String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /**
     * Highlights bracketed text that ends a line, matched by \[(.*?)\]\n, in high_text_color; null
     * or empty content returns null.
     */
    public SpannableString buildHighlightedContent(String content) {
        return TextUtils.isEmpty(content) ? null : ListUtils.highlightText(content, "\\[(.*?)\\]\\n", MelvenixApplication.getContext().getResources().getColor(R.color.high_text_color), true);
    }

    public String formatTodoTime(String todoTime) {
        String ret;
        if (TextUtils.isEmpty(todoTime)) {
            ret = MelvenixApplication.getContext().getString(R.string.todonotice_title_unknow);
        } else {
            ret = DateFormats.formatFriendlyDate(todoTime);
            String today = MelvenixApplication.getContext().getString(R.string.todonotice_title_time_today);
            if (TextUtils.isEmpty(ret)) {
                ret = MelvenixApplication.getContext().getString(R.string.todonotice_title_unknow);
            } else if (!TextUtils.isEmpty(today) && today.equals(ret)) {
                ret = DateFormats.formatTime(todoTime);
            }
        }
        return ret;
    }


    /**
     * Looks up the control, icon and animation views shared by the row layouts; subclass holders
     * extend it for their own fields.
     */
    public class ViewHolder {
        public TextView actionText1;
        public TextView actionText2;
        public TextView actionText3;
        public TextView actionText4;
        public View divider2;
        public View divider3;
        public View divider4;
        public ImageView laterIcon;
        public ImageView unreadIcon;

        public RelativeLayout controlParent;
        public ImageView controlIcon;
        public LinearLayout controlContent;
        public TextView fromText;
        public ImageView fromAvatar;

        public RelativeLayout controlLayout;

        public ImageView controlRightIcon;

        public List<TextView> textButtons = new ArrayList<>();

        //动画
        public View noticeBg;
        public RelativeLayout detailLayout;
        public DrawCircleView drawLine;
        public RelativeLayout drawBg;


        public ViewHolder(View convertView) {
            this.actionText1 = (TextView) convertView.findViewById(R.id.tv_todo_notice_ctrl_text1);
            this.actionText2 = (TextView) convertView.findViewById(R.id.tv_todo_notice_ctrl_text2);
            this.actionText3 = (TextView) convertView.findViewById(R.id.tv_todo_notice_ctrl_text3);
            this.actionText4 = (TextView) convertView.findViewById(R.id.tv_todo_notice_ctrl_text4);
            this.divider2 = convertView.findViewById(R.id.v_divide_2);
            this.divider3 = convertView.findViewById(R.id.v_divide_3);
            this.divider4 = convertView.findViewById(R.id.v_divide_4);
            this.laterIcon = (ImageView) convertView.findViewById(R.id.iv_later);
            this.unreadIcon = (ImageView) convertView.findViewById(R.id.iv_unread);

            this.controlParent = (RelativeLayout) convertView.findViewById(R.id.rl_item_control_parent);
            this.controlIcon = (ImageView) convertView.findViewById(R.id.iv_item_control);
            this.controlContent = (LinearLayout) convertView.findViewById(R.id.todo_notice_control_content);
            this.fromText = (TextView) convertView.findViewById(R.id.tv_item_todo_from);
            this.fromAvatar = (ImageView) convertView.findViewById(R.id.item_todo_from_avatar);

            this.controlLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_control);
            this.controlRightIcon = (ImageView) convertView.findViewById(R.id.iv_item_control_right);

            // List order matches button indices 0 to 3 as used by bindButton and buttonParams.
            textButtons.add(actionText1);
            textButtons.add(actionText2);
            textButtons.add(actionText3);
            textButtons.add(actionText4);

            //动画
            this.noticeBg = convertView.findViewById(R.id.todo_notice_bg);
            this.detailLayout = (RelativeLayout) convertView.findViewById(R.id.todo_notice_detail);
            this.drawLine = (DrawCircleView) convertView.findViewById(R.id.item_draw_line);
            this.drawBg = (RelativeLayout) convertView.findViewById(R.id.item_draw_bg);
        }
    }
}
