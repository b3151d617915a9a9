/*
 * Shows a single ad image in a dialog kept as one shared instance in a static field. Callers get
 * it with getInstance, hand it an ad through showAd, then call show, which does nothing until
 * showAd has run. Views are built in onCreate from the stored ad, and clicks either close the
 * dialog or open the ad's detail link. dismiss clears the shared instance so the next getInstance
 * builds a fresh dialog, and the dismiss listener hears only about closes that did not come from
 * tapping the image.
 */
package com.galvonex.popad.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.utils.Logger;

/**
 * 广告弹框
 */
public class PopAdDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private Context context;
    private CommonAd ad;
    private ImageView imageView;
    private boolean adShown = false;
    /**
     * Shared instance; null after dismiss or reset, which is what makes the next getInstance
     * create a new dialog.
     */
    private static PopAdDialog instance = null;
    private DismissListener dismissListener;
    /**
     * Set when the image is tapped so onDismiss can tell an ad click from a plain close.
     */
    private boolean clicked;

    private PopAdDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    private void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public static PopAdDialog getInstance(Context context) {
        if (null == instance) {
            instance = new PopAdDialog(context);
        }
        return instance;
    }

    private void setAd(CommonAd ad) {
        this.ad = ad;
    }

    private void initViews() {
        // Without an ad the inflated layout is left untouched and no click handlers are attached.
        if (ad == null) return;
        imageView = (ImageView) findViewById(R.id.iv_photo);

        //重设imageview的宽高
        LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        DisplayMetrics metric = new DisplayMetrics();
        // Sizes the image from the screen width: width is 71.2% of it and height is width × 10 /
        // 7.18; for a 1080 px screen, width is 768 and height is 7680 / 7.18 ≈ 1069.6, truncated
        // to 1069. The context given to getInstance must be an Activity, since it is cast here.
        double r = .712;
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        ps.width = (int) (metric.widthPixels * r);
        ps.height = (int) (ps.width * 10 / 7.18);
        imageView.setLayoutParams(ps);

        String url = ad.pictureUrl;
        ImageLoader.loadSizedImage(getContext(), url, imageView, R.drawable.bg_dialog_checkin_ad, DensityUtils.dipToPx(getContext(), 6.0F));
        imageView.setOnClickListener(this);

        // The close button is shown only for closable ads, but its click handler is attached in
        // both cases.
        if (ad.canClose) {
            findViewById(R.id.tv_close_ad).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_close_ad).setVisibility(View.GONE);
        }
        findViewById(R.id.tv_close_ad).setOnClickListener(this);
    }

    public void showAd(CommonAd ad, DismissListener listener) {
        adShown = true;
        // Stores the ad and listener on the shared instance and makes its window background
        // transparent; nothing is displayed here.
        instance.setAd(ad);
        instance.setDismissListener(listener);
        instance.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public boolean isAdShown() {
        return adShown;
    }

    public void reset() {
        instance = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        instance = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_close_ad) {
            TrackUtils.reportWithLabel("popgeneral", "popgeneral_cancel");
            dismiss();
        } else if (v.getId() == R.id.iv_photo) {
            //有用户点击了广告
            clicked = true;
            dismiss();

            TrackUtils.reportSimple("ad_pop_click");
            TrackUtils.reportWithLabel("popgeneral", "popgeneral_click");
            String uriText = ad.detailUrl;
            try {
                Uri uri = Uri.parse(uriText);
                String scheme = uri.getScheme();
                // Links with the cloudhub scheme go through the in-app scheme router; any other
                // text is handed to the light app launcher.
                if ("cloudhub".equals(scheme)) {
                    SchemeRouter.routeUrl(context, uri.toString(), new SchemeRouter.UriActionListener() {
                        @Override
                        public void onUriAction(String scheme, String host, String paramStr) {
                            // do nothing
                        }
                    });
                } else {
                    LightAppLauncher.openUrl(getContext(), uriText, null);
                }
            } catch (Exception e) {
                // Parse or routing failures are logged with the URL and reported to the user with
                // a short toast.
                Logger.error("CheckinAdDialog", "uri处理失败" + uriText, e);
                ToastUtils.showShortToastById(getContext(), R.string.checkin_dialog_ad_data_error);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pop_ads);
        // The back button closes the dialog, but touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
        initViews();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only closes that were not ad clicks are reported, passing the ad's key.
        if (!clicked) {
            if (null != dismissListener) {
                dismissListener.onDismissed(ad.key);
            }
        }
    }

    @Override
    @Deprecated
    public void show() {
        // Shows only when a shared instance exists, it is not already showing, and showAd has been
        // called on this object.
        if (instance != null && !instance.isShowing() && isAdShown()) {
            super.show();
        }
    }

    public interface DismissListener {
        void onDismissed(String key);
    }
}
