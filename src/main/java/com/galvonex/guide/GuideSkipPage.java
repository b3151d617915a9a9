/*
 * Shows or hides the skip button and the top image together, following the page's active flag.
 * showFirstPage makes both visible by clearing the flag, and the click listener is passed straight
 * to the skip button.
 */
package com.galvonex.guide;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;

/**
 * Skip button.
 * 
 */
public class GuideSkipPage extends GuideBasePage {

    private TextView skipButton;

    private ImageView topImage;

    public GuideSkipPage(Activity activity) {
        skipButton = (TextView) activity.findViewById(R.id.act_guide_skip);
        topImage = (ImageView) activity.findViewById(R.id.act_guide_iv_top);
    }

    public void showFirstPage() {
        setActive(false);
    }

    public void setSkipListener(View.OnClickListener listener) {
        skipButton.setOnClickListener(listener);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // Active hides both views with INVISIBLE, so they keep their layout space; inactive shows
        // both.
        if (active) {
            skipButton.setVisibility(View.INVISIBLE);
            //隐藏顶部图标logo
            topImage.setVisibility(View.INVISIBLE);
        } else {
            skipButton.setVisibility(View.VISIBLE);
            topImage.setVisibility(View.VISIBLE);
        }
    }
}
