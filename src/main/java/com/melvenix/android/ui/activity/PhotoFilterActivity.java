/*
 * Shows one picture from a list passed in by intent, lets the user turn it in 90-degree steps or
 * delete it, and, when launched by the start helpers, stamps a time, name and location band onto
 * it. mBitmap is the bitmap on screen, while degree counts turns made here and originalDegree
 * holds the rotation stored on the item. Rotations and deletions only change these fields and the
 * list; saveAndExit writes any rotated copy, puts the list and changed index in the result, then
 * finishes. Watermarking draws on a background executor, and its onSuccess calls saveAndExit.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.task.ActionCallback;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.SdkConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/** 图片旋转、删除及加水印页面 */
public class PhotoFilterActivity extends KDBaseActivity {
	private ImageView filterImageView;
	private Bitmap mBitmap;
	/**
	 * Turns made in this screen, relative to the bitmap on screen; reset to 0 once a stored
	 * rotation is baked into a freshly loaded bitmap.
	 */
	private int degree = 0;
	private int position = 0;
	/**
	 * Index returned as "mdp"; set only when saveAndExit records a non-zero net rotation,
	 * otherwise -1.
	 */
	private int modifiedPosition = -1;
	private ImageView saveButton;
	private ImageView turnLeftButton;
	private ImageView turnRightButton;
	private ArrayList<ImageUrl> imageUrls;
	/**
	 * Rotation stored on the current item when it was loaded; onSuccess of the watermark task
	 * negates it.
	 */
	private int originalDegree = 0;
	private ImageView deleteButton;
	/**
	 * Bitmap of the neighbour loaded after a delete; it then becomes mBitmap.
	 */
	private Bitmap prevBitmap;
	private String fromWhere;
	private String waterMarkLocation = "";
	/**
	 * Makes the back key go through saveAndExit, so the caller receives the shortened list.
	 */
	private boolean deleted = false;
	/**
	 * Written by runTask on the executor thread and read in onSuccess, hence volatile.
	 */
	private volatile boolean waterMarkFailed = false;

	// 水印来源
	private String fromSource = "";

	/**
	 * Id of the watermark request, used by onDestroy to cancel it; stays 0 if no watermark was
	 * started.
	 */
	private int requestId;

