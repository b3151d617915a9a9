/*
 * Shows apps as a horizontal list of cards, each with a logo, a name and an add/open button. The
 * button's label and style come from a local lookup through PortalModelDao for some app types and
 * from the app's canOpen flag for the rest. When the button is tapped, the same test runs again to
 * choose between onPortalAdd and onPortalOpen. Taps elsewhere on a card go to onPortalClick, and
 * all three events are delivered only while an actionListener is set.
 */
package com.melvenix.android.ui.adapter.portal;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.ui.appcenter.AppBriefViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PortalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private PortalActionListener actionListener;

    public void setActionListener(PortalActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Starts empty; setPortals may replace it with null, which getItemCount treats as zero items.
     */
    private List<PortalModel> portals = new ArrayList<>();
    /**
     * Controls only the button's visibility; it stays true unless the owner turns it off.
     */
    private boolean showOpenButton = true;

    /**
     * Queried by appId during binding and again on every button tap.
     */
    private PortalModelDao appDao = new PortalModelDao("");

    public void setShowOpenButton(boolean showOpenButton) {
        this.showOpenButton = showOpenButton;
    }

    @Override
    public int getItemCount() {
        return portals == null ? 0 : portals.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only AppBriefViewHolder holders are bound, and onCreateViewHolder creates no other kind.
        if (holder instanceof AppBriefViewHolder) {
            AppBriefViewHolder appHolder = (AppBriefViewHolder) holder;
            final PortalModel portal = portals.get(position);
            ImageLoader.loadDefaultTransformedImage(MelvenixApplication.getContext(), portal.getAppLogo(),
                    appHolder.logoImage, R.drawable.app_img_app_normal);
            appHolder.nameText.setText(portal.getAppName());

            // 应用类型 5 和 3 按本地是否已存在判断
            if (portal.getAppType() == 5
                    || portal.getAppType() == 3) {
                // A stored record gives the open style (ext_171 on bg_icon_app_open with fc3); no
                // record gives the add style (ext_170 on bg_icon_app_add with fc5).
                PortalModel dbModel = appDao.findByAppId(portal.getAppId());
                if (dbModel == null) {
                    appHolder.addButton.setText(R.string.ext_170);
                    appHolder.addButton.setBackgroundResource(R.drawable.bg_icon_app_add);
                    appHolder.addButton.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc5));
                } else {
                    appHolder.addButton.setText(R.string.ext_171);
                    appHolder.addButton.setBackgroundResource(R.drawable.bg_icon_app_open);
                    appHolder.addButton.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc3));
                }
            } else {
                // For other app types, canOpen 0 gives add and 1 gives open; any other value
                // leaves the button as the holder's earlier bind set it.
                if (portal.canOpen == 0) {
                    appHolder.addButton.setText(R.string.ext_170);
                    appHolder.addButton.setBackgroundResource(R.drawable.bg_icon_app_add);
                    appHolder.addButton.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc5));
                } else if (portal.canOpen == 1) {
                    appHolder.addButton.setText(R.string.ext_171);
                    appHolder.addButton.setBackgroundResource(R.drawable.bg_icon_app_open);
                    appHolder.addButton.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc3));
                }
            }

            // Visibility is set on every bind so a recycled holder does not keep an earlier value.
            appHolder.addButton.setVisibility(showOpenButton ? View.VISIBLE : View.GONE);
            // The lookup runs again at tap time, so an app stored after binding leads to
            // onPortalOpen even while the label still reads add. For the other types, any canOpen
            // except 0 counts as open here.
            appHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        if (portal.getAppType() == 5
                                || portal.getAppType() == 3) {
                            PortalModel dbModel = appDao.findByAppId(portal.getAppId());
                            if (dbModel == null) {
                                actionListener.onPortalAdd(position, portal);
                            } else {
                                actionListener.onPortalOpen(position, portal);
                            }
                        } else {
                            if (portal.canOpen == 0) {
                                actionListener.onPortalAdd(position, portal);
                            } else {
                                actionListener.onPortalOpen(position, portal);
                            }
                        }
                    }
                }
            });
            appHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onPortalClick(position, portal);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_center_boutique_app_item, parent, false);
        return new AppBriefViewHolder(itemView);
    }

    /**
     * Stores the list as given, without a notify call; BoutiqueAdapter sets it before calling
     * setAdapter.
     */
    public void setPortals(List<PortalModel> portals) {
        this.portals = portals;
    }

    public interface PortalActionListener {
        void onPortalClick(int position, PortalModel portal);

        void onPortalAdd(int position, PortalModel portal);

        void onPortalOpen(int position, PortalModel portal);
    }
}
