/*
 * Overlay for a camera card scanner. Before a result exists it darkens everything outside a tall
 * crop rectangle, marks its corners with brackets and writes a hint down its right side. Once
 * setResultBitmap supplies an image, it shows that image inside the crop rectangle under a colored
 * panel that startScanLine slides across it. The crop rectangle is only built by setMerger, so
 * setMerger must run before the view draws or the scan line starts. The context must be an
 * Activity, because the screen size is read through it.
 */
package com.melvenix.android.ui.view2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.hqy.yzj.R;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.SystemUtils;

public class CardViewfinderView extends View {

	public interface AnimationEndListener {
		public void onFinish();
	}

	private static final String scanHint = SystemUtils.getString2(R.string.get_scan);
	private static final String clickHint = SystemUtils.getString2(R.string.tip_click_scan);

	private Paint maskPaint;
	private Paint textPaint;
	private Path hintPath;
	private int topInset;
	private int bottomInset;

	private Paint processPaint;
	private RectF processRect;

	/**
	 * Horizontal shift of the scan panel, from 0 down to minus the crop width while the scan line
	 * runs.
	 */
	private float scrollOffset = 0f;

	private Context context;
	private Bitmap resultBitmap;
	private boolean scanFinished = false;

	private ValueAnimator scanAnimator;
	private RectF cropRect;

	private int width;
	private int height;

