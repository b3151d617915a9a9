/*
 * Rewraps the view's own text by inserting line breaks wherever a line, measured character by
 * character with the view's paint, would exceed the width inside the horizontal padding. Once the
 * view has a nonzero size, onMeasure splits the text and replaces it before measuring, unless
 * setAutoSplitEnabled has switched this off.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galvonex.im.chat.view.YZJTextView;

public class AutoSplitTextView extends YZJTextView {
    private boolean mEnabled = true;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A line that already fits is kept as it is, and a longer line is rebuilt one character at a
     * time. Example: with an inner width of 100 and every character 30 wide, "abcd" becomes "abc",
     * a break, then "d".
     */
    private String splitTextToWidth(TextView textView) {
        String oldText = textView.getText().toString();
        Paint paint = textView.getPaint();
        float textViewWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        String[] s = oldText.replaceAll("\r", "").split("\n");
        StringBuilder newText = new StringBuilder();
        for (String aS : s) {
            if (paint.measureText(aS) <= textViewWidth) {
                newText.append(aS);
            } else {
                float moreWidth = 0;
                for (int j = 0; j != aS.length(); ++j) {
                    char aChar = aS.charAt(j);
                    float charWidth = paint.measureText(String.valueOf(aChar));
                    moreWidth += charWidth;
                    // The moreWidth == charWidth test places a single character that is wider than
                    // the whole line anyway, so the step back below can never repeat on the same
                    // character forever.
                    if (moreWidth <= textViewWidth || moreWidth == charWidth) {
                        newText.append(aChar);
                    } else {
                        newText.append("\n");
                        // Stepping j back makes the character that overflowed start the new line,
                        // with the width count reset.
                        --j;
                        moreWidth = 0;
                    }
                }
            }
            newText.append("\n");
        }

        // Every segment got a trailing break above, and the last one is dropped unless the
        // original text ended with a break.
        if (!oldText.endsWith("\n")) {
            newText.deleteCharAt(newText.length() - 1);
        }
        return newText.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getWidth() > 0 && getHeight() > 0 && mEnabled) {
            String newText = splitTextToWidth(this);
            if (!TextUtils.isEmpty(newText)) {
                setText(newText);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAutoSplitEnabled(boolean enabled) {
        mEnabled = enabled;
    }

}
