package com.melvenix.android.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.adapter.app.AppAdapter;
import com.dornemex.eas.eclite.model.PortalModel;

/**
 * One app row of the "My apps" list (AppAdapter): icon, name and, in edit mode, the hide button.
 */
public class AppItemHolder extends RecyclerView.ViewHolder {

    public final ImageView iconView;
    public final TextView nameView;
    public final View hideView;
    private final AppAdapter adapter;

    public AppItemHolder(View itemView, AppAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        iconView = (ImageView) itemView.findViewById(R.id.app_list_item_icon);
        nameView = (TextView) itemView.findViewById(R.id.app_list_item_name);
        hideView = itemView.findViewById(R.id.app_list_item_hide);
    }

    public void bind(PortalModel model, boolean editMode) {
        nameView.setText(model.getAppName());
        ImageLoader.loadAppIconImage(itemView.getContext(), R.drawable.common_img_place_pic, model.getAppLogo(), iconView);
        hideView.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Drops the hidden app from the list shown: the row at the clicked position goes, and with it
     * the app in its section.
     */
    public void removeItem(int position, PortalModel model) {
        adapter.removeApp(position, model);
    }
}
