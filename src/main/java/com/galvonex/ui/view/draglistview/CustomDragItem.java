package com.galvonex.ui.view.draglistview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;

/**
 * Drag copy of a group app tile: the tile layout itself, filled with the dragged tile's icon and
 * name, so the copy stays sharp.
 */
public class CustomDragItem extends DragFloatView {

    public CustomDragItem(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void onBindDragView(View clickedView, View dragView) {
        TextView fromName = (TextView) clickedView.findViewById(R.id.session_func_item_text);
        TextView toName = (TextView) dragView.findViewById(R.id.session_func_item_text);
        ImageView fromIcon = (ImageView) clickedView.findViewById(R.id.session_func_item_icon);
        ImageView toIcon = (ImageView) dragView.findViewById(R.id.session_func_item_icon);
        if (fromName == null || toName == null || fromIcon == null || toIcon == null) {
            super.onBindDragView(clickedView, dragView);
            return;
        }
        toName.setText(fromName.getText());
        toIcon.setImageDrawable(fromIcon.getDrawable());
        toIcon.setBackgroundDrawable(fromIcon.getBackground());
        View delete = dragView.findViewById(R.id.del_btn);
        if (delete != null) {
            delete.setVisibility(View.GONE);
        }
    }
}
