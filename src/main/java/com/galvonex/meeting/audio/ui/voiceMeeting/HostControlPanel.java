/*
 * Drives the bottom control bar of the voice meeting screen. It binds the mute, speaker and
 * host-speak controls plus the host-only more, invite, share and slides buttons, turns clicks into
 * calls on the VoiceMeetingFragment, and redraws icons and labels when the controller pushes state
 * back through setMuted, setHandUp, setMicOn and setSpeakerOn. init must run before any setter or
 * click, because it looks up every view these use. The flags hold the last pushed state and decide
 * what the next click does, while isHost is fixed at construction by comparing the current user
 * with the group's creator. Short status texts appear in a TextSwitcher and clear two seconds
 * later, and each one-time tip shows only while its dismissal count in AppSettings is below three.
 */
package com.galvonex.meeting.audio.ui.voiceMeeting;

import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.view2.VoiceGuideView;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils.NetworkHelper;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.utils.ViewUtils;

public class HostControlPanel implements View.OnClickListener, View.OnTouchListener,ViewSwitcher.ViewFactory {
    protected TextView muteText, speakText, moreText;
    protected ImageView muteImage, speakerImage, moreImage, inviteImage, shareGroupImage, pptImage;
    protected TextView hostSpeakText;
    protected LinearLayout hostSpeakLayout, moreBar;
    protected SwitchCompat speakSwitch;
    protected TextSwitcher textSwitcher;
    protected TextView tipTextA,tipTextB;
    protected RelativeLayout guideContainer;
    protected VoiceGuideView guideView;
    protected View moreLayout;

    /**
     * These mirror the state last pushed by the controller; clicks read them to pick both the
     * status text and the controller call.
     */
    private boolean handUpState = false;
    private boolean muted = false;
    private boolean speakerOn = false;
    private boolean micOn = false;
    private boolean isHost = false;
    /**
     * True only if the controller had not yet recorded a click when this panel was built; setMicOn
     * clears it so the pending tip is offered at most once per panel.
     */
    private boolean firstClick=false;

    private AgoraVoiceActivity activity;
    private VoiceMeetingFragment controller;
    private XVoiceGroup group;
    private ActionPopupWindow tipPopup;
    /**
     * Counts makeView calls so that the two tip TextViews are handed out alternately.
     */
    private int tipIndex=0;

    public HostControlPanel(AgoraVoiceActivity activity, VoiceMeetingFragment controller, XVoiceGroup group) {
        this.activity = activity;
        this.controller = controller;
        this.group = group;
        this.firstClick=!this.controller.hasClicked();
        this.isHost = CurrentUser.get().isCurrentMe(this.group.callCreator);
    }

    /**
     * A host sees only the unmute or mute icon. A non-host who is muted sees the hand-up on or off
     * icon when the mic is available, or the mute icon otherwise, and an unmuted non-host sees the
     * unmute icon. The label reads hand up or end speak only for a non-host with mic on, otherwise
     * mic.
     */
    private void updateMuteButton(boolean isMuted, boolean isHandup, boolean isMicOn, boolean isHost) {
        if (!isHost) {
            if (isMuted) {
                if(isMicOn)
                    muteImage.setImageResource(isHandup?R.drawable.selector_agora_handup_on_btn:R.drawable.selector_agora_handup_off_btn);
                else
                    muteImage.setImageResource(R.drawable.selector_agora_mute_btn);
            } else {
                muteImage.setImageResource(R.drawable.selector_agora_unmute_btn);
            }
        } else {
            muteImage.setImageResource(!isMuted ? R.drawable.selector_agora_unmute_btn : R.drawable.selector_agora_mute_btn);
        }

        if(!isHost&&isMicOn)
            muteText.setText(isMuted?R.string.voicemeeting_handup:R.string.voicemeeting_end_speak);
        else
            muteText.setText(R.string.voicemeeting_mic);
       // The label is greyed (fc2) only when the user is muted and has no raised hand; every other
       // combination uses the normal colour.
       muteText.setTextColor(!isHandup&&isMuted?activity.getResources().getColor(R.color.fc2):activity.getResources().getColor(R.color.voice_color_normal));
    }

    private void showPendingTip(){
   // Tips apply only once the mic is available, with the host and hand-up tips each capped by
   // their own stored counter.
   if(micOn){
       if(isHost&& AppSettings.getAgoraHostTipNum()<3){
           showHostTip();
       }else if(!isHost&&AppSettings.getAgoraHandUpTipNum()<3){
           showHandUpTip();
       }
   }
  }

