/*
 * An ImageView that the user drags with one finger and pinch-zooms with two by moving and resizing
 * its own layout frame, not by changing an image matrix. onTouchEvent drives everything: a drag
 * re-lays the view under the finger, and a pinch grows or shrinks the frame in small steps around
 * the pinch point through zoomFrame. On release, setRect restores the bitmap's aspect ratio,
 * scaleToLimits pulls the width back into minScale to maxScale times baseWidth, and clampToBounds
 * centres or pins the frame against screenWidth and screenHeight. baseWidth is taken on the first
 * layout after setImageBitmap, and animFlags decides whether these corrections animate.
 */
package com.dornemex.eas.eclite.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class PinchableImageView extends ImageView {
    /**
     * Touch state: 0 idle, 1 one-finger drag, 2 pinch.
     */
    private int mode = 0;

    /**
     * Fraction of the current size added or removed per pinch step; pinchFocus already holds the
     * focus multiplied by this value.
     */
    private float scale = (float) 0.02;
    /**
     * maxScale and minScale bound the width as multiples of baseWidth in scaleToLimits.
     */
    private float maxScale = (float) 2.0;
    private float minScale = (float) 1.0;

    private int downX;
    /**
     * downX is the touch X inside the view, and downOffsetY is the raw screen Y minus the view top
     * at touch-down; a drag keeps that same point under the finger.
     */
    private int downOffsetY;

    private int lastRawX;
    private int lastRawY;

    /**
     * Zero means the width has not been recorded yet; onLayout then stores the laid-out width as
     * the reference for the zoom limits.
     */
    private int baseWidth = 0;
    private float lastSpacing;
    private float spacing;

    /**
     * ScaleAnimation pivot as a fraction of the view size, taken from the pinch midpoint.
     */
    private float pivotX = (float) 0.5;
    private float pivotY = (float) 0.5;
    private TranslateAnimation translateAnim;
    
    private Bitmap bitmap;

    /**
     * Bit 1 animates scale corrections and bit 2 animates translations, so 3 enables both.
     */
    private int animFlags = 3;
    private boolean animating = false;
    private int bitmapWidth,bitmapHeight;
    
    private int screenWidth,screenHeight;
    /**
     * Pinch midpoint as a fraction of the view size times scale; it stays null until a second
     * finger goes down, and scaleToLimits does nothing while it is null.
     */
    private float[] pinchFocus;

    /**
     * Type 3 grows the frame by scale of its size and type 4 shrinks it, with the change split so
     * that the pinch point stays put. Example: width 500 and pinch at x=100 give focus 0.004, so
     * left moves 2 px and right moves 8 px, a 10 px (2%) change.
     */
    private void zoomFrame(float deltaScaleHalf, int type) {
        int left = 0, top = 0, right = 0, bottom = 0;
        if (type == 3) {
            // move leftTop & rightTop & leftBottom & rightBottom point to
            // diagonal
            left = getLeft() - (int) (pinchFocus[0] * getWidth());
            top = getTop() - (int) (pinchFocus[1] * getHeight());
            right = getRight() + (int) ((scale - pinchFocus[0]) * getWidth());
            bottom = getBottom() + (int) ((scale - pinchFocus[1]) * getHeight());
        } else if (type == 4) {
            left = getLeft() + (int) (pinchFocus[0] * getWidth());
            top = getTop() + (int) (pinchFocus[1] * getHeight());
            right = getRight() - (int) ((scale - pinchFocus[0]) * getWidth());
            bottom = getBottom() - (int) ((scale - pinchFocus[1]) * getHeight());
        }
        setFrame(left, top, right, bottom);
    }
    
    private void layoutAt(int left,int top,int right,int bottom){
        layout(left, top, right, bottom);
        
    }
    
    /**
     * The larger coordinate minus half the gap is the average of the two pointers, in view
     * coordinates; the event needs at least two pointers.
     */
    private float[] midpoint(MotionEvent event) {
        float[] mid = new float[2];
        float x0 = event.getX(0), y0 = event.getY(0);
        float x1 = event.getX(1), y1 = event.getY(1);
        mid[0] = Math.abs((x1 - x0) / 2);
        mid[1] = Math.abs((y1 - y0) / 2);
        mid[0] = Math.max(x0, x1) - mid[0];
        mid[1] = Math.max(y0, y1) - mid[1];
        return mid;
    }

    /**
     * Straight-line distance between the first two pointers.
     */
    private float spacingOf(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public PinchableImageView(Context context) {
        super(context);
    }

    public PinchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinchableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A dimension smaller than the screen is centred; a larger one has any edge that leaves a gap
     * pulled back to the screen edge. Example: screen width 1080, width 800 and left 100 give
     * deltaX 140-100=40.
     */
    public void clampToBounds() {
        int deltaX = 0, deltaY = 0;

        if (getHeight() < screenHeight) {
            deltaY = (screenHeight - getHeight()) / 2 - getTop();
        }

        if (getWidth() < screenWidth) {
            deltaX = (screenWidth - getWidth()) / 2 - getLeft();
        }

        if (getHeight() >= screenHeight) {
            if (getTop() > 0)
                deltaY = -getTop();
            if (getBottom() < screenHeight)
                deltaY = screenHeight - getBottom();
        }

        if (getWidth() >= screenWidth) {
            if (getLeft() > 0)
                deltaX = -getLeft();
            if (getRight() < screenWidth)
                deltaX = screenWidth - getRight();
        }

        translateBy(deltaX, deltaY);
    }

    /**
     * Returns true when the width had to be brought back into range, after starting either an
     * immediate or an animated correction.
     */
    public boolean scaleToLimits() {
        float scaleX = 1, scaleY = 1;
        boolean changed = false;
        int oldWidth = getWidth();
        int oldHeight = getHeight();
        
        if(pinchFocus == null)
            return false;
        
        if (getWidth() > baseWidth * maxScale) {
            // Each pass shrinks the frame by one scale step around the focus until the width is
            // back within the limit.
            while (getWidth() > baseWidth * maxScale) {
                setFrame(getLeft() + (int) (pinchFocus[0] * getWidth()), getTop() + (int) (pinchFocus[1] * getHeight()),
                        getRight() - (int) ((scale - pinchFocus[0]) * getWidth()),
                        getBottom() - (int) ((scale - pinchFocus[1]) * getHeight()));
            }
            // The old/new ratio becomes the animation's start factor, so the view first appears at
            // its pre-correction size and then eases into the new frame.
            scaleX = (float) oldWidth / getWidth();
            scaleY = (float) oldHeight / getHeight();
        }

        if (getWidth() < baseWidth * minScale) {
            while (getWidth() < baseWidth * minScale) {
                // Math.max(1, ...) moves the right edge by at least one pixel so the loop ends
                // even when truncation rounds the step to zero.
                setFrame(getLeft() - (int) (pinchFocus[0] * getWidth()), getTop() - (int) (pinchFocus[1] * getHeight()),
                        getRight() + Math.max(1, (int) ((scale - pinchFocus[0]) * getWidth())),
                        getBottom() + (int) ((scale - pinchFocus[1]) * getHeight()));
            }
            scaleX = (float) oldWidth / getWidth();
            scaleY = (float) oldHeight / getHeight();
        }

        if (scaleX != 1 || scaleY != 1) {
            changed = true;
            // With bit 1 clear, the aspect and bounds fix is applied at once; otherwise the
            // animation listener applies it at the end.
            if ((animFlags & 1) == 0) {
                setRect();
                clampToBounds();
            }
            else {
                ScaleAnimation scaleAnim = new ScaleAnimation(scaleX, 1, scaleY, 1, Animation.RELATIVE_TO_SELF,
                        pivotX, Animation.RELATIVE_TO_SELF, pivotY);

                scaleAnim.setDuration(300);
                scaleAnim.setInterpolator(new AccelerateInterpolator());
                scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        setRect();
                        clampToBounds();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }
                });

                startAnimation(scaleAnim);
            }
        }

        return changed;
    }

    /**
     * The frame moves first, then the animation runs from -delta to 0, so the view appears to
     * slide from its old place.
     */
    public void translateBy(int deltaX, int deltaY) {
        layout(getLeft() + deltaX, getTop() + deltaY, getLeft() + deltaX + getWidth(), getTop() + deltaY + getHeight());
        if ((animFlags & 2) != 0) {
            translateAnim = new TranslateAnimation(-deltaX, 0, -deltaY, 0);
            translateAnim.setInterpolator(new AccelerateInterpolator());
            translateAnim.setDuration(300);
            startAnimation(translateAnim);
        }
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if (animating) {
            animating = false;
            setRect();
            clampToBounds();
        }
    }
    
    public int getBitmapHeight() {
        return bitmapHeight;
    }
    
    public int getBitmapWidth() {
        return bitmapWidth;
    }
    
    /**
     * Fits the bitmap inside the screen without enlarging it and centres it, returning {left, top,
     * right, bottom}. Example: a 2000x1000 bitmap on a 1000x2000 screen gives bk 0.5, size
     * 1001x501, top 749 and left 0.
     */
    public int[] getInitDisplayMetrics(){
        int[] results = new int[4];
        float bk = Math.min((float)screenWidth / bitmapWidth, (float)screenHeight / bitmapHeight);
        
        int srcWidth;
        if(bk > 1)
            srcWidth = bitmapWidth;
        else
            srcWidth = (int) (bitmapWidth * bk) + 1;
        
        int srcHeight;
        if(bk > 1)
            srcHeight = bitmapHeight;
        else
            srcHeight = (int) (bitmapHeight * bk) + 1;
        
        int top = (screenHeight - srcHeight) / 2;
        int left = (screenWidth - srcWidth) / 2;
     
        int right = srcWidth + left;
        int bottom = srcHeight + top;
        
        results = new int[]{left,top,right,bottom};
        
        return results;
    }
    
    /**
     * A negative direction asks whether content is hidden off the left edge, a positive one
     * whether it is hidden off the right, and zero returns false.
     */
    public boolean canScroll(int direction){
        if(direction < 0)
            return getLeft() < 0;
        else if (direction > 0) {
            return getRight() > screenWidth;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // This runs only on the first layout after a new bitmap; animFlags is zeroed so the first
        // centring happens without animation, then restored.
        if (baseWidth == 0) {
            baseWidth = r - l;

            setRect();

            animFlags = 0;
            clampToBounds();
            animFlags = 3;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {       
        // ACTION_MASK removes the pointer index, so any finger's POINTER_DOWN or POINTER_UP
        // matches.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mode = 1;
            lastRawX = (int) event.getRawX();
            lastRawY = (int) event.getRawY();

            downX = (int) event.getX(); 
            downOffsetY = lastRawY - getTop();

            if (event.getPointerCount() == 2)
                lastSpacing = spacingOf(event);
            else
                lastSpacing = 0;
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            mode = 0;

            setRect(); // 防止使用setFrame的矫正 导致偏离屏幕

            boolean clickEvent = true; 
          
            // scaleToLimits already clamps after a resize, so clamp here only when no resize was
            // needed.
            if(!scaleToLimits()){
                clampToBounds();
            }
            lastRawX = (int) event.getRawX();
            lastRawY = (int) event.getRawY();
            
            // It counts as a tap only if no pinch started and the finger moved less than 10 px
            // relative to the view.
            if (lastSpacing != 0 || Math.abs(lastRawX - getLeft() - downX) >= 10 || Math.abs(lastRawY - getTop() - downOffsetY) >= 10) {
                clickEvent = false;
            }        
            if (clickEvent) {
                performClick();
            }
            
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            pinchFocus = midpoint(event);
            // The pivot uses the raw fraction, and pinchFocus is then scaled down to the per-step
            // fraction that zoomFrame expects.
            pivotX = (pinchFocus[0] / getWidth());
            pivotY = (pinchFocus[1] / getHeight());
            pinchFocus[0] = pinchFocus[0] / getWidth() * scale;
            pinchFocus[1] = pinchFocus[1] / getHeight() * scale;

            // Pointers 10 px or less apart do not start a pinch, and the gesture stays a drag.
            if (spacingOf(event) > 10) {
                mode = 2;
                lastSpacing = spacingOf(event);
            }

            break;

        case MotionEvent.ACTION_MOVE:
            if (mode == 1) {
                // The finger's raw position minus its offset inside the view gives the new frame
                // origin.
                int deltaX = (lastRawX - downX);
                int left = deltaX;
                int right = left + getWidth();

                int top = lastRawY - downOffsetY;
                int bottom = top + getHeight();

                layoutAt(left, top, right, bottom);

                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();

            } else if (mode == 2 && spacingOf(event) > 10) {
                spacing = spacingOf(event);
                float deltaSpacing = spacing - lastSpacing;

                // A step needs more than 5 px of change, and lastSpacing is updated only after a
                // step, so slow spreads add up.
                if (deltaSpacing != 0 && Math.abs(deltaSpacing) > 5) {
                    if (deltaSpacing > 0) {
                        zoomFrame(scale, 3);
                    } else {
                        zoomFrame(scale, 4);
                    }                   
                    lastSpacing = spacing;
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            mode = 0;
        }
        return true;
    }
    
    /**
     * Shrinks the frame to the bitmap's aspect ratio inside its current size, keeping the top-left
     * corner; +1 makes up for truncation. Example: a 1000x1000 frame with a 2000x1000 bitmap
     * becomes 1001x501.
     */
    public void setRect(){
       float bk =  Math.min((float)getWidth() / bitmapWidth, (float)getHeight() / bitmapHeight);
       int srcWidth = (int) (bitmapWidth * bk) + 1;
       int srcHeight = (int) (bitmapHeight * bk) + 1;
             
       int top = getTop();
       int left = getLeft();
    
       int right = srcWidth + left;
       int bottom = srcHeight + top;
       
       layout(left,top,right,bottom);
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // baseWidth is reset to 0 so that the next onLayout sets it to the laid-out width.
        baseWidth = 0;
        bitmapWidth = bm.getWidth();
        bitmapHeight = bm.getHeight();
        // Only a different, not yet recycled previous bitmap is recycled, so setting the same
        // bitmap again keeps the one on screen.
        if (bitmap != null && bitmap != bm && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = bm;
    }
}
