package com.galvonex.guide;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.guide.GuideTouchHelper.PageOffsetListener;

/**
 * Text group in guide page.
 * Call {@link #bindTouchHelper(GuideTouchHelper)} to receive user action event,
 * Call {@link #showFirstPage()} to show first page text.
 * 
 */
public class GuideTextPage extends GuideBasePage {

    private static final String TAG = GuideTextPage.class.getSimpleName();

    private String[] titles;

    private String[] descriptions;

    private FrameLayout textContainer;

    /**
     * Two title/description pairs alternate by page parity. The current page and its neighbour
     * therefore never share a TextView.
     */
    private TextView evenTitle;

    /** Show even page text when {@link #showFirstPage()}. */
    private TextView evenDesc;

    private TextView oddTitle;

    /** Show odd page text when swipe left. */
    private TextView oddDesc;

    private Activity activity;

    /**
     * The factor to calculate how fast text should
     * slide when user swipe left/right.
     */
    private float parallaxFactor = 8f;

    private final int textPadding = 40;

    private int width;

    public GuideTextPage(Activity activity) {
        this.activity = activity;
        initView();
        loadStrings();
    }

    private void loadStrings() {
        titles = activity.getResources().getStringArray(R.array.guide_title);
        descriptions = activity.getResources().getStringArray(R.array.guide_desc);
    }

    /**
     * Animation is as follows:
     * <ol>
     * <li>The animation is fully in current page, then
     * 
     * <pre>
     * 1.1 Current view fully appeared.
     * 1.2 Adjacent view fully disappeared.
     * </pre>
     * 
     * <li>Current view and adjacent view in appearing and
     * disappearing state, we need any of the values as follows:
     * 1 - Absolute(delta x) / width(SCREEN WIDTH), call it A.
     * 
     * <pre>
     * With swipe to range right, x coordinates should {@code (offset - width)}.
     * With swipe to range left, x coordinates should {@code (offset + width)}.
     * 2.1 Current view alpha should be A.
     * 2.2 Adjacent view alpha should be (1-A).
     * 2.3 Current view translation should be {@code offset / parallaxFactor}.
     * 2.4 Adjacent view translation should be {@code (offset +/- width) / parallaxFactor}.
     * </pre>
     * 
     * </ol>
     */
    private PageOffsetListener createPageScrollListener() {
        return new PageOffsetListener() {

            @Override
            public void onPageScrolled(final int position, float offset) {
                // The last page while active keeps its own text hidden, since setActive already
                // set alpha 0. Dragging right fades in only the previous page's text. This needs
                // at least two titles.
                if (position == titles.length-1 && isActive()) {
                    // The last page.
                    if (offset > 0) {
                        // fade transition.
                        float alpha = 1f * (width - Math.abs(offset)) / width;

                        adjacentTitle(position).setAlpha(1f - alpha);
                        adjacentDesc(position).setAlpha(1f - alpha);
                        // Parallax moves the text at 1/8 of the finger's speed. For example,
                        // offset 270 and width 1080 give (270 - 1080) / 8 = -101.25.
                        adjacentTitle(position).setTranslationX((offset - width) / parallaxFactor);
                        adjacentDesc(position).setTranslationX((offset - width) / parallaxFactor);
                        adjacentTitle(position).setText(titles[position - 1]);
                        adjacentDesc(position).setText(descriptions[position - 1]);
                    }
                } else {
                    // On settle the current pair is reset fully visible and the other pair fully
                    // hidden.
                    if (offset == 0) {
                        // Position sticks.
                        currentTitle(position).setAlpha(1f);
                        currentDesc(position).setAlpha(1f);
                        currentTitle(position).setTranslationX(0f);
                        currentDesc(position).setTranslationX(0f);
                        adjacentTitle(position).setAlpha(0f);
                        adjacentDesc(position).setAlpha(0f);
                    } else {
                        // fade transition.
                        float alpha = 1f * (width - Math.abs(offset)) / width;

                        currentTitle(position).setAlpha(alpha);
                        currentDesc(position).setAlpha(alpha);
                        currentTitle(position).setTranslationX(offset / parallaxFactor);
                        currentDesc(position).setTranslationX(offset / parallaxFactor);
                        adjacentTitle(position).setAlpha(1f - alpha);
                        adjacentDesc(position).setAlpha(1f - alpha);

                        if (offset < 0) {
                            // Right page uses the adjacent element.
                            adjacentTitle(position).setTranslationX((width + offset) / parallaxFactor);
                            adjacentDesc(position).setTranslationX((width + offset) / parallaxFactor);
                            adjacentTitle(position).setText(titles[position + 1]);
                            adjacentDesc(position).setText(descriptions[position + 1]);
                        } else {
                            // Left page uses the adjacent element.
                            adjacentTitle(position).setTranslationX((offset - width) / parallaxFactor);
                            adjacentDesc(position).setTranslationX((offset - width) / parallaxFactor);
                            adjacentTitle(position).setText(titles[position - 1]);
                            adjacentDesc(position).setText(descriptions[position - 1]);
                        }
                    }
                }
            }
        };
    }

    private void initView() {
        textContainer = (FrameLayout) activity.findViewById(R.id.act_guide_text);
        // The display height is in pixels. Anything below 1920 uses the smaller top-margin
        // dimension.
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        //针对不同手机的高度适配，设置头部距离屏幕顶端的距离
        RelativeLayout.LayoutParams marginParam = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        marginParam.topMargin = (int) Math.floor(activity.getResources().getDimension(height < 1920 ? R.dimen.guide_text_top_low_1920 : R.dimen.guide_text_top_over_1920));

        textContainer.setLayoutParams(marginParam);

        evenTitle = (TextView) activity.findViewById(R.id.act_guide_title_0);
        evenDesc = (TextView) activity.findViewById(R.id.act_guide_desc_0);
        oddTitle = (TextView) activity.findViewById(R.id.act_guide_title_1);
        oddDesc = (TextView) activity.findViewById(R.id.act_guide_desc_1);

    }

    private TextView currentTitle(int position) {
        // Even positions use pair 0 and odd positions use pair 1. The adjacent helpers return the
        // opposite pair.
        return position % 2 == 0 ? evenTitle : oddTitle;
    }

    private TextView currentDesc(int position) {
        return position % 2 == 0 ? evenDesc : oddDesc;
    }

    private TextView adjacentTitle(int position) {
        return position % 2 == 0 ? oddTitle : evenTitle;
    }

    private TextView adjacentDesc(int position) {
        return position % 2 == 0 ? oddDesc : evenDesc;
    }

    public void bindTouchHelper(GuideTouchHelper helper) {
        helper.addPageOffsetListener(createPageScrollListener());
    }

    public void showFirstPage() {
        // Set text for moving text element.
        currentTitle(0).setText(titles[0]);
        currentDesc(0).setText(descriptions[0]);
        currentTitle(0).setAlpha(1.0f);
        currentDesc(0).setAlpha(1.0f);
        currentTitle(0).setTranslationX(0f);
        currentDesc(0).setTranslationX(0f);
        adjacentTitle(0).setAlpha(0f);
        adjacentDesc(0).setAlpha(0f);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // Hide all text when active.
        if (active) {
            // Active hides all four views. Only the scroll listener brings text back.
            evenTitle.setAlpha(0);
            evenDesc.setAlpha(0);
            oddTitle.setAlpha(0);
            oddDesc.setAlpha(0);
        }
    }

    public void setWidth(int width) {
        // Used as the denominator for alpha and translation, so it must be nonzero before
        // scrolling.
        this.width = width;
    }
}
