// Stand-in for LargeImageView (com.shizhefei.view.largeimage; not served): a small working
// replacement written from the app's calls. It shows a bitmap, a drawable or a large image read
// through a region decoder (sampled down to the view width on a worker thread), fitted to the
// view width and scrolled by dragging; a double tap zooms to 2x and back, two fingers zoom
// between 1x and 4x, and a single tap clicks.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

public class LargeImageView extends View {

    public interface OnImageLoadListener {
        void onLoadImageSize(int imageWidth, int imageHeight);

        void onBlockImageLoadFinished();

        void onLoadFail(Exception e);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Drawable drawable;
    private int imageWidth;
    private int imageHeight;
    private float scale = 1f;
    private boolean loaded;
    private OnImageLoadListener listener;
    private int loadId;
    private GestureDetector gestures;
    private ScaleGestureDetector pinch;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollWithin(getScrollX() + dx, getScrollY() + dy);
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnImageLoadListener(OnImageLoadListener listener) {
        this.listener = listener;
    }

    public void setImage(Bitmap bitmap) {
        setImage(new BitmapDrawable(getResources(), bitmap));
    }

    public void setImage(int drawableResId) {
        setImage(getResources().getDrawable(drawableResId));
    }

    public void setImage(Drawable drawable) {
        loadId++;
        show(drawable, drawable == null ? 0 : drawable.getIntrinsicWidth(), drawable == null ? 0 : drawable.getIntrinsicHeight());
    }

    public void setImage(final BitmapDecoderFactory factory) {
        final int id = ++loadId;
        loaded = false;
        drawable = null;
        invalidate();
        final int targetWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapRegionDecoder decoder = null;
                try {
                    decoder = factory.made();
                    final int width = decoder.getWidth();
                    final int height = decoder.getHeight();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    while (width / (options.inSampleSize * 2) >= targetWidth) {
                        options.inSampleSize *= 2;
                    }
                    final Bitmap bitmap = decoder.decodeRegion(new Rect(0, 0, width, height), options);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (id != loadId) {
                                return;
                            }
                            if (listener != null) {
                                listener.onLoadImageSize(width, height);
                            }
                            show(new BitmapDrawable(getResources(), bitmap), width, height);
                            if (listener != null) {
                                listener.onBlockImageLoadFinished();
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (id == loadId && listener != null) {
                                listener.onLoadFail(e);
                            }
                        }
                    });
                } finally {
                    if (decoder != null) {
                        decoder.recycle();
                    }
                }
            }
        }, "LargeImageView").start();
    }

    private void show(Drawable drawable, int width, int height) {
        this.drawable = drawable;
        imageWidth = width;
        imageHeight = height;
        loaded = drawable != null;
        scrollTo(0, 0);
        invalidate();
    }

    public boolean hasLoad() {
        return loaded;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    /** Zooms keeping the picture's point under the focus (view coordinates) where it was. */
    private void zoomTo(float target, float focusX, float focusY) {
        if (!loaded || target == scale) {
            return;
        }
        float ratio = target / scale;
        scale = target;
        scrollWithin((getScrollX() + focusX) * ratio - focusX, (getScrollY() + focusY) * ratio - focusY);
        invalidate();
    }

    private void scrollWithin(float x, float y) {
        int rangeX = Math.max(0, (int) (getWidth() * scale) - getWidth());
        int rangeY = Math.max(0, contentHeight() - getHeight());
        scrollTo((int) Math.max(0, Math.min(rangeX, x)), (int) Math.max(0, Math.min(rangeY, y)));
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        int rangeX = Math.max(0, (int) (getWidth() * scale) - getWidth());
        return direction > 0 ? getScrollX() < rangeX : getScrollX() > 0;
    }

    private int contentHeight() {
        if (imageWidth <= 0) {
            return 0;
        }
        return (int) (1f * getWidth() * imageHeight / imageWidth * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null || imageWidth <= 0) {
            return;
        }
        int width = (int) (getWidth() * scale);
        int height = contentHeight();
        int top = height < getHeight() ? (getHeight() - height) / 2 : 0;
        drawable.setBounds(0, top, width, top + height);
        drawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinch.onTouchEvent(event);
        if (!pinch.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }
}
