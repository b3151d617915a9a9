/*
 * Holds the views of one app row and shows a portal's free, bout and auth-type badges on them. The
 * constructor looks up every child view once. An adapter then calls bindPortal each time the row
 * is bound. bindPortal first clears the extra badge strip and then turns each badge on or off. A
 * recycled row therefore never keeps badges from the portal it showed before.
 */
package com.melvenix.android.ui.groupfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.PortalModel;

public class AppCenterHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public LinearLayout appListItem;
    public ImageView deleteView;
    public ImageView logoView;
    public TextView nameView;
    public TextView addView;
    public LinearLayout labelLayout;
    public ImageView dragView;
    public View bottomLine;
    public ImageView rightIcon;
    /**
     * Parent strip of the free and bout badges; it stays hidden unless at least one of them is
     * shown.
     */
    private View extraLayout;
    private View freeView;
    private View boutView;
    public View authTypeLayout;
    public TextView authTypeText;
    public ImageView authTypeIcon;

    /**
     * Sets the row's root id to item_view_id. The layout must contain layout_app_extra and
     * include_auth_type, because their children are looked up through them.
     */
    public AppCenterHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        rootView.setId(R.id.item_view_id);
        appListItem = itemView.findViewById(R.id.app_center_list_item);
        deleteView = itemView.findViewById(R.id.delete_item);
        logoView = itemView.findViewById(R.id.app_center_list_item_logo);
        nameView = itemView.findViewById(R.id.app_center_list_item_tv_name);
        labelLayout = itemView.findViewById(R.id.app_center_list_item_label);
        addView = itemView.findViewById(R.id.app_center_list_item_tv_add);
        dragView = itemView.findViewById(R.id.drag_item);
        bottomLine = itemView.findViewById(R.id.bottom_line);
        rightIcon = itemView.findViewById(R.id.app_center_list_item_right_icon);
        extraLayout = rootView.findViewById(R.id.layout_app_extra);
        freeView = extraLayout.findViewById(R.id.tv_free);
        boutView = extraLayout.findViewById(R.id.tv_bout);
        authTypeLayout = itemView.findViewById(R.id.include_auth_type);
        authTypeText = authTypeLayout.findViewById(R.id.tv_auth_type);
        authTypeIcon = authTypeLayout.findViewById(R.id.iv_auth_type);
    }

    /**
     * Does nothing on a null portal, so the row keeps whatever it showed before. Example: FIsFree
     * 0, fIsBout true, authType 0 gives a visible strip, a hidden free badge, a visible bout badge
     * and the second auth label with its icon.
     */
    public void bindPortal(PortalModel portal) {
        if (portal != null) {

            // Hides the strip first so a recycled row starts clean; the two checks below only turn
            // it back on.
            if (extraLayout.getVisibility() != View.GONE){
                extraLayout.setVisibility(View.GONE);
            }

            // Only the value 1 counts as free; any other number hides the free badge.
            if (portal.FIsFree == 1) {
                if (extraLayout.getVisibility() != View.VISIBLE) {
                    extraLayout.setVisibility(View.VISIBLE);
                }
                freeView.setVisibility(View.VISIBLE);
            } else {
                if (freeView.getVisibility() != View.GONE){
                    freeView.setVisibility(View.GONE);
                }
            }

            if (portal.fIsBout) {
                if (extraLayout.getVisibility() != View.VISIBLE) {
                    extraLayout.setVisibility(View.VISIBLE);
                }
                boutView.setVisibility(View.VISIBLE);
            } else {
                if (boutView.getVisibility() != View.GONE){
                    boutView.setVisibility(View.GONE);
                }
            }

            // authType 1 and 0 each pick their own text and icon; every other value hides the
            // whole auth-type block.
            if (portal.authType == 1) {
                authTypeLayout.setVisibility(View.VISIBLE);
                authTypeText.setText(R.string.app_auth_official);
                authTypeIcon.setImageResource(R.drawable.app_authed_official);
            } else if (portal.authType == 0) {
                authTypeLayout.setVisibility(View.VISIBLE);
                authTypeText.setText(R.string.app_auth_yzj);
                authTypeIcon.setImageResource(R.drawable.app_authed_yzj);
            } else {
                authTypeLayout.setVisibility(View.GONE);
            }
        }
    }
}
