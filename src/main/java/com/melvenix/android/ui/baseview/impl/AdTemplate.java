/*
 * Fills an ad row from a CommonAd through one shared template instance. getInstance rebinds that
 * instance to the given view, and bindAd then hides the row for a null ad or shows it, loads the
 * picture and wires the close and tap listeners. The last bound ad key and view are kept, so
 * binding the same ad to the same view again returns early. An ad whose key is flagged true in
 * AdPrefs is skipped. bindAdWithModule runs bindAd and then replaces the tap listener with one
 * that routes the detail URL and reports the module.
 */
package com.melvenix.android.ui.baseview.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.AdPrefs;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.baseview.ViewTemplate;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.utils.SpaceUserSync;

public class AdTemplate extends ViewTemplate<CommonAd, AdViewHolder> {

	private static AdTemplate instance = null;
	private String lastAdKey = null;
	private View lastAdView = null;

	public AdTemplate() {
		lastAdKey = null;
	}

	/**
	 * Drops the shared instance so the next getInstance builds a fresh one, which also clears the
	 * remembered ad key and view.
	 */
	public static void reset() {
		instance = null;
	}

	public static AdTemplate getInstance(View view) {
		if (instance == null) {
			instance = new AdTemplate();
		}
		instance.bind(view);
		return instance;
	}

	public void bindAd(int position, final CommonAd ad) {
		if (ad == null) {
			view.setVisibility(View.GONE);
			holder.adItem.setVisibility(View.GONE);
			return;
		}
		// 同一广告已绑定过或已被关闭时不再重复绑定
		if (lastAdKey != null && lastAdKey.equals(ad.key) && lastAdView == view) {
			return;
		}
		// Keys that a close with closeType 1 has flagged stop here, and the row's visibility is
		// left as it was.
		if (AdPrefs.getBoolean(ad.key)) {
			return;
		}
		lastAdKey = ad.key;
		lastAdView = view;
		view.setVisibility(View.VISIBLE);
		holder.adItem.setVisibility(View.VISIBLE);
		holder.adClose.setVisibility(ad.canClose ? View.VISIBLE : View.GONE);

		ImageLoader.loadImageWithPlaceholder(MelvenixApplication.getContext(),
				ad.pictureUrl, holder.adPic, 0);

		// Final copies pin the current view and holder, because the shared fields change on the
		// next bind.
		final View adView = view;
		final AdViewHolder adHolder = holder;
		holder.adClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adView.setVisibility(View.GONE);
				adHolder.adItem.setVisibility(View.GONE);
				// Only closeType 1 persists the dismissal; any other type just hides the row for
				// now.
				if (1 == ad.closeType) {
					AdPrefs.putBoolean(ad.key, true);
				}
			}
		});

		holder.adItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(ad.detailUrl)) {
					String title = TextUtils.isEmpty(ad.title) ? view
							.getContext().getString(
									R.string.ad_banner_detail_title) : ad.title;
					LightAppLauncher.openUrl((Activity) view.getContext(),
							ad.detailUrl, title);
				}
			}
		});
	}

	public void bindAdWithModule(int position, final CommonAd ad, final String module) {
		bindAd(position, ad);
		// Replaces the tap listener set by bindAd, so this path routes through SchemeRouter and
		// reports the module instead.
		holder.adItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ad != null && !TextUtils.isEmpty(ad.detailUrl)) {
					LightAppLauncher.fetchCommonAdDetail(ad);
					SchemeRouter.routeMessage((Activity) view.getContext(), ad.detailUrl,
							null, null, ad.title, null);
					TrackUtils.reportAdType(module, ad.key);
					if (module.equals("contact") && UserPrefs.isPersonalSpace()){
						SpaceUserSync.checkAndSync("perspace_ext_contactAd");
					}
				}
			}
		});
	}

	@Override
	public AdViewHolder createHolder(View view) {
		return createViewHolder(view);
	}
	
	public AdViewHolder createViewHolder(View view) {
		return new AdViewHolder(view);
	}

}
