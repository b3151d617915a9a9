/*
 * Base for the app's dialogs: it applies the shared dialog style and keeps the context for loading
 * resources. In onCreate it sets the subclass's layout and sizes the window to a share of the
 * screen width. It then sets the window animation style and a transparent background, and calls
 * initViews so the subclass can bind its views. Subclasses supply getLayoutResId and initViews,
 * and the title and content views they bind are used by the null-checked setters here.
 */
package com.melvenix.android.dailog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hqy.yzj.R;

/**
 * 自定义对话框
 */
public abstract class DialogUtils extends Dialog{

	protected Context mContext;

	protected TextView titleView;
	protected TextView contentView;

	/**
	 * 监听对话框里的button点击事件
	 */
	public static interface DialogClickListener{
		public abstract void onButtonClick(View v);
	}
	
	public DialogUtils(Context context){
		super(context, R.style.MyDialogStyle);
		mContext=context;
	}

	/**
	 * 初始化对话框，与onCreate相同但不调整对话框宽度
	 */
	protected void setupDialog(Bundle savedInstanceState,
								 boolean useDefaultAnimation) {
		super.onCreate(savedInstanceState);
		setContentView(this.getLayoutResId());
		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_alpha);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		initViews();
	}

	/**
	 * 设置标题内容
	 */
	public void setTitleText(String text){
		if (titleView != null){
			titleView.setText(text);
		}
	}

	/**
	 * 设置内容
	 */
	public void setContentText(String text){
		if (contentView != null){
			contentView.setText(text);
		}
	}

	/**
	 * 设置标题显示，参数为{@link View}中定义的常量，如View.GONE，View.VISIBLE和View.INVISIBLE
	 */
	public void setTitleVisibility(int visibility){
		if (titleView != null){
			titleView.setVisibility(visibility);
		}
	}

	/**
	 * 设置内容显示，参数为{@link View}中定义的常量，如View.GONE，View.VISIBLE和View.INVISIBLE
	 */
	public void setContentVisibility(int visibility){
		if (contentView != null){
			contentView.setVisibility(visibility);
		}
	}

	/**
	 * 设置内容图标（显示在内容上方）
	 */
	public void setContentIcon(int resId){
		if (contentView != null){
			// setCompoundDrawables uses the drawable's current bounds, so the icon is sized to its
			// minimum width and height first.
			Drawable icon = mContext.getResources().getDrawable(resId);
			icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			contentView.setCompoundDrawables(null, icon, null, null);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this.getLayoutResId());
		Window dialogWindow = getWindow();
		WindowManager m = dialogWindow.getWindowManager();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// In landscape (width greater than height) the dialog uses 47% of the screen width,
		// otherwise 84%. On a 1080-wide portrait screen that is (int)(1080*0.84) = 907 pixels.
		if (m.getDefaultDisplay().getWidth() > m.getDefaultDisplay().getHeight()){
			p.width = (int) (m.getDefaultDisplay().getWidth() * 0.47); 
		}else{
			p.width = (int) (m.getDefaultDisplay().getWidth() * 0.84);
		}
		dialogWindow.setAttributes(p);
		dialogWindow.setWindowAnimations(R.style.dialog_alpha);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		// initViews runs last, after setContentView, so the subclass finds its views in the
		// inflated layout.
		initViews();
	}
	
	/**
	 * 返回dialog布局的id
	 */
	public abstract int getLayoutResId();
	
	/**
	 * 初始化dialog上控件
	 */
	public abstract void initViews();

	public TextView getContentView() {
		return contentView;
	}
}
