/*
 * Starts one-off view animations on a View, attaching the optional listener before each animation
 * starts. collapse animates the layout height down and then hides the view, and scaleOut and
 * scaleIn scale about the view's center. shrinkAndFade runs a scale, a fade and an upward move
 * together after a delay. Each method starts its animation at once and returns without waiting.
 */
package com.galvonex.ui.todonoticenew.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * android view animation
 */
public class ViewAnimations {

	/**
	 * The height is read once, before starting, so the view must already be measured. Each frame
	 * sets the height to h - (int)(h * t); with h = 200 and t = 0.25 that gives 150. At t == 1 the
	 * view is set GONE, and its layout height stays at the last frame's value, so it must be reset
	 * before showing the view again.
	 */
	public static void collapse(final View view, Animation.AnimationListener listener) {
		final int measuredHeight = view.getMeasuredHeight();
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					view.setVisibility(View.GONE);
				} else {
					view.getLayoutParams().height = measuredHeight
							- (int) (measuredHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		if (listener != null)
			anim.setAnimationListener(listener);
		anim.setDuration(150);
		anim.setInterpolator(new AccelerateInterpolator());
		view.startAnimation(anim);
	}

	public static void scaleOut(View view, Animation.AnimationListener listener) {
		ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		if (listener != null)
			scale.setAnimationListener(listener);
		scale.setDuration(200);
		scale.setInterpolator(new AccelerateInterpolator());
		view.startAnimation(scale);
	}

	/**
	 * AnimationSet(true) gives all three parts the set's interpolator. The set waits 300 ms, then
	 * runs for 300 ms. Fill-after keeps the view at the end state after it finishes: scaled to
	 * 0.4, fully transparent, and moved up by 0.6 of its own height.
	 */
	public static void shrinkAndFade(View view,
			Animation.AnimationListener listener) {
		AnimationSet set = new AnimationSet(true);
		if (listener != null)
			set.setAnimationListener(listener);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, (float) 0.4, 1,
				(float) 0.4, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				(float) 0.0, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF,(float)-0.6);
		set.addAnimation(scaleAnimation);
		set.addAnimation(alphaAnimation);
		set.addAnimation(translateAnimation);
		set.setInterpolator(new AccelerateInterpolator());
		set.setDuration(300);
		set.setFillAfter(true);
		set.setFillEnabled(true);
		set.setStartOffset(300);
        view.startAnimation(set);
	}

	/**
	 * The reverse of scaleOut: grows from zero to full size about the center in 150 ms.
	 */
	public static void scaleIn(View view, Animation.AnimationListener listener) {
		ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		if (listener != null)
			scale.setAnimationListener(listener);
		scale.setDuration(150);
		scale.setInterpolator(new AccelerateInterpolator());
		view.startAnimation(scale);
	}
}
