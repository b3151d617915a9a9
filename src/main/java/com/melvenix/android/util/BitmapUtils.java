/*
 * Captures an activity's window or a single view as a bitmap and turns a bitmap into a small
 * blurred copy. captureScreen falls back to captureView when its drawing-cache path throws, and
 * shrinkAndBlur recycles the bitmap passed to it on every path, so the caller must not use that
 * bitmap afterwards.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class BitmapUtils {

	/**
	 * 屏幕截屏
	 */
	public static Bitmap captureScreen(Activity activity) {
		View cv = activity.getWindow().getDecorView();
		Bitmap bmp = null;
		try {
			cv.setDrawingCacheEnabled(true);
			cv.buildDrawingCache();
			Bitmap cachedBmp = cv.getDrawingCache();
			Rect frame = new Rect();
			activity.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);
			// Cropping from frame.top removes the status bar: a 1920-pixel-high screen with top 63
			// gives a bitmap 1857 pixels high starting at row 63.
			int statusBarHeight = frame.top;
			int width = OsInfo.getScreenWidth(activity);
			int height = OsInfo.getScreenHeight(activity);
			bmp = Bitmap.createBitmap(cachedBmp, 0, statusBarHeight, width,
					height - statusBarHeight);
			cv.destroyDrawingCache();
			cv.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
			// 出现异常时换一种方式截屏
			bmp = captureView(cv);
		}
		return bmp;
	}

	/**
	 * 视图截屏
	 */
	public static Bitmap captureView(View view) {
		Bitmap bmp = null;
		try {
			int width = view.getWidth();
			int height = view.getHeight();
			// A view with zero width or height makes createBitmap throw, so a view not yet laid
			// out yields null.
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmp);
			view.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * 将一个位图先缩小再模糊处理后返回（目的是生成模糊背景图），处理失败时返回缩小后的位图
	 */
	public static Bitmap shrinkAndBlur(Bitmap bmp) {
		Bitmap smallBmp = null;
		try {
			float scale = 0.1f; // 缩小的比例值
			// At scale 0.1 a 1080x1920 bitmap becomes 108x192; a side under 5 pixels rounds to 0,
			// which makes scaling throw and the method return null.
			final int width = Math.round(bmp.getWidth() * scale);
			final int height = Math.round(bmp.getHeight() * scale);
			// 缩小分辨率
			smallBmp = Bitmap.createScaledBitmap(bmp, width, height,
					false);
			// 模糊
			return BlurUtils.blur(smallBmp, 20, true);
		} catch (Exception e) {
			e.printStackTrace();
			return smallBmp;
		} finally {
			recycleBitmap(bmp);
		}
	}

	/**
	 * 回收图像
	 */
	public static void recycleBitmap(Bitmap bm) {
		try {
			if (bm != null) {
				bm.recycle();
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