	public CardViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Resources resources = context.getResources();
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setColor(resources.getColor(R.color.viewfinder_mask));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, resources.getDisplayMetrics()));

		processRect = new RectF();
		processPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		processPaint.setColor(resources.getColor(R.color.viewfinder_process));
	}
	
	private void computeCropRect() {
	    final float XArea = 0.618f;
	    final float YArea = 0.12f;
	    width = OsInfo.getScreenWidth((Activity) context);
        height = OsInfo.getScreenHeight((Activity) context) - topInset - bottomInset;
        
        // The rect is built once and kept afterwards; later calls only refresh width and height.
        if (cropRect == null) {
            // A 1080 x 1920 screen with top inset 100 and bottom 0 gives height 1820, crop height
            // (int)(1820 - 218.4) = 1601, side padding (1080 - 0.618 * 1601) / 2 ≈ 45.3 and
            // vertical padding 109.5, so the rect is about 45.3, 109.5, 1034.7, 1710.5.
            float cropHeight = (int) (height - height * YArea);
	        float vPadding = (width - XArea * cropHeight) / 2;
	        float hPadding = (height - cropHeight) / 2;
	        cropRect = new RectF(vPadding, bottomInset + hPadding, width - vPadding, OsInfo.getScreenHeight((Activity) context) - topInset - hPadding);
        }
	}

	private void drawResult(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		canvas.save();
		canvas.drawRect(cropRect, maskPaint);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(resultBitmap, cropRect.left, cropRect.top, null);
		canvas.restore();
		// The panel starts one crop width to the right of the crop rect and scrollOffset moves it
		// left; at offset -990 for a 990-wide crop it covers the crop exactly.
		processRect.set(cropRect.left + cropRect.width(), cropRect.top, cropRect.right + cropRect.width(),
				cropRect.bottom);
		processRect.offset(scrollOffset, 0);
		canvas.drawRect(processRect, processPaint);
		drawHint(canvas);
		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		// A black strip right of the crop rect hides the part of the panel that has not yet slid
		// in.
		canvas.drawRect(cropRect.right, cropRect.top, width, cropRect.bottom, mPaint);
	}
	
	private void drawHint(Canvas canvas) {
		// Built once on first draw, which also switches the text paint to color fc6 and size
		// common_font_fs5; the path runs vertically right of the crop rect, one text size out,
		// centered on the crop's height and as long as the text, so the hint reads top to bottom.
		if (hintPath == null) {
			hintPath = new Path();
			textPaint.setColor(context.getResources().getColor(R.color.fc6));
			textPaint.setTextSize(context.getResources().getDimension(R.dimen.common_font_fs5));  
			float hintWidth = textPaint.measureText(scanHint);
			float xAdjust = cropRect.right + textPaint.getTextSize();
			float yAdjust = (cropRect.top + cropRect.bottom - hintWidth) / 2;
			hintPath.moveTo(xAdjust, yAdjust);
			hintPath.lineTo(xAdjust, hintWidth + yAdjust);
		}
		canvas.drawTextOnPath(scanHint, hintPath, 0, 0, textPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With a result bitmap, the result drawing replaces the mask and brackets entirely.
		if (resultBitmap != null) {
			drawResult(canvas);
			return;
		}
		// Four rects cover the areas above, left of, right of and below the crop rect, leaving the
		// crop itself clear.
		canvas.drawRect(0, 0, width, cropRect.top, maskPaint);
		canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
		canvas.drawRect(cropRect.right, cropRect.top, width, cropRect.bottom, maskPaint);
		canvas.drawRect(0, cropRect.bottom, width, canvas.getHeight(), maskPaint);
		Paint cornerPaint = new Paint();
		cornerPaint.setColor(context.getResources().getColor(R.color.fc6));
		// The bracket arm length is a twentieth of the screen width and the thickness a quarter of
		// that, 54 and 13 px on a 1080 px screen; these locals shadow the fields, and each bracket
		// sits just outside the crop edges.
		int width = this.width / 20;
		int height = width / 4;
		// top left
		canvas.drawRect(cropRect.left - height, cropRect.top - height, cropRect.left, cropRect.top + width, cornerPaint);
		canvas.drawRect(cropRect.left - height, cropRect.top - height, cropRect.left + width, cropRect.top, cornerPaint);

		// topRight
		canvas.drawRect(cropRect.right, cropRect.top - height, cropRect.right + height, cropRect.top + width,
				cornerPaint);
		canvas.drawRect(cropRect.right - width, cropRect.top - height, cropRect.right + height, cropRect.top,
				cornerPaint);

		// bottomLeft
		canvas.drawRect(cropRect.left - height, cropRect.bottom - width, cropRect.left, cropRect.bottom + height,
				cornerPaint);
		canvas.drawRect(cropRect.left - height, cropRect.bottom, cropRect.left + width, cropRect.bottom + height,
				cornerPaint);

		// bottomRight
		canvas.drawRect(cropRect.right, cropRect.bottom - width, cropRect.right + height, cropRect.bottom + height,
				cornerPaint);
		canvas.drawRect(cropRect.right - width, cropRect.bottom, cropRect.right + height, cropRect.bottom + height,
				cornerPaint);
		drawHint(canvas);
		return;
	}
	
	/**
	 * The first argument is the bottom inset and the second the top, both pixels subtracted from
	 * the screen height.
	 */
	public void setMerger(int iBottomMargin,int iTopMargin){
		topInset = iTopMargin;
		bottomInset = iBottomMargin;
	    computeCropRect();
		invalidate();
	}

	public void setResultBitmap(Bitmap resultBitmap) {
		this.resultBitmap = resultBitmap;
		// postInvalidate lets this be called off the UI thread.
		this.postInvalidate();
	}

	public void finishScan() {
		scanFinished = true;
		invalidate();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startScanLine(final AnimationEndListener listener) {
		// Reads cropRect, so setMerger must have run; over 3000 ms the offset eases from 0 to
		// minus the crop width.
		scanAnimator = ValueAnimator.ofFloat(0f, cropRect.width());
		scanAnimator.setDuration(3000);
		scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollOffset = -(Float) animation.getAnimatedValue();
				postInvalidate();
			}
		});
		scanAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// listener must not be null; Animator also reports an end after a cancel, so this
				// runs then too.
				listener.onFinish();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();
		scanAnimator.setInterpolator(mInterpolator);
		scanAnimator.start();
	}

	public RectF getCropRect() {
		// Returns the live rect, so a caller's changes show up in later draws and in
		// startScanLine.
		return cropRect;
	}
}
