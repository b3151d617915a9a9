package com.galvonex.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;

/**
 * Holder of the small section-title row (an index letter or a group title) of CommonListItem.
 */
public class IndexListItemView extends ListItemHolder {

    private View root;
    private TextView titleView;

    public IndexListItemView(Context context, View view) {
        super(context);
        root = view.findViewById(R.id.small_title_root);
        titleView = (TextView) view.findViewById(R.id.small_title_text);
    }

    @Override
    public void readAttributes(AttributeSet attributeSet) {
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * Index letters are shown upper case, as the contact index bar shows them.
     */
    public void showEnglishIndex() {
        titleView.setAllCaps(true);
    }

    public void setIndexBackgroundColor(int color) {
        root.setBackgroundColor(color);
    }
}
