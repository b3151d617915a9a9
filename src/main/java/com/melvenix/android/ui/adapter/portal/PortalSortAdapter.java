/*
 * Shows apps as a list of detail cards, each with a logo, a name and the app's FProfile text. A
 * tap on a card passes its position and PortalModel to listener when one is set. The list is held
 * as given; BoutiqueAdapter caps it at 10 entries and sets it before attaching this adapter.
 */
package com.melvenix.android.ui.adapter.portal;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.ui.appcenter.AppDetailViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PortalSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private PortalSortListener listener;

    public void setListener(PortalSortListener listener) {
        this.listener = listener;
    }

    /**
     * Starts empty; a null list given to setPortals counts as zero items.
     */
    private List<PortalModel> portals = new ArrayList<>();

    @Override
    public int getItemCount() {
        return portals == null ? 0 : portals.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AppDetailViewHolder) {
            AppDetailViewHolder detailHolder = (AppDetailViewHolder) holder;
            final PortalModel portal = portals.get(position);
            detailHolder.nameText.setText(portal.getAppName());
            // FProfile is read straight from the field and shown in detailText.
            detailHolder.detailText.setText(portal.FProfile);
            ImageLoader.loadDefaultTransformedImage(MelvenixApplication.getContext(), portal.getAppLogo(),
                    detailHolder.logoImage, R.drawable.app_img_app_normal);
            // The click listener is set again on each bind and captures this position and portal,
            // replacing the one from the holder's earlier position.
            detailHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSortPortalClick(position, portal);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context rather than the parent's. The parent is still
        // passed so the row's layout params are resolved against it, with attachToRoot false as
        // RecyclerView requires.
        final View itemView = LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout.app_center_normal_sort_item, parent, false);
        return new AppDetailViewHolder(itemView);
    }

    public void setPortals(List<PortalModel> portals) {
        this.portals = portals;
    }

    public interface PortalSortListener {
        void onSortPortalClick(int position, PortalModel portal);
    }
}
