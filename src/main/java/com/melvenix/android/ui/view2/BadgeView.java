/*
 * Draws a small count or dot badge over another view. Given a target, the constructor wraps that
 * view in a new FrameLayout placed where the target was and adds the badge as a hidden second
 * child; for a TabWidget the frame is added into the tab at the given index instead. Without a
 * target the badge shows itself at once. The show methods set a background, then build
 * gravity-and-margin layout params inside the frame from the stored position and margins.
 * Position, margins and background color only take effect on the next show call, and the visible
 * flag follows the show and hide calls for isShown.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.drawable.RoundedTipDrawable;

public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;
    /**
     * Serves both as the default rounded background fill and as the text color of the small dots.
     */
    private static final int defaultBadgeColor = Color.parseColor("#f35959");
    /**
     * Static, so each newly constructed badge replaces the animations seen by all instances.
     */
    private static Animation showAnimation;
    private static Animation hideAnimation;
    private Context context;
    private ShapeDrawable backgroundDrawable;
    private View target;
    /**
     * Index of the tab inside a TabWidget target; not read for other targets.
     */
    private int targetIndex;
    private int badgePosition;
    private int badgeBackgroundColor;
    private int horizontalBadgeMargin;
    private int verticalBadgeMargin;
    /**
     * Set by the show methods and cleared by hide; read by isShown.
     */
    private boolean visible;

    public BadgeView(Context context) {
        this(context, (AttributeSet) null, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null, 0);
    }

    /**
     * All other constructors end here; a null target leaves the badge unattached and shown at
     * once.
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle, View target, int tabIndex) {
        super(context, attrs, defStyle);
        init(context, target, tabIndex);
    }

    public BadgeView(Context context, View target) {
        this(context, null, android.R.attr.textViewStyle, target, 0);
    }

    private void init(Context context, View target, int tabIndex) {

        this.context = context;
        this.target = target;
        this.targetIndex = tabIndex;
        this.badgePosition = POSITION_TOP_RIGHT;
        // Margins and padding start at 5 dp converted to pixels, while the margin setters take
        // pixel values.
        this.horizontalBadgeMargin = dpToPx(5);
        this.verticalBadgeMargin = this.horizontalBadgeMargin;
        this.badgeBackgroundColor = defaultBadgeColor;

        int paddingPixels = dpToPx(5);
        setPadding(paddingPixels, 0, paddingPixels, 0);
        setTextColor(Color.WHITE);

        showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setInterpolator(new DecelerateInterpolator());
        showAnimation.setDuration(200);

        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setDuration(200);

        this.visible = false;

        this.setGravity(Gravity.CENTER);

        // An attached badge starts GONE until a show call; an unattached one is shown right away
        // with the big dot background.
        if (this.target != null) {
            attachToTarget(this.target);
        } else {
            show();
        }
    }

    private void attachToTarget(View target) {
        // The target's layout params and parent are read before anything moves, so the wrapping
        // frame can take exactly its place.
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        ViewParent parent = target.getParent();
        FrameLayout container = new FrameLayout(context);

        // For a tab bar the badge goes into the chosen tab view, which must be a ViewGroup, and
        // the target field switches to that tab.
        if (target instanceof TabWidget) {
            target = ((TabWidget) target).getChildTabViewAt(targetIndex);
            this.target = target;

            ((ViewGroup) target).addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            this.setVisibility(View.GONE);
            container.addView(this);

        } else {
            // Other targets must have a ViewGroup parent; the frame takes the target's slot and
            // params, then holds the target first and the badge second, so the badge draws on top.
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);

            group.removeView(target);
            group.addView(container, index, targetParams);
            container.addView(target);

            this.setVisibility(View.GONE);
            container.addView(this);

            group.invalidate();
        }
    }

    /**
     * The margin goes on the sides the gravity hugs: TOP_RIGHT with 7 px margins sits 7 px below
     * the top and 7 px left of the right edge. An unknown position leaves default gravity and no
     * margins.
     */
    private void applyLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        switch (badgePosition) {
        case POSITION_TOP_LEFT:
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.setMargins(horizontalBadgeMargin, verticalBadgeMargin, 0, 0);
            break;
        case POSITION_TOP_RIGHT:
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            layoutParams.setMargins(0, verticalBadgeMargin, horizontalBadgeMargin, 0);
            break;
        case POSITION_BOTTOM_LEFT:
            layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            layoutParams.setMargins(horizontalBadgeMargin, 0, 0, verticalBadgeMargin);
            break;
        case POSITION_BOTTOM_RIGHT:
            layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            layoutParams.setMargins(0, 0, horizontalBadgeMargin, verticalBadgeMargin);
            break;
        case POSITION_CENTER:
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins(0, 0, 0, 0);
            break;
        default:
            break;
        }

        setLayoutParams(layoutParams);
    }

    private void showWithAnimation(boolean reset, Animation anim) {
        // The rounded default background is only installed when the view has no background, so the
        // show paths that set a resource first keep theirs.
        if (getBackground() == null) {
            if (backgroundDrawable == null) {
                backgroundDrawable = getDefaultBackground();
            }
            setBackgroundDrawable(backgroundDrawable);
        }
        applyLayoutParams();

        if (reset)
            this.startAnimation(anim);
        this.setVisibility(View.VISIBLE);
        this.visible = true;
    }

    private void hideWithAnimation(boolean reset, Animation anim) {
        this.setVisibility(View.GONE);
        if (reset)
            this.startAnimation(anim);
        this.visible = false;
    }

    private int dpToPx(int dp) {
        // The result is truncated toward zero: 5 dp at density 1.5 is 7.5 and becomes 7 px.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
        return pixels;
    }

    private ShapeDrawable getDefaultBackground() {
        int r = dpToPx(8);
        // RoundRectShape takes an x and a y radius for each of the four corners, hence eight
        // entries of 8 dp.
        float[] radius = new float[] { r, r, r, r, r, r, r, r };

        RoundRectShape roundRect = new RoundRectShape(radius, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRect);
        shapeDrawable.getPaint().setColor(badgeBackgroundColor);

        return shapeDrawable;
    }

    public void showDefaultDot() {
        showDefaultMarginDot(true);
    }

    /**
     * margin and y are dp values for the horizontal and vertical margin; with hasMargin false the
     * dot sits flush against its corner.
     */
    public void showDotAt(boolean hasMargin, int margin, int y) {
        this.setText("1");
        this.setBackgroundResource(R.drawable.common_tip_dot_small);
        this.setTextColor(defaultBadgeColor);
        // setTextSize with one argument uses sp, so this draws a 6 sp "1".
        this.setTextSize(6);

        if (hasMargin) {
            setBadgeMargin(dpToPx(margin), dpToPx(y));
        } else {
            setBadgeMargin(0);
        }
        showWithAnimation(false, null);
    }

    public void showAvatarTip(int width, int height) {
        showSizedTip(width, height);
    }

    /**
     * width and height are pixels, used directly as the badge size and as the tip drawable's size;
     * this path sets its own centered layout params instead of calling applyLayoutParams.
     */
    public void showSizedTip(int width, int height) {
        setTextAppearance(context, R.style.AvatarTipsView);
        setBadgePosition(POSITION_CENTER);
        setPadding(0, 0, 0, 0);
        // setBackground exists from API 16, the level above ICE_CREAM_SANDWICH_MR1; older versions
        // use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setBackground(new RoundedTipDrawable(width, height, context.getResources().getColor(
                    R.color.transparent_white_75percent)));
        } else {
            setBackgroundDrawable(new RoundedTipDrawable(width, height, context.getResources().getColor(
                    R.color.transparent_white_75percent)));
        }
        FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        fl_params.width = width;
        fl_params.height = height;
        fl_params.gravity = Gravity.CENTER;
        setLayoutParams(fl_params);
        fl_params.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
        // The stored margin only matters for a later show call, and that call lays out from
        // position CENTER, which uses zero margins.
        setBadgeMargin(dpToPx(2));
        setVisibility(View.VISIBLE);
        visible = true;
    }

    /**
     * tipResid is any background drawable resource; the text is 8 sp in color fc6 and the margin
     * is given in dp.
     */
    public void showTipWithMargin(int margin, int tipResid) {
        this.setBackgroundResource(tipResid);
        this.setTextColor(getResources().getColor(R.color.fc6));
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        setBadgeMargin(dpToPx(margin));
        showWithAnimation(false, null);
    }

    public void showDotWithMargin(boolean hasMargin, int margin) {
        this.setText("1");
        this.setBackgroundResource(R.drawable.common_tip_dot_small);
        this.setTextColor(defaultBadgeColor);
        this.setTextSize(7);
        if (hasMargin) {
            setBadgeMargin(dpToPx(margin));
        } else {
            setBadgeMargin(0);
        }
        showWithAnimation(false, null);
    }

    public void showDefaultMarginDot(boolean hasMargin) {
        showDotWithMargin(hasMargin, 5);
    }

    /**
     * margin is in dp and used on both axes; the text is white at 11 sp over the big dot drawable.
     */
    public void showBigDot(int margin) {
        this.setTextSize(11);
        this.setBackgroundResource(R.drawable.common_tip_dot_big);
        this.setTextColor(Color.WHITE);
        setBadgeMargin(dpToPx(margin));
        showWithAnimation(false, null);
    }

    public int getBadgeBackgroundColor() {
        return badgeBackgroundColor;
    }

    public int getBadgePosition() {
        return badgePosition;
    }

    public int getHorizontalBadgeMargin() {
        return horizontalBadgeMargin;
    }

    public View getTarget() {
        return target;
    }

    public int getVerticalBadgeMargin() {
        return verticalBadgeMargin;
    }

    public void hide() {
        hideWithAnimation(false, null);
    }

    @Override
    public boolean isShown() {
        // Requires both the framework's own visibility check and the flag kept by the show and
        // hide methods.
        return super.isShown() && visible;
    }

    public void setBadgeBackgroundColor(int badgeColor) {
        this.badgeBackgroundColor = badgeColor;
        // Rebuilds the cached default background, which is only applied when the badge has no
        // background at the next show.
        backgroundDrawable = getDefaultBackground();
    }

    /**
     * Pixel value for both axes, applied by the next show call.
     */
    public void setBadgeMargin(int margin) {
        this.horizontalBadgeMargin = this.verticalBadgeMargin = margin;
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        this.horizontalBadgeMargin = horizontal;
        this.verticalBadgeMargin = vertical;
    }

    /**
     * One of the POSITION constants, read at the next show call.
     */
    public void setBadgePosition(int layoutPosition) {
        this.badgePosition = layoutPosition;
    }

    public void show() {
        show(R.drawable.common_tip_dot_big);
    }

    public void show(int resid) {
        // Resets the margins to 0 so the badge sits flush in its corner with the given background.
        setBadgeMargin(0);
        setBackgroundResource(resid);
        showWithAnimation(false, null);
    }
}
