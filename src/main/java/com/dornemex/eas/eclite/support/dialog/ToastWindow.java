/*
 * Shows a draggable floating card with a title, name, department, job, avatar and cancel button,
 * added straight through WindowManager. All its state is held in static fields, so the class
 * tracks one card at a time. initView must run first: it builds the layout params, inflates the
 * view and wires the touch and click handlers. attachView then adds the card, and the setters fill
 * its text and image views. dismiss and removeFromWindow detach the view and null toastView and
 * windowManager, so initView is needed again before the next attachView.
 */
package com.dornemex.eas.eclite.support.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.StringUtils2;

public class ToastWindow {

	private static WindowManager windowManager;
	private static View toastView;
	private static WindowManager.LayoutParams layoutParams;
	public static ImageView avatarView;
	private static TextView titleView, nameView, departmentView, jobView;
	private static ImageView cancelButton;

	private static int touchOffsetX;
	private static int touchOffsetY;
	private static int touchDownX;
	private static int touchDownY;
	public static Toast toast = null;
	private static Handler mHandler = null;
	private static boolean isVisible = false;
	static boolean dragInitialized = false;
	static boolean dragging = false;
	static boolean dismissedBySwipe = false;
	private static int swipeStartX = 0, swipeStartY = 0;

	public static boolean shown = false;

