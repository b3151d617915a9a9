/*
 * Paints a pill-shaped background behind its children and switches its colors and icons between
 * normal, focused and warning states. onFinishInflate picks out an EditText and up to two
 * ImageViews among the inflated children and listens to the EditText's focus. Focus changes of
 * that field, or of the layout itself, call setStatus, which stores the state, picks the fill
 * color and icons, and invalidates. dispatchDraw then paints the shape from the size cached in
 * onMeasure before the children draw over it.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;

public class LineLinearLayout extends LinearLayout implements android.view.View.OnFocusChangeListener {

	private int defaultColor;
	private int focusColor;
	private int invalidColor;
	private int warningColor;

	private ImageView leftIconView;
	private ImageView rightIconView;

	private Paint mPaint;
	private int color;
	private Context mContext;

	/**
	 * Any value other than STATUS_FOCUSED or STATUS_WARNING is treated as the normal state by
	 * setStatus and dispatchDraw.
	 */
	public static final int STATUS_NORMAL = 2;
	public static final int STATUS_WARNING = 3;
	public static final int STATUS_FOCUSED = 1;
	private int status = STATUS_NORMAL;

	/**
	 * -1 means no icon was given, and setStatus then leaves that ImageView's image as it is.
	 */
	private int focusLeftIcon = -1;
	private int focusRightIcon = -1;
	private int leftIcon = -1;
	private int rightIcon = -1;

	private RectF bgRect;
	private RectF innerRect;
	/**
	 * Read from the application context when the instance is built, so that context must already
	 * exist.
	 */
	private int borderWidth = MelvenixApplication.getContext().getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line);

	private int width;
	private int height;
	private int radius;
	private EditText mEditText;

	public LineLinearLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public LineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public LineLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void setupFocusListener() {
		try {
			if (mEditText != null) {
				mEditText.setOnFocusChangeListener(this);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true); // 消除锯齿
		mPaint.setStyle(Paint.Style.FILL); // 绘笔样式
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		defaultColor = mContext.getResources().getColor(R.color.edittext_bg_color);
		focusColor = mContext.getResources().getColor(R.color.fc5);
		invalidColor = mContext.getResources().getColor(R.color.fc4);
		warningColor = mContext.getResources().getColor(R.color.linelinear_warning);
		color = defaultColor;

		// Runs before onFinishInflate has found the icon views, so here it only sets the color;
		// the null checks in setStatus cover this.
		setStatus(status);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int layer = canvas.save();

		// 画笔颜色
		mPaint.setColor(color);
		// Both rects are created on the first draw after each measure, from the measured width and height.
		if (bgRect == null)
			bgRect = new RectF(0, 0, width, height);
		// The outer shape is filled with the state color. In the focused and warning states an
		// inner rect inset by borderWidth is painted over it, leaving a ring borderWidth pixels
		// wide: a focusColor ring around defaultColor when focused, an invalidColor ring around
		// warningColor in warning, and a plain defaultColor pill otherwise.
		canvas.drawRoundRect(bgRect, radius, radius, mPaint);
		if (status == STATUS_FOCUSED) {
			if (innerRect == null)
				innerRect = new RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
			mPaint.setColor(defaultColor);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(innerRect, radius, radius, mPaint);
		} else if (status == STATUS_WARNING) {
			if (innerRect == null)
				innerRect = new RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
			mPaint.setColor(warningColor);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(innerRect, radius, radius, mPaint);
		}
		canvas.restoreToCount(layer);
		// Children are drawn after the background, so they appear on top of it.
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 找出输入框和左右图标
		int count = getChildCount();
		if (count > 0) {
			// With several EditTexts the last one wins; the first ImageView becomes the left icon,
			// the second the right one, and any later ones are ignored.
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child instanceof EditText) {
					mEditText = (EditText) child;
				} else if (child instanceof ImageView) {
					if (leftIconView == null) {
						leftIconView = (ImageView) child;
					} else if (rightIconView == null) {
						rightIconView = (ImageView) child;
					}
				}

			}
		}
		setupFocusListener();

		int padding = mContext.getResources().getDimensionPixelSize(R.dimen.common_margin_dz1);
		// Replaces any padding from XML: vertical padding becomes 0 and both sides get
		// common_margin_dz1.
		setPadding(padding, 0, padding, 0);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setStatus(STATUS_FOCUSED);
		} else {
			setStatus(STATUS_NORMAL);
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			setStatus(STATUS_FOCUSED);
		} else {
			setStatus(STATUS_NORMAL);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 取宽度和高度
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		bgRect = null;
		innerRect = null;
		// height / 2 is integer division, so Math.round gets a whole number: a height of 45 gives
		// a radius of 22.
		radius = Math.round(height / 2);// 圆角半径是高度的一半
	}

	/**
	 * The icons are applied at once for the current state; focus is shown in the focused and
	 * warning states, icon in the normal state.
	 */
	public void setLeftDrawable(int focus, int icon) {
		this.focusLeftIcon = focus;
		this.leftIcon = icon;
		setStatus(status);
	}

	public void setRightDrawable(int focus, int icon) {
		this.focusRightIcon = focus;
		this.rightIcon = icon;
		setStatus(status);
	}

	public void setStatus(int status) {
		LineLinearLayout.this.status = status;

		if (status == STATUS_FOCUSED) {
			if (leftIconView != null && focusLeftIcon != -1) {
				leftIconView.setImageResource(focusLeftIcon);
			}
			if (rightIconView != null && focusRightIcon != -1) {
				rightIconView.setImageResource(focusRightIcon);
			}

			mPaint.setStyle(Paint.Style.FILL);
			color = focusColor;
		} else if (status == STATUS_WARNING) {
			if (leftIconView != null && focusLeftIcon != -1) {
				leftIconView.setImageResource(focusLeftIcon);
			}
			if (rightIconView != null && focusRightIcon != -1) {
				rightIconView.setImageResource(focusRightIcon);
			}
			mPaint.setStyle(Paint.Style.FILL);
			color = invalidColor;
		} else {
			if (leftIconView != null && leftIcon != -1) {
				leftIconView.setImageResource(leftIcon);
			}
			if (rightIconView != null && rightIcon != -1) {
				rightIconView.setImageResource(rightIcon);
			}
			mPaint.setStyle(Paint.Style.FILL);
			color = defaultColor;
		}

		invalidate();
	}
}
