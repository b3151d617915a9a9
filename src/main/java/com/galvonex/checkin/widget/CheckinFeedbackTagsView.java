/*
 * Lays out text tags as single-line pill-shaped chips that wrap onto new rows, and lets the user
 * select at most one. setTags rebuilds every chip from the list and checks the one at
 * selectedIndex. Tapping a chip changes selectedIndex, which rebuilds the chips again and then
 * notifies the OnTagChangeListener. onMeasure and onLayout walk the children with the same
 * wrapping rule, so the measured size follows where children land.
 */
package com.galvonex.checkin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CheckinFeedbackTagsView extends ViewGroup {

    private List<String> tags = new ArrayList<>();

    // 标签左右间距
    private int horizontalSpacing = (int) dpToPx(12);
    /**
     * Field initializers run after the ViewGroup constructor returns, so getResources is already
     * usable for these dp conversions.
     */
    private int verticalSpacing = (int) dpToPx(12);

    private int tagPaddingX = (int) dpToPx(12);
    private int tagPaddingY = (int) dpToPx(3);

    private int borderColor = Color.parseColor("#d9e5ea");
    private int checkedBorderColor = Color.parseColor("#7dd9e5ea");

    private float strokeWidth = 1;
    private int textColor = Color.parseColor("#98a1a8");
    private int checkedTextColor = Color.parseColor("#7d98a1a8");

    private OnTagChangeListener listener;

    public CheckinFeedbackTagsView(Context context) {
        this(context, null);
    }

    public CheckinFeedbackTagsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckinFeedbackTagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows start at x = 0, and a child moves to the next row when its right edge would pass
        // the width: with width 300, 100-wide children and 12 spacing, children sit at x 0 and
        // 112, and the third (224 + 100 = 324) wraps to x 0.
        int width = r - l;
        int childNums = getChildCount();
        int x = 0;
        int y = 0;
        for (int i = 0; i < childNums; i++) {
            View child = getChildAt(i);
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            if ((x + childW) > width) {
                // The next row is offset by the wrapping child's own height.
                y += verticalSpacing + childH;
                x = 0;
            }
            child.layout(x, y, x + childW, y + childH);
            x += horizontalSpacing + childW;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childNums = getChildCount();
        int lastHeight = 0;
        int lineW = 0;
        int nums = 0;// 多少行
        for (int i = 0; i < childNums; i++) {
            View child = getChildAt(i);
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            // This is the same wrapping test as in onLayout; lineW gets the spacing added after
            // each child, so it tracks x there.
            if ((lineW + childW) > width) {
                lineW = childW;
                nums++;
                // On a wrap the height grows by the spacing plus the wrapping child's height;
                // otherwise lastHeight is raised to the child's height only if that is larger.
                lastHeight = lastHeight + verticalSpacing + childH;
            } else {
                lineW = lineW + childW;
                lastHeight = Math.max(lastHeight, childH);
            }
            lineW += horizontalSpacing;
        }
        int w = 0;
        int h = 0;
        if (heightMode == MeasureSpec.EXACTLY) {
            h = height;
        } else {
            // Any mode other than EXACTLY, AT_MOST included, reports the computed content height
            // unclamped.
            h = lastHeight;
        }
        if (widthMode == MeasureSpec.EXACTLY) {
            w = width;
        } else {
            // With no wrap, the width is the row's length including one trailing spacing: two
            // 100-wide children with 12 spacing give 224.
            if (nums == 0) {
                w = lineW;
            } else {
                w = width;
            }
        }
        setMeasuredDimension(w, h);
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        this.listener = listener;
    }

    /**
     * -1 means no tag is selected; any other value is matched against each tag's position in
     * setTags.
     */
    private int selectedIndex = -1;

    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        setTags(tags);
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
        removeAllViews();
        // A null or empty list hides the whole view; the non-empty branch leaves visibility
        // unchanged.
        if (tags == null || tags.isEmpty()) {
            // 空处理下
            setVisibility(View.GONE);
        } else {
            for (int i = 0; i < tags.size(); i++) {
                final String tagText = tags.get(i);
                final TagView2 tag = new TagView2(getContext(), tagText);
                // The position is stored as the view tag so the click handler can read it back as
                // the new selectedIndex.
                tag.setTag(i);
                tag.setChecked(i == selectedIndex);
                tag.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the checked chip clears the selection and reports false, and
                        // tapping any other chip selects it and reports true. setSelectedIndex
                        // rebuilds the children before the listener runs.
                        if (tag.isChecked) {
                            setSelectedIndex(-1);
                            if (listener != null){
                                listener.onTagChanged(CheckinFeedbackTagsView.this,tagText,false);
                            }
                        } else {
                            int index = (int) v.getTag();
                            setSelectedIndex(index);
                            if (listener != null){
                                listener.onTagChanged(CheckinFeedbackTagsView.this,tagText,true);
                            }
                        }

                    }
                });
                addView(tag);
            }
        }
    }

    /**
     * A text chip that paints a white pill and its outline behind the text, using geometry
     * computed in onSizeChanged.
     */
    private class TagView2 extends AppCompatTextView {

        // 左边圆弧所在的矩形
        private RectF leftCapRect = new RectF();
        // 右边圆弧所在的矩形
        private RectF rightCapRect = new RectF();
        private RectF middleRect = new RectF();

        private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path outlinePath = new Path();

        private boolean isChecked = false;
        private boolean pressed = false;

        public TagView2(Context context, CharSequence text) {
            super(context);
            setText(text);
            setTextSize(14);
            setSingleLine();
            setPadding(tagPaddingX, tagPaddingY, tagPaddingX, tagPaddingY);
            updateStyle();
        }

        private void updateStyle() {
            // 填充颜色永远是白色
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);

            // 边框线宽
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);

            // Text and border colours follow the pressed and checked states.
            if (pressed || isChecked) {
                this.setTextColor(checkedTextColor);
                // 按住变色
                strokePaint.setColor(checkedBorderColor);
            } else {
                this.setTextColor(textColor);
                strokePaint.setColor(borderColor);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // 画圆角 画笔为填充时，会同时把内部填充
            canvas.drawArc(leftCapRect, 90, 180, true, fillPaint);
            canvas.drawArc(rightCapRect, -90, 180, true, fillPaint);
            canvas.drawRect(middleRect, fillPaint);

            // 画边边
            canvas.drawPath(outlinePath, strokePaint);

            super.onDraw(canvas);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // view左上点
            int l = (int) strokeWidth;
            int t = (int) strokeWidth;
            // view右下点
            int r = (int) (l + w - strokeWidth * 2);
            int b = (int) (t + h - strokeWidth * 2);
            // 半圆所在矩形的宽度
            int capWidth = b - t;
            // 半圆半径
            int capRadius = (int) (capWidth / 2.0f);

            // 左边半圆所在矩形
            leftCapRect.set(l, t, l + capWidth, b);
            // 右边半圆所在矩形
            rightCapRect.set(r - capWidth, t, r, b);
            // 中间矩形
            middleRect.set(l + capRadius, t, r - capRadius, b);

            outlinePath.reset();
            // 左边半圆
            outlinePath.addArc(leftCapRect, 90, 180);
            // 右边半圆
            outlinePath.addArc(rightCapRect, -90, 180);
            // 上边线
            outlinePath.moveTo(l + capRadius, t);
            outlinePath.lineTo(r - capRadius, t);
            // 下边线
            outlinePath.moveTo(l + capRadius, b);
            outlinePath.lineTo(r - capRadius, b);
            // 左边线
            outlinePath.moveTo(l, t + capRadius);
            outlinePath.lineTo(l, b - capRadius);
            // 右边线
            outlinePath.moveTo(r, t + capRadius);
            outlinePath.lineTo(r, b - capRadius);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only DOWN and UP toggle the pressed look. Returning super's result keeps View's
            // click handling, which fires the OnClickListener set in setTags.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    updateStyle();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    pressed = false;
                    updateStyle();
                    invalidate();
                    break;
            }
            return super.onTouchEvent(event);
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
            updateStyle();
        }
    }

    /**
     * isSelected is true when the tag became the selection and false when tapping cleared it.
     */
    public interface OnTagChangeListener {
        void onTagChanged(CheckinFeedbackTagsView v,String tagName,boolean isSelected);
    }

}
