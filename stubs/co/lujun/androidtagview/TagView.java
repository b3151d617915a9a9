// Stand-in for AndroidTagView (co.lujun.androidtagview; not served): a small working replacement
// written from the app's calls; one tag chip with its text, told to the click listener.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, String text) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFEFEFEF);
        background.setStroke(1, 0xFFCCCCCC);
        background.setCornerRadius(padding * 2);
        setBackgroundDrawable(background);
    }

    /** The tag's place among its container's tags. */
    int position() {
        return getParent() instanceof TagContainerLayout ? ((TagContainerLayout) getParent()).indexOfChild(this) : -1;
    }

    void bind(final OnTagClickListener listener) {
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTagClick(position(), getText().toString());
            }
        });
        setOnLongClickListener(listener == null ? null : new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onTagLongClick(position(), getText().toString());
                return true;
            }
        });
    }
}
