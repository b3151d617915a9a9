/*
 * Shows portal apps as introduction rows with a name, profile text rendered from HTML, and a logo.
 * onCreateViewHolder only creates AppIntroViewHolder instances, so every bound holder passes the
 * type check. The logo comes from a drawable resource when the model names one; otherwise it is
 * loaded from the app's logo with a default image.
 */
package com.melvenix.android.ui.adapter.portal;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.app.holder.AppIntroViewHolder;
import com.dornemex.eas.eclite.model.PortalModel;

import java.util.ArrayList;
import java.util.List;

public class ExperienceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PortalModel> data = new ArrayList<>();

    @Override
    public int getItemCount() {
        // A null list set through setData counts as empty instead of failing here, so
        // onBindViewHolder is never reached with null data.
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final PortalModel appItem = data.get(position);
        if (holder instanceof AppIntroViewHolder) {
            final AppIntroViewHolder introHolder = (AppIntroViewHolder) holder;
            introHolder.appName.setText(appItem.getAppName());
            // FProfile is parsed as HTML, so its markup appears as styled text rather than as raw
            // tags.
            introHolder.appIntro.setText(Html.fromHtml(appItem.FProfile));
            if (appItem.getDefaultDrawableId() != null) {
                // The drawable id is held as a string and parsed into a resource id; a non-numeric
                // value throws NumberFormatException.
                introHolder.appLogo.setImageResource(Integer.parseInt(appItem.getDefaultDrawableId()));
            } else {
                // app_img_app_normal is supplied as the default drawable for this load.
                ImageLoader.loadDefaultTransformedImage(MelvenixApplication.getContext(), appItem.getAppLogo(), introHolder.appLogo, R.drawable.app_img_app_normal);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout.app_experience_list_item, parent, false);
        return new AppIntroViewHolder(view);
    }

    public void setData(List<PortalModel> data) {
        this.data = data;
    }
}
