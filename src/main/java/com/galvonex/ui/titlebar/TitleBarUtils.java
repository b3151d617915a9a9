/*
 * Holds static helpers for the title bar: rotate animations for arrow views, and pixel heights for
 * the action bar and status bar with density-based fallbacks when the platform supplies no value.
 * The class keeps no state.
 */
package com.galvonex.ui.titlebar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * 头部TitleBar工具类
 */
public final class TitleBarUtils {

	/**
	 * isDown rotates from 0 to degree, otherwise back from degree to 0, with the pivot at 40% of
	 * the view's width and half its height. The view is disabled for the 150 ms run so taps cannot
	 * restart it midway, and fillAfter keeps the final angle.
	 */
	public static void rotateView(final View view, final boolean isDown, float degree) {
		// fromDegrees ：开始时角度  toDegrees ：旋转后角度
		float fromDegrees = isDown ? 0f : degree;
		float toDegrees = isDown ? degree : 0f;
		//中心点位置
		RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(150);
		// 之后停在这个位置
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setEnabled(false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setEnabled(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation(rotateAnimation);
	}

	public static Animation arrowExpandAnimation() {
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(300);
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}

	public static Animation arrowCollapseAnimation() {
		// Continues from 180 to 360 degrees, so after an expand the arrow keeps turning the same
		// way back to its starting orientation.
		RotateAnimation rotateAnimation = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(300);
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}

	/**
	 * 箭头移动动画
	 */
	public static void rotateArrow(final View view, final boolean toUp) {
		// toUp true turns the view to 45 degrees, and false turns it back to 0.
		rotateView(view, toUp, 45f);
	}

	public static int  dpToPx(Context context,   float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 24 dp at density 1.5 gives 36.5, which truncates
		// to 36.
		return (int) (dp * scale + 0.5f);
	}

	public static int getActionBarHeight(@NonNull Context context) {
		int height = 0;
		TypedValue tv = new TypedValue();
		// Uses the theme's actionBarSize when it resolves, otherwise 56 dp.
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			height = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
		} else{
			height = TitleBarUtils.dpToPx(context,56);
		}
		return height;
	}

	public static int getStatusBarHeight(Context context) {
		int defaultHeight = TitleBarUtils.dpToPx(context,24);
		int statusBarHeight = defaultHeight;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system dimension is not found, which leaves the 24 dp
		// default in place.
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}
}
