/*
 * Wraps a login input row and restyles it by focus. After inflation it takes its EditText child,
 * plus the first two ImageView children as the left and right icons, and listens to the EditText's
 * focus. When either the field or the layout itself gains focus it switches to status 1, with the
 * focus drawables and the login_linear_shape_focus background. Losing focus switches to status 2,
 * with the normal drawables and login_linear_shape. Drawables passed to setLeftDrawable or
 * setRightDrawable are applied at once for the current status.
 */
package com.galvonex.account.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hqy.yzj.R;

public class LoginLinearLayout extends LinearLayout implements View.OnFocusChangeListener {

    private Context mContext;
    private EditText mEditText;
    private ImageView leftIcon,rightIcon;
    /**
     * Starts at 2, so the row is first drawn in the unfocused style.
     */
    private int status = 2;  //1为获取密码焦点
    /**
     * -1 means no drawable was given; setStatus then leaves that icon as it is.
     */
    private int leftFocusDrawable = -1;
    private int rightFocusDrawable = -1;
    private int leftNormalDrawable = -1;
    private int rightNormalDrawable = -1;

    public LoginLinearLayout(Context context) {
        super(context);
        mContext = context;
        // Runs before any children exist, so the icons are still null and only the background is
        // set.
        init();
    }

    public LoginLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LoginLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void bindFocusListener(){
        try{
            // Without an EditText child, the styling follows only the layout's own focus changes.
            if (null != mEditText){
                mEditText.setOnFocusChangeListener(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init(){
        setStatus(status);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount  = getChildCount();
        if (childCount > 0){
            for (int i = 0; i < childCount; i++){
                View childView = getChildAt(i);
                // A later EditText replaces an earlier one, and any ImageView after the second is
                // ignored. For children [ImageView, EditText, ImageView, ImageView], left is the
                // first view, right is the third, and the fourth is unused.
                if (childView instanceof EditText){
                    mEditText = (EditText)childView;
                }else if (childView instanceof ImageView){
                    if (null == leftIcon){
                        leftIcon = (ImageView)childView;
                    }else if (null == rightIcon){
                        rightIcon = (ImageView) childView;
                    }
                }
            }
        }
        bindFocusListener();
        // Replaces any padding set in XML: common_margin_dz1 on the left and right, and zero on
        // the top and bottom.
        setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.common_margin_dz1),
                0,
                mContext.getResources().getDimensionPixelSize(R.dimen.common_margin_dz1),
                0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus){
            setStatus(1);
        }else {
            setStatus(2);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus){
            setStatus(1);
        }else {
            setStatus(2);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The pair is applied to the current status straight away, so calling this before or after
     * focus changes gives the same result.
     */
    public void setLeftDrawable(int foucusDrawable,int normalDrawable){
        leftFocusDrawable = foucusDrawable;
        leftNormalDrawable = normalDrawable;
        setStatus(status);
    }

    public void setRightDrawable(int foucusDrawable,int normalDrawable){
        rightFocusDrawable = foucusDrawable;
        rightNormalDrawable = normalDrawable;
        setStatus(status);
    }

    /**
     * 设置显示状态
     * @param status 1为获取焦点，2为失去焦点
     */
    public void setStatus(int status) {
        this.status = status;
        // Any value other than 1 is treated as unfocused; the icons change only when an icon was
        // found and its drawable is not -1.
        if (status == 1){
            if (null != leftIcon && leftFocusDrawable != -1){
                leftIcon.setImageResource(leftFocusDrawable);
            }
            if (null != rightIcon && rightFocusDrawable != -1){
                rightIcon.setImageResource(rightFocusDrawable);
            }
            setBackgroundResource(R.drawable.login_linear_shape_focus);
        }else {
            if (null != leftIcon && leftNormalDrawable != -1){
                leftIcon.setImageResource(leftNormalDrawable);
            }
            if (null != rightIcon && rightNormalDrawable != -1) {
                rightIcon.setImageResource(rightNormalDrawable);
            }
            setBackgroundResource(R.drawable.login_linear_shape);
        }
        invalidate();
    }


}
