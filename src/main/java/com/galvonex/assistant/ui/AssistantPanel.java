/*
 * Drives the assistant's hint panel: the constructor looks up the title, status and feature rows
 * and attaches one staggered tip animation to each, and later calls choose which of them animate
 * in. refreshTip picks between the full feature list and the short prompt by a stored flag that
 * the full list sets, so refreshTip leads with the full list only while that flag is unset. toggle
 * switches between the two views, while showNoNetwork, showNoPermission and close replace the
 * panel state; each of these records in expanded whether the feature list is open.
 */
package com.galvonex.assistant.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.language.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 助理提示面板
 */
public class AssistantPanel {
    private View statusLayout;
    private TextView titleView;
    private TextView statusView;
    private View firstPanel;
    private List<Animation> animations;
    /**
     * Views in animation order; animations holds the matching animation at the same index, so the
     * two lists must stay the same length and order.
     */
    private List<View> animatedViews;
    private boolean expanded;

    public AssistantPanel(Activity activity) {
        titleView = (TextView) activity
                .findViewById(R.id.act_assistant_tv_title);
        statusView = (TextView) activity
                .findViewById(R.id.act_assistant_tv_status);

        firstPanel = activity.findViewById(R.id.act_assistant_rl_first);
        statusLayout = activity.findViewById(R.id.act_assistant_ll_status);
        View ll_app = activity.findViewById(R.id.act_assistant_rl_first_app);
        View ll_remind = activity.findViewById(R.id.act_assistant_rl_first_remind);
        View ll_person = activity.findViewById(R.id.act_assistant_rl_first_person);
        View ll_appFtData = activity.findViewById(R.id.act_assistant_rl_find_data);

        animatedViews = new ArrayList<>();
        animatedViews.add(titleView);
        animatedViews.add(statusView);
        // Non-Chinese locales insert an extra layout at index 2, which shifts every feature row
        // down by one; showWhatCanDoTip relies on this position when it picks how many entries to
        // animate.
        if (!LanguageManager.isChinese()) {
            animatedViews.add(activity.findViewById(R.id.layout_act_assistant_vs_en_ll));
        }
        animatedViews.add(ll_app);
        animatedViews.add(ll_remind);
        animatedViews.add(ll_person);
        animatedViews.add(ll_appFtData);

        animations = new ArrayList<Animation>();
        int index = 0;
        for (index = 0; index < animatedViews.size(); index++) {
            final Animation animation = AnimationUtils.loadAnimation(activity,
                    R.anim.assistant_tip);
            // Staggers the entries by 300 ms each, so for example index 3 starts 900 ms after
            // index 0.
            animation.setStartOffset(index * 300);
            final int j = index;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                    // Each view becomes visible only when its own delayed animation actually
                    // begins, so the rows appear one after another rather than all at once.
                    animatedViews.get(j).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation anim) {

                }

                @Override
                public void onAnimationRepeat(Animation anim) {

                }
            });
            animatedViews.get(index).setAnimation(animation);
            animations.add(animation);
        }
    }

    private void showCanDoTip() {
        show();
        statusView.setText(R.string.assistant_i_can_do_something);
        firstPanel.setVisibility(View.VISIBLE);
        // Stores the flag that makes later refreshTip calls show the short prompt instead of this
        // full list.
        AppSettings.setAssistantShow();

        for (int index = 0; index < animatedViews.size(); index++) {
            animatedViews.get(index).startAnimation(animations.get(index));
        }
        expanded = true;
    }

    private void showWhatCanDoTip() {
        show();
        statusView.setText(R.string.assistant_what_can_i_do_something);
        firstPanel.setVisibility(View.GONE);
        // Animates only the leading title and status entries, plus the English-only layout when it
        // is present: 2 views in Chinese, 3 otherwise.
        int count = LanguageManager.isChinese() ? 2 : 3;

        for (int index = 0; index < count; index++) {
            animatedViews.get(index).startAnimation(animations.get(index));
        }
        expanded = false;
    }

    private void show() {
        statusLayout.setVisibility(View.VISIBLE);
    }

    public void refreshTip() {
        if (AppSettings.isAssistantShow()) {
            showWhatCanDoTip();
        } else {
            showCanDoTip();
        }
    }

    public void toggle() {
        if (expanded) {
            // Stops any staggered animations still pending from the expanded state before
            // switching to the short prompt.
            for (Animation a : animations) {
                a.cancel();
            }
            showWhatCanDoTip();
        } else {
            showCanDoTip();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void showNoNetwork() {
        show();
        statusView.setText(R.string.assistant_no_network);
        firstPanel.setVisibility(View.GONE);
        expanded = false;
    }

    public void showNoPermission() {
        show();
        statusView.setText(R.string.assistant_no_permission);
        firstPanel.setVisibility(View.GONE);
        expanded = false;
    }

    public void close() {
        statusLayout.setVisibility(View.GONE);
        expanded = false;
    }

    public void setNickName(String nickName) {
        String fmtTitle;
        // A null or empty nickname falls back to a generic title string, which then goes through
        // the same format as a real nickname.
        if (TextUtils.isEmpty(nickName)) {
            nickName = CursorUtils
                    .getStringById(R.string.assistant_format_title_normal);
        }
        fmtTitle = CursorUtils.getFormattedString(
                R.string.assistant_format_title, nickName);
        titleView.setText(fmtTitle);
    }
}