    /**
     * Builds the two views that makeView supplies; they must exist before bindListeners calls
     * setFactory, which asks the factory for both switcher children.
     */
    private void initTextSwitcher() {
        tipTextA = new TextView(activity);
        tipTextB = new TextView(activity);
        tipTextA.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipTextB.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipTextA.setTextColor(activity.getResources().getColor(R.color.fc1));
        tipTextB.setTextColor(activity.getResources().getColor(R.color.fc1));
        tipTextA.setGravity(Gravity.CENTER);
        tipTextB.setGravity(Gravity.CENTER);

        // One shared params object centres both texts inside the switcher's frame.
        FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.CENTER;
        tipTextA.setLayoutParams(textLayoutParams);
        tipTextB.setLayoutParams(textLayoutParams);
        textSwitcher = (TextSwitcher) activity.findViewById(R.id.agora_bottom_textSwitcher);

        Animation in = AnimationUtils.loadAnimation(activity, R.anim.fade_tran_in);
        Animation out = AnimationUtils.loadAnimation(activity, R.anim.fade_tran_out);
        textSwitcher.setInAnimation(in);
        textSwitcher.setOutAnimation(out);


    }

    private void bindListeners() {
        muteImage.setOnClickListener(this);
        speakerImage.setOnClickListener(this);
        // The host-only image fields are looked up in bindViews only for hosts, so they are bound
        // only here; for other users they stay null.
        if (isHost) {
            moreImage.setOnClickListener(this);
            inviteImage.setOnClickListener(this);
            pptImage.setOnClickListener(this);
            shareGroupImage.setOnClickListener(this);
        }
        hostSpeakLayout.setOnClickListener(this);
        // onTouch returns false, so the click listener still fires after the pressed-background
        // handling.
        hostSpeakLayout.setOnTouchListener(this);
        textSwitcher.setFactory(this);
    }

