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

import rorbin.badgeview.QBadgeView;

@SuppressWarnings("deprecation")
public class QBadgeViewExt extends QBadgeView {

    public QBadgeViewExt(Context context) {
        super(context);
    }

    /**
     * The shadow is cleared first so the custom background is drawn without it.
     */
    private void drawBadgeBackground(Canvas canvas) {
        fjk.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        int l = (int) (fjb.left);
        int t = (int) (fjb.top);
        int r = (int) (fjb.right);
        int b = (int) (fjb.bottom);

        // When fiK is set, the bounds take the size of bitmap fiJ, and a separate layer lets
        // DST_IN keep the drawable only where fiJ is opaque.
        if (fiK) {
            r = l + fiJ.getWidth();
            b = t + fiJ.getHeight();
            canvas.saveLayer(l, t, r, b, null, Canvas.ALL_SAVE_FLAG);
        }

        fiI.setBounds(l, t, r, b);
        fiI.draw(canvas);

        if (fiK) {
            fjk.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(fiJ, l, t, fjk);
            canvas.restore();
            // The mode is reset so later drawing with fjk is normal again.
            fjk.setXfermode(null);
            if (fiP.isEmpty() || fiP.length() == 1) {
                canvas.drawCircle(fjb.centerX(), fjb.centerY(), fjb.width() / 2f, fjl);
            } else {
                float radius = fjb.height() / 2f;
                canvas.drawRoundRect(fjb, radius, radius, fjl);
            }
        } else {
            canvas.drawRect(fjb, fjl);
        }
    }


