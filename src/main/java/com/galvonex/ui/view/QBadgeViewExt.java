/*
 * Draws a badge over a target view and lets the user drag it away, using drawing state inherited
 * from QBadgeView. onDraw styles the paints, places the badge by gravity and draws a circle for
 * empty or one-character text, or a pill for longer text. During a drag it draws the badge at the
 * finger's raw screen position instead, joined to the anchor by a stretching bridge until the drag
 * leaves range. onTouchEvent starts, moves and ends drags, and the listener gets states 1 to 5.
 * The anchor and the drag point share screen coordinates through mRowBadgeCenter.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;

import com.melvenix.android.util.DensityUtils;

import rorbin.badgeview.BadgeGeometry;
import rorbin.badgeview.QBadgeView;

@SuppressWarnings("deprecation")
public class QBadgeViewExt extends QBadgeView {

    public QBadgeViewExt(Context context) {
        super(context);
    }

    /**
     * Paints mDrawableBackground into the badge rectangle and then outlines it with the border
     * paint. The outline is a circle or a rounded pill when clipping is on, and a plain rectangle
     * otherwise.
     */
    private void drawBadgeBackground(Canvas canvas) {
        // Clears the shadow that applyShadow put on this paint, so the mask bitmap drawn with it
        // below casts none.
        mBadgeBackgroundPaint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        int l = (int) (mBadgeBackgroundRect.left);
        int t = (int) (mBadgeBackgroundRect.top);
        int r = (int) (mBadgeBackgroundRect.right);
        int b = (int) (mBadgeBackgroundRect.bottom);

        // When mDrawableBackgroundClip is set, the bounds take the size of bitmap mBitmapClip, and a separate layer lets
        // DST_IN keep the drawable only where mBitmapClip is opaque.
        if (mDrawableBackgroundClip) {
            r = l + mBitmapClip.getWidth();
            b = t + mBitmapClip.getHeight();
            canvas.saveLayer(l, t, r, b, null, Canvas.ALL_SAVE_FLAG);
        }

        mDrawableBackground.setBounds(l, t, r, b);
        mDrawableBackground.draw(canvas);

        if (mDrawableBackgroundClip) {
            mBadgeBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mBitmapClip, l, t, mBadgeBackgroundPaint);
            canvas.restore();
            // The mode is reset so later drawing with mBadgeBackgroundPaint is normal again.
            mBadgeBackgroundPaint.setXfermode(null);
            // The outline follows drawBadge's shape rule: empty or one-character text is round,
            // and longer text is a pill whose radius is half the rectangle height.
            if (mBadgeText.isEmpty() || mBadgeText.length() == 1) {
                canvas.drawCircle(mBadgeBackgroundRect.centerX(), mBadgeBackgroundRect.centerY(), mBadgeBackgroundRect.width() / 2f, mBadgeBackgroundBorderPaint);
            } else {
                float radius = mBadgeBackgroundRect.height() / 2f;
                canvas.drawRoundRect(mBadgeBackgroundRect, radius, radius, mBadgeBackgroundBorderPaint);
            }
        } else {
            canvas.drawRect(mBadgeBackgroundRect, mBadgeBackgroundBorderPaint);
        }
    }


    /**
     * Builds and fills the bridge that joins the anchor circle to the dragged badge. There are
     * four tangent points, two around each centre on the line perpendicular to the drag direction.
     * Straight edges and two quadratic curves, bent toward the midpoint of the centres, join them.
     * onDraw passes the shrinking bridge distance as userRadius and the badge radius as
     * dragRadius.
     */
    private void drawDragBridge(Canvas canvas, float userRadius, float dragRadius) {
        float yDiff = mDragCenter.y - mRowBadgeCenter.y;
        float xDiff = mDragCenter.x - mRowBadgeCenter.x;

        mInnerTangentPoints.clear();

        if (xDiff != 0) {
            double k;

            // k is the negative reciprocal of the centre line's slope, that is, the perpendicular.
            // Example: centres that differ by (3, 4) give slope 4/3 and k = -0.75. A purely
            // horizontal drag makes yDiff/xDiff zero, so k becomes an infinite double. A purely
            // vertical drag takes the branch below with slope 0.
            k = -1.0 / (yDiff / xDiff);
            BadgeGeometry.addSymmetricPoints(mDragCenter, dragRadius, k, mInnerTangentPoints);
            BadgeGeometry.addSymmetricPoints(mRowBadgeCenter, userRadius, k, mInnerTangentPoints);
        } else {
            BadgeGeometry.addSymmetricPoints(mDragCenter, dragRadius, 0.0, mInnerTangentPoints);
            BadgeGeometry.addSymmetricPoints(mRowBadgeCenter, userRadius, 0.0, mInnerTangentPoints);
        }
        mBadgeBackgroundPath.reset();
        // The anchor circle and the band below go into one path filled by one drawPath. The circle
        // is wound counterclockwise for quadrants 1 and 2 and clockwise otherwise.
        mBadgeBackgroundPath.addCircle(mRowBadgeCenter.x, mRowBadgeCenter.y, userRadius, (mDragQuadrant == 1 || mDragQuadrant == 2) ? Path.Direction.CCW : Path.Direction.CW);

        mControlPoint.x = (mRowBadgeCenter.x + mDragCenter.x) / 2;
        mControlPoint.y = (mRowBadgeCenter.y + mDragCenter.y) / 2;

        // Indices 0 to 3 are read from mInnerTangentPoints, so the two calls above must leave four points in it.
        // That is why it is cleared first.
        mBadgeBackgroundPath.moveTo(mInnerTangentPoints.get(2).x, mInnerTangentPoints.get(2).y);
        mBadgeBackgroundPath.quadTo(mControlPoint.x, mControlPoint.y, mInnerTangentPoints.get(0).x, mInnerTangentPoints.get(0).y);
        mBadgeBackgroundPath.lineTo(mInnerTangentPoints.get(1).x, mInnerTangentPoints.get(1).y);
        mBadgeBackgroundPath.quadTo(mControlPoint.x, mControlPoint.y, mInnerTangentPoints.get(3).x, mInnerTangentPoints.get(3).y);
        mBadgeBackgroundPath.lineTo(mInnerTangentPoints.get(2).x, mInnerTangentPoints.get(2).y);
        mBadgeBackgroundPath.close();

        canvas.drawPath(mBadgeBackgroundPath, mBadgeBackgroundPaint);

        // The border repeats the two curves as separate open subpaths without the straight edges.
        // It then adds a 180 degree arc of the anchor circle that starts at a tangent point.
        if (mColorBackgroundBorder != 0 && mBackgroundBorderWidth > 0) {
            mBadgeBackgroundPath.reset();
            mBadgeBackgroundPath.moveTo(mInnerTangentPoints.get(2).x, mInnerTangentPoints.get(2).y);
            mBadgeBackgroundPath.quadTo(mControlPoint.x, mControlPoint.y, mInnerTangentPoints.get(0).x, mInnerTangentPoints.get(0).y);

            mBadgeBackgroundPath.moveTo(mInnerTangentPoints.get(1).x, mInnerTangentPoints.get(1).y);
            mBadgeBackgroundPath.quadTo(mControlPoint.x, mControlPoint.y, mInnerTangentPoints.get(3).x, mInnerTangentPoints.get(3).y);

            float difX, difY;
            // difX and difY give the vector from the anchor to a tangent point with y flipped, so
            // positive y points up. Quadrants 1 and 2 use point 2, and the others use point 3.
            if (mDragQuadrant == 1 || mDragQuadrant == 2) {
                difX = mInnerTangentPoints.get(2).x - mRowBadgeCenter.x;
                difY = mRowBadgeCenter.y - mInnerTangentPoints.get(2).y;
            } else {
                difX = mInnerTangentPoints.get(3).x - mRowBadgeCenter.x;
                difY = mRowBadgeCenter.y - mInnerTangentPoints.get(3).y;
            }
            // mDragQuadrant is shifted back by one with wraparound: 1→4, 2→1, 3→2, 4→3.
            double angle = BadgeGeometry.quadrantAngle(Math.atan(difY / difX), (mDragQuadrant - 1 == 0) ? 4 : mDragQuadrant - 1);
            // y was flipped above, so the angle counts counterclockwise. Canvas degrees run
            // clockwise, hence 360 minus it.
            float startDegrees = 360.0F - (float) BadgeGeometry.toDegrees(angle);


            // The addArc overload with plain float bounds exists only from API 21, so older
            // versions need the RectF form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBadgeBackgroundPath.addArc(mRowBadgeCenter.x - userRadius, mRowBadgeCenter.y - userRadius, mRowBadgeCenter.x + userRadius, mRowBadgeCenter.y + userRadius, startDegrees, 180);
            } else {
                mBadgeBackgroundPath.addArc(new RectF(mRowBadgeCenter.x - userRadius, mRowBadgeCenter.y - userRadius, mRowBadgeCenter.x + userRadius, mRowBadgeCenter.y + userRadius), startDegrees, 180);
            }
            canvas.drawPath(mBadgeBackgroundPath, mBadgeBackgroundBorderPaint);
        }
    }

    /**
     * As a side effect this fills mBadgeBackgroundRect, which onTouchEvent hit-tests and
     * getBadgeCircleRadius reads on the next frame. Nothing is drawn only when both coordinates
     * equal -1000.
     */
    private void drawBadge(Canvas canvas, PointF point, float radius) {

        if (point.x != -1000 || point.y != -1000) {
            if (!mBadgeText.isEmpty() && mBadgeText.length() != 1) {
                // Multi-character text gets a pill fitted to the text bounds mBadgeTextRect, padded by mBadgePadding
                // horizontally and mBadgePadding/2 vertically. Example: text 20x10, mBadgePadding 6, point (50,50)
                // gives 34..66 by 42..58 with corner radius 8.
                mBadgeBackgroundRect.left = point.x - (mBadgeTextRect.width() / 2 + (mBadgePadding));
                mBadgeBackgroundRect.top = point.y - (mBadgeTextRect.height() / 2 + (mBadgePadding * .5f));
                mBadgeBackgroundRect.right = point.x + (mBadgeTextRect.width() / 2 + (mBadgePadding));
                mBadgeBackgroundRect.bottom = point.y + (mBadgeTextRect.height() / 2 + (mBadgePadding * .5f));

                float radiu = mBadgeBackgroundRect.height() / 2f;

                if (mDrawableBackground != null) {
                    drawBadgeBackground(canvas);
                } else {
                    canvas.drawRoundRect(mBadgeBackgroundRect, radiu, radiu, mBadgeBackgroundPaint);
                    if (mColorBackgroundBorder != 0 && mBackgroundBorderWidth > 0) {
                        canvas.drawRoundRect(mBadgeBackgroundRect, radiu, radiu, mBadgeBackgroundBorderPaint);
                    }
                }
            } else {

                //正圆
                mBadgeBackgroundRect.left = point.x - ((int) radius);
                mBadgeBackgroundRect.top = point.y - ((int) radius);
                mBadgeBackgroundRect.right = point.x + ((int) radius);
                mBadgeBackgroundRect.bottom = point.y + ((int) radius);
                // The rectangle above uses the radius truncated to int, while the circle uses it
                // unrounded. Example: radius 9.7 gives a square 18 wide around a circle 19.4 wide.
                if (mDrawableBackground != null) {
                    drawBadgeBackground(canvas);
                } else {
                    canvas.drawCircle(point.x, point.y, radius, mBadgeBackgroundPaint);
                    if (mColorBackgroundBorder != 0 && mBackgroundBorderWidth > 0) {
                        canvas.drawCircle(point.x, point.y, radius, mBadgeBackgroundBorderPaint);
                    }
                }
            }

            // Baseline example: a rectangle with top 42 and bottom 58, and font metrics with top
            // -10 and bottom 3, give (58 + 42 - 3 + 10) / 2 = 53.5.
            if (!mBadgeText.isEmpty()) {
                // The text is centred vertically in mBadgeBackgroundRect using mBadgeTextFontMetrics's top and bottom.
                canvas.drawText(mBadgeText, point.x, (mBadgeBackgroundRect.bottom + mBadgeBackgroundRect.top - mBadgeTextFontMetrics.bottom - mBadgeTextFontMetrics.top) / 2, mBadgeTextPaint);
            }
        }
    }

    /**
     * Turns the view-local anchor mBadgeCenter into screen coordinates in mRowBadgeCenter, because the drag point mDragCenter
     * comes from raw screen coordinates.
     */
    private void adjustAnchorToScreen() {
        // 获取控件左上角在屏幕上的位置
        int[] pos = new int[2];
        this.getLocationOnScreen(pos);
        // Example: a view at screen (100, 200) with local anchor (30, 10) gives (130, 210).
        mRowBadgeCenter.x = mBadgeCenter.x + pos[0];
        mRowBadgeCenter.y = mBadgeCenter.y + pos[1];
    }

    /**
     * mDragOutOfRange, as the last onDraw during the drag left it, decides the outcome. Out of
     * range, the badge animates away from the release point; in range, it returns.
     */
    private void onDragRelease() {
        if (mDragOutOfRange) {
            animateHide(mDragCenter);
            // 超出范围后松手
            notifyDragState(5);
        } else {
            reset();
            // 范围内松手，恢复原位
            notifyDragState(4);
        }
    }

    /**
     * Runs at the start of every onDraw, so colour, border width and shadow changes take effect on
     * the next frame. It also restores the shadow that drawBadgeBackground clears.
     */
    @SuppressWarnings("deprecation")
    private void applyPaintStyle() {
        applyShadow(mShowShadow);
        mBadgeBackgroundPaint.setColor(mColorBackground);
        mBadgeBackgroundBorderPaint.setColor(mColorBackgroundBorder);
        mBadgeBackgroundBorderPaint.setStrokeWidth(mBackgroundBorderWidth);
        mBadgeTextPaint.setColor(mColorBadgeText);
        mBadgeTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void updateBadgePosition() {
        // The horizontal inset uses the larger text side, so a round badge, whose size follows
        // that side, stays inside the edge. Example for TOP|START: offsets 4, padding 6 and text
        // 20 wide by 12 high give centre (20, 16). A gravity that is not listed leaves
        // mBadgeCenter as it was.
        float realHeight = mBadgeTextRect.height() > mBadgeTextRect.width() ? mBadgeTextRect.height() : mBadgeTextRect.width();

        switch (mBadgeGravity) {
            case Gravity.TOP | Gravity.START:
                mBadgeCenter.x = mGravityOffsetX + mBadgePadding + realHeight / 2;
                mBadgeCenter.y = mGravityOffsetY + mBadgePadding + mBadgeTextRect.height() / 2;
                break;
            case Gravity.CENTER_VERTICAL | Gravity.START:
                mBadgeCenter.x = mGravityOffsetX + mBadgePadding + realHeight / 2;
                mBadgeCenter.y = mHeight / 2f;
                break;
            case Gravity.BOTTOM | Gravity.START:
                mBadgeCenter.x = mGravityOffsetX + mBadgePadding + realHeight / 2;
                mBadgeCenter.y = mHeight - (mGravityOffsetY + mBadgePadding + mBadgeTextRect.height() / 2);
                break;
            case Gravity.TOP | Gravity.END:
                mBadgeCenter.x = mWidth - (mGravityOffsetX + mBadgePadding + realHeight / 2);
                mBadgeCenter.y = mGravityOffsetY + mBadgePadding / 2f + mBadgeTextRect.height() / 2;
                // Empty text has zero height, and the extra half keeps the offset at mGravityOffsetY + mBadgePadding.
                // For example, mGravityOffsetY 4 and mBadgePadding 6 give 7 + 3 = 10.
                if (mBadgeTextRect.height() == 0) {
                    mBadgeCenter.y += mBadgePadding / 2f;
                }
                break;
            case Gravity.CENTER_VERTICAL | Gravity.END:
                mBadgeCenter.x = mWidth - (mGravityOffsetX + mBadgePadding + realHeight / 2);
                mBadgeCenter.y = mHeight / 2f;
                break;
            case Gravity.BOTTOM | Gravity.END:
                mBadgeCenter.x = mWidth - (mGravityOffsetX + mBadgePadding + realHeight / 2);
                mBadgeCenter.y = mHeight - (mGravityOffsetY + mBadgePadding + mBadgeTextRect.height() / 2);
                break;
            case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                mBadgeCenter.x = mWidth / 2f;
                mBadgeCenter.y = mGravityOffsetY + mBadgePadding + mBadgeTextRect.height() / 2;
                break;
            case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                mBadgeCenter.x = mWidth / 2f;
                mBadgeCenter.y = mHeight - (mGravityOffsetY + mBadgePadding + mBadgeTextRect.height() / 2);
                break;
            case Gravity.CENTER:
                mBadgeCenter.x = mWidth / 2f;
                mBadgeCenter.y = mHeight / 2f;
                break;
        }
        // Keeps mRowBadgeCenter in step with the new local anchor, since the drag code measures
        // from it.
        adjustAnchorToScreen();
    }

    /**
     * Radius for the round badge and for the drag calculations. Empty text gives mBadgePadding.
     * One character gives half the larger text side plus half the padding: text 10x14 with padding
     * 6 gives 7 + 3 = 10. Longer text gives half the current pill height.
     */
    private float getBadgeCircleRadius() {
        float userRadius = mBadgePadding;
        if (mBadgeText.isEmpty()) {
            userRadius = mBadgePadding;
        } else if (mBadgeText.length() == 1) {
            if (mBadgeTextRect.height() > mBadgeTextRect.width()) {
                userRadius = mBadgeTextRect.height() / 2f + userRadius * .5f;
            } else {
                userRadius = mBadgeTextRect.width() / 2f + userRadius * .5f;
            }
        } else {
            // This reads mBadgeBackgroundRect as left by the previous drawBadge, since onDraw calls this before
            // drawBadge recomputes mBadgeBackgroundRect.
            userRadius = mBadgeBackgroundRect.height() / 2f;
        }
        return userRadius;
    }

    /**
     * Points the shadow by drag quadrant: the offset is 1 or -1 dp horizontally and 1.5 or -1.5 dp
     * vertically. Quadrant 4, or any value other than 1 to 4, gives (1, 1.5). A disabled shadow
     * gets radius 0, which removes the layer. 0x33000000 is translucent black in ARGB.
     */
    private void applyShadow(boolean enabled) {
        int offsetX = DensityUtils.dip2px(getContext(), 1);
        int offsetY = DensityUtils.dip2px(getContext(), 1.5f);
        switch (mDragQuadrant) {
            case 1:
                offsetX = DensityUtils.dip2px(getContext(), 1);
                offsetY = DensityUtils.dip2px(getContext(), -1.5f);
                break;
            case 2:
                offsetX = DensityUtils.dip2px(getContext(), -1);
                offsetY = DensityUtils.dip2px(getContext(), -1.5f);
                break;
            case 3:
                offsetX = DensityUtils.dip2px(getContext(), -1);
                offsetY = DensityUtils.dip2px(getContext(), 1.5f);
                break;
            case 4:
                offsetX = DensityUtils.dip2px(getContext(), 1);
                offsetY = DensityUtils.dip2px(getContext(), 1.5f);
                break;
            default:
                break;
        }
        final int shadowColor = 0x33000000;
        mBadgeBackgroundPaint.setShadowLayer(enabled ? DensityUtils.dip2px(getContext(), 2) : 0, offsetX, offsetY, shadowColor);
    }

    /**
     * State codes: 1 drag start, 2 dragging in range, 3 out of range, 4 released in range, 5
     * released out of range. Nothing happens without a listener.
     */
    private void notifyDragState(int state) {
        if (mDragStateChangedListener != null) {
            mDragStateChangedListener.onDragStateChanged(state, this, mTargetView);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While mAnimator runs it owns the whole canvas. Null text draws nothing.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.draw(canvas);
            return;
        }

        if (mBadgeText == null) {
            return;
        }

        applyPaintStyle();

        float radius = getBadgeCircleRadius();
        // Example for the distance below: mDefalutRadius 14, mFinalDragDistance 200 and a 100
        // pixel drag give 14 × 0.5 = 7. At density 2 the drag leaves range once this drops below
        // 3, which is past about 157 pixels.
        float maxDragDistance = mFinalDragDistance;

        // The distance shrinks linearly from mDefalutRadius as d.g's result grows toward mFinalDragDistance. Once it falls
        // below 1.5dp, mDragOutOfRange marks the drag as out of range.
        float distance = mDefalutRadius * (1 - (BadgeGeometry.distance(mRowBadgeCenter, mDragCenter) / maxDragDistance));

        if (mDraggable && mDragging) {
            // Quadrant and shadow are recomputed each frame, so the shadow offset follows the drag
            // direction.
            mDragQuadrant = BadgeGeometry.quadrant(mDragCenter, mRowBadgeCenter);
            applyShadow(mShowShadow);
            mDragOutOfRange = distance < DensityUtils.dip2px(getContext(), 1.5f);
            if (mDragOutOfRange) {
                // 拖出范围
                notifyDragState(3);
                drawBadge(canvas, mDragCenter, radius);
            } else {
                // 拖动中
                notifyDragState(2);
                // The bridge is drawn first, so the badge covers its end at the finger.
                drawDragBridge(canvas, distance, radius);
                drawBadge(canvas, mDragCenter, radius);
            }
        } else {
            // Outside a drag the anchor is recomputed from gravity and size each frame, and the
            // badge is drawn at it in view coordinates.
            updateBadgePosition();
            drawBadge(canvas, mBadgeCenter, radius);
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // getX and getY are view-local, matching mBadgeBackgroundRect as the last
                // drawBadge set it.
                float x = event.getX(), y = event.getY();
                // Only the first pointer, inside the badge and with text set, can start a drag.
                if (mDraggable && event.getPointerId(event.getActionIndex()) == 0 && x > mBadgeBackgroundRect.left && x < mBadgeBackgroundRect.right && y > mBadgeBackgroundRect.top && y < mBadgeBackgroundRect.bottom && mBadgeText != null) {
                    adjustAnchorToScreen();

                    mDragging = true;
                    // 开始拖动
                    notifyDragState(1);

                    // 7dp is the bridge's starting radius, and it is reset at every drag start.
                    mDefalutRadius = DensityUtils.dip2px(getContext(), 7f);
                    // Keeps scrolling parents from taking over the gesture once a drag has
                    // started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    screenFromWindow(true);
                    // Raw screen coordinates, to match the mRowBadgeCenter set just above.
                    mDragCenter.x = event.getRawX();
                    mDragCenter.y = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    mDragCenter.x = event.getRawX();
                    mDragCenter.y = event.getRawY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getPointerId(event.getActionIndex()) == 0 && mDragging) { //必须是拖动状态下，否则ACTION_DOWN 的区域不在控件内时，也会执行到这里
                    mDragging = false;
                    onDragRelease();
                }
                break;
        }
        // Every event is consumed while dragging; otherwise handling falls to the superclass.
        return mDragging || super.onTouchEvent(event);
    }

}
