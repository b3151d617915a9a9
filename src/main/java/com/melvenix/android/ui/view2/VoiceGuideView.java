/*
 * An overlay guide that walks through four illustrated steps of a voice session, advanced by taps
 * on the two avatars. init inflates voice_guide_layout, sizes the spacers and wires clicks. It
 * also builds a looping pointer bounce and a looping ValueAnimator that feeds both circle progress
 * views, then leaves the view GONE. show() starts the animations and applies the current state,
 * onClick advances state through updateState, and close() stops the animations, hides the view and
 * notifies the DismissListener. state survives close, so a later show() resumes at the last step.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.DensityUtils;
import com.nineoldandroids.animation.ValueAnimator;

public class VoiceGuideView
        extends FrameLayout implements View.OnClickListener {

    /**
     * Tapping avatar 1 moves STATE_1 to STATE_2, tapping avatar 2 moves STATE_2 to STATE_3, and
     * tapping avatar 1 moves STATE_3 to STATE_4. The again text returns to STATE_1.
     */
    private enum VoiceState {
        STATE_1,
        STATE_2,
        STATE_3,
        STATE_4
    }

    private RelativeLayout personLayout1;
    private RelativeLayout personLayout2;

    private View spaceView1;
    private View spaceView2;
    private View spaceView3;

    private TextView tipView1;
    private TextView tipView2;
    private TextView tipAgainView;
    private TextView tipOkView;

    private ImageView avatarView1;
    private ImageView avatarView2;
    private ImageView pointerView1;
    private ImageView pointerView2;

    private CircleProgressView progressView1;
    private CircleProgressView progressView2;

    private Animation animation;
    private ValueAnimator animator;

    private VoiceState state;

    private Context mContext;

    private DismissListener dismissListener;

    public VoiceGuideView(Context context) {
        super(context);
        init(context);
    }

    public VoiceGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called on every animator frame with a fraction between 0 and 1. Both progress views get the
     * same fraction, each with its own fixed Progress bounds.
     */
    private void updateProgress(float progress) {
        progressView1.setProgress(new CircleProgressView.Progress(60, 80, progress));
        progressView2.setProgress(new CircleProgressView.Progress(10, 30, progress));
    }

    /**
     * Each branch sets every tip, pointer, progress and avatar view, so those depend only on the
     * state passed. Layout rules are touched only in STATE_1 and STATE_4.
     */
    private void updateState(VoiceState voiceState) {
        switch (voiceState) {
            case STATE_1:
                tipView1.setVisibility(View.VISIBLE);
                tipView1.setText(R.string.voicemeeting_tip_xxxhandup);
                tipView2.setVisibility(View.INVISIBLE);
                pointerView1.setVisibility(View.VISIBLE);
                pointerView1.startAnimation(animation);
                pointerView2.setVisibility(View.INVISIBLE);
                pointerView2.clearAnimation();
                progressView1.setVisibility(View.INVISIBLE);
                progressView2.setVisibility(View.INVISIBLE);
                tipAgainView.setVisibility(View.GONE);
                tipOkView.setVisibility(View.GONE);
                avatarView1.setImageResource(R.drawable.agora_female_handup);
                avatarView2.setImageResource(R.drawable.agora_male_mute);
                // ALIGN_PARENT_BOTTOM with -1 (RelativeLayout.TRUE) pins both person layouts to
                // the bottom. STATE_2 and STATE_3 leave the rule alone, so they keep what STATE_1
                // set.
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)personLayout1.getLayoutParams();
                rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                personLayout1.setLayoutParams(rl);
                rl = (RelativeLayout.LayoutParams)personLayout2.getLayoutParams();
                rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                personLayout2.setLayoutParams(rl);
                break;
            case STATE_2:
                tipView2.setVisibility(View.VISIBLE);
                tipView1.setVisibility(View.INVISIBLE);
                pointerView1.setVisibility(View.INVISIBLE);
                pointerView1.clearAnimation();
                pointerView2.setVisibility(View.VISIBLE);
                pointerView2.startAnimation(animation);
                progressView1.setVisibility(View.VISIBLE);
                progressView2.setVisibility(View.INVISIBLE);
                tipAgainView.setVisibility(View.GONE);
                tipOkView.setVisibility(View.GONE);
                avatarView1.setImageResource(R.drawable.agora_female_speak);
                avatarView2.setImageResource(R.drawable.agora_male_mute);
                break;
            case STATE_3:
                tipView1.setVisibility(View.VISIBLE);
                tipView1.setText(R.string.voicemeeting_tip_xxxnoise);
                tipView2.setVisibility(View.INVISIBLE);
                pointerView1.setVisibility(View.VISIBLE);
                pointerView1.startAnimation(animation);
                pointerView2.setVisibility(View.INVISIBLE);
                pointerView2.clearAnimation();
                progressView1.setVisibility(View.VISIBLE);
                progressView2.setVisibility(View.VISIBLE);
                tipAgainView.setVisibility(View.GONE);
                tipOkView.setVisibility(View.GONE);
                avatarView1.setImageResource(R.drawable.agora_female_speak);
                avatarView2.setImageResource(R.drawable.agora_male_speak);
                break;
            case STATE_4:
                tipView1.setVisibility(View.INVISIBLE);
                tipView2.setVisibility(View.INVISIBLE);
                pointerView1.setVisibility(View.INVISIBLE);
                pointerView1.clearAnimation();
                pointerView2.setVisibility(View.INVISIBLE);
                pointerView2.clearAnimation();
                progressView1.setVisibility(View.INVISIBLE);
                progressView2.setVisibility(View.VISIBLE);
                tipAgainView.setVisibility(View.VISIBLE);
                tipOkView.setVisibility(View.VISIBLE);
                avatarView1.setImageResource(R.drawable.agora_female_mute);
                avatarView2.setImageResource(R.drawable.agora_male_speak);
                RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams)personLayout1.getLayoutParams();
                // A value of 0 removes the bottom alignment. setLayoutParams is called again so
                // the changed rule applies on the next layout.
                rl1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                personLayout1.setLayoutParams(rl1);

                RelativeLayout.LayoutParams rl2 = (RelativeLayout.LayoutParams)personLayout2.getLayoutParams();
                rl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                personLayout2.setLayoutParams(rl2);
                break;
        }
    }

    private void init(Context context) {
        mContext = context;

        // Begins at the first step; close does not reset it.
        state = VoiceState.STATE_1;
        LayoutInflater.from(context).inflate(R.layout.voice_guide_layout, this, true);

        personLayout1 = (RelativeLayout)findViewById(R.id.rl_person1);
        personLayout2 = (RelativeLayout)findViewById(R.id.rl_person2);

        spaceView1=findViewById(R.id.v_space1);
        spaceView2=findViewById(R.id.v_space2);
        spaceView3=findViewById(R.id.v_space3);
        tipView1 = (TextView)findViewById(R.id.tv_tip1);
        tipView2 = (TextView)findViewById(R.id.tv_tip2);
        tipAgainView = (TextView)findViewById(R.id.tv_tip_again);
        tipOkView = (TextView)findViewById(R.id.tv_tip_ok);
        avatarView1 = (ImageView)findViewById(R.id.iv_avatar1);
        avatarView2 = (ImageView)findViewById(R.id.iv_avatar2);
        pointerView1 = (ImageView)findViewById(R.id.iv_pointer1);
        pointerView2 = (ImageView)findViewById(R.id.iv_pointer2);

        // Splits the screen width left over after two 70 dp items into three equal spacer widths.
        // For a 1080 px screen where 70 dp converts to 210 px, each spacer is (1080 - 420) / 3 =
        // 220 px.
        int itemWidth=(DensityUtils.getScreenWidth(mContext)-DensityUtils.dip2px(mContext, 70)*2)/3;
        spaceView1.getLayoutParams().width=itemWidth;
        spaceView2.getLayoutParams().width=itemWidth;
        spaceView3.getLayoutParams().width=itemWidth;

        progressView1 = (CircleProgressView)findViewById(R.id.cpv_avatar1);
        progressView2 = (CircleProgressView)findViewById(R.id.cpv_avatar2);

        avatarView1.setOnClickListener(this);
        avatarView2.setOnClickListener(this);
        tipAgainView.setOnClickListener(this);
        findViewById(R.id.im_close).setOnClickListener(this);
        tipOkView.setOnClickListener(this);

        // Moves a pointer between 4 px above and 8 px below its place, 250 ms each way, reversing
        // forever. Both pointers share this one instance.
        animation = new TranslateAnimation(0, 0, -4.0f, 8.0f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(250);

        // Runs 0 to 1 and back, 700 ms per full cycle, until close() or detaching cancels it.
        animator = new ValueAnimator();
        animator.setDuration(350);
        animator.setFloatValues(0.0f, 1.0f);
        animator.setStartDelay(0);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Each frame hands the animated fraction to updateProgress.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float)animation.getAnimatedValue();
                updateProgress(value);
            }
        });

        // Stays hidden until show() is called.
        setVisibility(View.GONE);
    }

    /**
     * Cancels the progress loop, plays the out animation while hiding, clears both pointer
     * bounces, and then calls the listener if one is set.
     */
    public void close() {
        animator.cancel();
        startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top_out));
        setVisibility(View.GONE);
        pointerView1.clearAnimation();
        pointerView2.clearAnimation();
        if(dismissListener != null){
            dismissListener.onDismiss();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow cancels the progress loop, so this restarts it on reattach if the
        // guide was showing. The isStarted check keeps a running loop from being restarted.
        if (getVisibility() == View.VISIBLE && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar1:
                // Avatar 1 acts only in STATE_1 and STATE_3; in other states the tap does nothing.
                if(VoiceState.STATE_1 == state) {
                    state = VoiceState.STATE_2;
                    updateState(state);
                }
                else if(VoiceState.STATE_3 == state) {
                    state = VoiceState.STATE_4;
                    updateState(state);
                }
                break;
            // The again text is visible only in STATE_4. Going back to STATE_1 also pins the
            // person layouts to the bottom again.
            case R.id.tv_tip_again:
                state = VoiceState.STATE_1;
                updateState(state);
                break;
            case R.id.iv_avatar2:
                if(VoiceState.STATE_2 == state) {
                    state = VoiceState.STATE_3;
                    updateState(state);
                }
                break;
            // The OK text and the close icon both dismiss through close().
            case R.id.tv_tip_ok:
            case R.id.im_close:
                close();
                break;
        }
    }

    public void setOnDismissListener(DismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    /**
     * Starts both pointer bounces; updateState then clears whichever pointer the current step
     * hides. State is applied last, so a resumed step looks the same as when it was left.
     */
    public void show() {
        animator.start();
        pointerView1.startAnimation(animation);
        pointerView2.startAnimation(animation);
        startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top_in));
        setVisibility(View.VISIBLE);

        updateState(state);
    }

    public interface DismissListener{
        void onDismiss();
    }
}