	/**
	 * Shows toast and re-posts itself every 3000 ms on mHandler until removed from the handler;
	 * both fields must be assigned before it is first posted.
	 */
	private static Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			toast.show();
			mHandler.postDelayed(repeatRunnable, 3000);
		}

	};

	public static void attachView() {
		if (toastView != null) {
			// Does nothing after removeFromWindow, because toastView is null then.
			windowManager.addView(toastView, layoutParams);
		}
	}

	public static void dismiss() {
		removeFromWindow(false);
	}

	public static void moveTo(int x, int y, Context context) {
		if (toastView != null) {
			layoutParams.alpha = 0.86f;
			// Places the window so the finger keeps the same spot within the card. The position is
			// the raw touch minus the in-view down point and the first-move offset, plus the
			// view's own left and top, with 80 dp added vertically.
			layoutParams.x = x - touchDownX - touchOffsetX + toastView.getLeft();
			layoutParams.y = y - touchDownY - touchOffsetY + toastView.getTop() + DensityUtils.dip2px(context, 80);
			windowManager.updateViewLayout(toastView, layoutParams);
		}
	}

	public static void moveAndFade(int x, int y, Context context, int off) {
		if (toastView != null) {
			// Alpha falls linearly with horizontal distance: off 40 gives level 0.4 and alpha 0.6,
			// while off 100 wraps to level 0 under the % 100.
			float level = (float) ((off % 100) * 0.01);
			layoutParams.alpha = 1 - level;
			layoutParams.x = x - touchDownX - touchOffsetX + toastView.getLeft();
			layoutParams.y = y - touchDownY - touchOffsetY + toastView.getTop() + DensityUtils.dip2px(context, 80);
			windowManager.updateViewLayout(toastView, layoutParams);
		}
	}

	public static void initView(final Context context) {
		dismissedBySwipe = dragging = false;

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// TYPE_TOAST is used from KitKat on and TYPE_PHONE before it. The flags keep key focus
		// away from the card and let touches outside it reach the windows below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		else
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.TOP;
		layoutParams.y = DensityUtils.dip2px(context, 120);
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width is 80% of the screen width, for example 864 px on a 1080 px screen; the card
		// starts 120 dp below the top.
		layoutParams.width = (int) (SystemUtils.DisplayUtils.getScreenSize()[0] * 0.8f);

		toastView = LayoutInflater.from(context).inflate(R.layout.xt_custom_toast, null);
		toastView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				int touchX = (int) e.getRawX();
				int touchY = (int) e.getRawY();

				// An event whose raw position equals the stored down point is consumed with no
				// further handling.
				if (touchX - ToastWindow.touchDownX == 0
						&& touchY - ToastWindow.touchDownY == 0) {
					return true;
				}

				switch (e.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// getX and getY are in-view coordinates, unlike the raw ones used while
						// moving.
						touchDownX = (int) e.getX();
						touchDownY = (int) e.getY();
						break;

					case MotionEvent.ACTION_MOVE:
						// The offset between raw and in-view position is taken once, on a move
						// while dragInitialized is false.
						if (!dragInitialized) {
							touchOffsetX = touchX - touchDownX;
							touchOffsetY = touchY - touchDownY;
							dragInitialized = true;
						}
						if (!dragging) {
							swipeStartX = touchX;
							swipeStartY = touchY;
						}

						dragging = true;
						ToastWindow.moveTo(touchX, touchY, context);
						// A mostly horizontal swipe fades the window, a long one dismisses it
						if (swipeStartX > 0 && (Math.abs(touchX - swipeStartX) <= 100) && (Math.abs(touchY - swipeStartY) < 10)) {
							ToastWindow.moveAndFade(touchX, touchY, context, Math.abs(touchX - swipeStartX));
						}
						// At exactly 100 px both conditions hold, so that move fades and then
						// dismisses. Example: start x 200, now 320, vertical drift 4 px removes
						// the card. A vertical drift of 10 px or more blocks both the fade and the
						// dismissal.
						if (swipeStartX > 0 && (Math.abs(touchX - swipeStartX) >= 100) && (Math.abs(touchY - swipeStartY) < 10)) {
							// dismissedBySwipe makes the later ACTION_UP skip updateViewLayout on
							// the removed view.
							dismissedBySwipe = true;
							ToastWindow.dismiss();
						}
						break;
					case MotionEvent.ACTION_UP:
						// Resets the down point and swipe start so the next gesture starts fresh;
						// alpha returns to 0.86 unless the card was swiped away.
						touchDownX = touchDownY = 0;
						dragging = false;
						if (!dragging) {
							swipeStartX = swipeStartY = 0;
						}
						if (!dismissedBySwipe) {
							layoutParams.alpha = 0.86f;
							try {
								windowManager.updateViewLayout(toastView, layoutParams);
							} catch (Exception e1) {

							}
						}
						break;
				}

				return true;
			}

		});

		titleView = (TextView) toastView.findViewById(R.id.tvTitleToast);
		nameView = (TextView) toastView.findViewById(R.id.tvTextToast_name);
		departmentView = (TextView) toastView.findViewById(R.id.tvTextToast_department);
		jobView = (TextView) toastView.findViewById(R.id.tvTextToast_job);
		avatarView = (ImageView) toastView.findViewById(R.id.tvImageToast);
		cancelButton = (ImageView) toastView.findViewById(R.id.ring_call_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToastWindow.dismiss();
			}
		});
	}

	/**
	 * true leaves shown set. toastView and windowManager are nulled in finally even if removeView
	 * throws, so a second call does nothing.
	 */
	public static void removeFromWindow(boolean shownNextCall) {
		if (!shownNextCall) {
			shown = false;
		}
		if (windowManager != null && toastView != null) {
			try {
				windowManager.removeView(toastView);
			} catch (Exception ex) {
			} finally {
				toastView = null;
				windowManager = null;
			}
		}
	}

	public static void setTitle(String title) {
		// The setters need initView to have run; the view fields are not cleared on removal, so
		// they still update the detached card.
		titleView.setText(title);
	}

	public static void setName(String name) {
		nameView.setText(name);
		// A blank value hides the line with GONE, so it takes no space.
		nameView.setVisibility(StringUtils2.isBlank(name) ? View.GONE : View.VISIBLE);
	}

	public static void setDepartment(String department) {
		departmentView.setText(department);
		departmentView.setVisibility(StringUtils2.isBlank(department) ? View.GONE : View.VISIBLE);
	}

	public static void setJob(String job) {
		jobView.setText(job);
		jobView.setVisibility(StringUtils2.isBlank(job) ? View.GONE : View.VISIBLE);
	}

	public static void setImageResource(int resourceId) {
		avatarView.setImageResource(resourceId);
	}

	public static void setAvatar(Bitmap avatar) {
		avatarView.setImageBitmap(avatar);
	}
}
