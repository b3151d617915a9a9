package com.melvenix.android.ui.view2;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Keeps the first maxLines-1 lines as they are and squeezes the rest onto the last line with a
 * trailing ellipsis.
 */
public class EllipsizedMultilineTextView extends TextView {

    /**
     * Set only through the setMaxLines override. It must be at least 1 before ellipsizeLastLine is
     * called.
     */
    private int maxLines;

    public EllipsizedMultilineTextView(Context context){
        this(context, null);
    }

    public EllipsizedMultilineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Ellipsizes the last line (at maxLines) of a multi-line TextView.
     *
     * @param originText The text this TextView should display
     * @param ellipsizeWidth The width to use to ellipsize the text.
     * If -1 is given, the text is set without ellipsizing
     * @return The text that was set on this TextView
     */
    public CharSequence ellipsizeLastLine(CharSequence originText, int ellipsizeWidth) {
        if (originText == null || originText.length() == 0) {
            return originText;
        }
        // Ellipsizing is cleared so the layout measured holds the full, unshortened text.
        setEllipsize(null);
        setText(originText);
        if (ellipsizeWidth != -1) {
            Layout layout = getLayout();        // Get the layout of our TextView
            // There is no layout before the first layout pass. One is built from the view width
            // minus the compound padding.
            if (layout == null) {
                int padding = getCompoundPaddingLeft() + getCompoundPaddingRight();
                int width = getWidth() - padding;
                if (width <= 0) {
                    return originText;
                }
                layout = new StaticLayout(originText, 0, originText.length(), getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                        1.0f, 0.0f, false);
            }
            // Everything before this offset is kept verbatim. Everything after it must fit within
            // ellipsizeWidth. A text of fewer lines than maxLines ellipsizes its own last line.
            int lineStart = layout.getLineStart(Math.min(maxLines, layout.getLineCount()) - 1);
            CharSequence subText = originText.subSequence(lineStart, originText.length());
            subText = TextUtils.ellipsize(subText, getPaint(), ellipsizeWidth, TextUtils.TruncateAt.END);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // Appending plain strings drops spans, which is why they are copied back below.
            sb.append(originText.toString(), 0, lineStart);
            if (!TextUtils.isEmpty(subText)) {
                sb.append(subText.toString());
            }

            // Copy spans
            if (originText instanceof Spanned) {
                Spanned ori = (Spanned) originText;
                Object[] spans = ori.getSpans(0, ori.length(), Object.class);
                int length = sb.length();
                for (int i = 0; i < spans.length; i++) {
                    Object span = spans[i];
                    int start = ori.getSpanStart(span);
                    int end = ori.getSpanEnd(span);
                    int flag = ori.getSpanFlags(span);

                    // Spans starting beyond the new length, or starting at it and reaching past it,
                    // are dropped. Spans crossing the end are clipped to it.
                    if (start < length || (start == length && end == length)) {
                        end = Math.min(end, length);
                        sb.setSpan(span, start, end, flag);
                    }
                }
            }

            setText(sb);

            return sb;
        }
        return originText;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }
}
