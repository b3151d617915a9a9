/*
 * LinearLayout that adds a given list of CategoryButtons and gives each a reset listener that
 * resets all of them, so clicking one button returns every button to its normal look before the
 * clicked one selects itself.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melvenix.android.util.BottomMarginAnimation;

import java.util.List;

public class CategoryView extends LinearLayout {

    private List<CategoryButton> buttons;
    private Context mContext;
    private Handler mHandler;
    private BottomMarginAnimation.OnEndListener callback = null;

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public CategoryView(Context context) {
		super(context);
		this.mContext = context;
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	private void setupButtons(){
		
		mHandler = new Handler();
		
		// Each button must have no parent yet, since addView throws IllegalStateException for a
		// child that already has one; passing the same buttons twice does that.
		for(CategoryButton btn: buttons){
			btn.setResetListener(new CategoryButton.ResetListener() {
				
				@Override
				public void reset() {
					for(CategoryButton btn: buttons){
						btn.reset();
					}
				}
			});
			addView(btn);
		}
	}
	public void setCategoryButtons(List<CategoryButton> categoryButtons){
		buttons = categoryButtons;
		setupButtons();
	}
}
