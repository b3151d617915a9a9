/*
 * Shows one gallery item (a still image, a GIF, or a video's thumbnail) and loads it through
 * Glide. The constructor picks the source path and thumbnail from the item's type, then init
 * inflates a layout chosen by the GIF flag and wires the listeners. showImage must be called next:
 * it rewrites the source and schedules loadImage 200 ms later. loadImage puts GIFs and video
 * thumbnails into imageView, and downloads other images to a file for largeImage while updating
 * the shared progress layout. Taps and long presses go to the ItemClickListener with index 0, and
 * a long press on largeImage is timed through a delayed handler message.
 */
package ru.truba.touchgallery.TouchView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.shizhefei.view.largeimage.LargeImageView;
import com.hqy.yzj.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.welrirex.imagechoose.view.customview.CircleProgress;

import ru.truba.touchgallery.model.ImageItem;
import ru.truba.touchgallery.model.MediaItem;
import ru.truba.touchgallery.model.VideoItem;
import ru.truba.touchgallery.util.FileUriUtil;
import ru.truba.touchgallery.util.RegionDecoderSource;
import ru.truba.touchgallery.util.ThumbnailQuery;
import ru.truba.touchgallery.integration.GlideCacheFiles;

public class KDUrlTouchImageView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    private int mPosition;

    private ItemClickListener itemClickListener;
    /**
     * Set only in init, from the MIME type. It picks the layout, the branch taken in loadImage,
     * and which view getImageBitmap captures.
     */
    private boolean isGif = false;
    private long lastTouchTime = 0;
    private long lastReleaseTime = 0;

    private MediaItem mMediaItem;

    public boolean zoomEnabled = false;
    final float MAX_SCALE = 4.0f;
    final float MIN_SCALE = 0.5f;
    final float defaultScale = 1.0f;
    final float doubleTapScale = 2.0f;

    private String thumbnailUrl;

    private String  mContentType; //gif jpg  png ...
    protected Context mContext;

    protected ImageView imageView;
    protected ViewGroup container;

    protected LayoutInflater inflater;

    /**
     * Maps a source string to a replacement local path. showImage swaps mediaSource for the mapped
     * value when its current value is a key.
     */
    private Map<String, String> imageEditMap = new HashMap<>();

    private String mediaSource;

    public LargeImageView largeImage;

    private LinearLayout        progressLayout;
    private CircleProgress progressView;
    private TextView           progressText;

    /**
     * Wraps a Glide target and passes the download fraction to a ProgressListener. onCleared
     * reports 1f, which a listener treats as finished.
     */
    private static class ProgressTarget<Z> extends ru.truba.touchgallery.integration.ProgressTarget<String, Z> {
        private ProgressListener progressListener;

        public ProgressTarget(Target<Z> target,ProgressListener progressListener) {
            super(target);
            this.progressListener = progressListener;
        }

        @Override
        protected void onCleared() {
            if(this.progressListener != null){
                this.progressListener.onProgress(1f);
            }
        }

        @Override
        public float getScale() {
            return 0.1f;
        }

        @Override
        protected void onProgress2(long progress, long total) {
            if(this.progressListener != null){
                // Fraction done, for example 512 of 2048 bytes gives 0.25. Because this is float
                // division, a total of 0 yields Infinity or NaN instead of throwing.
                float f = progress * 1.0f / total;
                this.progressListener.onProgress(f);
            }
        }

        @Override
        protected void onProgressComplete() {

        }

        @Override
        protected void onUnknownProgress() {

        }
    }

    public interface ProgressListener{
        public void onProgress(float f);
    };

    private ImageView playVideoButton;
    private final int msgProgress = 1;
    /**
     * Runs on the main looper. A msgProgress message is queued 1 s after touch-down on largeImage
     * and fires the long-click callback unless a move beyond slop, an up or a cancel removes it
     * first.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgProgress:
                    if (KDUrlTouchImageView.this.itemClickListener != null) {
                        KDUrlTouchImageView.this.itemClickListener.onLongClick(0);
                    }
                    break;
            }
        }
    };


    private void loadImage() {

        // Returns without loading when there is no context or the hosting Activity is already
        // destroyed. isDestroyed exists only from API 17, hence the version check.
        if (mContext == null || (Activity.class.isInstance(mContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) mContext).isDestroyed())) {
            return;
        }
        if (isGif) {
            largeImage.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // The custom target replaces Glide's default ImageView target, so it must set the
            // drawable and start the animation itself. Its progress listener is empty, so GIFs
            // show no percentage.
            ru.truba.touchgallery.integration.ProgressTarget progressTarget = new ProgressTarget<GifDrawable>(new SimpleTarget<GifDrawable>() {
                @Override
                public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                    imageView.setImageDrawable(resource);
                    resource.start();

                    progressLayout.setVisibility(GONE);
                }
            },new ProgressListener() {
                @Override
                public void onProgress(float f) {

                }
            });
            progressTarget.setModel(mediaSource);
            Glide.with(mContext)
                    .load(mediaSource)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .listener(new RequestListener<String, GifDrawable>() {
                        @Override
                        public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressLayout.setVisibility(GONE);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                            progressLayout.setVisibility(GONE);
                            return false;
                        }
                    })
                    .error(R.drawable.no_photo)
                    .into(progressTarget);
        } else {
            // For videos the thumbnail is decoded from the video file itself through a file Uri,
            // not from mediaSource. The spinner is hidden at once and the play button is shown.
            if (VideoItem.class.isInstance(mMediaItem)) {
                playVideoButton.setVisibility(VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                progressLayout.setVisibility(View.GONE);
                largeImage.setVisibility(GONE);
                Glide.with(mContext).load(FileUriUtil.getFileUri(mContext,new File(mMediaItem.getData())))
                        .asBitmap()
                        .placeholder(R.drawable.message_video_placeholder)
                        .error(R.drawable.dm_img_forpic_normal)
                        .into(imageView);

            } else {
                largeImage.setVisibility(View.VISIBLE);
                // downloadOnly hands back the cached file instead of a decoded image, so its size
                // can be checked before choosing how to decode it.
                ru.truba.touchgallery.integration.ProgressTarget progressTarget = new ProgressTarget<File>(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File file, GlideAnimation<? super File> glideAnimation) {

                        if (file != null) {

                            BitmapFactory.Options o = new BitmapFactory.Options();
                            o.inJustDecodeBounds = true; // 只得到图片大小，不加载到内容
                            // Decodes bounds only. If the file cannot be decoded, the width and
                            // height stay at -1 and the code falls through to the Glide branch.
                            BitmapFactory.decodeFile(file.getAbsolutePath(), o);
                            int mBitmapHeight = o.outHeight; // 原始图片的高
                            int mBitmapWidth = o.outWidth; // 原始图片的宽

                            int SDK_INT_MAX_TEXTURE_SIZE = 4000;
                            // Either side over 4000 px switches to tiled region decoding. For
                            // example, 3000x5000 is tiled, while 3000x4000 is decoded whole
                            // because 4000 is not greater than 4000.
                            if (mBitmapHeight > SDK_INT_MAX_TEXTURE_SIZE || mBitmapWidth > SDK_INT_MAX_TEXTURE_SIZE) {
                                largeImage.setImage(new RegionDecoderSource(file.getAbsolutePath()));
                                largeImage.setOnImageLoadListener(new LargeImageView.OnImageLoadListener() {
                                    @Override
                                    public void onLoadFail(Exception e) {
                                        // If region decoding fails, the whole file is decoded as a
                                        // single bitmap instead.
                                        Glide.with(mContext)
                                                .load(file)
                                                .asBitmap()
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                                        largeImage.setImage(bitmap);
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onLoadImageSize(int i, int j) {

                                    }

                                    @Override
                                    public void onBlockImageLoadFinished() {
                                        progressLayout.setVisibility(GONE);
                                    }
                                });
                            } else {
                                // A SimpleTarget built without dimensions asks Glide for the
                                // original size, so the full-resolution bitmap goes into
                                // largeImage.
                                Glide.with(mContext)
                                        .load(file)
                                        .asBitmap()
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                                largeImage.setImage(bitmap);
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On download failure, the spinner is hidden and the no_photo drawable is
                        // shown in the large view.
                        super.onLoadFailed(e, errorDrawable);
                        progressLayout.setVisibility(GONE);
                        largeImage.setImage(R.drawable.no_photo);
                    }
                },new ProgressListener() {
                    @Override
                    public void onProgress(float f) {
                        // Converts the fraction to a percentage, so 0.37 becomes 37 and updates
                        // the circle. At 100 or more the layout is hidden, and a hidden layout is
                        // shown again while progress is below 100.
                        int progress = (int)(f*100);
                        if(progress >= 100){
                            progressLayout.setVisibility(GONE);
                        }else{
                            if(progressLayout.getVisibility() == GONE){
                                progressLayout.setVisibility(VISIBLE);
                            }
                            progressView.setProgress(progress);
                        }
                    }
                });
                progressTarget.setModel(mediaSource);
                Glide.with(mContext)
                        .load(mediaSource)
                        .downloadOnly(progressTarget);
            }

        }

    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (largeImage != null && largeImage.getVisibility() == View.VISIBLE) {
            return largeImage.canScrollHorizontally( direction );
        } else if( imageView != null && imageView.getVisibility() == View.VISIBLE ){
            return imageView.canScrollHorizontally(direction);
        }else{
            return super.canScrollHorizontally(direction);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (largeImage != null && largeImage.getVisibility() == View.VISIBLE) {
            return largeImage.canScrollVertically(direction);
        } else if( imageView != null && imageView.getVisibility() == View.VISIBLE) {
            return  imageView.canScrollVertically(direction);
        } else {
            return super.canScrollVertically(direction);
        }
    }

    public KDUrlTouchImageView(Context context) {
        super(context);
    }

    public KDUrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public KDUrlTouchImageView(Context context, MediaItem mMediaItem, ViewGroup container) {
        // A position of -1 is used when none is given.
        this(context, mMediaItem, container, -1);
    }

    public KDUrlTouchImageView(Context context, MediaItem media, ViewGroup container, int position) {
        super(context);
        mContext = context;
        mPosition = position;
        this.container = container;
        inflater = LayoutInflater.from(mContext);

        mMediaItem = media;
        mContentType = mMediaItem.getMimeType();

        // Items that are neither VideoItem nor ImageItem leave mediaSource and thumbnailUrl null.
        if (VideoItem.class.isInstance(media)) {
            mediaSource = ThumbnailQuery.getVideoThumbnailPath(mContext,
                    mMediaItem.getId());
            thumbnailUrl = mediaSource;
        } else if (ImageItem.class.isInstance(media)) {
            mediaSource = media.getData();
            thumbnailUrl = ((ImageItem) media).getThumbnail();
        }

        if(thumbnailUrl!=null&&thumbnailUrl.startsWith("http://")){
            thumbnailUrl = thumbnailUrl.replace("http://","https://");
        }
        // init reads mContentType, so it must run after the MIME type is set.
        init();
    }

    public void showImage() {
        if (imageEditMap.containsKey(mediaSource)) {
            mediaSource = imageEditMap.get(mediaSource);
        }
        if(mediaSource != null && mediaSource.startsWith("/")){
            mediaSource = String.format("file://%s", mediaSource);
        }


        if (GlideCacheFiles.isCached(mContext.getApplicationContext(),thumbnailUrl)) { // show the cached file first while loading
            File cacheFile = GlideCacheFiles.getCacheFileForUrl(mContext.getApplicationContext(),mediaSource);
            if (cacheFile != null) {
                // A cached copy, if one is found, is shown in largeImage at once, before the full
                // load starts.
                largeImage.setImage(
                        new com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory(cacheFile)
                );
            }
        }
        progressLayout.setVisibility(VISIBLE);
        // The load is posted to the progress view, so it runs on the UI thread 200 ms after the
        // spinner is shown.
        progressLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadImage();
            }
        }, 200);
    }

    /**
     * 获取图片的有效区域的 Bitmap
     */
    public Bitmap getImageBitmap() {
        // Captures what is currently drawn, including any zoom or pan, not the original file. The
        // copy is taken from the drawing cache before the cache is disabled again.
        Bitmap bitmap = null;
        if (isGif) {
            if (imageView != null) {
                imageView.setDrawingCacheEnabled(true);
                imageView.buildDrawingCache();
                bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
                imageView.setDrawingCacheEnabled(false);
            }
        } else {
            if (largeImage != null) {
                largeImage.setDrawingCacheEnabled(true);
                largeImage.buildDrawingCache();
                bitmap = Bitmap.createBitmap(largeImage.getDrawingCache());
                largeImage.setDrawingCacheEnabled(false);
            }
        }

        return bitmap;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void init() {
        // Only the exact string "image/gif" counts as a GIF; a null MIME type leaves the flag
        // false.
        if (mContentType != null)
            isGif = mContentType.equals("image/gif");

        int layId = R.layout.choose_touch_image;
        if (isGif) {
            layId = R.layout.choose_image;
        }

        View view = LayoutInflater.from(getContext()).inflate(layId, this);

        largeImage = view.findViewById(R.id.large_image);
        // Only largeImage gets the timed long-press listener; imageView relies on the standard
        // long-click callback.
        largeImage.setOnTouchListener(touchListener);

        imageView = view.findViewById(R.id.image);

        imageView.setOnLongClickListener(this);
        imageView.setOnClickListener(this);
        largeImage.setOnClickListener(this);

        progressLayout = view.findViewById(R.id.ll_progress);
        progressLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        progressView = progressLayout.findViewById(R.id.downloadCricle);
        progressView.setVisibility(VISIBLE);
        progressText = progressLayout.findViewById(R.id.progresstext);
        progressText.setText("Loading...");
        playVideoButton = view.findViewById(R.id.play_video);
        playVideoButton.setBackgroundResource(R.drawable.messgae_video_play);

        playVideoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaItem != null && VideoItem.class.isInstance(mMediaItem)) {
                    Uri uri = FileUriUtil.getFileUri(mContext, new File(mMediaItem.getData()));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Both views report index 0, whatever mPosition holds. Without a listener, a tap finishes
        // the hosting Activity.
        if (view == imageView || view == largeImage) {

            if (itemClickListener != null) {
                itemClickListener.onClick(0);
            } else {
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so no click follows it.
        if (itemClickListener != null && (largeImage == view || imageView == view)) {
            itemClickListener.onLongClick(0);
            return true;
        } else {
            return false;
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener(){
        private float downX = 0;
        private float downY = 0;
        private float moveX = 0;
        private float moveY = 0;
        // Twice the system slop, compared squared to avoid a square root. With a slop of 8 px the
        // threshold is 256 px², so a move of (10, 13), giving 269, cancels the pending long press.
        private final float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop()* 2;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();

                    moveX = event.getX();
                    moveY = event.getY();
                    handler.sendEmptyMessageDelayed(msgProgress,1000);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = event.getX();
                    moveY = event.getY();
                    float m = (moveX - downX)*(moveX - downX)+ (moveY - downY)*(moveY - downY);
                    if(m > touchSlop*touchSlop){
                        handler.removeMessages(msgProgress);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.removeMessages(msgProgress);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                default:

                    break;
            }
            // Always returns false so largeImage still receives every event for its own panning,
            // zooming and click handling.
            return false;
        }
    };


    public void setImageBitmap(Bitmap bitmap) {
        // Null or recycled bitmaps are ignored, and the current image is kept.
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        }

    }

    /**
     * 设置各缩略图oid对应的本地图片路径
     */
    public void setImageEditMap(Map<String, String> imageEditMap) {
        // A null argument keeps the existing entries; otherwise the contents are replaced by a
        // copy of the given map's entries.
        if (imageEditMap != null) {
            this.imageEditMap.clear();
            this.imageEditMap.putAll(imageEditMap);
        }
    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void setOriginalPath(File saveFile) {
        // Shows the given file in the large view without changing mediaSource, so a later
        // showImage loads the old source again.
        if (largeImage != null) {
            largeImage.setImage(
                    new com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory(saveFile)
            );
        }
    }
}
