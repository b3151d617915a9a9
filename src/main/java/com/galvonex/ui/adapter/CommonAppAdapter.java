/*
 * Shows app icons with their names and opens the app that is tapped. setApps copies the apps in.
 * On a tap, the row's CommonAppBean is turned into a PortalModel and passed to the optional
 * listener. The app is then opened through PortalActions, and an AddTrackRequest carrying the
 * app's id and type is sent asynchronously through RequestManager.
 */
package com.galvonex.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.app.holder.AppIconViewHolder;
import com.melvenix.android.util.PortalActions;
import com.dornemex.eas.eclite.message.openserver.lightapp.AddTrackRequest;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.domain.CommonAppBean;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<CommonAppBean> appList = new ArrayList<>();
    private OnAppClickListener<PortalModel> listener;

    public CommonAppAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return appList != null ? appList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CommonAppBean app = appList.get(position);
        // onCreateViewHolder always returns an AppIconViewHolder, so every row takes this branch.
        if (holder instanceof AppIconViewHolder) {
            AppIconViewHolder appIconViewHolder = (AppIconViewHolder) holder;
            // Loads logoUrl into the icon view, passing a default app drawable resource along with
            // the URL.
            ImageLoader.loadDefaultTransformedImage(MelvenixApplication.getContext(), app.logoUrl, appIconViewHolder.appIcon, R.drawable.app_img_app_normal);
            appIconViewHolder.appName.setText(app.appName);
            appIconViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is built fresh on each tap from the bean captured at bind time.
                    PortalModel portalModel = new PortalModel();
                    portalModel.setAppId(app.appId);
                    portalModel.setPid(app.pid);
                    portalModel.setAppType(app.appType);
                    portalModel.setAppLogo(app.logoUrl);
                    portalModel.setAppName(app.appName);
                    portalModel.setDetailURL(app.appGuideUrl);
                    portalModel.setAppDldURL(app.appUrl);
                    if (listener != null) {
                        listener.onClick(portalModel);
                    }
                    // The app is opened after the listener has run, whether or not a listener is
                    // set.
                    PortalActions.openPortalModel(activity, portalModel, null, null, app.appName);

                    if (null != portalModel) {
                        JSONObject data = new JSONObject();
                        try {
                            // Type 5 apps are tracked by pid and all others by appId. For example,
                            // appType 5 with pid "p1" sends {"id":"p1","appType":5}.
                            if(portalModel.getAppType()==5){
                                data.put("id", portalModel.getPid());
                            }else {
                                data.put("id", portalModel.getAppId());
                            }
                            data.put("appType", portalModel.getAppType());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AddTrackRequest request = new AddTrackRequest(null);
                        request.setPureJSON(data.toString());
                        // Runs asynchronously, so the tap handler returns without waiting for the
                        // tracking call.
                        RequestManager.getInstance().executeAsync(request);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout_ attributes of the item XML are not applied
        // as RecyclerView layout params.
        View view = LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout.common_app_item, null);
        return new AppIconViewHolder(view);
    }

    public interface OnAppClickListener<T> {
        void onClick(T appItem);
    }

    /**
     * Null is ignored. Otherwise the list is copied in. No notify is sent here; AppPagerAdapter
     * calls notifyDataSetChanged right after this.
     */
    public void setApps(List<CommonAppBean> apps) {
        if (null != apps) {
            this.appList.clear();
            this.appList.addAll(apps);
        }
    }


}