    /**
     * Called from onDraw with the shrinking distance as the anchor radius and the badge radius at
     * the dragged point.
     */
    private void drawDragBridge(Canvas canvas, float userRadius, float dragRadius) {
        float yDiff = fjf.y - fjg.y;
        float xDiff = fjf.x - fjg.x;

        fji.clear();

        // Vertical drags (xDiff 0) skip the division and pass slope 0 instead. Otherwise k is the
        // negative reciprocal of the drag line's slope.
        if (xDiff != 0) {
            double k;

            k = -1.0 / (yDiff / xDiff);
            q.rorbin.badgeview.d.a(fjf, dragRadius, k, fji);
            q.rorbin.badgeview.d.a(fjg, userRadius, k, fji);
        } else {
            q.rorbin.badgeview.d.a(fjf, dragRadius, 0.0, fji);
            q.rorbin.badgeview.d.a(fjg, userRadius, 0.0, fji);
        }
        fjc.reset();
        fjc.addCircle(fjg.x, fjg.y, userRadius, (fiY == 1 || fiY == 2) ? Path.Direction.CCW : Path.Direction.CW);

        fjh.x = (fjg.x + fjf.x) / 2;
        fjh.y = (fjg.y + fjf.y) / 2;

        // Indices 0 to 3 are read from fji, so the two calls above must leave four points in it.
        // That is why it is cleared first.
        fjc.moveTo(fji.get(2).x, fji.get(2).y);
        fjc.quadTo(fjh.x, fjh.y, fji.get(0).x, fji.get(0).y);
        fjc.lineTo(fji.get(1).x, fji.get(1).y);
        fjc.quadTo(fjh.x, fjh.y, fji.get(3).x, fji.get(3).y);
        fjc.lineTo(fji.get(2).x, fji.get(2).y);
        fjc.close();

        canvas.drawPath(fjc, fjk);

        // The outline is drawn only when a stroke colour and a positive width are set, matching
        // drawBadge.
        if (fiG != 0 && fiL > 0) {
            fjc.reset();
            fjc.moveTo(fji.get(2).x, fji.get(2).y);
            fjc.quadTo(fjh.x, fjh.y, fji.get(0).x, fji.get(0).y);

            fjc.moveTo(fji.get(1).x, fji.get(1).y);
            fjc.quadTo(fjh.x, fjh.y, fji.get(3).x, fji.get(3).y);

            float difX, difY;
            if (fiY == 1 || fiY == 2) {
                difX = fji.get(2).x - fjg.x;
                difY = fjg.y - fji.get(2).y;
            } else {
                difX = fji.get(3).x - fjg.x;
                difY = fjg.y - fji.get(3).y;
            }
            // fiY is shifted back by one with wraparound: 1→4, 2→1, 3→2, 4→3.
            double angle = q.rorbin.badgeview.d.c(Math.atan(difY / difX), (fiY - 1 == 0) ? 4 : fiY - 1);
            float startDegrees = 360.0F - (float) q.rorbin.badgeview.d.r(angle);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fjc.addArc(fjg.x - userRadius, fjg.y - userRadius, fjg.x + userRadius, fjg.y + userRadius, startDegrees, 180);
            } else {
                fjc.addArc(new RectF(fjg.x - userRadius, fjg.y - userRadius, fjg.x + userRadius, fjg.y + userRadius), startDegrees, 180);
            }
            canvas.drawPath(fjc, fjl);
        }
    }

    private void drawBadge(Canvas canvas, PointF point, float radius) {

        // A point at (-1000, -1000) is not drawn. Either coordinate differing is enough to draw.
        if (point.x != -1000 || point.y != -1000) {
            if (!fiP.isEmpty() && fiP.length() != 1) {
                // Multi-character text gets a pill fitted to the text bounds fja, padded by fiN
                // horizontally and fiN/2 vertically. Example: text 20x10, fiN 6, point (50,50)
                // gives 34..66 by 42..58 with corner radius 8.
                fjb.left = point.x - (fja.width() / 2 + (fiN));
                fjb.top = point.y - (fja.height() / 2 + (fiN * .5f));
                fjb.right = point.x + (fja.width() / 2 + (fiN));
                fjb.bottom = point.y + (fja.height() / 2 + (fiN * .5f));

                float radiu = fjb.height() / 2f;

                if (fiI != null) {
                    drawBadgeBackground(canvas);
                } else {
                    canvas.drawRoundRect(fjb, radiu, radiu, fjk);
                    if (fiG != 0 && fiL > 0) {
                        canvas.drawRoundRect(fjb, radiu, radiu, fjl);
                    }
                }
            } else {

                //正圆
                fjb.left = point.x - ((int) radius);
                fjb.top = point.y - ((int) radius);
                fjb.right = point.x + ((int) radius);
                fjb.bottom = point.y + ((int) radius);
                if (fiI != null) {
                    drawBadgeBackground(canvas);
                } else {
                    canvas.drawCircle(point.x, point.y, radius, fjk);
                    if (fiG != 0 && fiL > 0) {
                        canvas.drawCircle(point.x, point.y, radius, fjl);
                    }
                }
            }

            if (!fiP.isEmpty()) {
                // The text is centred vertically in fjb using fjd's top and bottom.
                canvas.drawText(fiP, point.x, (fjb.bottom + fjb.top - fjd.bottom - fjd.top) / 2, fjj);
            }
        }
    }

    /**
     * Turns the view-local anchor fje into screen coordinates in fjg, because the drag point fjf
     * comes from raw screen coordinates.
     */
    private void adjustAnchorToScreen() {
        // 获取控件左上角在屏幕上的位置
        int[] pos = new int[2];
        this.getLocationOnScreen(pos);
        fjg.x = fje.x + pos[0];
        fjg.y = fje.y + pos[1];
    }

    private void onDragRelease() {
        if (fiZ) {
            f(fjf);
            // 超出范围后松手
            notifyDragState(5);
        } else {
            reset();
            // 范围内松手，恢复原位
            notifyDragState(4);
        }
    }

    @SuppressWarnings("deprecation")
    private void applyPaintStyle() {
        applyShadow(fiS);
        fjk.setColor(fiF);
        fjl.setColor(fiG);
        fjl.setStrokeWidth(fiL);
        fjj.setColor(fiH);
        fjj.setTextAlign(Paint.Align.CENTER);
    }

    private void updateBadgePosition() {
        // The larger text dimension is used horizontally so wide text stays inside the offsets.
        float realHeight = fja.height() > fja.width() ? fja.height() : fja.width();

        switch (fiT) {
            case Gravity.TOP | Gravity.START:
                fje.x = fiU + fiN + realHeight / 2;
                fje.y = fiV + fiN + fja.height() / 2;
                break;
            case Gravity.CENTER_VERTICAL | Gravity.START:
                fje.x = fiU + fiN + realHeight / 2;
                fje.y = mHeight / 2f;
                break;
            case Gravity.BOTTOM | Gravity.START:
                fje.x = fiU + fiN + realHeight / 2;
                fje.y = mHeight - (fiV + fiN + fja.height() / 2);
                break;
            case Gravity.TOP | Gravity.END:
                fje.x = mWidth - (fiU + fiN + realHeight / 2);
                fje.y = fiV + fiN / 2f + fja.height() / 2;
                // Empty text has zero height, and the extra half keeps the offset at fiV + fiN.
                // For example, fiV 4 and fiN 6 give 7 + 3 = 10.
                if (fja.height() == 0) {
                    fje.y += fiN / 2f;
                }
                break;
            case Gravity.CENTER_VERTICAL | Gravity.END:
                fje.x = mWidth - (fiU + fiN + realHeight / 2);
                fje.y = mHeight / 2f;
                break;
            case Gravity.BOTTOM | Gravity.END:
                fje.x = mWidth - (fiU + fiN + realHeight / 2);
                fje.y = mHeight - (fiV + fiN + fja.height() / 2);
                break;
            case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                fje.x = mWidth / 2f;
                fje.y = fiV + fiN + fja.height() / 2;
                break;
            case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                fje.x = mWidth / 2f;
                fje.y = mHeight - (fiV + fiN + fja.height() / 2);
                break;
            case Gravity.CENTER:
                fje.x = mWidth / 2f;
                fje.y = mHeight / 2f;
                break;
        }
        adjustAnchorToScreen();
    }

    private float getBadgeCircleRadius() {
        float userRadius = fiN;
        if (fiP.isEmpty()) {
            userRadius = fiN;
        } else if (fiP.length() == 1) {
            if (fja.height() > fja.width()) {
                userRadius = fja.height() / 2f + userRadius * .5f;
            } else {
                userRadius = fja.width() / 2f + userRadius * .5f;
            }
        } else {
            // This reads fjb as left by the previous drawBadge, since onDraw calls this before
            // drawBadge recomputes fjb.
            userRadius = fjb.height() / 2f;
        }
        return userRadius;
    }

    private void applyShadow(boolean enabled) {
        int offsetX = q.rorbin.badgeview.c.h(getContext(), 1);
        int offsetY = q.rorbin.badgeview.c.h(getContext(), 1.5f);
        switch (fiY) {
            case 1:
                offsetX = q.rorbin.badgeview.c.h(getContext(), 1);
                offsetY = q.rorbin.badgeview.c.h(getContext(), -1.5f);
                break;
            case 2:
                offsetX = q.rorbin.badgeview.c.h(getContext(), -1);
                offsetY = q.rorbin.badgeview.c.h(getContext(), -1.5f);
                break;
            case 3:
                offsetX = q.rorbin.badgeview.c.h(getContext(), -1);
                offsetY = q.rorbin.badgeview.c.h(getContext(), 1.5f);
                break;
            case 4:
                offsetX = q.rorbin.badgeview.c.h(getContext(), 1);
                offsetY = q.rorbin.badgeview.c.h(getContext(), 1.5f);
                break;
            default:
                break;
        }
        // Black at alpha 0x33, about 20% opacity. A zero blur radius turns the shadow off.
        final int shadowColor = 0x33000000;
        fjk.setShadowLayer(enabled ? q.rorbin.badgeview.c.h(getContext(), 2) : 0, offsetX, offsetY, shadowColor);
    }

    /**
     * States: 1 drag start, 2 dragging, 3 dragged out of range, 4 released in range, 5 released
     * out of range.
     */
    private void notifyDragState(int state) {
        if (fjn != null) {
            fjn.a(state, this, mTargetView);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While fjm runs it owns the whole canvas. Null text draws nothing.
        if (fjm != null && fjm.isRunning()) {
            fjm.draw(canvas);
            return;
        }

        if (fiP == null) {
            return;
        }

        applyPaintStyle();

        float radius = getBadgeCircleRadius();
        float maxDragDistance = fiX;

        // The distance shrinks linearly from fiW as d.g's result grows toward fiX. Once it falls
        // below 1.5dp, fiZ marks the drag as out of range.
        float distance = fiW * (1 - (q.rorbin.badgeview.d.g(fjg, fjf) / maxDragDistance));

        if (fiQ && mDragging) {
            fiY = q.rorbin.badgeview.d.f(fjf, fjg);
            applyShadow(fiS);
            fiZ = distance < q.rorbin.badgeview.c.h(getContext(), 1.5f);
            if (fiZ) {
                // 拖出范围
                notifyDragState(3);
                drawBadge(canvas, fjf, radius);
            } else {
                // 拖动中
                notifyDragState(2);
                drawDragBridge(canvas, distance, radius);
                drawBadge(canvas, fjf, radius);
            }
        } else {
            updateBadgePosition();
            drawBadge(canvas, fje, radius);
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                float x = event.getX(), y = event.getY();
                // Only the first pointer, inside the view and with text set, can start a drag.
                if (fiQ && event.getPointerId(event.getActionIndex()) == 0 && x > 0 && x < mWidth && y > 0 && y < mHeight && fiP != null) {
                    adjustAnchorToScreen();

                    mDragging = true;
                    // 开始拖动
                    notifyDragState(1);

                    fiW = q.rorbin.badgeview.c.h(getContext(), (float) 7);
                    // The parent is stopped from intercepting so a scrolling container cannot take
                    // over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    nc(true);
                    fjf.x = event.getRawX();
                    fjf.y = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    fjf.x = event.getRawX();
                    fjf.y = event.getRawY();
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
        // All events are consumed while dragging.
        return mDragging || super.onTouchEvent(event);
    }

}
