/*
 * Wraps a single TouchImageView in a RelativeLayout and loads one image into it with Glide, using
 * an ImageInfo's URL and content type. The three-argument constructor stores the URL and type and
 * runs init, which creates the image view hidden. loadImage then shows it and starts the load, and
 * a tap on the image finishes the host Activity. loadImage and setImageBitmap rely on init having
 * created touchImage.
 */
package com.welrirex.imagechoose.view.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrirex.imagechoose.model.ImageInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class KDUrlTouchImageView extends RelativeLayout {
	protected ViewGroup parentView = null;
	protected LayoutInflater inflater = null;
	protected TouchImageView touchImage = null;
	protected Context mContext;

	private String mContentType;
	private boolean isGif = false;

	private String url;

	public KDUrlTouchImageView(Context context) {
		super(context);
	}

	public KDUrlTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KDUrlTouchImageView(Context context, ImageInfo info, ViewGroup parentView) {
		super(context);
		mContext = context;
		this.parentView = parentView;
		inflater = LayoutInflater.from(context);
		mContentType = info.getContentType();
		url = info.getUrl();
		init();
	}

	public void loadImage() {
		if (url != null && url.startsWith("/")) {
			url = String.format("file://%s", url);
		}
		touchImage.setVisibility(View.VISIBLE);
		touchImage.setScaleType(ImageView.ScaleType.MATRIX);
		// GIFs load without asBitmap, which keeps the animation, and cache only the source data.
		// Other images are decoded as bitmaps and cache both the source and the result.
		if (isGif) {
			Glide.with(mContext)
					.load(url)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate()
					.placeholder(com.hqy.yzj.R.drawable.download_cirlce_black)
					.error(com.hqy.yzj.R.drawable.no_photo).into(touchImage);
		} else {
			Glide.with(mContext)
					.load(url)
					.asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
					.placeholder(com.hqy.yzj.R.drawable.download_cirlce_black)
					.error(com.hqy.yzj.R.drawable.no_photo).into(touchImage);
		}

	}

	public View getImageView() {
		return touchImage;
	}

	protected void init() {
		if (null != mContentType) {
			// This is an exact, case-sensitive match, and a null type leaves isGif false.
			isGif = mContentType.equals("image/gif");
		}
		touchImage = new TouchImageView(mContext);
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		touchImage.setLayoutParams(params);
		touchImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Index 0 places the image beneath any later children, and it stays GONE until loadImage
		// is called.
		addView(touchImage, 0);
		touchImage.setVisibility(View.GONE);
		// This later MATRIX setting replaces the CENTER_INSIDE set above.
		touchImage.setScaleType(ImageView.ScaleType.MATRIX);
		touchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a context that is not an Activity, the tap does nothing.
				if (mContext instanceof Activity){
					((Activity) mContext).finish();
				}
			}
		});
	}

	private long timeStampA = 0;
	private long timeStampB = 0;

	public boolean clickable = false;

	public void setImageBitmap(Bitmap bm) {
		// Null or recycled bitmaps are skipped, leaving the current image unchanged.
		if (null != bm && !bm.isRecycled()) {
			touchImage.setImageBitmap(bm);
		}
	}
}
