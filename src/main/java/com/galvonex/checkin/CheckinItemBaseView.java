/*
 * Provides the shared frame of a check-in record row: a dot, an outer item layout holding a
 * content view supplied by the subclass, and a status button behind that content. bind applies
 * highlighted drawables for position 0 and plain ones for other positions, and hides the row when
 * it is given no Sign. Tapping the item slides the content right to uncover the status button, or
 * slides it back; tapping the button closes the row and reports the Sign. isTurnRight records
 * which state the row is in, and slideOut and slideBack each return early when the row is already
 * in their target state.
 */
package com.galvonex.checkin;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.util.DensityUtils;
import com.galvonex.checkin.domain.Sign;

public abstract class CheckinItemBaseView extends FrameLayout implements View.OnClickListener {

    private ImageView dotView;
    private FrameLayout itemLayout;
    private FrameLayout contentLayout;
    protected ImageView sendStatusView;
    protected Sign sign;
    private Animation contentAnimation;
    private Animation buttonAnimation;
    private boolean isTurnRight = false; //是否向右滑动
    protected int position;
    private ItemClickListener listener;
    /**
     * Both slide methods build and assign their pair of animations while holding this lock.
     */
    private Object animLock = new Object();
    private int width; //按钮和图标距show view右边的距离
    /**
     * Item layout height, recorded by onClick just before slideOut, which gives the status button
     * this height so it matches the tapped row.
     */
    private int height;

    public CheckinItemBaseView(@NonNull Context context) {
        this(context, null);
    }

    public CheckinItemBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getContentView is called here, from the super constructor, before any subclass constructor
     * body runs, so implementations must not read subclass fields; subclasses can find their
     * content views with findViewById once super returns, because the view is already attached.
     */
    public CheckinItemBaseView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.mobile_checkin_item_base, this);
        dotView = (ImageView) findViewById(R.id.sign_record_dot);
        itemLayout = (FrameLayout) findViewById(R.id.item_layout);
        sendStatusView = (ImageView) findViewById(R.id.im_send_status);
        contentLayout = (FrameLayout) findViewById(R.id.layout_content);
        View contentView = getContentView();
        contentLayout.addView(contentView);
    }

    @NonNull
    protected abstract View getContentView();

    /**
     * Subclasses override this and call it first; it stores sign and position, which the click
     * callbacks and animation listeners read later.
     */
    @CallSuper
    public void bind(Sign sign, int position) {
        this.sign = sign;
        this.position = position;
        // A null Sign hides the row and skips the listener wiring below.
        if (sign == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        if (position == 0) {
            dotView.setBackgroundResource(R.drawable.bg_sign_dot_hl);
            itemLayout.setBackgroundResource(R.drawable.bg_signrecord_outerlayout_hl);
            contentLayout.setBackgroundResource(R.drawable.bg_signrecord_outerlayout_hl);
            sendStatusView.setImageResource(R.drawable.sign_btn_share_w);
            sendStatusView.setBackgroundResource(R.drawable.btn_left_corner_checkin_item_bg_select_hl);
        } else {
            dotView.setBackgroundResource(R.drawable.bg_sign_dot);
            itemLayout.setBackgroundResource(R.drawable.bg_signrecord_outerlayout);
            contentLayout.setBackgroundResource(R.drawable.bg_signrecord_outerlayout);
            sendStatusView.setImageResource(R.drawable.sign_btn_share_g);
            sendStatusView.setBackgroundResource(R.drawable.btn_left_corner_checkin_item_bg_select);
        }
        itemLayout.setOnClickListener(this);
        sendStatusView.setOnClickListener(this);
    }

    //按钮右滑
    public void slideOut() {
        if (isTurnRight) {
            return;
        }
        // The shift distance is the button width less 6dp; an 80px button at density 2 (6dp =
        // 12px) moves the content 68px.
        width = sendStatusView.getWidth() - DensityUtils.dipToPx(getContext(), 6); //顶圆角
        synchronized (animLock) {
            contentAnimation = new TranslateAnimation(0, width, 0, 0);
            contentAnimation.setDuration(300);
            // Fill-after keeps the content at its shifted offset once the 300 ms run ends.
            contentAnimation.setFillAfter(true);
            contentAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // While the row is open the content uses the inner-layout background;
                    // slideBack restores the outer one in its onAnimationEnd.
                    contentLayout.setBackgroundResource(position == 0
                            ? R.drawable.bg_signrecord_innerlayout_hl
                            : R.drawable.bg_signrecord_innerlayout);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            contentLayout.setAnimation(contentAnimation);
            ViewGroup.LayoutParams params = sendStatusView.getLayoutParams();
            params.height = height;
            sendStatusView.setLayoutParams(params);
            buttonAnimation = new TranslateAnimation(0, 0, 0, 0);
            buttonAnimation.setDuration(300);
            buttonAnimation.setFillAfter(true);
            sendStatusView.setAnimation(buttonAnimation);
            // The button becomes visible here and is set INVISIBLE again at the end of slideBack.
            sendStatusView.setVisibility(VISIBLE);
            isTurnRight = true;
        }
    }

    public void slideBack() {
        if (!isTurnRight) {
            return;
        }

        width = sendStatusView.getWidth() - DensityUtils.dipToPx(getContext(), 6);
        synchronized (animLock) {
            // Runs from the shifted offset back to 0, recomputing width from the button's current
            // size.
            contentAnimation = new TranslateAnimation(width, 0, 0, 0);
            // Resets the content to match the parent's width and wrap its height.
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentLayout.setLayoutParams(params);
            contentAnimation.setDuration(300);
            contentAnimation.setFillAfter(true);
            contentAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contentLayout.setBackgroundResource(position == 0
                            ? R.drawable.bg_signrecord_outerlayout_hl
                            : R.drawable.bg_signrecord_outerlayout);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            contentLayout.setAnimation(contentAnimation);
            buttonAnimation = new TranslateAnimation(0, 0, 0, 0);
            buttonAnimation.setDuration(300);
            buttonAnimation.setFillAfter(false);
            sendStatusView.setAnimation(buttonAnimation);
            isTurnRight = false;
        }
        // INVISIBLE rather than GONE keeps the button's layout space.
        sendStatusView.setVisibility(INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A status tap closes an open row before reporting, so the row is shut whenever
        // onStatusClick runs.
        if (v.getId() == sendStatusView.getId()) {
            if (isTurnRight) {
                slideBack();
            }
            if (listener != null) {
                listener.onStatusClick(this, sign);
            }
        } else if (v.getId() == itemLayout.getId()) {
            // Records the row height before slideOut reads it.
            height = v.getHeight();
            if (isTurnRight) {
                slideBack();
            } else {
                slideOut();
            }
            if (listener != null) {
                listener.onItemClick(this, position);
            }
        }
    }


    protected void setBaseListener(ItemClickListener listener) {
        this.listener = listener;
    }


    protected interface ItemClickListener {

        void onItemClick(CheckinItemBaseView tag, int position);

        void onStatusClick(CheckinItemBaseView tag, Sign sign);
    }
}
