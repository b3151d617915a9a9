/*
 * Implements ShowFilter to turn an item's horizontal translation into an alpha value while its
 * page enters or leaves. A pixel distance out of a 1080-pixel span is scaled to the element's
 * design width, then placed on a linear ramp between the start and end bounds. Entering is
 * measured from 1080 and leaving from 0. Both methods return true whatever the value.
 */
package com.galvonex.guide;

import com.galvonex.guide.GuideView.ShowFilter;

/**
 * Fades an element in and out while its page scrolls.
 * 
 */
public class GuideFadeListener implements ShowFilter {

    private GuideView element;

    private float fadeInStart, fadeInEnd, fadeOutStart, fadeOutEnd;

    public GuideFadeListener(GuideView element, float fadeInStart,
            float fadeInEnd, float fadeOutStart, float fadeOutEnd) {
        this.element = element;
        this.fadeInStart = fadeInStart;
        this.fadeInEnd = fadeInEnd;
        this.fadeOutStart = fadeOutStart;
        this.fadeOutEnd = fadeOutEnd;
    }

    @Override
    public boolean interceptTranslateStart(float pixel) {
        // Offset in design units.
        float j = Math.abs(pixel - 1080) / 1080 * element.getDesignWidth();
        // Fade in.
        if (j < fadeInStart) {
            element.getView().setAlpha(0);
        } else if (j < fadeInEnd) {
            // For example, with a design width of 750 and a fade-in from 300 to 375, pixel 648
            // gives j = 432/1080 * 750 = 300, so alpha is 0. If both bounds are equal, this line
            // is never reached.
            float alpha = (j - fadeInStart) / (fadeInEnd - fadeInStart);
            element.getView().setAlpha(alpha);
        } else {
            element.getView().setAlpha(1);
        }
        return true;
    }

    @Override
    public boolean interceptTranslateEnd(float pixel) {
        // Offset in design units.
        float j = Math.abs(pixel) / 1080 * element.getDesignWidth();
        // Fade out.
        if (j < fadeOutStart) {
            element.getView().setAlpha(1);
        } else if (j < fadeOutEnd) {
            float alpha = 1 - (j - fadeOutStart) / (fadeOutEnd - fadeOutStart);
            element.getView().setAlpha(alpha);
        } else {
            element.getView().setAlpha(0);
        }
        return true;
    }
}
