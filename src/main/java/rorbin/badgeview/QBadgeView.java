package rorbin.badgeview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The badge view: it sits over its target in a frame that takes the target's place, and draws a
 * dot, a number or a short text at the chosen corner. Subclasses may draw it their own way from
 * the protected state.
 */
public class QBadgeView extends View implements Badge {
    protected int mColorBackground = 0xFFE84E40;
    protected int mColorBackgroundBorder;
    protected int mColorBadgeText = Color.WHITE;
    protected Drawable mDrawableBackground;
    protected Bitmap mBitmapClip;
    protected boolean mDrawableBackgroundClip;
    protected float mBackgroundBorderWidth;
    protected float mBadgeTextSize;
    protected float mBadgePadding;
    protected int mBadgeNumber;
    protected String mBadgeText;
    protected boolean mDraggable;
    protected boolean mDragging;
    protected boolean mShowShadow = true;
    protected int mBadgeGravity = Gravity.END | Gravity.TOP;
    protected float mGravityOffsetX;
    protected float mGravityOffsetY;
    protected float mDefalutRadius;
    protected float mFinalDragDistance;
    protected int mDragQuadrant;
    protected boolean mDragOutOfRange;

    protected RectF mBadgeTextRect = new RectF();
    protected RectF mBadgeBackgroundRect = new RectF();
    protected Path mBadgeBackgroundPath = new Path();
    protected Paint.FontMetrics mBadgeTextFontMetrics;
    protected PointF mBadgeCenter = new PointF();
    protected PointF mDragCenter = new PointF();
    protected PointF mRowBadgeCenter = new PointF();
    protected PointF mControlPoint = new PointF();
    protected List<PointF> mInnerTangentPoints = new ArrayList<>();

    protected View mTargetView;
    protected int mWidth;
    protected int mHeight;

    protected TextPaint mBadgeTextPaint;
    protected Paint mBadgeBackgroundPaint;
    protected Paint mBadgeBackgroundBorderPaint;

    protected BurstAnimator mAnimator;
    protected OnDragStateChangedListener mDragStateChangedListener;
    protected ViewGroup mActivityRoot;

