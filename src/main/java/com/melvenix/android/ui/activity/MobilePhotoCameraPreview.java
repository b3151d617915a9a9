/*
 * Shows a camera preview rotated 90 degrees on a SurfaceView, with a head-outline image that can
 * react to autofocus. The surface callbacks drive the preview: creation starts it, a change stops
 * and restarts it, and destruction stops it. When continuous focus and its animation are both
 * enabled, focus motion shrinks the outline and the end of focus grows it back.
 */
package com.melvenix.android.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.hqy.yzj.R;

/**
 * 拍照预览类
 */
public class MobilePhotoCameraPreview extends SurfaceView implements
		SurfaceHolder.Callback {
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private ImageView headImage;
	private boolean autoFocusEnabled;
	private boolean focusAnimationEnabled;

	public MobilePhotoCameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns early while no surface exists. Any camera exception is ignored, so the preview just
	 * fails to start.
	 */
	@TargetApi(16)
	private void startCameraPreview(SurfaceHolder surfaceHolder) {
		try {
			if (surfaceHolder == null || surfaceHolder.getSurface() == null) {
				return;
			}
			camera.setPreviewDisplay(surfaceHolder);
            camera.setDisplayOrientation(90);

			// Continuous focus is set only when autoFocusEnabled is true. Without
			// focusAnimationEnabled, the outline is cleared so no stale scaling shows.
			if (autoFocusEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
                if (!focusAnimationEnabled) {
                    clearHeadImage();
                } else {
                    // With the focus animation, the head outline is shown so the callback can scale it.
                    headImage.setImageResource(R.drawable.login_img_headpic_bg_normal);
                }
				camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
					@Override
					public void onAutoFocusMoving(boolean start, Camera camera) {
						if (start) {
							playFocusAnimation(false);
						} else {
							playFocusAnimation(true);
						}
					}
				});
			}
			camera.startPreview();
		} catch (Exception e) {
		}
	}

	/**
	 * Scales around the image centre in 100 ms. With unfocused true it grows from 0.5 to 1, and
	 * with false it shrinks from 1 to 0.5. setFillAfter keeps the final size after the animation
	 * ends.
	 */
	private void playFocusAnimation(boolean unfocused) {
		ScaleAnimation animation;
		if (unfocused) {
			animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			animation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		animation.setDuration(100);
		animation.setFillAfter(true);
		headImage.startAnimation(animation);
	}

	/**
	 * Any exception from stopPreview is ignored, so calling it before a preview has started is
	 * harmless.
	 */
	private void stopPreview() {
		try {
			camera.stopPreview();
		} catch (Exception e) {
		}
	}

	/**
	 * Clearing the animation first removes any leftover scale. Resource 0 then removes the image.
	 */
	public void clearHeadImage() {
		headImage.clearAnimation();
		headImage.setImageResource(0);
	}

	/**
	 * The preview is stopped before it restarts on the changed surface.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (holder.getSurface() == null) {
			return;
		}
		stopPreview();
		startCameraPreview(holder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		startCameraPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
	}
}
