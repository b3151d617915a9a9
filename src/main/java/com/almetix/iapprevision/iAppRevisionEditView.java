/*
 * Hosts one AlmeTixEditText inside a ScrollView as the writing surface for revisions and exports
 * what is written as bitmaps. The save methods take the edit text's bitmap, optionally crop it to
 * its content, and optionally stamp it with a name-and-date text through the shared
 * RevisionBitmapUtil. The stamp getters and setters here read and write that shared instance, so
 * every user of it sees the changes. insertScaleBitmap raises a flag that the next onDraw consumes
 * to scroll by whole lines.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.almetix.kinggridsign.AlmeTixEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps a AlmeTixEditText for handwritten annotations. It starts disabled with a transparent
 * background, and the stamp styling is shared through the RevisionBitmapUtil singleton.
 */
public class iAppRevisionEditView extends ScrollView {

	/**
	 * Once set, it is reused by every later save; the save methods build a default from the user
	 * name and today's date only while it is empty.
	 */
	private String stampText; // 时间戳文本
	private AlmeTixEditText editText; // 签批区域对象
	/**
	 * Set by insertScaleBitmap and cleared by the next onDraw, so each insert triggers at most one
	 * scroll.
	 */
	private boolean renderDirectly = false;
	private int lastLineCount = 1; // 上次图片渲染的行数
	private RevisionBitmapUtil bitmapUtil;

	public iAppRevisionEditView(Context context) {
		super(context);
		init(context);
	}

	public iAppRevisionEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public iAppRevisionEditView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * 初始化签批区域
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// This is the process-wide singleton, so stamp settings changed through this view also
		// change stamps made elsewhere.
		bitmapUtil = RevisionBitmapUtil.getInstance();
		initEditText(context);
		setBackgroundColor(Color.TRANSPARENT);
		setEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	/**
	 * 绘制边框线
	 * 
	 * @param canvas
	 */
	private void drawBorder(Canvas canvas) {
		Rect rect = canvas.getClipBounds();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5.0f);
		canvas.drawRect(rect, paint);
	}

	/**
	 * 新建EditText
	 */
	private void initEditText(Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		editText = new AlmeTixEditText(context);
		addView(editText, params);
		editText.setFocusable(false);
	}

	/**
	 * 清空签批内容
	 */
	public void clearEditText() {
		// 清除黑板上面的内容
		editText.clearEditText();
	}

	public void enterEditText() {
		editText.enterEditText();
	}
	
	public String getEditStampText() {
		return stampText;
	}

	public int getEditTimeTextHeight() {
		return bitmapUtil.getSpacing();
	}

	public int getEditTimeTextSpace() {
		return bitmapUtil.getTopPadding();
	}

	public int getEditTimeTextWidth() {
		return bitmapUtil.getMinWidth();
	}

	public Align getEditTime_textAlign() {
		return bitmapUtil.getTextAlign();
	}

	public int getEditTime_textColor() {
		return bitmapUtil.getTextColor();
	}

	public int getEditTime_textSize() {
		return bitmapUtil.getTextSize();
	}

	/**
	 * 获取签批编辑框行高
	 */
	public int getLineHeight() {
		return editText.line_height;
	}

	public void insertScaleBitmap(Bitmap scaleBitmap) {
		renderDirectly = true;
		editText.insertScaleBitmap(scaleBitmap);
	}

	public boolean isEmpty() {
		return editText.isEmpty();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The gray 5px border is drawn over the current clip bounds after the content, on every
		// draw.
		drawBorder(canvas);
		// 是否需要渲染
		if (renderDirectly) {
			renderDirectly = false;
			// 行数变化时滚动
			if (editText.getLineCount() + 1 != lastLineCount) {
				lastLineCount = editText.getLineCount();
				scrollBy(0, editText.line_height * (editText.getLineCount() + 1));
			}
		}
	}

	/**
	 * 获取保存好的位图对象，可以使用该位图对象保存成任意图片文件
	 * 
	 * @param userName 签名人
	 * @param timeOff 是否需要添加时间戳
	 * @return 得到位图对象
	 */
	public Bitmap saveRevisionImage(String userName, boolean timeOff) {
		// 画布签批完毕后进行保存
		Bitmap signatureBitmap = editText.saveEditText();
		// Returns null when the edit text yields no bitmap. On the stamp path, addStamp recycles
		// the bitmap from saveEditText and returns a new, taller bitmap on white.
		if (signatureBitmap != null) {
			// 是否需要添加时间戳
			if (timeOff) {
				if (TextUtils.isEmpty(stampText)) {
					stampText = userName + "\r\n" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				}
				return bitmapUtil.addStamp(signatureBitmap, stampText, true);
			} else {
				return Bitmap.createBitmap(signatureBitmap);
			}
		} else {
			return null;
		}
	}

	/**
	 * 获取签批内容的最小包围位图
	 * 
	 * @param userName 签名人
	 * @param timeOff 是否需要添加时间戳
	 * @return 得到位图对象
	 */
	public Bitmap saveRevisionValidImage(String userName, boolean timeOff) {
		// 画布签批完毕后进行保存
		Bitmap bitmap = editText.saveEditText();
		if (bitmap != null) {
			// 裁剪到尽量小的范围
			bitmap = bitmapUtil.cropToContent(bitmap, false);
			if (bitmap != null) {
				// 是否需要添加时间戳
				if (timeOff) {
					if (TextUtils.isEmpty(stampText)) {
						stampText = userName + "\r\n" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
					}
					bitmap = bitmapUtil.addStamp(bitmap, stampText, true);
				} else {
					bitmap = Bitmap.createBitmap(bitmap);
				}
			}
		}
		return bitmap;
	}

	public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		return editText.scaleBitmap(bitmap, scale);
	}

	public void setEditStampText(String text) {
		stampText = text;
	}

	public void setEditStampTextBottomSpace(int space) {
		bitmapUtil.setBottomPadding(space);
	}

	public void setEditTimeTextInfo(int minWidth, int height, int topSapce, int textSize, int textColor, Align textAlign) {
		bitmapUtil.setStampConfig(minWidth, height, topSapce, textSize, textColor, textAlign);
	}

	public void setLineHeight(int height) {
		editText.line_height = height;
	}

	public void setSpaceSize(int blankSize) {
		editText.blank_size = blankSize;
	}

	public void spaceEditText() {
		editText.spaceEditText();
	}

	public void undoEditText() {
		// 撤销上一步签批
		editText.undoEditText();
	}
}