    public QBadgeView(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mBadgeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mBadgeTextPaint.setSubpixelText(true);
        mBadgeTextPaint.setFakeBoldText(true);
        mBadgeBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgeBackgroundPaint.setStyle(Paint.Style.FILL);
        mBadgeBackgroundBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgeBackgroundBorderPaint.setStyle(Paint.Style.STROKE);
        mBadgeTextSize = dp(11);
        mBadgePadding = dp(5);
        mGravityOffsetX = dp(1);
        mGravityOffsetY = dp(1);
        mFinalDragDistance = dp(90);
        mDefalutRadius = dp(7);
        mDragQuadrant = 4;
        mDragCenter.set(-1000, -1000);
        measureText();
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void measureText() {
        mBadgeTextPaint.setTextSize(mBadgeTextSize);
        mBadgeTextFontMetrics = mBadgeTextPaint.getFontMetrics();
        if (mBadgeText == null || mBadgeText.isEmpty()) {
            mBadgeTextRect.set(0, 0, 0, 0);
        } else {
            mBadgeTextRect.set(0, 0, mBadgeTextPaint.measureText(mBadgeText),
                    mBadgeTextFontMetrics.descent - mBadgeTextFontMetrics.ascent);
        }
    }

    @Override
    public Badge bindTarget(View targetView) {
        if (targetView == null) {
            throw new IllegalStateException("targetView can not be null");
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewParent targetParent = targetView.getParent();
        if (targetParent instanceof ViewGroup) {
            mTargetView = targetView;
            if (targetParent instanceof BadgeContainer) {
                ((BadgeContainer) targetParent).addView(this);
            } else {
                ViewGroup parent = (ViewGroup) targetParent;
                int index = parent.indexOfChild(targetView);
                ViewGroup.LayoutParams params = targetView.getLayoutParams();
                parent.removeView(targetView);
                BadgeContainer container = new BadgeContainer(getContext());
                parent.addView(container, index, params);
                container.addView(targetView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(this);
            }
        } else {
            throw new IllegalStateException("targetView must have a parent");
        }
        return this;
    }

    @Override
    public View getTargetView() {
        return mTargetView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mActivityRoot == null) {
            Context context = getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) {
                mActivityRoot = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            }
        }
    }

    /** The radius of a dot or a one-character badge, and half the height of a longer one. */
    protected float badgeRadius() {
        if (mBadgeText == null || mBadgeText.length() <= 1) {
            float textSize = Math.max(mBadgeTextRect.width(), mBadgeTextRect.height());
            return mBadgeText == null || mBadgeText.isEmpty() ? mBadgePadding : textSize / 2f + mBadgePadding * .5f;
        }
        return mBadgeTextRect.height() / 2f + mBadgePadding * .5f;
    }

    /** Where the badge sits in this view for its gravity and offsets. */
    protected void findBadgeCenter() {
        float radius = badgeRadius();
        float halfWidth = mBadgeText != null && mBadgeText.length() > 1 ? mBadgeTextRect.width() / 2f + mBadgePadding : radius;
        int horizontal = mBadgeGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = mBadgeGravity & Gravity.VERTICAL_GRAVITY_MASK;
        boolean start = horizontal == Gravity.START || horizontal == Gravity.LEFT;
        boolean end = horizontal == Gravity.END || horizontal == Gravity.RIGHT;
        mBadgeCenter.x = start ? mGravityOffsetX + halfWidth : end ? mWidth - mGravityOffsetX - halfWidth : mWidth / 2f;
        mBadgeCenter.y = vertical == Gravity.TOP ? mGravityOffsetY + radius
                : vertical == Gravity.BOTTOM ? mHeight - mGravityOffsetY - radius : mHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.draw(canvas);
            return;
        }
        if (mBadgeText == null) {
            return;
        }
        mBadgeBackgroundPaint.setColor(mColorBackground);
        mBadgeBackgroundPaint.setShadowLayer(mShowShadow ? dp(2) : 0, dp(1), dp(1.5f), 0x33000000);
        mBadgeBackgroundBorderPaint.setColor(mColorBackgroundBorder);
        mBadgeBackgroundBorderPaint.setStrokeWidth(mBackgroundBorderWidth);
        mBadgeTextPaint.setColor(mColorBadgeText);
        mBadgeTextPaint.setTextAlign(Paint.Align.CENTER);
        PointF center;
        if (mDragging) {
            int[] pos = new int[2];
            getLocationOnScreen(pos);
            center = new PointF(mDragCenter.x - pos[0], mDragCenter.y - pos[1]);
        } else {
            findBadgeCenter();
            center = mBadgeCenter;
        }
        float radius = badgeRadius();
        float halfWidth = mBadgeText.length() > 1 ? mBadgeTextRect.width() / 2f + mBadgePadding : radius;
        mBadgeBackgroundRect.set(center.x - halfWidth, center.y - radius, center.x + halfWidth, center.y + radius);
        if (mDrawableBackground != null) {
            mDrawableBackground.setBounds((int) mBadgeBackgroundRect.left, (int) mBadgeBackgroundRect.top,
                    (int) mBadgeBackgroundRect.right, (int) mBadgeBackgroundRect.bottom);
            mDrawableBackground.draw(canvas);
        } else {
            canvas.drawRoundRect(mBadgeBackgroundRect, radius, radius, mBadgeBackgroundPaint);
            if (mColorBackgroundBorder != 0 && mBackgroundBorderWidth > 0) {
                canvas.drawRoundRect(mBadgeBackgroundRect, radius, radius, mBadgeBackgroundBorderPaint);
            }
        }
        if (!mBadgeText.isEmpty()) {
            canvas.drawText(mBadgeText, center.x,
                    center.y - (mBadgeTextFontMetrics.bottom + mBadgeTextFontMetrics.top) / 2f, mBadgeTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                findBadgeCenter();
                float radius = badgeRadius();
                if (mDraggable && mBadgeText != null && Math.abs(event.getX() - mBadgeCenter.x) <= radius * 2
                        && Math.abs(event.getY() - mBadgeCenter.y) <= radius * 2) {
                    int[] pos = new int[2];
                    getLocationOnScreen(pos);
                    mRowBadgeCenter.set(mBadgeCenter.x + pos[0], mBadgeCenter.y + pos[1]);
                    mDragCenter.set(event.getRawX(), event.getRawY());
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    screenFromWindow(true);
                    notifyDragState(STATE_START);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    mDragCenter.set(event.getRawX(), event.getRawY());
                    mDragOutOfRange = BadgeGeometry.distance(mRowBadgeCenter, mDragCenter) > mFinalDragDistance;
                    notifyDragState(mDragOutOfRange ? STATE_DRAGGING_OUT_OF_RANGE : STATE_DRAGGING);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mDragOutOfRange) {
                        animateHide(mDragCenter);
                        notifyDragState(STATE_SUCCEED);
                    } else {
                        reset();
                        notifyDragState(STATE_CANCELED);
                    }
                }
                break;
        }
        return mDragging || super.onTouchEvent(event);
    }