	/**
	 * Pulls the index, launch mode, location text and list from the intent; imageUrls must be
	 * present because onCreate indexes it at once, and waterMarkLocation becomes null when its
	 * extra is absent.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		position = intent.getIntExtra("ipl", 0);
		fromWhere = intent.getStringExtra("fromwhere");
		waterMarkLocation = intent.getStringExtra("waterMark_location");
		imageUrls = (ArrayList<ImageUrl>) getIntent().getSerializableExtra("sl");
		if (intent.hasExtra("from")) {
			fromSource = intent.getStringExtra("from");
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_filter);
		readIntentExtras();

		// A stored rotation is baked into the preview and degree reset, so degree then counts only
		// user turns; e.g. stored 90 gives a rotated bitmap, degree 0, originalDegree 90.
		degree = imageUrls.get(position).getRotateDegree();
		originalDegree = degree;
		filterImageView = (ImageView) findViewById(R.id.imgPicFilter);
		mBitmap = BitmapUtils.loadBitmap(this.getApplicationContext(), imageUrls.get(position).getThumbUrl());
		if (degree % 360 != 0) {
			mBitmap = BitmapUtils.rotateBitmap(degree, mBitmap);
			degree = 0;
		}
		filterImageView.setImageBitmap(mBitmap);
			saveButton = (ImageView) findViewById(R.id.img_save);
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveAndExit();
				}
			});

			turnLeftButton = (ImageView) findViewById(R.id.ib_turn_left);
			turnLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 逆时针旋转90度
					Bitmap newBitmap = BitmapUtils.rotateBitmap(-90, Bitmap.createBitmap(PhotoFilterActivity.this.mBitmap));
					degree = degree - 90;
					filterImageView.setImageBitmap(newBitmap);
					PhotoFilterActivity.this.mBitmap.recycle();
					PhotoFilterActivity.this.mBitmap = newBitmap;
				}
			});

			turnRightButton = (ImageView) findViewById(R.id.ib_turn_right);
			turnRightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bitmap newBitmap = BitmapUtils.rotateBitmap(90, Bitmap.createBitmap(PhotoFilterActivity.this.mBitmap));
					degree = degree + 90;
					filterImageView.setImageBitmap(newBitmap);
					PhotoFilterActivity.this.mBitmap.recycle();
					PhotoFilterActivity.this.mBitmap = newBitmap;
				}
			});
			// The turn handlers dereference mBitmap, so they are disabled when the picture could
			// not be loaded.
			if (mBitmap == null) {
				turnLeftButton.setEnabled(false);
				turnRightButton.setEnabled(false);
			}

			deleteButton = (ImageView) findViewById(R.id.img_delete);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PhotoFilterActivity.this.deleted = true;
					if (prevBitmap != null && !prevBitmap.isRecycled()) {
						prevBitmap.recycle();
					}
					// Deleting the only picture removes its files, empties the list and returns at
					// once; saveAndExit then skips rotation and sends an empty list with "mdp" -1.
					if (imageUrls.size() == 1) {
						modifiedPosition = -1;
						deleteFiles(new File(imageUrls.get(0).getOriginalUrl()));
						imageUrls.clear();
						saveAndExit();
					} else {
						// Deleting the first picture shows the one at index 1, which becomes index
						// 0 after removal; degree is reloaded from that item, so unsaved turns on
						// the deleted picture are dropped.
						if (position == 0) {
							prevBitmap = BitmapUtils.loadBitmap(PhotoFilterActivity.this.getApplicationContext(), imageUrls.get(1).getThumbUrl());
							originalDegree = degree = imageUrls.get(1).getRotateDegree();
							if (degree % 360 != 0) {
								prevBitmap = BitmapUtils.rotateBitmap(degree, prevBitmap);
								PhotoFilterActivity.this.mBitmap.recycle();
								mBitmap = prevBitmap;
								degree = 0;
								filterImageView.setImageBitmap(mBitmap);
							} else {
								filterImageView.setImageBitmap(prevBitmap);
								if (mBitmap != null) {
									mBitmap.recycle();
								}
								mBitmap = prevBitmap;
							}
							deleteFiles(new File(imageUrls.get(0).getOriginalUrl()));
							imageUrls.remove(0);
							position = 0;
						} else {
							// Otherwise the previous picture is shown; e.g. with 3 items at
							// position 2, item 1 is loaded, index 2 is removed and position
							// becomes 1.
							int tempPosition = position - 1;
							prevBitmap = BitmapUtils.loadBitmap(PhotoFilterActivity.this.getApplicationContext(), imageUrls.get(tempPosition).getThumbUrl());
							originalDegree = degree = imageUrls.get(tempPosition).getRotateDegree();
							if (degree % 360 != 0) {
								prevBitmap = BitmapUtils.rotateBitmap(degree, prevBitmap);
								PhotoFilterActivity.this.mBitmap.recycle();
								mBitmap = prevBitmap;
								degree = 0;
								filterImageView.setImageBitmap(mBitmap);
							} else {
								filterImageView.setImageBitmap(prevBitmap);
								if (mBitmap != null) {
									mBitmap.recycle();
								}
								mBitmap = prevBitmap;
							}

							deleteFiles(new File(imageUrls.get(position).getOriginalUrl()));
							imageUrls.remove(position);
							position = tempPosition;
						}
					}
				}
			});

			// All three start helpers set this mode, so pictures opened through them are
			// watermarked as soon as the screen is created.
			if ("waterMark".equals(fromWhere)) {
				try {
					doWaterMark();
				} catch (Exception e) {
					ToastUtils.showShortToast(this, getString(R.string.ext_149));
				}
			}

	}

	@Override
	protected void onDestroy() {

		// Releases the bitmap, closes any loading dialog and cancels the watermark request by its
		// id, in case the screen closes mid-task.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
		LoadingDialogHelper.getInstance().dismissDialog();
		RequestManager.getInstance().getExecutor().cancelTask(requestId, true);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without a deletion, back finishes without setResult, so the caller sees RESULT_CANCELED;
		// after a deletion the list must be returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (deleted) {
				saveAndExit();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a loading dialog, then submits the drawing to the request executor; the dialog is
	 * dismissed on error, failure or success.
	 */
	private void doWaterMark() {
		LoadingDialogHelper.getInstance().showMessage(this, getString(R.string.ext_148), false, false);
		requestId = RequestManager.getInstance().getExecutor().submit(new ActionCallback<Object>(null) {

			@Override
			public void onErrorData(int requestId, Object data, AbsException error) {
				LoadingDialogHelper.getInstance().dismissDialog();
			}

			@Override
			public void runTask(Object data, Context context) throws AbsException {
				try {
					// Canvas needs a mutable bitmap, so the picture is copied as a mutable RGB_565
					// bitmap before drawing.
					mBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true);
					if (null != mBitmap) {
						drawWaterMark(context);
					}
				} catch (Exception e) {
					// Any exception is only flagged here; onSuccess then shows the failure toast
					// instead of saving.
					waterMarkFailed = true;
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int requestId, Object data) {
				if (waterMarkFailed) {
					LoadingDialogHelper.getInstance().dismissDialog();
					ToastUtils.showShortToast(PhotoFilterActivity.this, getString(R.string.ext_149));
					return;
				}
				// Swapping the values makes degree plus originalDegree equal 0; e.g. stored 90
				// gives degree 90 and originalDegree -90, so saveAndExit marks this item in "mdp",
				// records rotation 0 and calls applyRotation with 0.
				degree = originalDegree;
				originalDegree = -originalDegree;
				filterImageView.setImageBitmap(mBitmap);
				LoadingDialogHelper.getInstance().dismissDialog();
				saveAndExit();
			}
		}, this.getApplicationContext());
	}

