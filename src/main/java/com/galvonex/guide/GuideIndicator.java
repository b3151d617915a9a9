/*
 * Keeps the page indicator's radio buttons in step with the guide: drag offsets from the touch
 * helper check the button of the page the user has settled on.
 */
package com.galvonex.guide;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hqy.yzj.R;
import com.galvonex.guide.GuideTouchHelper.PageOffsetListener;

/**
 * Guide indicator.
 * 
 */
public class GuideIndicator extends GuideBasePage {

    private RadioGroup indicatorGroup;

    public GuideIndicator(Activity activity) {
        indicatorGroup = (RadioGroup) activity.findViewById(R.id.act_guide_rg_indicator);
    }

    public void bindTouchHelper(GuideTouchHelper helper) {
        helper.addPageOffsetListener(new PageOffsetListener() {

            @Override
            public void onPageScrolled(int position, float offsetPixel) {
                // Select current indicator.
                if (offsetPixel == 0 && position < 5) {
                    selectIndicator(position);
                }
            }
        });
    }

    public void showFirstPage() {
        selectIndicator(0);
        // Also clears the active flag kept by the base class.
        setActive(false);
    }

    /**
     * Checking a RadioButton inside a RadioGroup unchecks its siblings, so only one page is marked
     * at a time.
     */
    public void selectIndicator(int position) {
        ((RadioButton) indicatorGroup.getChildAt(position)).setChecked(true);
    }
}
