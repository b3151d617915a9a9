/*
 * A clickable text span that styles its range with an optional color, underline, size and fake
 * bold, and passes its stored string to a listener on tap. After a tap it sets the TextView's
 * highlight color to the transparent color resource.
 */
package com.melvenix.android.ui.view2;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;

public class LinkSpan extends ClickableSpan {

    /**
     * Leaves underline on, size unchanged and bold off.
     */
    public LinkSpan(String t, int c, OnLinkClickListener l) {
        this.text = t;
        this.color = c;
        this.listener = l;
    }

    public LinkSpan(String t, int c, OnLinkClickListener l, boolean underLine) {
        this.text = t;
        this.color = c;
        this.listener = l;
        this.underline = underLine;
    }

    public interface OnLinkClickListener {
        void onClick(String text);
    }

    String text;
    int color;
    OnLinkClickListener listener;
    /**
     * Defaults apply for the shorter constructors: underline on, -1 meaning keep the paint's size,
     * bold off.
     */
    boolean underline = true;
    float textSize = -1;
    boolean bold = false;

    public LinkSpan(String t, int c, OnLinkClickListener listener, boolean underline, float textSize, boolean bold) {
        this.text = t;
        this.color = c;
        this.listener = listener;
        this.underline = underline;
        this.textSize = textSize;
        this.bold = bold;
    }

    @Override
    public void onClick(View widget) {
        // The listener gets the text given at construction, not the clicked characters.
        if (listener != null) {
            listener.onClick(text);
        }
        if (widget instanceof TextView) {
            ((TextView) widget).setHighlightColor(MelvenixApplication.getContext().getResources().getColor(R.color.transparent));
        }

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // A color of 0 keeps whatever color the paint already has.
        if (color != 0) {
            ds.setColor(color);
        }
        ds.setUnderlineText(underline);
        // Only the sentinel -1 skips the size change; any other value, including 0, is applied.
        if (textSize != -1) {
            ds.setTextSize(textSize);
        }
        ds.setFakeBoldText(bold);

    }
}