	/**
	 * Round-trips the watermarked bitmap through JPEG at quality 40 in memory, rotates the decoded
	 * result by originalDegree and saves it over the item's thumbUrl; it runs from drawWaterMark,
	 * before onSuccess negates originalDegree.
	 */
	private void saveThumbnail() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 40;
		mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		Bitmap compressedBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
		BitmapUtils.saveBitmap(imageUrls.get(position).getThumbUrl(), 100, BitmapUtils.rotateBitmap(originalDegree, compressedBitmap));
	}

	/**
	 * Net rotation is degree plus originalDegree; e.g. stored 90 and one left turn gives degree
	 * -90, so 0 is recorded. Four right turns give 360, which takes the unchanged branch.
	 */
	private void saveAndExit() {
		if (imageUrls != null && imageUrls.size() != 0) {
			String tempPath = imageUrls.get(position).getOriginalUrl();
			File file = new File(tempPath);
			String fileName = file.getName();
			if (degree % 360 != 0) {
				modifiedPosition = position;
				imageUrls.get(position).setRotateDegree(degree + originalDegree);
				// 缩略图旋转
				applyRotation(fileName, degree + originalDegree);
			} else {
				// Only a stored rotation: a rotated copy is written, but neither the item's degree
				// nor modifiedPosition changes.
				if (originalDegree != 0) {
					// 缩略图旋转
					applyRotation(fileName, originalDegree);
				}
			}
		}
		setResultData();
		finish();
	}

	/**
	 * Always reports RESULT_OK, with "mdp" as the changed index or -1 and "sl" as the possibly
	 * shortened list.
	 */
	private void setResultData() {
		Intent intent = new Intent();
		intent.putExtra("mdp", modifiedPosition);
		intent.putExtra("sl", imageUrls);
		setResult(RESULT_OK, intent);
	}

	// 保存旋转图片
	private void applyRotation(String fileName, int degree) {
				// Copies the original file into FileUtils2.imagesDir under the same name, unless
				// it is already there, and points thumbUrl at the copy; the parameter degree hides
				// the field.
				String thumbUrl = imageUrls.get(position).getOriginalUrl();
				String newLocalPath = FileUtils2.imagesDir + fileName;
				if (thumbUrl != null && !thumbUrl.equals(newLocalPath)) {
					FileUtils2.copyFileOverwrite(thumbUrl, newLocalPath, true);
					imageUrls.get(position).setThumbUrl(newLocalPath);
				}
				// Negative angles are moved into a positive range; e.g. -90 gives (0+1)*360-90 =
				// 270, -450 gives 2*360-450 = 270, and 450 gives 450 % 360 = 90.
				BitmapUtils.saveRotatedImage(newLocalPath, degree < 0 ? (-degree / 360 + 1) * 360 + degree : degree % 360);

	}

	/**
	 * Wraps a single path as an image StatusAttachment, with the rotation read from the file and
	 * the path as thumbnail; no "ipl" is sent, so position is 0 and watermarking starts on create.
	 */
	public static void start(Activity activity, String imagePath, int requestCode) {
		ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
		int rotateDegree = BitmapUtils.readImageDegree(imagePath);
		// The callers read the result as check-in attachments (StatusAttachment) of a picture.
		ImageUrl imageUrl = new StatusAttachment(imagePath);
		imageUrl.setType(StatusAttachment.AttachmentType.IMAGE);
		imageUrl.setThumbUrl(imagePath);
		imageUrl.setRotateDegree(rotateDegree);
		imageUrls.add(imageUrl);
		Intent intent = new Intent();
		intent.setClass(activity, PhotoFilterActivity.class);
		intent.putExtra("sl", imageUrls);
		intent.putExtra("fromwhere", "waterMark");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Same as start, but also sends "from", which picks the time source and location wording in
	 * the watermark.
	 */
	public static void startWithFrom(Activity activity, String imagePath, int requestCode, String from) {
		ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
		int rotateDegree = BitmapUtils.readImageDegree(imagePath);
		// The callers read the result as check-in attachments (StatusAttachment) of a picture.
		ImageUrl imageUrl = new StatusAttachment(imagePath);
		imageUrl.setType(StatusAttachment.AttachmentType.IMAGE);
		imageUrl.setThumbUrl(imagePath);
		imageUrl.setRotateDegree(rotateDegree);
		imageUrls.add(imageUrl);
		Intent intent = new Intent();
		intent.setClass(activity, PhotoFilterActivity.class);
		intent.putExtra("sl", imageUrls);
		intent.putExtra("from", from);
		intent.putExtra("fromwhere", "waterMark");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Also sends the raw location text that getWaterMarkText turns into the watermark's last
	 * block.
	 */
	public static void startWithLocation(Activity activity, String imagePath, int requestCode, String from, String location) {
		ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
		int rotateDegree = BitmapUtils.readImageDegree(imagePath);
		// The callers read the result as check-in attachments (StatusAttachment) of a picture.
		ImageUrl imageUrl = new StatusAttachment(imagePath);
		imageUrl.setType(StatusAttachment.AttachmentType.IMAGE);
		imageUrl.setThumbUrl(imagePath);
		imageUrl.setRotateDegree(rotateDegree);
		imageUrls.add(imageUrl);
		Intent intent = new Intent();
		intent.setClass(activity, PhotoFilterActivity.class);
		intent.putExtra("sl", imageUrls);
		intent.putExtra("from", from);
		intent.putExtra("waterMark_location", location);
		intent.putExtra("fromwhere", "waterMark");
		activity.startActivityForResult(intent, requestCode);
	}

	// 绘制时间水印
	private void drawWaterMark(Context ctx) throws Exception {
		// Draws straight onto mBitmap, which must already be the mutable copy; the band covers the
		// bottom getWaterMarkHeight pixels, and timeY, 18dp above the bottom, anchors the lower
		// text.
		Canvas canvas = new Canvas(mBitmap);
		Paint sPaint = new Paint();
		sPaint.setAntiAlias(true);
		sPaint.setDither(true);
		sPaint.setColor(ctx.getResources().getColor(R.color.checkin_photo_watermark));

		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		float y = h - getWaterMarkHeight(ctx, w);// 从矩形距离顶部多少开始画
		float timeY = h - DensityUtils.dipToPx(ctx, 18);

		canvas.drawRect(0, y, w, h, sPaint);

		sPaint.setColor(Color.WHITE);
		// Font sizes scale with bitmap width against 750; e.g. w = 1500 gives 48px for the time.
		float size = w * 24 / 750;// 时间字体大小
		sPaint.setTextSize(size);

		String tempWatermarkTimecontent = null;
		// The "from_not_network" source takes the device clock; every other source uses server
		// time from SdkConfig.
		if (!TextUtils.isEmpty(fromSource) && fromSource.equalsIgnoreCase("from_not_network")) {
			tempWatermarkTimecontent = DateUtils.formatDate(new Date(), DateUtils.DATE_TIME_FORMAT);
		} else {
			tempWatermarkTimecontent = DateUtils.formatDate(new Date(SdkConfig.getInstance().getServerTime()), DateUtils.DATE_TIME_FORMAT);
		}

		Bitmap tempTopLogoBit = BitmapUtils.loadResourceBitmap(ctx, R.drawable.checkin_watermark_top_logo);
		float type = 0.4f;
		// beginY works out to h × 0.048, and the scale factor passed is 0.8 × beginY / logo
		// height; e.g. h = 2000 and a 120px logo give beginY 96 and factor 0.64.
		float beginY = h * 0.12f;
		beginY = beginY * type;
		if (null != tempTopLogoBit) {
			float percent = beginY / tempTopLogoBit.getHeight();
			tempTopLogoBit = ImageUtils.scaleBitmap(ctx, tempTopLogoBit, 0.8f * percent);
			Bitmap topLogoBitmap = tempTopLogoBit;
			canvas.drawBitmap(topLogoBitmap, DensityUtils.dipToPx(ctx, 24), DensityUtils.dipToPx(ctx, 24), sPaint);
		}

		String watermarkLocationcontent = getWaterMarkText(ctx, waterMarkLocation);
		// With location text, the time rises one text height plus 7dp above timeY, and the short
		// bar and the name sit above it; textHeight is measured at the time font size before the
		// name font is set.
		if (!StringUtils2.isEmpty(watermarkLocationcontent)) {

			float textHeight = (float) Math.ceil(sPaint.getFontMetrics().bottom - sPaint.getFontMetrics().top);
			canvas.drawText(tempWatermarkTimecontent, DensityUtils.dipToPx(ctx, 24), timeY - textHeight - DensityUtils.dipToPx(ctx, 7), sPaint);

			canvas.drawRect(DensityUtils.dipToPx(ctx, 24), timeY - textHeight * 2 - DensityUtils.dipToPx(ctx, 6) * 2 - DensityUtils.dipToPx(ctx, 2),
					DensityUtils.dipToPx(ctx, 24) * 2, timeY - textHeight * 2 - DensityUtils.dipToPx(ctx, 6) * 2, sPaint);

			size = w * 36 / 750;// 名字字体大小
			sPaint.setTextSize(size);
			float y1 = timeY - textHeight * 2 - DensityUtils.dipToPx(ctx, 6) * 2 - DensityUtils.dipToPx(ctx, 2);
			canvas.drawText(CurrentUser.get().name, DensityUtils.dipToPx(ctx, 24), y1 - DensityUtils.dipToPx(ctx, 12), sPaint);

			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.WHITE);
			textPaint.setAntiAlias(true);
			textPaint.setDither(true);
			size = w * 24 / 750;// 地址字体大小
			textPaint.setTextSize(size);

			// The location is wrapped to the width less the 24dp left margin and drawn from a
			// translated origin near timeY.
			StaticLayout myStaticLayout = new StaticLayout(watermarkLocationcontent, textPaint, (int) (w - DensityUtils.dipToPx(ctx, 24)), Layout.Alignment.ALIGN_NORMAL,
					1, 1, false);
			// Scales 12dp by width over 750, like the font sizes.
			float gapwater = w * DensityUtils.dipToPx(ctx, 12) / 750;
			canvas.translate(DensityUtils.dipToPx(ctx, 24), timeY - gapwater);
			myStaticLayout.draw(canvas);
			canvas.translate(0, 0);
		} else {

			// Without location text, the time sits 6dp above timeY and the bar and name move down
			// by one text height.
			float textHeight = (float) Math.ceil(sPaint.getFontMetrics().bottom - sPaint.getFontMetrics().top);
			canvas.drawText(tempWatermarkTimecontent, DensityUtils.dipToPx(ctx, 24), timeY - DensityUtils.dipToPx(ctx, 6), sPaint);

			canvas.drawRect(DensityUtils.dipToPx(ctx, 24), timeY - textHeight - DensityUtils.dipToPx(ctx, 6) - DensityUtils.dipToPx(ctx, 2),
					DensityUtils.dipToPx(ctx, 24) * 2, timeY - textHeight - DensityUtils.dipToPx(ctx, 6), sPaint);

			size = w * 36 / 750;// 名字字体大小
			sPaint.setTextSize(size);
			float y1 = timeY - textHeight - DensityUtils.dipToPx(ctx, 6) - DensityUtils.dipToPx(ctx, 2);
			canvas.drawText(CurrentUser.get().name, DensityUtils.dipToPx(ctx, 24), y1 - DensityUtils.dipToPx(ctx, 12), sPaint);

		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		// Once drawing ends, the thumbnail is written, then the item's size and thumbUrl are taken
		// from resolveThumbPath, so the caller gets the watermarked file.
		saveThumbnail();
		String sourceFileName = BitmapUtils.resolveThumbPath(imageUrls.get(position).getThumbUrl());
		if (sourceFileName != null) {
			imageUrls.get(position).setSize(new File(sourceFileName).length());
			// 为了告诉外面带水印后的原图的thum路径
			imageUrls.get(position).setThumbUrl(sourceFileName);
		}
		if (null != tempTopLogoBit) {
			tempTopLogoBit.recycle();
		}
	}

	// 加水印高度
	private float getWaterMarkHeight(Context ctx, float w) {
		// Adds fixed gaps of 18 + 3×6 + 2 + 17 = 55dp, one name line at the 36/750 size and two
		// address lines at the 24/750 size; the paint colour does not affect the measurement.
		float timeY = (float) (DensityUtils.dipToPx(ctx, 18) + DensityUtils.dipToPx(ctx, 6) * 3 + DensityUtils.dipToPx(ctx, 2));

		Paint sPaint = new Paint();
		sPaint.setAntiAlias(true);
		sPaint.setDither(true);
		sPaint.setARGB(100, 0, 0, 0);// 透明色

		float size = w * 36 / 750;// 名字字体大小
		sPaint.setTextSize(size);
		timeY += Math.ceil(sPaint.getFontMetrics().bottom - sPaint.getFontMetrics().top);

		size = w * 24 / 750;// 地址字体大小
		sPaint.setTextSize(size);
		timeY += Math.ceil(sPaint.getFontMetrics().bottom - sPaint.getFontMetrics().top) * 2 + DensityUtils.dipToPx(ctx, 17);
		return timeY;
	}

	/**
	 * Removes both the same-named copy in FileUtils2.imagesDir, which applyRotation may have made,
	 * and the given file.
	 */
	private void deleteFiles(File file) {
		final String tempPath = file.getName();
		String imagePath = FileUtils2.imagesDir + tempPath;
		File image = new File(imagePath);
		if (image != null && image.exists()) {
			image.delete();
		}
		if (file != null && file.exists()) {
			file.delete();
		}

	}

	/**
	 * 生成水印文字
	 */
	private String getWaterMarkText(Context ctx, String locationContent) {
		// Source "from_inner" or "from_amend" prefixes a resource string to the location,
		// "from_not_network" replaces it with fixed text, and "from_feedback" maps status codes
		// case-insensitively, with unknown codes mapped to a default text; any other source
		// returns the location unchanged.
		if (!TextUtils.isEmpty(fromSource) && fromSource.equalsIgnoreCase("from_inner")) {
			locationContent = ctx.getString(R.string.water_mark_inner_text) + locationContent;
		} else if (!TextUtils.isEmpty(fromSource) && fromSource.equalsIgnoreCase("from_amend")) {
			locationContent = ctx.getString(R.string.water_mark_outter_text) + locationContent;
		} else if (!TextUtils.isEmpty(fromSource) && fromSource.equalsIgnoreCase("from_not_network")) {
			locationContent = ctx.getString(R.string.water_mark_notnetwork_text);
		} else if (!TextUtils.isEmpty(fromSource) && fromSource.equalsIgnoreCase("from_feedback")) {
			// 意见反馈
			if ("LATE".equalsIgnoreCase(locationContent)) {
				locationContent = ctx.getString(R.string.water_mark_late_text);
			} else if ("EARLYLEAVE".equalsIgnoreCase(locationContent)) {
				locationContent = ctx.getString(R.string.water_mark_earlyleave_text);
			} else if ("NOTCLOCKIN_MORNING".equalsIgnoreCase(locationContent)) {
				locationContent = ctx.getString(R.string.water_mark_notclockin_morning_text);
			} else if ("NOTCLOCKIN_AFTERNOON".equalsIgnoreCase(locationContent)) {
				locationContent = ctx.getString(R.string.water_mark_notclockin_afternoon_text);
			} else if ("ABSENCE".equalsIgnoreCase(locationContent)) {
				locationContent = ctx.getString(R.string.water_mark_absence_text);
			} else {
				locationContent = ctx.getString(R.string.water_mark_else_text);
			}
		}
		return locationContent;
	}

}
