/*
 * Provides a title bar that inflates one of three layouts, picked by an integer type, and forwards
 * all title, icon, arrow and toolbar access to the TitleHolder built for that layout. The type
 * comes from the XML attribute on inflation, or stays 1 for bars created in code. Any value other
 * than 0, 1 or 2 falls back to the normal layout. The typed holder getters return the holder only
 * when its reported type matches, and applyTitleBarHeight sizes the bar to include the status bar
 * from M on.
 */
package com.galvonex.ui.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.ui.titlebar.holder.HomeFeatureTitleHolder;
import com.galvonex.ui.titlebar.holder.HomeMainTitleHolder;
import com.galvonex.ui.titlebar.holder.NormalTitleHolder;
import com.galvonex.ui.titlebar.holder.TitleHolder;

public class CommonTitleBar extends RelativeLayout {
	/**
	 * Created once in the constructor; every accessor below depends on it.
	 */
	private TitleHolder titleHolder;

	// 0: home main, 1: normal, 2: home main feature fellow
	private int type = 1;

	/**
	 * Kept for inflation and for the pixel size lookups in applyTitleBarHeight.
	 */
	private Context mContext;

	public CommonTitleBar(Context context) {
		super(context);
		this.mContext = context;
		// Bars created in code have no attributes, so the type is forced to normal and the holder
		// receives null attributes.
		resetType();
		initTitleHolder(null);
	}

	public CommonTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Must run before initTitleHolder, because the type read here decides which layout is
		// inflated.
		readAttributes(context, attrs);
		initTitleHolder(attrs);
	}

	private void resetType() {
		type = 1;
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);

		// A missing attribute defaults to 1, the normal layout.
		type = a.getInteger(R.styleable.CommonTitleBar_type, 1);

		a.recycle();
	}

	private void initTitleHolder(AttributeSet attrs) {
		final View rootView;
		switch (type) {
		case 0:
			rootView = LayoutInflater.from(mContext).inflate(R.layout.titlebar_homemain, this);
			titleHolder = new HomeMainTitleHolder(mContext, type,rootView);
			break;
		case 1:
			rootView = LayoutInflater.from(mContext).inflate(R.layout.titlebar_normal, this);
			titleHolder = new NormalTitleHolder(mContext, type,rootView);
			break;
		case 2:
			rootView =LayoutInflater.from(mContext).inflate(R.layout.titlebar_homemain_feature_fellow, this);
			titleHolder = new HomeFeatureTitleHolder(mContext, type,rootView);
			break;
		default:
			rootView = LayoutInflater.from(mContext).inflate(R.layout.titlebar_normal, this);
			// Unknown types are passed on as 1 so that the holder reports normal and
			// getNormalTitleHolder still finds it.
			titleHolder = new NormalTitleHolder(mContext, 1,rootView);
			break;
		}
		// Each holder reads its own attributes from the same set; this is null when the bar was
		// built in code.
		titleHolder.initAttributes(attrs);
	}

	public void applyTitleBarHeight(ViewGroup.MarginLayoutParams layoutParams) {

		try {
			if (layoutParams != null) {
				// Below M only the action bar height is used; from M on, the status bar height is
				// added. With the 56 dp and 24 dp fallbacks at density 2.0 that gives 112 px
				// versus 48 + 112 = 160 px.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					layoutParams.height = TitleBarUtils.getActionBarHeight(mContext);
					//默认高度便是titleBar控件高度
					setLayoutParams(layoutParams);
					titleHolder.getBackgroundView().setImageResource(R.drawable.v10_titlebar_bg_112);
					invalidate();
				} else {
					layoutParams.height = TitleBarUtils.getStatusBarHeight(mContext) + TitleBarUtils.getActionBarHeight(mContext);
					setLayoutParams(layoutParams);
					titleHolder.getBackgroundView().setImageResource(R.drawable.v10_titlebar_bg_160);
					invalidate();
				}
			}
		} catch (Exception e) {
			// Failures while resizing are printed and not rethrown.
			e.printStackTrace();
		}
	}

	public void startArrowAnimation(Animation animation) {
		titleHolder.getArrowView().startAnimation(animation);
	}

	public View getDivideLine() {
		return titleHolder.getDivideLine();
	}

	public HomeMainTitleHolder getHomeMainTitleHolder() {
		// Returns null instead of throwing when the bar holds another holder type.
		return titleHolder.getType() == 0 ? (HomeMainTitleHolder) titleHolder : null;
	}

	public HomeFeatureTitleHolder getHomeMainTitleHolderFeatureFellow() {
		return titleHolder.getType() == 2 ? (HomeFeatureTitleHolder) titleHolder : null;
	}


	public NormalTitleHolder getNormalTitleHolder() {
		return titleHolder.getType() == 1 ? (NormalTitleHolder) titleHolder : null;
	}

	public CharSequence getTitle() {
		// Falls back to an empty string when the holder has no title view.
		return getTitleView() != null ? getTitleView().getText() : "";
	}

	public ImageView getTitleIcon() {
		return titleHolder.getTitleIcon();
	}

	public TextView getTitleView() {
		return titleHolder.getTitleView();
	}

	public Toolbar getToolbar() { return titleHolder.getToolbar();}

	public void setArrowVisibility(int viewVisibility) {
		titleHolder.getArrowView().setVisibility(viewVisibility);
	}

	public void setTitle(@StringRes int resId) {
		final TextView titleView = getTitleView();
		// The title and icon setters do nothing when the current layout lacks that view.
		if (titleView != null) {
			titleView.setText(resId);
		}
	}

	public void setTitle(String title) {
		TextView titleView = getTitleView();
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setTitleClickListener(OnClickListener clickListener) {
		final TextView titleView = getTitleView();
		if (titleView != null) {
			titleView.setOnClickListener(clickListener);
		}
	}

	public void setTitleIcon(Bitmap bitmap) {
		ImageView titleIcon = getTitleIcon();
		if (titleIcon != null) {
			titleIcon.setImageBitmap(bitmap);
		}
	}

	public void setTitleIconClickListener(OnClickListener clickListener) {
		ImageView titleIcon = getTitleIcon();
		if (titleIcon != null) {
			titleIcon.setOnClickListener(clickListener);
		}
	}
}
