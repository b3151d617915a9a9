// Stand-in for LargeImageView (com.shizhefei.view.largeimage; not served): a small working
// replacement written from the app's calls. It shows a bitmap, a drawable or a large image read
// through a region decoder (sampled down to the view width on a worker thread), fitted to the
// view width and scrolled vertically by dragging.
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
import android.view.MotionEvent;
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
    private float lastY;
    private int loadId;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int range = Math.max(0, contentHeight() - getHeight());
                int y = (int) (getScrollY() + lastY - event.getY());
                scrollTo(0, Math.max(0, Math.min(range, y)));
                lastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
