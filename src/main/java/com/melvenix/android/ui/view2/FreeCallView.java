/*
 * Draws three concentric stroked circles that pulse in a 48-frame loop. Each onDraw advances the
 * frame counter and, for circle indexes 0 to 2, asks shared interpolators for an alpha and a
 * radius factor at that frame. A Handler message repeats every 40 ms and calls postInvalidate, so
 * one loop lasts about 1.92 seconds. start begins the loop from the constructor and on attach, and
 * detaching removes the pending message.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

public class FreeCallView extends View {
	/** 半径 */
	private float radius;
	// 画面循环次数
	private int frame = 0;
	// 每40毫秒重绘一次
	private Handler mHandler = new Handler() {
		// Message 0 reposts itself, so repainting continues until removeMessages(0) is called.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				FreeCallView.this.postInvalidate();
				sendEmptyMessageDelayed(0, 40);
			}
		}
	};

	/**
	 * Takes a frame number rather than a 0 to 1 fraction; scaleFor sets the circle index and
	 * returns the same instance, so it must be called before each getInterpolation.
	 */
	public class ScaleInterpolator implements Interpolator {
		// 圆的序号
		private int index;

		public ScaleInterpolator scaleFor(int index) {
			this.index = index;
			return this;
		}

		@Override
		public float getInterpolation(float input) {
			float v = 1;
			if (index == 0) {
				if (input >= 5 && input <= 14) {
					// Circle 0 grows from 1 to about 1.2 over frames 5 to 14; at frame 9 it is 1 +
					// 4 × 0.0222 ≈ 1.089.
					v = 1 + (input - 5) * 0.022222228f;
				} else if (input >= 14 && input <= 24) {
					v = 1.2f - (input - 14) * 0.020000005f;
				} else if (input >= 24 && input <= 40) {
					v = 1 - (input - 24) * 0.0025000013f;
				} else if (input >= 40 && input <= 44) {
					v = 0.96f + (input - 40) * 0.010000005f;
				}
			} else if (index == 1) {
				if (input >= 14 && input <= 32) {
					// Circle 1 grows from 1.2 to 1.6 over frames 14 to 32 (18 × 0.0222 ≈ 0.4);
					// outside that range it returns 1, where its alpha is 0.
					v = 1.2f + (input - 14) * 0.02222222f;
				}
			} else if (index == 2) {
				if (input >= 24 && input <= 40) {
					// Circle 2 grows from 1.2 to 1.6 over frames 24 to 40 (16 × 0.025).
					v = 1.2f + (input - 24) * 0.024999999f;
				}
			}
			return v;
		}
	}

	public class AlphaInterpolator implements Interpolator {
		// 圆的序号
		private int index;

		public AlphaInterpolator alphaFor(int index) {
			this.index = index;
			return this;
		}

		@Override
		public float getInterpolation(float input) {
			// Returns an alpha from 0 to 255. Circle 0 fades in over frames 5 to 14, reaching 252
			// at frame 14, stays at 255 until frame 40, then drops to 3 at frame 44.
			float v = 0;
			if (index == 0) {
				if (input >= 5 && input <= 14) {
					v = (input - 5) * 28f;
				} else if (input > 14 && input < 40) {
					v = 255;
				} else if (input >= 40 && input <= 44) {
					v = 255 - (input - 40) * 63f;
				} else {
					v = 0;
				}
			} else if (index == 1) {
				if (input >= 14 && input <= 24) {
					// Circle 1 peaks at 153 on frame 24; circle 2 repeats that curve eight frames
					// later, so frames 45 to 48 and 1 to 4 draw nothing.
					v = (input - 14) * (153f / 10);
				} else if (input >= 24 && input <= 32) {
					v = 153 - (input - 24) * (153f / 8);
				} else {
					v = 0;
				}

			} else if (index == 2) {
				if (input >= 24 && input <= 32) {
					v = (input - 24) * (153f / 8);
				} else if (input >= 32 && input <= 40) {
					v = 153 - (input - 32) * (153f / 8);
				} else {
					v = 0;
				}
			}
			return v;
		}
	}

	private ScaleInterpolator scaleInterpolator;
	private AlphaInterpolator alphaInterpolator;
	private float width;
	private float height;
	private Paint paint = new Paint();

	public FreeCallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.BLUE);
		scaleInterpolator = new ScaleInterpolator();
		alphaInterpolator = new AlphaInterpolator();
		start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The counter is incremented before drawing and reset after frame 48, so the drawn frames
		// run from 1 to 48.
		frame++;
		paint.setColor(Color.argb((int) alphaInterpolator.alphaFor(0)
				.getInterpolation(frame), 60, 186, 255));
		canvas.drawCircle(width / 2, height / 2,
				radius * scaleInterpolator.scaleFor(0).getInterpolation(frame),
				paint);

		paint.setColor(Color.argb((int) alphaInterpolator.alphaFor(1)
				.getInterpolation(frame), 60, 186, 255));
		canvas.drawCircle(width / 2, height / 2,
				radius * scaleInterpolator.scaleFor(1).getInterpolation(frame),
				paint);

		paint.setColor(Color.argb((int) alphaInterpolator.alphaFor(2)
				.getInterpolation(frame), 60, 186, 255));
		canvas.drawCircle(width / 2, height / 2,
				radius * scaleInterpolator.scaleFor(2).getInterpolation(frame),
				paint);
		if (frame >= 48) {
			frame = 0;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Cached for onDraw's center; for example a 300-pixel width gives radius 50, so circle 1
		// reaches 80 at scale 1.6.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		radius = width / 6;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending message ends the self-reposting loop.
		mHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	/**
	 * Clearing first keeps a second call, as from the constructor and then attach, from running
	 * two loops at double the rate.
	 */
	public void start() {
		invalidate();
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
	}
}
