/*
 * Lays children out left to right and wraps to a new row when the next child, margins included,
 * would pass the width inside the padding. onMeasure runs this wrapping pass to size the view:
 * with AT_MOST it uses the widest row and the summed row heights plus padding, otherwise the spec
 * size. onLayout repeats the pass on the measured sizes, fills the index-aligned rows and
 * rowHeights lists, then places each row below the one before. Every child must carry
 * MarginLayoutParams, which generateLayoutParams supplies for children inflated from XML.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

	/**
	 * Children of each row, rebuilt by every onLayout call; entry i matches rowHeights entry i.
	 */
	ArrayList<List<View>> rows = new ArrayList<List<View>>();
	/**
	 * Height of each row, taken from its tallest child including top and bottom margins.
	 */
	ArrayList<Integer> rowHeights = new ArrayList<Integer>();

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context) {
		super(context);
	}

	/**
	 * Gives XML-inflated children margin-aware params, so the MarginLayoutParams casts in
	 * onMeasure and onLayout succeed.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// onLayout runs again on every layout pass, so the lists must be emptied or old rows would
		// be placed twice.
		rows.clear();
		rowHeights.clear();

		int childCount = getChildCount();

		int width = getWidth();

		int lineWidth = 0;
		int lineHeight = 0;

		ArrayList<View> views = new ArrayList<View>();

		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) childView
					.getLayoutParams();
			int cWidth = childView.getMeasuredWidth() + lp.rightMargin;
			int cHeight = childView.getMeasuredHeight() + lp.bottomMargin;
			cWidth += lp.leftMargin;
			cHeight += lp.topMargin;
			// Example: view width 300 with padding 10 on each side leaves 280; a row already 200
			// wide plus a 100-wide child gives 300 > 280, so the row is closed and the child opens
			// the next row.
			if (lineWidth + cWidth > width - getPaddingLeft()
					- getPaddingRight()) {
				rowHeights.add(lineHeight);
				rows.add(views);
				views = new ArrayList<View>();
				lineWidth = cWidth;
				views.add(childView);
				lineHeight = cHeight;
				/*
				 * 如果是该行布局的最后一个子View，则将该View加入到list中，并报高和宽分别都加入到对应vector中
				 * 等待onDraw和onLayout绘制和布局。
				 */
				if (i == childCount - 1) {
					// A last child that opened a new row must close that row here, since no later
					// iteration will.
					rowHeights.add(lineHeight);
					rows.add(views);
				}

				continue;
			}
			lineWidth += cWidth;
			views.add(childView);
			lineHeight = Math.max(lineHeight, cHeight);
			/*
			 * 如果是该行布局的最后一个子View，则将该View加入到list中，并报高和宽分别都加入到对应vector中 等待onDraw和onLayout绘制和布局。
			 */
			if (i == childCount - 1) {
				// The last child joined the current row, so that row is flushed here.
				lineHeight = Math.max(lineHeight, cHeight);
				rowHeights.add(lineHeight);
				rows.add(views);
			}

		}

		// 逐行摆放子View，left和top为当前子View左上角的坐标
		int left = getPaddingLeft();
		int top = getPaddingTop();

		for (int i = 0; i < rows.size(); i++) {
			ArrayList<View> lineViews = (ArrayList<View>) rows.get(i);
			int lineHeightView = rowHeights.get(i).intValue();
			for (int j = 0; j < lineViews.size(); j++) {
				View childView = lineViews.get(j);
				int cWidth = childView.getMeasuredWidth();
				int cHeight = childView.getMeasuredHeight();
				MarginLayoutParams lp = (MarginLayoutParams) childView
						.getLayoutParams();
				// The child sits inside its left and top margins, while the row height and cursor
				// step include all four margins.
				int lc = left + lp.leftMargin;
				int rc = lc + childView.getMeasuredWidth();
				int tc = top + lp.topMargin;
				int bc = tc + childView.getMeasuredHeight();
				childView.layout(lc, tc, rc, bc);
				// Advance by the child's full outer width so the next child starts after its right
				// margin.
				left += lp.leftMargin + cWidth + lp.rightMargin;
			}
			left = getPaddingLeft();
			// Next row starts at the left padding, one row height lower.
			top += lineHeightView;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default measurement is overwritten by setMeasuredDimension below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int width = 0;
		int height = 0;

		int lineWidth = 0;
		int lineHeight = 0;

		int cCount = getChildCount();
		for (int i = 0; i < cCount; i++) {

			View childView = getChildAt(i);
			measureChild(childView, widthMeasureSpec, heightMeasureSpec);
			MarginLayoutParams lp = (MarginLayoutParams) childView
					.getLayoutParams();

			int childWidth = childView.getMeasuredWidth();
			int childHeight = childView.getMeasuredHeight();
			childWidth += lp.leftMargin + lp.rightMargin;
			childHeight += lp.topMargin + lp.bottomMargin;
			// Same wrap rule as onLayout, so the measured height matches the rows that will be
			// placed.
			if (lineWidth + childWidth > widthSize - getPaddingLeft()-getPaddingRight()) {
				width = Math.max(lineWidth, width);
				height += lineHeight;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineHeight = Math.max(lineHeight, childHeight);
				lineWidth += childWidth;
			}

			// The final row is never closed by an overflow, so its width and height are added
			// here.
			if (i == cCount - 1) {
				width = Math.max(width, lineWidth);
				height += lineHeight;
			}
		}

		// Example with AT_MOST: rows 120 and 80 wide, 40 and 30 tall, padding 8 on each side gives
		// 136 by 86; EXACTLY or UNSPECIFIED take the spec sizes as given.
		setMeasuredDimension(widthMode == MeasureSpec.AT_MOST ? width
				+ getPaddingLeft() + getPaddingRight() : widthSize,
				heightMode == MeasureSpec.AT_MOST ? height
						+ getPaddingBottom() + getPaddingTop() : heightSize);
	}

}
