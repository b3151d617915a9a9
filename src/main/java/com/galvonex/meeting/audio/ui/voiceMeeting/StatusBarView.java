/*
 * Drives the meeting's top bar: the title-bar buttons, a tinted tip background, a host-mode badge,
 * a record icon, and a TextSwitcher that shows elapsed time plus a tip. displayState is the state
 * on screen. baseState is the state to go back to when the network tip clears, so PPT changes made
 * while that tip shows are only recorded there. applyState is the one place that repaints for a
 * state change, cross-fading from the old background to the new one. initTopBar must run before
 * the other methods, since it looks up the views and builds the timers they use.
 */
package com.galvonex.meeting.audio.ui.voiceMeeting;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.ui.view2.TimerTextView;
import com.melvenix.android.util.StringUtils3;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.language.LanguageManager;
import com.galvonex.meeting.audio.bean.XVoiceGroup;

public class StatusBarView implements View.OnClickListener, ViewSwitcher.ViewFactory {
    private AgoraVoiceActivity activity;
    private VoiceMeetingFragment callback;
    /**
     * The state to restore when the network tip ends. applyState overwrites it with the previous
     * state, so callers that must keep it save and restore it.
     */
    private TopTipState baseState;
    private TopTipState displayState;
    private boolean hostMode;
    protected TextView hostModeView;
    private boolean isCreator;
    /**
     * Stored on every setPptState call and shown again when the network tip clears back to a
     * non-normal base.
     */
    private String lastPptText = "";
    private ActionPopupWindow recordTipPopup;
    protected ImageView recordIconView;
    /**
     * Set only when audio is disabled at construction, and cleared after the first showing.
     */
    private boolean shouldShowRecordTip = false;
    /**
     * Makes makeView hand out timerTextFirst and timerTextSecond alternately.
     */
    private int switchCount = 0;
    protected TextView tipBgView;
    private TextSwitcher tipSwitcher;
    protected TimerTextView timerTextFirst;
    protected TimerTextView timerTextSecond;

    enum TopTipState {
        NORMAL_STATE,
        NETWORK_STATE,
        PPT_STATE
    }

    public StatusBarView(AgoraVoiceActivity activity, VoiceMeetingFragment callback, XVoiceGroup group) {
        this.activity = activity;
        this.callback = callback;
        this.baseState = TopTipState.NORMAL_STATE;
        this.displayState = TopTipState.NORMAL_STATE;
        this.hostMode = false;
        // Worked out once; a later change of creator is not seen.
        this.isCreator = CurrentUser.get().isCurrentMe(group.callCreator);
        this.shouldShowRecordTip = !this.callback.isAudioEnabled();
    }

    private int colorFor(boolean host, TopTipState state) {
        // Gives a color resource id. For example, NORMAL with host gives voice_color_normal, while
        // NETWORK and PPT both give fc4 whatever the host flag.
        int backgroundColor = 0;
        switch (state) {
            case NORMAL_STATE:
                if (host) {
                    backgroundColor = R.color.voice_color_normal;
                } else {
                    backgroundColor = R.color.fc1;
                }
                break;
            case NETWORK_STATE:
            case PPT_STATE:
                backgroundColor = R.color.fc4;
                break;
        }
        return backgroundColor;
    }

    private Drawable drawableFor(TopTipState state) {
        // Badge background picked by display state alone; the host flag only changes whether the
        // badge is shown.
        Drawable back = null;
        switch (state) {
            case NORMAL_STATE:
                back = this.activity.getResources().getDrawable(R.drawable.agora_host_small_normal_bg);
                break;
            case NETWORK_STATE:
                back = this.activity.getResources().getDrawable(R.drawable.agora_host_small_network_bg);
                break;
            case PPT_STATE:
                back = this.activity.getResources().getDrawable(R.drawable.agora_host_small_ppt_bg);
                break;
        }
        return back;
    }

