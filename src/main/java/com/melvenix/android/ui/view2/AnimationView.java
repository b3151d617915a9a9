/*
 * Draws one frame of a transition between two bitmaps in items. The item at position fades out in
 * the rectangle from computeNextRect, using its currentParams. The item at position + 1 fades in
 * in the rectangle from computeCurrentRect, using its nextParams. progress, expected from 0 to 1,
 * drives both the alpha values and the geometry. All rectangle work reuses one RectF, shrunk by
 * letterbox margins that onLayout computes from the first item's bitmap.
 */
package com.melvenix.android.ui.view2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class AnimationView extends View {

    /**
     * currentParams is used while this item is the outgoing image, and nextParams while it is the
     * incoming one.
     */
    public static class AnimationItem {

        public Bitmap bitmap;
        public AnimationParams currentParams;
        public AnimationParams nextParams;
    }

    public static class AnimationParams {

        /**
         * Multiplied by the view height for directions 0 and 1 and by its width for 3 and 4, so it
         * is a fraction of the view. Any other direction leaves the shared rect as it was last
         * computed.
         */
        float offset;
        int direction; // 0、1上下移动，3、4左右移动
        boolean entering; // 为true时带缩放效果
        boolean exiting;
    }

    private float progress; // 动画进度
    /**
     * Index of the outgoing item; position + 1 is the incoming one.
     */
    private int position;
    /**
     * One RectF shared by every compute method; each drawBitmap call uses it before the next
     * computation overwrites it.
     */
    private RectF rect;
    /**
     * Letterbox margins added to every rectangle; they come only from the first item's bitmap.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Cached in onLayout; the compute methods mix these values with a fresh getWidth() for swidth.
     */
    private int width;
    private int height;
    private List<AnimationItem> items;
    private Paint currentPaint;
    private Paint nextPaint;
    private Context context;

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * N+1图片区域
     *
     * @param dir 方向
     * @param offset 位置
     * @param entering 进入
     * @param exiting 退出
     */
    private RectF computeCurrentRect(int dir, float offset, boolean entering, boolean exiting) {
        // For directions 0 and 1 the image slides in from the right. Example: width 400 and
        // progress 0.25 give swidth 100, so left is 300 and right is 700; at progress 1, left
        // reaches 0.
        float swidth = getWidth() * progress;
        if (dir == 0) {
            // The top starts at height * offset and moves up to 0; with height 800 and offset 0.5,
            // y is 400 and the top is 200 at progress 0.5.
            float y = height * offset;
            if (entering) {
                setInsetRect(width - swidth, y - y * progress, width * 2 - swidth, y + height - y * progress);
            } else if (exiting) {
                setRect(width - swidth, y - y * progress, width * 2 - swidth, height);
            } else {
                setRect(width - swidth, y - y * progress, width * 2 - swidth, y + height - y * progress);
            }
        } else if (dir == 1) {
            float y = height * offset;
            if (entering) {
                setInsetRect(width - swidth, (height - height * offset) * progress - y, width * 2 - swidth, y + (height - height * offset) * progress);
            } else if (exiting) {
                setRect(width - swidth, y - y * progress, width * 2 - swidth, y + (height - height * offset) * progress);
            } else {
                setRect(width - swidth, (height - height * offset) * progress - y, width * 2 - swidth, y + (height - height * offset) * progress);
            }
        } else if (dir == 3) {
            // Horizontal: left moves from x to 0 and right from width * (1 + offset) to width as
            // progress grows.
            float x = width * offset;
            if (entering) {
                setInsetRect(x - x * progress, 0, width * (1 + offset) - x * progress, height);
            } else if (exiting) {
                // While exiting, the left edge stays at x and only the right edge grows out from
                // it.
                setRect(x , 0, x + (width - width * offset) * progress, height);
            } else {
                setRect(x - x * progress, 0, width * (1 + offset) - x * progress, height);
            }
        } else if (dir == 4) {
            float x = width * offset;
            if (entering) {
                setInsetRect(x - x * progress, 0, width * (1 + offset) - x * progress, height);
            } else if (exiting) {
                setRect(x - x * progress, 0, width, height);
            } else {
                setRect(x - x * progress, 0, width * (1 + offset) - x * progress, height);
            }
        }
        return rect;
    }

    private RectF computeNextRect(int dir, float offset, boolean entering, boolean exiting) {
        // Used for the outgoing image; for directions 0 and 1 it slides left, off screen, reaching
        // -width at progress 1.
        float swidth = getWidth() * progress;
        if (dir == 0) {
            float y = height * offset;
            if (entering) {
                // Shrinks by a quarter of the size on each side as progress reaches 1. width / 4
                // is integer division, so a width of 402 gives 100.
                setRect(-swidth + width / 4 * progress, y * progress + height / 4
                        * progress, width - swidth - width / 4 * progress, height + y * progress - height
                        / 4 * progress);
            } else if (exiting) {
                setRect(-swidth, 0, width - swidth, height + y * progress);
            } else {
                setRect(-swidth, y * progress, width - swidth, height + y * progress);
            }
        } else if (dir == 1) {
            float y = height * offset;
            if (entering) {
                setRect(-swidth + width / 4 * progress, y * progress + height / 4
                        * progress, width - swidth - width / 4 * progress, height + y * progress - height
                        / 4 * progress);
            } else if (exiting) {
                setRect(-swidth, y * progress, width - swidth, y);
            } else {
                setRect(-swidth, y * progress, width - swidth, height + y * progress);
            }
        } else if (dir == 3) {
            // Directions 3 and 4 shift the outgoing image right by x * progress instead of sliding
            // it off.
            float x = width * offset;
            if (entering) {
                setRect(x * progress + width / 4 * progress, height / 4
                        * progress, width + x * progress - width / 4
                        * progress, height - height / 4 * progress);
            } else if (exiting) {
                setRect(x * progress, 0, width, height);
            } else {
                setRect(x * progress, 0, width + x * progress, height);
            }
        } else if (dir == 4) {
            float x = width * offset;
            if (entering) {
                setRect(x * progress + width / 4 * progress, height / 4
                        * progress, width + x * progress - width / 4
                        * progress, height - height / 4 * progress);
            } else if (exiting) {
                setRect(0, 0, width + x * progress, height);
            } else {
                setRect(x * progress, 0, width + x * progress, height);
            }
        }
        return rect;
    }

    /**
     * Moves left and top in, and right and bottom back, by the letterbox margins.
     */
    private RectF setRect(float left, float top, float right, float bottom) {
        if (rect == null) {
            rect = new RectF();
        }
        rect.left = left + offsetX;
        rect.right = right - offsetX;
        rect.top = top + offsetY;
        rect.bottom = bottom - offsetY;
        return rect;
    }

    private RectF setInsetRect(float left, float top, float right, float bottom) {
        if (rect == null) {
            rect = new RectF();
        }
        // Adds an inset of a quarter of the size times (1 - progress), so the incoming image grows
        // from half size: with width 400, progress 0 leaves 200 px and progress 1 leaves the full
        // width.
        rect.left = left + width / 4 * (1 - progress) + offsetX;
        rect.right = right - width / 4 * (1 - progress) - offsetX;
        rect.top = top + height / 4 * (1 - progress) + offsetY;
        rect.bottom = bottom - height / 4 * (1 - progress) - offsetY;
        return rect;
    }

    /**
     * Aspect-fit margins. Example: a 400x400 view and a 200x100 bitmap give f1 1 < f2 2, so
     * offsetY = (400 - 400 / 2) / 2 = 100. Only one margin is written per call; the other keeps
     * its earlier value, and a null bitmap changes neither.
     */
    private void calculateOffset(Bitmap bitmap) {
        if (bitmap != null) {
            int w2 = bitmap.getWidth();
            int h2 = bitmap.getHeight();

            float f1 = (float) this.width / this.height;
            float f2 = (float) w2 / h2;

            if (f1 > f2) { // 如果imageView更胖，那么需要左右空白
                offsetX = (this.width - f2 * this.height) / 2.0F;
            } else {
                offsetY = (this.height - this.width / f2) / 2.0F;
            }

        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items != null) {
            if (currentPaint == null) {
                currentPaint = new Paint();
                currentPaint.setAntiAlias(true);
            }
            if (nextPaint == null) {
                nextPaint = new Paint();
                nextPaint.setAntiAlias(true);
            }
            // The two alpha values always sum to 255: progress 0.25 gives 192 for the outgoing
            // image and 63 for the incoming one.
            currentPaint.setAlpha(255 - (int) (255f * progress));
            nextPaint.setAlpha((int) (255f * progress));
            if (position <= items.size()) {
                // 当前页的参数
                AnimationParams currentParams = items.get(position).currentParams;
                if (items.get(position).bitmap != null) {
                    canvas.drawBitmap(items.get(position).bitmap, null,
                            computeNextRect(currentParams.direction, currentParams.offset,
                                    currentParams.entering, currentParams.exiting), currentPaint);
                }
                // 下一页的参数
                if (position != items.size() - 1) {
                    AnimationParams nextParams = items.get(position + 1).nextParams;
                    if (items.get(position + 1).bitmap != null) {
                        canvas.drawBitmap(items.get(position + 1).bitmap, null,
                                computeCurrentRect(nextParams.direction, nextParams.offset,
                                        nextParams.entering, nextParams.exiting), nextPaint);
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Reads items.get(0), so items must not be empty once set.
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        if (items != null) {
            calculateOffset(items.get(0).bitmap);
        }
    }

}
