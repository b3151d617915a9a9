package com.almetix.kinggridsign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;

/**
 * The handwritten-annotation box: each handwritten word is inserted as a picture in the text
 * flow, with spaces and line breaks between words, and the whole box can be saved as a bitmap.
 */
public class AlmeTixEditText extends EditText {
    /** The height of a line of handwritten words, in pixels. */
    public int line_height = 60;
    /** The width of a space between words, in pixels. */
    public int blank_size = 20;

    public AlmeTixEditText(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setGravity(android.view.Gravity.TOP | android.view.Gravity.START);
    }

    /** Scales the bitmap by the factor (at least one pixel each way). */
    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Adds a handwritten word at the cursor. */
    public void insertScaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        SpannableString word = new SpannableString("\uFFFC");
        word.setSpan(new ImageSpan(getContext(), bitmap), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        insert(word);
    }

    /** Adds a space. */
    public void spaceEditText() {
        Bitmap blank = Bitmap.createBitmap(Math.max(1, blank_size), Math.max(1, line_height), Bitmap.Config.ARGB_8888);
        insertScaleBitmap(blank);
    }

    /** Starts a new line. */
    public void enterEditText() {
        insert("\n");
    }

    /** Removes the word, space or line break before the cursor. */
    public void undoEditText() {
        Editable text = getText();
        int end = getSelectionEnd() < 0 ? text.length() : getSelectionEnd();
        if (end > 0) {
            text.delete(end - 1, end);
        }
    }

    public void clearEditText() {
        setText("");
    }

    public boolean isEmpty() {
        return getText().length() == 0;
    }

    /** The box with its words as a bitmap, or null when it is empty. */
    public Bitmap saveEditText() {
        if (isEmpty() || getWidth() <= 0) {
            return null;
        }
        int height = Math.max(getHeight(), getLayout() == null ? line_height : getLayout().getHeight() + getPaddingTop() + getPaddingBottom());
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        boolean cursor = isCursorVisible();
        setCursorVisible(false);
        draw(canvas);
        setCursorVisible(cursor);
        return bitmap;
    }

    private void insert(CharSequence text) {
        Editable editable = getText();
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }
}
