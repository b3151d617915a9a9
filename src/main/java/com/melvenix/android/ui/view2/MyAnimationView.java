/*
 * Draws one translucent fc5-colored circle centered on a set point and scaled about it; the
 * setters only store values, which the next onDraw uses.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.util.DensityUtils;

public class MyAnimationView extends View {

	private double mRadius;
	private int mX = 0;
	private int mY = 0;
	private float scale = 0;
	private int alpha = 0;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(getResources().getColor(R.color.fc5));
		// The base radius is the diagonal of the screen size DensityUtils reports: 1080 by 1920
		// gives about 2203 px, so at scale 1 the circle covers the screen from any center.
		mRadius = Math.sqrt(DensityUtils.getScreenWidth(context) * DensityUtils.getScreenWidth(context) + DensityUtils.getScreenHeight(context) * DensityUtils.getScreenHeight(context));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.scale(scale, scale, mX, mY);
		// Only 30 percent of the set alpha is used: 255 gives 76.
		mPaint.setAlpha((int) (0.3f * alpha));
		canvas.drawCircle(mX, mY, (float) mRadius, mPaint);
		canvas.restore();
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setPoint(int x, int y) {
		mX = x;
		mY = y;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
}