    private void showHostTip(){
        // A new popup is built on every call, replacing any earlier tipPopup reference that
        // dismissTip would use.
        tipPopup=new ActionPopupWindow(activity,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,R.style.adminlocation_popupwindow_anim,R.layout.dialog_host_tip,R.id.layout_host_close_tip);
        tipPopup.setFocusable(false);
        // Neither focusable nor closed by outside touches, so this tip stays until its own close
        // view or dismissTip removes it.
        tipPopup.setOutsideTouchable(false);
        tipPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
        tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
               // Each dismissal adds one to the stored count, and showPendingTip stops offering
               // the tip once the count reaches 3.
               int num= AppSettings.getAgoraHostTipNum();
                AppSettings.setAgoraHostTipNum(num+1);
            }
        });

        if(!tipPopup.isShowing()){
            tipPopup.showAtLocation(speakSwitch, Gravity.LEFT |Gravity.BOTTOM, 0, 0);
            // The tip's action view is routed to onClick, where layout_9sec_tip dismisses the tip
            // and opens the guide view.
            tipPopup.setViewClickListener(R.id.layout_9sec_tip,this);
        }
    }

    private void showHandUpTip(){
        tipPopup=new ActionPopupWindow(activity,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,R.style.adminlocation_popupwindow_anim,R.layout.dialog_handup_tip,R.id.layout_handup_tip);
        tipPopup.setFocusable(false);
        // Unlike the host tip, this one closes when the user touches outside it.
        tipPopup.setOutsideTouchable(true);
        tipPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
        tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                int num= AppSettings.getAgoraHandUpTipNum();
                AppSettings.setAgoraHandUpTipNum(num+1);
            }
        });

        if(!tipPopup.isShowing()){
            // showAsDropDown places the popup below the anchor, so a negative offset of its own
            // measured height plus the avatar size lifts it above; for example, 120 px + 96 px
            // gives a y offset of -216.
            int height=ViewUtils.measureHeight(tipPopup.getContentView());
            int imgSize=activity.getResources().getDimensionPixelSize(R.dimen.agroa_normal_avatar_size);
            tipPopup.showAsDropDown(muteImage, 0, (height+imgSize)*-1);
        }
    }

    private Runnable clearTextTask = new Runnable() {
        @Override
        public void run() {
            textSwitcher.setText("");
        }
    };

    /**
     * Cancelling the pending clear before posting a new one means rapid taps restart the
     * two-second timer, so an older clear cannot wipe a newer text early.
     */
    private void showTempText(int id) {
        String text = CursorUtils.getStringById(id);
        textSwitcher.setText(text);
        controller.getHandler().removeCallbacks(clearTextTask);
        controller.getHandler().postDelayed(clearTextTask, 2000);
    }

    /**
     * true gives the normal bg1 colour, false gives the pressed colour; onTouch passes true only
     * on ACTION_UP.
     */
    private void setHostSpeakBackground(boolean b) {
        if (b) {
            hostSpeakLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg1));
        } else {
            hostSpeakLayout.setBackgroundColor(activity.getResources().getColor(R.color.voice_color_host_press));
        }
    }

    /**
     * The host-speak bar starts visible only for a host when autoStartSpeak is set; showHostSpeak
     * can reveal it later.
     */
    private void bindViews(boolean isHost, boolean autoStartSpeak) {
        moreBar = (LinearLayout) activity.findViewById(R.id.agora_moreLl);
        hostSpeakLayout = (LinearLayout) activity.findViewById(R.id.agora_host_speakLl);
        hostSpeakText = (TextView) activity.findViewById(R.id.agora_host_speak_Tv);
        speakSwitch = (SwitchCompat) activity.findViewById(R.id.agora_host_speak_sw);
        speakSwitch.setThumbDrawable(activity.getResources().getDrawable(R.drawable.agora_switch_thumb_bg));
        speakSwitch.setTrackTintList(activity.getResources().getColorStateList(R.color.selector_switch_track_color));
        muteText = (TextView) activity.findViewById(R.id.agora_muteTv);
        speakText = (TextView) activity.findViewById(R.id.agora_speakTv);
        moreText = (TextView) activity.findViewById(R.id.agora_moreTv);
        speakerImage = (ImageView) activity.findViewById(R.id.agora_speakIm);
        speakerImage.setImageResource(R.drawable.selector_agora_speaker_off_btn);
        muteImage = (ImageView) activity.findViewById(R.id.agora_muteIm);
        if (isHost) {
            moreBar.setVisibility(View.VISIBLE);
            hostSpeakLayout.setVisibility(autoStartSpeak ? View.VISIBLE : View.GONE);
            muteImage.setImageResource(R.drawable.selector_agora_unmute_btn);
            moreImage = (ImageView) activity.findViewById(R.id.agora_moreIm);
            inviteImage = (ImageView) activity.findViewById(R.id.agora_inviteIm);
            pptImage = (ImageView) activity.findViewById(R.id.agora_pptIm);
            shareGroupImage = (ImageView) activity.findViewById(R.id.agora_share_groupIm);

        } else {
            moreBar.setVisibility(View.GONE);
            hostSpeakLayout.setVisibility(View.GONE);
            muteImage.setImageResource(R.drawable.selector_agora_mute_btn);
        }

    }

    /**
     * Returns true whenever the guide container was visible, even if neither the guide nor the
     * more panel inside it was shown. An open guide is closed through guideView.close, and an open
     * more panel is animated out together with the container.
     */
    public boolean dismissGuideView() {
        boolean dismissed = false;
        if (guideContainer.getVisibility() == View.VISIBLE) {
            if (guideView.getVisibility() == View.VISIBLE) {
                guideView.close();
            } else if(moreLayout.getVisibility()==View.VISIBLE){
                moreLayout.startAnimation(
                        AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top_out));
                moreLayout.setVisibility(View.GONE);
                guideContainer.startAnimation(
                        AnimationUtils.loadAnimation(activity, R.anim.fade_out));
                guideContainer.setVisibility(View.GONE);
            }
            dismissed = true;
        }
        return dismissed;
    }

    /**
     * For a non-host with mic available, a muted tap toggles the raised hand, but only when the
     * network is up, and an unmuted tap stops speaking. Hosts and users without mic get a mic open
     * or close notice and a stopSpeaking call. Status texts are chosen from the state before the
     * call, so an unraised hand shows the has-handup text.
     */
    protected void onMuteClicked(){
        if(micOn&&!isHost){
            if(muted){
                if(NetworkHelper.isNetworkAvailable()) {
                    showTempText(!handUpState ? R.string.voicemeeting_has_handup : R.string.voicemeeting_cancel_handup);
                    if (handUpState) {
                        controller.lowerHand();
                    } else {
                        controller.raiseHand();
                    }
                }else{
                    showTempText(R.string.voicemeeting_pool_network);
                }
            }else{
                controller.stopSpeaking();
            }
        }else{
            showTempText(!muted? R.string.voicemeeting_close_mic : R.string.voicemeeting_open_mic);
            controller.stopSpeaking();
        }
    }

    /**
     * Has no effect for non-hosts, whose host-speak bar stays hidden.
     */
    public void showHostSpeak(){
        if(isHost){
            hostSpeakLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void dismissTip(){
        if(tipPopup!=null&&tipPopup.isShowing()){
            tipPopup.dismiss();
        }
    }


    /**
     * Order matters: the text views must exist before bindListeners sets the factory, and
     * bindViews must fill the view fields that bindListeners attaches to.
     */
    public void init(boolean autoStartSpeak) {
        initTextSwitcher();
        bindViews(isHost, autoStartSpeak);
        guideContainer = (RelativeLayout) activity.findViewById(R.id.agora_guide_view_container);
        guideContainer.setVisibility(View.GONE);
        guideView = (VoiceGuideView) activity.findViewById(R.id.agora_guide_view);
        guideView.setOnDismissListener(new VoiceGuideView.DismissListener() {
            @Override
            public void onDismiss() {
                guideContainer.startAnimation(
                        AnimationUtils.loadAnimation(activity, R.anim.fade_out));
                guideContainer.setVisibility(View.GONE);
            }
        });
        // Tapping the dimmed container outside its content closes whichever panel is open.
        guideContainer.setOnClickListener(this);
        moreLayout=activity.findViewById(R.id.agora_voice_more);
        moreLayout.setVisibility(View.GONE);
        bindListeners();
    }

    /**
     * Besides updating the switch and label colour, the first call with the mic on triggers the
     * one-time tip.
     */
    public void setMicOn(boolean isMicOn) {
        micOn = isMicOn;
        speakSwitch.setChecked(micOn);
        hostSpeakText.setTextColor(micOn ? activity.getResources().getColor(R.color.voice_color_normal) : activity.getResources().getColor(R.color.fc2));
        if(micOn&&firstClick){
            firstClick=false;
            showPendingTip();
        }
    }

    public void setSpeakerOn(boolean isSpeakerOn) {
        speakerOn = isSpeakerOn;
        speakerImage.setImageResource(speakerOn ? R.drawable.selector_agora_speaker_on_btn : R.drawable.selector_agora_speaker_off_btn);
        speakText.setTextColor(speakerOn? activity.getResources().getColor(R.color.voice_color_normal) : activity.getResources().getColor(R.color.fc2));
    }

    /**
     * Both mute setters redraw from the stored pair, so muted and handUpState stay consistent
     * whichever one changes.
     */
    public void setMuted(boolean isMuted) {
        muted = isMuted;
        updateMuteButton(muted, handUpState, micOn, isHost);
    }

    public void setHandUp(boolean isHandup) {
        handUpState=isHandup;
        updateMuteButton(muted, handUpState, micOn, isHost);
    }

    /**
     * Alternates by call count: an even count (0, 2, ...) returns tipTextA and an odd count
     * returns tipTextB.
     */
    @Override
    public View makeView() {
        TextView tv=null;
        if(tipIndex%2==0){
            tipIndex++;
            tv=tipTextA;
        }else{
            tipIndex++;
            tv=tipTextB;
        }
        return tv;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agora_muteIm:
                onMuteClicked();
                break;
            case R.id.agora_speakIm:
                // The text is chosen from the state before the toggle, so with the speaker off it
                // announces that the speaker is opening.
                showTempText(!speakerOn ? R.string.voicemeeting_open_speaker : R.string.voicemeeting_close_speaker);
                controller.toggleSpeaker();
                break;
            case R.id.agora_moreIm: {
                TrackUtils.reportSimple("voice_more");
                guideContainer.setVisibility(View.VISIBLE);
                guideContainer.startAnimation(
                        AnimationUtils.loadAnimation(activity, R.anim.fade_in));
                moreLayout.setVisibility(View.VISIBLE);
                moreLayout.startAnimation(
                        AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top_in));
                break;
            }

            case R.id.agora_host_speakLl:
                TrackUtils.reportSimple("voice_host");
                if(NetworkHelper.isNetworkAvailable()) {
                    controller.startSpeaking();
                }else{
                    showTempText(R.string.voicemeeting_pool_network);
                }
                break;
            case R.id.agora_guide_view_container:
                dismissGuideView();
                break;
            // The host tip's action closes the tip and opens the guide over the dimmed container.
            case R.id.layout_9sec_tip:
                tipPopup.dismiss();
                guideContainer.setVisibility(View.VISIBLE);
                guideContainer.startAnimation(
                        AnimationUtils.loadAnimation(activity, R.anim.fade_in));
                guideView.show();

                break;

            case R.id.agora_inviteIm:
                TrackUtils.reportSimple("voice_add");
                dismissGuideView();
                // Request code 1001; the picker's result returns through the activity's
                // onActivityResult, which forwards it only on RESULT_OK.
                IntentHelper.selectContacts(activity, 1001);
                break;

            case R.id.agora_share_groupIm:
                TrackUtils.reportSimple("voice_share");
                dismissGuideView();
                // Request code 1005 identifies the share result in the same forwarding path as the
                // contact picker.
                IntentHelper.shareVoiceMeeting(activity, SystemUtils.getString2(R.string.voicemeeting_share_master_title), group.title, group.channelId, 1005);
                break;
            case R.id.agora_pptIm:
                TrackUtils.reportSimple("voice_ppt");
                dismissGuideView();
                controller.requestAudioStart();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.agora_host_speakLl:
                // Any event other than ACTION_UP, such as down or move, shows the pressed colour.
                setHostSpeakBackground(MotionEvent.ACTION_UP == event.getAction());
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the normal click handling still runs.
        return false;
    }

}
