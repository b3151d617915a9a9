/*
 * Builds and stores annotation images for a handwriting revision view: it renders a text stamp,
 * optionally with an icon, onto a transparent bitmap sized from the content, merges bitmaps either
 * stacked or layered, crops away fully transparent margins, and reads and writes image files.
 * Style fields live on one lazily created shared instance, so setStampConfig and setBottomPadding
 * change the stamps every caller produces afterwards. The stamp path runs createTextStampBitmap or
 * createStampBitmap, then drawStamp, then addStamp's layered merge; the file path runs
 * loadBitmapFromFile, a merge, then saveBitmap. Several methods recycle the bitmaps passed in, so
 * callers must not reuse them. It also installs a drag-and-pinch touch handler on an ImageView.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class RevisionBitmapUtil {
	private static final String TAG                = "iAppRevisionInnerUtil";
	private int                 textSize           = 20;        // 时间戳字体大小
	private int                 textColor          = Color.BLACK;  // 时间戳字体颜色
	private Align               textAlign          = Align.CENTER; // 时间戳字体对齐方式
	private int                 minWidth           = 250;    // 标注后图片默认宽度
	/**
	 * Extra height added below the content together with both paddings; with the defaults a
	 * 100px-high input yields a 130px stamp canvas (10+100+15+5).
	 */
	private int                 spacing            = 15;    // 标注后图片高度（需要考虑标注的高度）
	private int                 topPadding         = 10;        // 标注后图片顶部内边距
	private int                 bottomPadding      = 5;        // 标注后图片底部内边距

	/**
	 * Shared by every caller through getInstance; it is created on the first request and never
	 * replaced.
	 */
	private static RevisionBitmapUtil instance = null;
	
	private RevisionBitmapUtil()
	{
		
	}
	public static RevisionBitmapUtil getInstance()
	{
		if(instance==null)
		{
			instance = new RevisionBitmapUtil();
		}
		return instance;
	}
	
	
	/**
	 * Renders only the stamp on a transparent canvas of the given size and returns null when
	 * either size is zero or negative. Text and the optional icon are anchored to the bottom edge
	 * minus bottomPadding, and with an icon the text baseline is raised to the icon's vertical
	 * centre. Example: height 130, bottomPadding 5 and a 40px-high icon give an icon top of 85 and
	 * a text baseline of 105.
	 */
	private Bitmap drawStamp(int bitmapWidth, int bitmapHeight, String dateTimeString, Bitmap stampBitmap) {
		Bitmap bitmap = null;
		if (bitmapWidth > 0 && bitmapHeight > 0) {
			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// A transparent fill leaves only the text and icon for the later overlay.
			canvas.drawColor(Color.TRANSPARENT);
			// 绘制时间文字
			Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setColor(textColor);
			textPaint.setTextSize(textSize);
			textPaint.setTextAlign(textAlign);
			// 将文字绘制在左下角
			if (textAlign == Paint.Align.LEFT) {
				if (stampBitmap != null) {
					// LEFT places the icon at the left edge, and the text starts right after the
					// icon's width.
					canvas.drawBitmap(stampBitmap, 0, bitmapHeight - bottomPadding - stampBitmap.getHeight(), textPaint);
					canvas.drawText(dateTimeString, stampBitmap.getWidth(), bitmapHeight - bottomPadding - stampBitmap.getHeight() / 2, textPaint);
				} else {
					canvas.drawText(dateTimeString, 0, bitmapHeight - bottomPadding, textPaint);
				}
			} else if (textAlign == Paint.Align.CENTER) {
				if (stampBitmap != null) {
					// The icon ends at the centre line, and the text is centred one icon-width
					// right of centre; for example, width 290 and a 40px icon put the icon at 105
					// to 145 and centre the text at 185.
					canvas.drawBitmap(stampBitmap, bitmapWidth / 2 - stampBitmap.getWidth(), bitmapHeight - bottomPadding - stampBitmap.getHeight(), textPaint);
					canvas.drawText(dateTimeString, bitmapWidth / 2 + stampBitmap.getWidth(), bitmapHeight - bottomPadding - stampBitmap.getHeight() / 2, textPaint);
				} else {
					canvas.drawText(dateTimeString, bitmapWidth / 2, bitmapHeight - bottomPadding, textPaint);
				}
			} else if (textAlign == Paint.Align.RIGHT) {
				if (stampBitmap != null) {
					// RIGHT ends the text at the right edge, and the icon is placed its own width
					// plus half of minWidth in from that edge.
					canvas.drawBitmap(stampBitmap, bitmapWidth - stampBitmap.getWidth() - minWidth / 2,
							bitmapHeight - bottomPadding - stampBitmap.getHeight(), textPaint);
					canvas.drawText(dateTimeString, bitmapWidth, bitmapHeight - bottomPadding - stampBitmap.getHeight() / 2, textPaint);
				} else {
					canvas.drawText(dateTimeString, bitmapWidth, bitmapHeight - bottomPadding, textPaint);
				}
			}
		}
		return bitmap;
	}

	/**
	 * 给手写图片添加时间和图标
	 * 
	 * @param bitmapWidth 图片宽
	 * @param bitmapHeight 图片高
	 * @param stampBitmap 图标文件
	 * @param dateTimeString 要添加的文字
	 * @return 返回添加时间和图标的图片
	 */
	public Bitmap createStampBitmap(int bitmapWidth, int bitmapHeight, Bitmap stampBitmap, String dateTimeString) {
		// Width is at least minWidth plus the icon width, so the text has room beside the icon;
		// for example, minWidth 250 and a 40px icon widen a 200px input to 290.
		int width = this.minWidth;
		if (stampBitmap != null) {
			width += stampBitmap.getWidth();
		}
		bitmapWidth = width > bitmapWidth ? width : bitmapWidth;
		// Height grows by both paddings and spacing, which leaves a strip below the original
		// height for the text.
		bitmapHeight = topPadding + bitmapHeight + spacing + bottomPadding;
		return drawStamp(bitmapWidth, bitmapHeight, dateTimeString, stampBitmap);
	}

	/**
	 * 给手写图片添加时间
	 * 
	 * @param bitmapWidth 图片宽
	 * @param bitmapHeight 图片高
	 * @param dateTimeString 要添加的日期
	 * @return 返回添加时间的图片
	 */
	public Bitmap createTextStampBitmap(int bitmapWidth, int bitmapHeight, String dateTimeString) {
		// Uses the same sizing as createStampBitmap without the icon term: with the defaults, a
		// 300x100 input stays 300 wide and becomes 130 high.
		bitmapWidth = minWidth > bitmapWidth ? minWidth : bitmapWidth;
		bitmapHeight = topPadding + bitmapHeight + spacing + bottomPadding;
		return drawStamp(bitmapWidth, bitmapHeight, dateTimeString, null);
	}

	/**
	 * 根据图片名称从assets目录加载图片
	 * 
	 * @param context 上下文
	 * @param assetsFileName assets目录的图片名称
	 * @return 返回加载的bitmap
	 */
	protected Bitmap loadAssetBitmap(Context context, String assetsFileName) {
		Bitmap mphotoBitmap = null;
		// Returns null when the asset cannot be opened (the stack trace is printed) or cannot be
		// decoded.
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream stampImageinputStream = am.open(assetsFileName);
			mphotoBitmap = BitmapFactory.decodeStream(stampImageinputStream);
			stampImageinputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mphotoBitmap;
	}


	/**
	 * 将bitmap2拼接在bitmap1下方合并两张图片
	 * 
	 * @param bitmap1 上方bitmap
	 * @param bitmap2 下方bitmap
	 * @param usewhitebackgroud 是否需要使用白色背景
	 * @return 合并两张图片，返回带手写笔迹等信息的bitmap
	 */
	public Bitmap mergeVertical(Bitmap bitmap1, Bitmap bitmap2, boolean usewhitebackgroud) {
		// The result is as wide as the wider input and as tall as both together, with bitmap2
		// left-aligned directly under bitmap1; for example, 300x200 over 250x130 gives 300x330.
		int width = bitmap1.getWidth() > bitmap2.getWidth() ? bitmap1.getWidth() : bitmap2.getWidth();
		Bitmap mergeBitmap = Bitmap.createBitmap(width, bitmap1.getHeight() + bitmap2.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(mergeBitmap);
		// Without the white fill, areas covered by neither input stay transparent.
		if (usewhitebackgroud) {
			canvas.drawColor(Color.WHITE);
		}
		// 将当前bitmap和手写的bitmap合并到一张图片中
		canvas.drawBitmap(bitmap1, 0, 0, null);
		canvas.drawBitmap(bitmap2, 0, bitmap1.getHeight(), null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		// Both inputs are recycled after drawing, so the caller may keep using only the merged
		// result; mergeIntoFile relies on this by returning just that bitmap.
		bitmap1.recycle();
		bitmap2.recycle();
		return mergeBitmap;
	}

	/**
	 * 合并两张图片（带偏移量）
	 * 
	 * @param bitmap1 合并顺序靠前的bitmap
	 * @param bitmap2 合并顺序靠后的bitmap
	 * @param usewhitebackgroud 是否需要使用白色背景
	 * @param offset1 图片1的偏移量
	 * @param offset2 图片2的偏移量
	 * @return 返回合并的bitmap
	 */
	protected Bitmap mergeWithOffsets(Bitmap bitmap1, Bitmap bitmap2, boolean usewhitebackgroud, float[] offset1, float[] offset2) {
		// The canvas takes the larger width and the larger height of the two inputs. Offsets shift
		// each input but do not enlarge the canvas, so a positive offset can push part of an input
		// past the edge. bitmap2 is drawn second and covers bitmap1 where it is opaque. Unlike
		// mergeVertical, this method recycles neither input.
		int width = bitmap1.getWidth() > bitmap2.getWidth() ? bitmap1.getWidth() : bitmap2.getWidth();
		int height = bitmap1.getHeight() > bitmap2.getHeight() ? bitmap1.getHeight() : bitmap2.getHeight();
		Bitmap mergeBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(mergeBitmap);
		if (usewhitebackgroud) {
			canvas.drawColor(Color.WHITE);
		}
		// 将当前bitmap和手写的bitmap合并到一张图片中
		canvas.drawBitmap(bitmap1, offset1[0], offset1[1], null);
		canvas.drawBitmap(bitmap2, offset2[0], offset2[1], null);
		// 保存图层
		canvas.save(Canvas.ALL_SAVE_FLAG);
		// 存储新合成的图片
		canvas.restore();
		return mergeBitmap;
	}

	/**
	 * 给图片添加时间戳
	 * 
	 * @param bitmap 指定要添加时间戳的图片
	 * @param datetime 添加的时间戳
	 * @param usewhitebackgroud 是否使用白色背景
	 */
	public Bitmap addStamp(Bitmap bitmap, String datetime, boolean usewhitebackgroud) {
		// The stamp canvas is at least as wide as the input and taller by the paddings and
		// spacing, so layering both at the origin puts the stamp text in the strip below the
		// original content. A null input gives null.
		Bitmap newBitmap = null;
		if (bitmap != null) {
			Bitmap datetimeBitmap = createTextStampBitmap(bitmap.getWidth(), bitmap.getHeight(), datetime);
			newBitmap = mergeWithOffsets(bitmap, datetimeBitmap, usewhitebackgroud, new float[] { 0, 0 }, new float[] { 0, 0 });
			// Both the input and the intermediate stamp are recycled here, so callers must use
			// only the returned bitmap.
			bitmap.recycle();
			datetimeBitmap.recycle();
		}
		return newBitmap;
	}

	/**
	 * 将bitmap裁剪到空白区域之外
	 * 
	 * @param bitmap 要裁剪的bitmap
	 * @param usewhitebackgroud 是否需要使用白色背景
	 * @return 返回裁剪到空白区域之外的bitmap，没有可裁剪区域时返回null
	 */
	protected Bitmap cropToContent(Bitmap bitmap, boolean usewhitebackgroud) {
		// A pixel counts as empty only when its ARGB value is 0, so opaque white counts as
		// content. Each edge ends on the last fully empty row or column met while scanning inward,
		// or stays at the border if the first row or column already has content. Example: on a
		// 100-wide bitmap with content in columns 5 to 90, left becomes 4 and right 91, giving a
		// crop width of 87.
		if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			// 裁剪手写图片所占用的矩阵区域，去掉多余的空白
			// 每条边界取紧贴内容外侧的最后一条空白行或列
			int top = 0;
			int left = 0;
			int right = bitmap.getWidth() - 1;
			int bottom = bitmap.getHeight() - 1;
			for (int i = 0; i < bitmap.getWidth(); i++) {
				int color = 0;
				for (int j = 0; j < bitmap.getHeight(); j++) {
					if (bitmap.getPixel(i, j) != 0) {
						color = bitmap.getPixel(i, j);
						break;
					}
				}
				if (color != 0) {
					break;
				}
				left = i;
			}

			for (int j = 0; j < bitmap.getHeight(); j++) {
				int color = 0;
				for (int i = 0; i < bitmap.getWidth(); i++) {
					if (bitmap.getPixel(i, j) != 0) {
						color = bitmap.getPixel(i, j);
						break;
					}
				}
				if (color != 0) {
					break;
				}
				top = j;
			}
			for (int i = bitmap.getWidth() - 1; i >= 0; i--) {
				int color = 0;
				for (int j = 0; j < bitmap.getHeight(); j++) {
					if (bitmap.getPixel(i, j) != 0) {
						color = bitmap.getPixel(i, j);
						break;
					}
				}
				if (color != 0) {
					break;
				}
				right = i;
			}
			for (int j = bitmap.getHeight() - 1; j >= 0; j--) {
				int color = 0;
				for (int i = 0; i < bitmap.getWidth(); i++) {
					if (bitmap.getPixel(i, j) != 0) {
						color = bitmap.getPixel(i, j);
						break;
					}
				}
				if (color != 0) {
					break;
				}
				bottom = j;
			}
			// An all-empty bitmap drives left to the last column and right to 0, which makes the
			// width zero or negative, so null is returned; zero-sized input also returns null.
			if (right - left > 0 && bottom - top > 0) {
				if (usewhitebackgroud) {
					// With a white background, the region is cut out and drawn onto a white canvas
					// of the same size and config, and the intermediate cut is then recycled;
					// neither branch recycles the input bitmap.
					Bitmap tmpbitmap = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
					Bitmap newbitmap = Bitmap.createBitmap(tmpbitmap.getWidth(), tmpbitmap.getHeight(), tmpbitmap.getConfig());
					Canvas canvas = new Canvas(newbitmap);
					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(tmpbitmap, 0, 0, null);
					tmpbitmap.recycle();
					return newbitmap;
				}
				return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
			}
		}
		return null;
	}

	/**
	 * 将控件绘制成bitmap
	 * 
	 * @param v 需要绘制的控件
	 * @return 返回绘制好的bitmap
	 */
	protected Bitmap captureView(View v) {
		// 开启绘图缓存获取控件截图
		v.setDrawingCacheEnabled(true);
		// The returned bitmap belongs to the view's drawing cache, which stays enabled after this
		// call.
		return v.getDrawingCache();
	}

	/**
	 * 将已经存在的图片和新图片按照图层叠加
	 * 
	 * @param filePath 已经存在的文件路径
	 * @param newBitmap 新的图片
	 * @return 返回叠加图片
	 */
	public Bitmap mergeIntoFile(String filePath, Bitmap newBitmap) {
		// Appends newBitmap below the image stored at filePath and rewrites the file as PNG on a
		// white background. An existing file that cannot be decoded is replaced by newBitmap
		// alone, and a missing file is simply created.
		File file = new File(filePath);
		// 判断文件是否存在
		boolean exits = file.exists();
		if (exits) {
			Bitmap oldBitmap = loadBitmapFromFile(file);
			if (oldBitmap == null) {
				// 保存手写笔迹图片
				saveBitmap(filePath, newBitmap, Bitmap.CompressFormat.PNG, true);
				// Here newBitmap is returned unchanged; after the merge below, it has been
				// recycled and only the merged bitmap is valid.
				return newBitmap;
			}
			// 将新图片拼接在原图片下方
			Bitmap newMargeBitmap = mergeVertical(oldBitmap, newBitmap, true);
			// The old file must be deleted first, because saveBitmap with recreate false writes
			// nothing when the file already exists.
			file.delete();
			// 保存手写笔迹图片
			saveBitmap(filePath, newMargeBitmap, Bitmap.CompressFormat.PNG, false);
			return newMargeBitmap;
		} else {
			// 保存手写笔迹图片
			saveBitmap(filePath, newBitmap, Bitmap.CompressFormat.PNG, false);
			return newBitmap;
		}
	}

	/**
	 * 根据文件路径加载bitmap
	 * 
	 * @param file 	文件
	 * @return 返回加载的bitmap图片
	 */
	protected Bitmap loadBitmapFromFile(File file) {
		// Reads the whole file into memory in 1000-byte chunks and then decodes it. A null result
		// means the file is missing, unreadable (an IOException is logged) or not a decodable
		// image.
		Bitmap bitmap = null;
		boolean exits = file.exists();
		try {
			if (exits) {
				// 创建文件字节流输入对象
				FileInputStream fis = new FileInputStream(file);
				// 创建数组字节流输出对象
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);

				byte[] b = new byte[1000];
				int n;
				// 将文件内容写入字节数组中
				while ((n = fis.read(b)) != -1) {
					bos.write(b, 0, n);
				}
				fis.close();
				bos.close();
				byte[] result = bos.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
			}
		} catch (IOException e) {
			Log.e(TAG, "getBytesFromFile==" + e.toString());
		}
		return bitmap;
	}

	/**
	 * 设置底部内边距
	 * 
	 * @param bottomPadding
	 *            内边距px值
	 */
	public void setBottomPadding(int bottomPadding) {
		this.bottomPadding = bottomPadding;
	}

	/**
	 * 设置时间戳的样式
	 * 
	 * @param minWidth
	 *            标注后的最小宽度
	 * @param spacing
	 *            标注后的图片高度（需要考虑标注的高度）
	 * @param topPadding
	 *            顶部内边距
	 * @param textSize
	 *            字体大小
	 * @param textColor
	 *            字体颜色
	 * @param textAlign
	 *            字体对齐方式
	 */
	public void setStampConfig(int minWidth, int spacing, int topPadding, int textSize, int textColor, Align textAlign) {
		this.minWidth = minWidth;
		this.spacing = spacing;
		this.topPadding = topPadding;
		this.textSize = textSize;
		this.textColor = textColor;
		this.textAlign = textAlign;
	}

	/**
	 * Replaces the view's touch listener with one that drags the image with one finger and, when
	 * iAppRevisionView.isRevisionImgCanZoom is set, pinch-zooms it with two. Every event is
	 * consumed and ends by applying currentMatrix to the view.
	 */
	public void setupImageZoom(ImageView imageView) {
		ImageView mImageView = imageView;
		mImageView.setOnTouchListener(new OnTouchListener() {
			// 定义手势
			private static final int MODE_NONE = 0;
			private static final int MODE_DRAG = 1;
			private static final int MODE_ZOOM = 2;
			// 平移量、图片位置尺寸、矩阵及触点状态
			float                    translateX, translateY;
			// A scratch array that holds the saved matrix values; each drag move reads translation
			// and scale from it.
			float[]                  matrixValues         = new float[9];
			float                    imageWidth;
			float                    imageHeight          = 0;
			float                    imageLeft;
			float                    imageTop             = 0;
			Matrix                   currentMatrix        = new Matrix();
			// Holds the image matrix captured when a gesture starts. Each move rebuilds
			// currentMatrix from it, so offsets and scales are totals since the gesture began
			// rather than increments.
			Matrix                   savedMatrix          = new Matrix();
			PointF                   startPoint           = new PointF();
			PointF                   midPoint;
			float                    oldDistance;

			// 定义手势
			int                      mode                 = 0;

			/**
			 * 计算两个触点距离，不足两个触点时返回0
			 */
			private float calcDistance(MotionEvent event) {
				// Zero signals fewer than two pointers; callers treat any spread up to 10px as too
				// small to zoom.
				if (event.getPointerCount() < 2) {
					return 0.0f;
				}
				float x = event.getX(1) - event.getX(0);
				float y = event.getY(1) - event.getY(0);
				return (float) Math.sqrt(x * x + y * y);
			}

			/**
			 * 判断平移位置 当图片处于边缘的时候, 如果继续往外移动, 就强制回滚到最大距离
			 *
			 * @return true 表示没有超过最大距离, false 表示超过最大距离
			 */
			private boolean constrainTranslation(View view, boolean move) {
				// When move is true, clamps translateX and translateY so that an image smaller
				// than the view stays fully inside it and a larger image keeps covering it with no
				// gap at any edge. Example: with view width 500 and a 300-wide image at left 100,
				// a drag of -150 would put the left edge at -50, so translateX becomes -100 and
				// the left edge lands on 0.
				boolean result = true;
				// 设置平移方向和位置
				if (imageWidth <= view.getWidth() ? imageLeft + translateX < 0.0f : imageLeft + translateX > 0.0f) {
					result = false;
					if (move) {
						translateX = -imageLeft;
					}
				}

				if (imageWidth <= view.getWidth() ? imageLeft + translateX + imageWidth > view.getWidth()
						: imageLeft + translateX + imageWidth < view.getWidth()) {
					result = false;
					if (move) {
						translateX = view.getWidth() - imageLeft - imageWidth;
					}
				}
				if (imageHeight <= view.getHeight() ? imageTop + translateY < 0.0f : imageTop + translateY > 0.0f) {
					result = false;
					if (move) {
						translateY = -imageTop;
					}
				}
				if (imageHeight <= view.getHeight() ? imageTop + translateY + imageHeight > view.getHeight()
						: imageTop + translateY + imageHeight < view.getHeight()) {
					result = false;
					if (move) {
						translateY = view.getHeight() - imageTop - imageHeight;
					}
				}
				// An edge that sits exactly on 0 makes the result true, even if an earlier check
				// failed.
				if ((imageLeft + translateX == 0) || (imageTop + translateY == 0)) {
					// 已经到达边界了
					result = true;
				}

				return result;
			}

			/**
			 * 计算两条手指之间的中点
			 */
			private PointF calcMidPoint(MotionEvent event) {
				// Requires two pointers; it is called only after calcDistance has returned more
				// than 10, which needs at least two.
				float midx = event.getX(1) + event.getX(0);
				float midy = event.getY(1) + event.getY(0);
				return new PointF(midx / 2, midy / 2);
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Masking drops the pointer index bits, so secondary-finger down and up events
				// match their cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 第一个手指触摸屏幕,图片处理成拖动模式
				case MotionEvent.ACTION_DOWN:
					mode = MODE_DRAG;
					savedMatrix.set(mImageView.getImageMatrix());
					// 记录第一个触点位置
					startPoint.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					// 第一个手指拖动屏幕
					mImageView.setScaleType(ImageView.ScaleType.MATRIX);
					if (mode == MODE_DRAG) {
						// 恢复图片本地缩放矩阵
						currentMatrix.set(savedMatrix);
						currentMatrix.getValues(matrixValues);
						imageLeft = matrixValues[Matrix.MTRANS_X];
						imageTop = matrixValues[Matrix.MTRANS_Y];
						// The displayed size is the intrinsic size times the saved scale;
						// constrainTranslation compares it with the view size.
						imageWidth = matrixValues[Matrix.MSCALE_X] * ((ImageView) v).getDrawable().getIntrinsicWidth();
						imageHeight = matrixValues[Matrix.MSCALE_Y] * ((ImageView) v).getDrawable().getIntrinsicHeight();
						// 图片操作后位置
						translateX = event.getX() - startPoint.x;
						translateY = event.getY() - startPoint.y;
						// 判断拖动的矩阵是否超过屏幕的边界
						constrainTranslation(v, true);
						// 设置图片当前位置，结束上一次动作
						currentMatrix.postTranslate(translateX, translateY);
					} else if (mode == MODE_ZOOM && iAppRevisionView.isRevisionImgCanZoom) {
						// The scale is the ratio of the current to the starting finger distance,
						// applied around the midpoint recorded at the second touch; for example,
						// fingers moving from 100px to 150px apart give 1.5.
						float distance = calcDistance(event);
						if (distance > 10f && oldDistance > 10f) {
							// 计算缩放比例
							float scaleX = distance / oldDistance;
							// 恢复本地图片矩阵
							currentMatrix.set(savedMatrix);
							// 以两个触点的中点为中心缩放
							currentMatrix.postScale(scaleX, scaleX, midPoint.x, midPoint.y);
						}
					}

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting any finger ends the gesture, so moves do nothing until a new gesture
					// begins.
					mode = MODE_NONE;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					mode = MODE_ZOOM;
					oldDistance = calcDistance(event);
					// The midpoint and saved matrix are refreshed only for a usable spread;
					// otherwise oldDistance stays at 10 or less, and the move branch skips
					// scaling.
					if (oldDistance > 10f) {
						midPoint = calcMidPoint(event);
						savedMatrix.set(mImageView.getImageMatrix());
					}
					break;
				}
				mImageView.setImageMatrix(currentMatrix);
				return true;
			}
		});
	}

	/**
	 * Compresses newBitmap in the given format at quality 75, which PNG ignores. With recreate
	 * false, an existing file is left as it is and nothing is written. Failures are printed rather
	 * than thrown, and try-with-resources closes the stream.
	 */
	public void saveBitmap(String filePath, Bitmap newBitmap, CompressFormat format, boolean recreate) {
		File ff = new File(filePath);
		if (recreate && ff.exists()) {
			ff.delete();
		}
		if (!ff.exists()) {
			try (FileOutputStream out = new FileOutputStream(ff)) {
				// 将bitmap类型压缩成指定类型文件
				newBitmap.compress(format, 75, out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int getTextSize() {
		return textSize;
	}

	/**
	 * Layers newBitmap over the stored image at the same origin on white and rewrites the file as
	 * PNG. An undecodable file is replaced by newBitmap, and a missing file is created. The merged
	 * bitmap is recycled after saving, while newBitmap is not recycled.
	 */
	public void overlayOnFile(String filePath, Bitmap newBitmap) {
		File file = new File(filePath);
		// 判断文件是否存在
		boolean exits = file.exists();

		// 存在文件
		if (exits) {
			// 获得已存在的文件
			Bitmap oldBitmap = loadBitmapFromFile(file);
			if (oldBitmap == null) {
				saveBitmap(filePath, newBitmap, Bitmap.CompressFormat.PNG, true);
				return;
			}
			// 记录标注偏移量
			float[] offset1 = new float[] { 0, 0 };
			float[] offset2 = new float[] { 0, 0 };
			Bitmap showTimeBitmap = mergeWithOffsets(oldBitmap, newBitmap, true, offset1, offset2);
			file.delete();

			// 保存手写笔迹图片
			saveBitmap(filePath, showTimeBitmap, Bitmap.CompressFormat.PNG, false);
			showTimeBitmap.recycle();
		} else {
			// 保存手写笔迹图片
			saveBitmap(filePath, newBitmap, Bitmap.CompressFormat.PNG, false);
		}
	}

	public int getTextColor() {
		return textColor;
	}

	public Align getTextAlign() {
		return textAlign;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public int getSpacing() {
		return spacing;
	}

	public int getTopPadding() {
		return topPadding;
	}
}