    private void notifyDragState(int state) {
        if (mDragStateChangedListener != null) {
            mDragStateChangedListener.onDragStateChanged(state, this, mTargetView);
        }
    }

    /**
     * While dragging, the badge moves into the activity's window so that it can be drawn
     * anywhere; afterwards it goes back over its target.
     */
    protected void screenFromWindow(boolean screen) {
        if (mActivityRoot == null || mTargetView == null) {
            return;
        }
        if (screen) {
            if (getParent() != mActivityRoot) {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                mActivityRoot.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if (getParent() == mActivityRoot) {
            bindTarget(mTargetView);
        }
    }

    /** Bursts the badge at the given screen point, then it is gone. */
    protected void animateHide(PointF center) {
        if (mBadgeText == null) {
            return;
        }
        if (mAnimator == null || !mAnimator.isRunning()) {
            float radius = badgeRadius();
            int width = Math.max(1, (int) Math.ceil(mBadgeBackgroundRect.width() > 0 ? mBadgeBackgroundRect.width() : radius * 2));
            int height = Math.max(1, (int) Math.ceil(mBadgeBackgroundRect.height() > 0 ? mBadgeBackgroundRect.height() : radius * 2));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(mColorBackground);
            canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, paint);
            int[] pos = new int[2];
            getLocationOnScreen(pos);
            mAnimator = new BurstAnimator(bitmap, new PointF(center.x - pos[0], center.y - pos[1]), this);
            mAnimator.start();
            setBadgeNumber(0);
        }
    }

    /** Ends a drag: the badge goes back to its place over the target. */
    public void reset() {
        mDragCenter.set(-1000, -1000);
        mDragQuadrant = 4;
        mDragging = false;
        screenFromWindow(false);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
    }

    @Override
    public void hide(boolean animate) {
        if (animate && mActivityRoot != null) {
            findBadgeCenter();
            int[] pos = new int[2];
            getLocationOnScreen(pos);
            animateHide(new PointF(mBadgeCenter.x + pos[0], mBadgeCenter.y + pos[1]));
        } else {
            setBadgeNumber(0);
        }
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
        if (badgeNumber < 0) {
            mBadgeText = "";
        } else if (badgeNumber > 99) {
            mBadgeText = "99+";
        } else if (badgeNumber > 0) {
            mBadgeText = String.valueOf(badgeNumber);
        } else {
            mBadgeText = null;
        }
        measureText();
        invalidate();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return mBadgeNumber;
    }

    @Override
    public Badge setBadgeText(String badgeText) {
        mBadgeText = badgeText;
        mBadgeNumber = 1;
        measureText();
        invalidate();
        return this;
    }

    @Override
    public String getBadgeText() {
        return mBadgeText;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        mColorBackground = color;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackground(Drawable drawable, boolean clip) {
        mDrawableBackground = drawable;
        mDrawableBackgroundClip = clip;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        mColorBadgeText = color;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        mBadgeTextSize = isSpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()) : size;
        measureText();
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        mBadgePadding = isDpValue ? dp(padding) : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        mBadgeGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mGravityOffsetX = isDpValue ? dp(offsetX) : offsetX;
        mGravityOffsetY = isDpValue ? dp(offsetY) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        mShowShadow = showShadow;
        invalidate();
        return this;
    }

    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener listener) {
        mDraggable = listener != null;
        mDragStateChangedListener = listener;
        return this;
    }

    /** The frame that takes the target's place and holds the target and its badge. */
    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
            setClipChildren(false);
            setClipToPadding(false);
        }
    }
}
