/*
 * An ImageView that clips its whole area to a rounded rectangle with 10 px corner radius before
 * the normal drawing runs.
 */
package com.dornemex.eas.eclite.ui.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * @Description 圆角图片
 */
public class RoundCornerImageView extends ImageView {

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Path clipPath = new Path();
		int w = this.getWidth();
		int h = this.getHeight();
		clipPath.addRoundRect(new RectF(0, 0, w, h), 10, 10, Path.Direction.CW);
		// The clip must be set before super.onDraw so that the image itself is cut at the corners.
		canvas.clipPath(clipPath);

		super.onDraw(canvas);
	}
}