    private void applyState(TopTipState original, TopTipState newState, String highPriTip, boolean hadHostMode, boolean newHostMode) {
        // null leaves the tip text unchanged, while "" shows the duration with no tip.
        if (highPriTip != null) {
            setTipText(highPriTip);
        }
        this.baseState = original;
        this.displayState = newState;
        this.hostMode = newHostMode;
        if (TopTipState.NORMAL_STATE == this.displayState) {
            this.recordIconView.setVisibility(View.VISIBLE);
            this.recordIconView.setBackgroundResource(R.drawable.animation_voice_meeting_record);
            if (this.recordIconView.getBackground() instanceof AnimationDrawable) {
                ((AnimationDrawable) this.recordIconView.getBackground()).start();
            }
        } else if (TopTipState.PPT_STATE == this.displayState) {
            // In PPT the animation stops and the arrow replaces it. Visibility is not set here, so
            // it stays as the previous state left it.
            if (this.recordIconView.getBackground() instanceof AnimationDrawable) {
                ((AnimationDrawable) this.recordIconView.getBackground()).stop();
            }
            this.recordIconView.setBackgroundResource(R.drawable.red_right_arrow);
        } else {
            this.recordIconView.setVisibility(View.VISIBLE);
            if (this.recordIconView.getBackground() instanceof AnimationDrawable) {
                ((AnimationDrawable) this.recordIconView.getBackground()).stop();
            }
            this.recordIconView.setVisibility(View.GONE);
        }
        // The fade starts from the look of (hadHostMode, original) rather than reading the current
        // background, so the caller must pass the state actually on screen.
        Drawable olds = backgroundFor(hadHostMode, original);
        Drawable news = backgroundFor(this.hostMode, this.displayState);
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{olds, news});
        this.tipBgView.setBackgroundDrawable(transitionDrawable);
        transitionDrawable.setCrossFadeEnabled(true);
        transitionDrawable.startTransition(300);
        setTimerColor(colorFor(this.hostMode, this.displayState));
        // INVISIBLE, so the badge keeps its space when host mode is off.
        this.hostModeView.setVisibility(this.hostMode ? View.VISIBLE : View.INVISIBLE);
        this.hostModeView.setBackgroundDrawable(drawableFor(this.displayState));
    }

    private void showRecordTip() {
        // -2 is LayoutParams.WRAP_CONTENT for both sides. Not focusable, and a touch outside
        // dismisses it.
        this.recordTipPopup = new ActionPopupWindow(this.activity, -2, -2, R.style.adminlocation_popupwindow_anim, R.layout.dialog_voice_record_tip, R.id.layout_record_tip);
        this.recordTipPopup.setFocusable(false);
        this.recordTipPopup.setOutsideTouchable(true);
        this.recordTipPopup.setBackgroundDrawable(this.activity.getResources().getDrawable(R.color.transparent));
        this.recordTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each dismissal adds 1 to the stored count that maybeShowRecordTip checks against
                // 3.
                AppSettings.setAgoraRecordTipNum(AppSettings.getAgoraRecordTipNum() + 1);
            }
        });
        if (!this.recordTipPopup.isShowing()) {
            // The popup is shown 200 ms later below the record icon, not during this call.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StatusBarView.this.recordTipPopup.showAsDropDown(StatusBarView.this.recordIconView, 0, 0);
                }
            }, 200L);
        }
    }

    private void initTimers() {
        this.timerTextFirst = new TimerTextView(this.activity);
        this.timerTextSecond = new TimerTextView(this.activity);
        this.timerTextFirst.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        this.timerTextSecond.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        this.timerTextFirst.setGravity(Gravity.CENTER);
        this.timerTextSecond.setGravity(Gravity.CENTER);
        // Both timers have to exist before setTimerColor and before setFactory, which calls
        // makeView.
        setTimerColor(R.color.fc1);
        this.tipSwitcher = (TextSwitcher) this.activity.findViewById(R.id.agora_textSwitcher);
        this.tipSwitcher.setInAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.agora_top_in));
        this.tipSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.agora_bottom_out));
        // ViewSwitcher.setFactory calls makeView twice at once, so the switcher takes
        // timerTextFirst and then timerTextSecond as its two children.
        this.tipSwitcher.setFactory(this);
    }

    private Drawable backgroundFor(boolean host, TopTipState state) {
        Drawable back = null;
        switch (state) {
            case NORMAL_STATE:
                if (host) {
                    back = this.activity.getResources().getDrawable(R.drawable.agora_top_big_host_bg);
                } else {
                    back = this.activity.getResources().getDrawable(R.drawable.agora_top_big_normal_bg);
                }
                break;
            case NETWORK_STATE:
                back = this.activity.getResources().getDrawable(R.drawable.agora_top_big_network_bg);
                break;
            case PPT_STATE:
                back = this.activity.getResources().getDrawable(R.drawable.agora_top_big_ppt_bg);
                break;
        }
        return back;
    }

    private void setTimerColor(int color) {
        this.timerTextFirst.setTextColor(this.activity.getResources().getColor(color));
        this.timerTextSecond.setTextColor(this.activity.getResources().getColor(color));
    }

    private void setTipText(String tip) {
        // The incoming view is given the tip as an appended suffix so it keeps the tip while it
        // counts. The switcher then animates in the first timer's duration followed by the tip.
        TimerTextView nextTippv = (TimerTextView) this.tipSwitcher.getNextView();
        nextTippv.setApendString(" " + tip);
        this.tipSwitcher.setText(this.timerTextFirst.getDurationStr() + " " + tip);
    }

    protected void setDuration(long duration) {
        // Milliseconds become whole seconds before both timers start, so 90500 ms starts both at
        // 90 s.
        this.timerTextFirst.startCountUp(duration / 1000L);
        this.timerTextSecond.startCountUp(duration / 1000L);
    }

    protected long getDurationSec() {
        return this.timerTextFirst.getDurationSec();
    }

    protected void maybeShowRecordTip() {
        // Shown only to the creator, at most once per instance, and only while fewer than 3
        // dismissals are stored.
        if (this.isCreator && this.shouldShowRecordTip && AppSettings.getAgoraRecordTipNum() < 3) {
            this.shouldShowRecordTip = false;
            showRecordTip();
        }
    }

    protected void stopTimers() {
        this.timerTextFirst.stopTimer();
        this.timerTextSecond.stopTimer();
        // The popup is dismissed along with the timers; this also counts as a dismissal in the
        // stored count.
        if (this.recordTipPopup != null && this.recordTipPopup.isShowing()) {
            this.recordTipPopup.dismiss();
        }
    }

    public void initTopBar(boolean conference) {
        String voicetypeStr;
        if (conference) {
            voicetypeStr = CursorUtils.getStringById(R.string.voicetype_meeting);
        } else {
            voicetypeStr = CursorUtils.getStringById(R.string.voicetype_call);
        }
        if (this.isCreator) {
            // In Chinese the creator sees a close label and others a leave label. Otherwise both
            // get the same English leave string.
            this.activity.getTitleBar().setRightBtnText(LanguageManager.isChinese() ? CursorUtils.getFormattedString(R.string.voicemeeting_close_xx, voicetypeStr) : CursorUtils.getStringById(R.string.voicemeeting_xx_leave_xx_en));
        } else {
            this.activity.getTitleBar().setRightBtnText(LanguageManager.isChinese() ? CursorUtils.getFormattedString(R.string.voicemeeting_xx_leave_xx, "", voicetypeStr) : CursorUtils.getStringById(R.string.voicemeeting_xx_leave_xx_en));
        }
        this.activity.getTitleBar().setTopTitle(conference ? R.string.voicemeeting : R.string.voicecall);
        this.tipBgView = (TextView) this.activity.findViewById(R.id.agora_top_tipbg_tv);
        this.hostModeView = (TextView) this.activity.findViewById(R.id.agora_top_hostmode_tv);
        this.hostModeView.setVisibility(View.GONE);
        this.recordIconView = (ImageView) this.activity.findViewById(R.id.agora_top_tip_right_im);
        this.recordIconView.setVisibility(View.VISIBLE);
        this.recordIconView.setBackgroundResource(R.drawable.animation_voice_meeting_record);
        if (this.recordIconView.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) this.recordIconView.getBackground()).start();
        }
        initTimers();
        this.activity.getTitleBar().setTopLeftClickListener(this);
        this.activity.getTitleBar().setTopRightClickListener(this);
        this.tipBgView.setOnClickListener(this);
    }

    protected void setHostMode(boolean host) {
        if (this.hostMode != host) {
            // applyState sets baseState to the display state, so the old base is put back
            // afterwards. For example, with the network tip over PPT, the base would otherwise
            // become NETWORK and PPT would be lost.
            TopTipState base = this.baseState;
            applyState(this.displayState, this.displayState, null, this.hostMode, host);
            this.baseState = base;
        }
    }

    protected void updateTopBar(boolean conference) {
        // Unlike initTopBar, the title is always voicemeeting and no language check is made.
        String voicetypeStr = CursorUtils.getStringById(R.string.voicetype_meeting);
        String secondBase;
        this.activity.getTitleBar().setTopTitle(R.string.voicemeeting);
        AgoraVoiceActivity agoraVoiceActivity = this.activity;
        if (conference) {
            secondBase = CursorUtils.getFormattedString(R.string.voicemeeting_close_xx, voicetypeStr);
        } else {
            secondBase = CursorUtils.getFormattedString(R.string.voicemeeting_xx_leave_xx, "", voicetypeStr);
        }
        agoraVoiceActivity.getTitleBar().setRightBtnText(secondBase);
    }

    protected void setNetworkState(boolean good) {
        if (good) {
            // Passing true shows the voicemeeting_pool_network tip and makes the previous display
            // state the base. Repeated calls while already in NETWORK do nothing.
            if (TopTipState.NETWORK_STATE != this.displayState) {
                applyState(this.displayState, TopTipState.NETWORK_STATE, CursorUtils.getStringById(R.string.voicemeeting_pool_network), this.hostMode, this.hostMode);
            }
        } else if (TopTipState.NETWORK_STATE == this.displayState) {
            // Passing false while the network tip shows goes back to the base state. For example,
            // base PPT brings back lastPptText, while base NORMAL clears the tip with "".
            TopTipState topTipState = this.baseState;
            TopTipState topTipState2 = this.baseState;
            String highPriTip = "";
            if (topTipState2 != TopTipState.NORMAL_STATE) {
                highPriTip = this.lastPptText;
            }
            applyState(TopTipState.NETWORK_STATE, topTipState, highPriTip, this.hostMode, this.hostMode);
        }
    }

    @Override
    public View makeView() {
        // Even counts give the first timer and odd counts the second, in step with the two calls
        // from setFactory.
        if (this.switchCount % 2 == 0) {
            this.switchCount++;
            return this.timerTextFirst;
        }
        this.switchCount++;
        return this.timerTextSecond;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Left exits through the permission check, right shows the exit dialog, and the tip
        // background acts by state; clicking it in NETWORK state does nothing.
        if (id != R.id.agora_top_tipbg_tv) {
            if (id == R.id.btn_left) {
                this.callback.tryExitWithPermission();
                return;
            } else if (id != R.id.btn_right) {
                return;
            } else {
                this.callback.showExitDialog();
                return;
            }
        }
        if (TopTipState.PPT_STATE == this.displayState) {
            // Audio is paused only when ensureWpsInstalled returns true.
            boolean ppt = StringUtils3.ensureWpsInstalled(this.activity, false);
            if (ppt) {
                this.callback.pauseAudio();
            }
        } else if (TopTipState.NORMAL_STATE == this.displayState) {
            LightAppLauncher.openUrl(this.activity, UrlHelper.getDefaultUrl("/meeting-minutes/guide.html"), "");
        }
    }

    protected void setTipTextIfNormal(String tip) {
        // Ignored during the PPT and network tips so their text is not overwritten.
        if (TopTipState.NORMAL_STATE == this.displayState && tip != null) {
            setTipText(tip);
        }
    }

    protected void setPptState(boolean inPPT, String pptText) {
        // Stored even when leaving PPT, so a later network restore shows the latest text.
        this.lastPptText = pptText;
        if (inPPT) {
            if (TopTipState.PPT_STATE != this.displayState) {
                if (TopTipState.NORMAL_STATE == this.displayState) {
                    applyState(TopTipState.NORMAL_STATE, TopTipState.PPT_STATE, pptText, this.hostMode, this.hostMode);
                    return;
                } else {
                    // While the network tip shows, PPT is only recorded as the base and appears
                    // when setNetworkState(false) runs.
                    this.baseState = TopTipState.PPT_STATE;
                    return;
                }
            }
            return;
        }
        if (TopTipState.NORMAL_STATE != this.displayState) {
            if (TopTipState.PPT_STATE != this.displayState) {
                // Leaving PPT under the network tip resets the base, so clearing the network tip
                // then returns to NORMAL.
                this.baseState = TopTipState.NORMAL_STATE;
            } else {
                applyState(TopTipState.PPT_STATE, TopTipState.NORMAL_STATE, "", this.hostMode, this.hostMode);
            }
        }
    }
}
