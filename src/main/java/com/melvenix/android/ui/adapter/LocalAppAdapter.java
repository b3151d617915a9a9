/*
 * Lists local apps in a RecyclerView that can carry a header, and supports drag reordering and
 * removal. Each row shows either a bundled drawable or a logo loaded from the app's URL, plus the
 * app name. It also has a delete button shown only in edit mode and an add badge for new apps.
 * Taps, long presses and delete taps go to OnItemActionListener. onItemMove reorders the backing
 * list, and removeApp drops the first entry whose app id matches.
 */
package com.melvenix.android.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.groupfile.LocalAppHolder;
import com.dornemex.eas.eclite.model.PortalModel;

public class LocalAppAdapter extends BaseHeaderAdapter<PortalModel> implements ItemMoveListener {

    public interface OnItemActionListener {
        public void onItemClick(int position, Object o);

        public void onItemLongClick(int position, Object o);

        public void onDeleteClick(int position, Object o);

    }


    private boolean editMode=false;
    private OnItemActionListener listener;


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from the application context with no parent, so the layout's root
        // layout params are not applied.
        LayoutInflater inflater = LayoutInflater.from(MelvenixApplication.getContext());
        View portalView = inflater.inflate(R.layout.local_app_normal_section_list_item_v8, null);
        return new LocalAppHolder(portalView);
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position, final PortalModel app) {
        if (holder instanceof LocalAppHolder) {
            LocalAppHolder portalHolder = (LocalAppHolder) holder;
            // The default drawable id is kept as a string and parsed as a resource id, so a
            // non-numeric value throws NumberFormatException.
            if (app.getDefaultDrawableId() != null) {
                portalHolder.iconView.setImageResource(Integer.parseInt(app.getDefaultDrawableId()));
            } else {
                ImageLoader.loadDefaultTransformedImage(
                        MelvenixApplication.getContext(),
                        app.getAppLogo(),
                        portalHolder.iconView,
                        R.drawable.app_img_app_normal);
            }
            portalHolder.nameView.setText(app.getAppName());
            portalHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onItemClick(position,app);
                    }
                }
            });
            // Visibility is set in both branches because holders are reused; setEditMode changes
            // only the flag, so rows already shown keep their state until bound again.
            if(editMode){
                portalHolder.deleteButton.setVisibility(View.VISIBLE);
            }else{
                portalHolder.deleteButton.setVisibility(View.INVISIBLE);
            }
            if(app.isNew){
                portalHolder.addButton.setVisibility(View.VISIBLE);
            }else{
                portalHolder.addButton.setVisibility(View.GONE);
            }
            portalHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onDeleteClick(position,app);
                    }
                }
            });
            portalHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(listener!=null){
                        listener.onItemLongClick(position,app);
                    }
                    // Returning true consumes the long press even when no listener is set.
                    return true;
                }
            });
        }
    }
    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0) {
            return;
        }

        // Removing then inserting at the target gives the drag result: moving 1 to 3 in A,B,C,D,E
        // yields A,C,D,B,E.
        if (fromPosition < toPosition) {
            //往下移动
            PortalModel m=items.remove(fromPosition);
            items.add(toPosition,m);
        } else {
            PortalModel m=items.remove(fromPosition);
            items.add(toPosition,m);
        }


        // A move notice rather than a full refresh lets the RecyclerView animate the dragged row.
        notifyItemMoved(fromPosition, toPosition);



    }

    @Override
    public void onItemDismiss(int position) {
    }
    public void removeApp(int position, PortalModel app) {
        // Matches by app id rather than by the passed position, removing at most one entry;
        // nothing happens when no id matches.
        for(int i=0;i<items.size();i++){
            PortalModel item=items.get(i);
            if(item.getAppId().equals(app.getAppId())){
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
