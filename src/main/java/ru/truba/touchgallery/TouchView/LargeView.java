/*
 * A LargeImageView whose vertical scroll checks use the displayed content height, computed from
 * the image's aspect ratio and current scale.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.util.AttributeSet;

import com.shizhefei.view.largeimage.LargeImageView;

public class LargeView extends LargeImageView {

    public LargeView(Context context) {
        super(context);
    }

    public LargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getContentHeight() {
        //没有初始化
        if (!hasLoad() || getImageWidth() == 0) {
            return 0;
        }
        // Width-fitted height times zoom. For example, a 1080 px wide view, a 2000x6000 image and
        // scale 1 give 3240.
        return (int) (1f * getMeasuredWidth() * getImageHeight() / getImageWidth() * getScale());
    }

    public int getScrollRangeY() {
        int height = getHeight() - getPaddingBottom() - getPaddingTop();
        return getContentHeight() - height;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction > 0) {
            return getScrollY() < getScrollRangeY();
        } else {
            if (getScrollY() <= 0 || getScrollRangeY() <= 0) {
                return false;
            } else {
                return true;
            }
        }
    }
}
