/*
 * A vertical or horizontal `LinearLayout` that places a thin divider view between its inflated
 * children. It then hides dividers before each measure pass so that `GONE` children leave no stray
 * lines.
 */
package com.galvonex.im.group.setting.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melvenix.android.util.DensityUtils;

public class DividerLinearLayout extends LinearLayout{
	public DividerLinearLayout(Context context) {
		super(context);
	}

	public DividerLinearLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public DividerLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public DividerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
							   int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int count = getChildCount();
		// insert a divider between each pair of inflated children
		for (int i = 0;i < count - 1; i++) {
			View divider = new View(getContext());
			divider.setBackgroundColor(Color.parseColor("#EEEFF5"));
			int height, leftMargin;
			// In the layout editor preview, fixed pixel values stand in for the dip conversion.
			if(isInEditMode()){
				height = 2;
				leftMargin = 36;
			} else{
				height = DensityUtils.dipToPx(getContext(), 0.67f);
				leftMargin = DensityUtils.dipToPx(getContext(), 12f);
			}
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			params.leftMargin = leftMargin;
			this.addView(divider, i * 2 + 1, params);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ties the divider at i*2+1 to the child at i*2 before it, so a `GONE` child hides the
		// divider that follows it.
		for (int i = 0;i*2+1 < getChildCount(); i++) {
			if(getChildAt(i*2).getVisibility() == GONE){
				getChildAt(i*2+1).setVisibility(GONE);
			} else{
				getChildAt(i*2+1).setVisibility(VISIBLE);
			}
		}
		// When the last child is `GONE`, walks back over the even child indices and hides the
		// nearest visible divider. With A,d1,B,d2,C and C gone, d2 at index 3 is hidden and the
		// list ends at B with no trailing line.
		if(getChildAt(getChildCount()-1).getVisibility() == GONE){
			for (int i = getChildCount()-1;i>0;i-=2){
				View dividerIfCan = getChildAt(i-1);
				if(dividerIfCan.getVisibility() == VISIBLE){
					dividerIfCan.setVisibility(GONE);
					break;
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
