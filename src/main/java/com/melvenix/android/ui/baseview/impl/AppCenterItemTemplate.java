/*
 * Binds one app-center list row from the first app of a PortalGroup. inflateView or obtain attach
 * a template to a row view through the tag_base_view_template_id tag. obtain must run before
 * bindItem, because it sets the context and manage mode that bindItem reads. In manage mode the
 * row shows a right arrow; otherwise it shows an add button whose text and click action depend on
 * reqStatus and app type, and apply results go to the OnAppAddedListener. setPreviousModel lets
 * bindItem decide whether to show a section header.
 */
package com.melvenix.android.ui.baseview.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.baseview.ViewTemplate;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.PortalActions.ModelCallback;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.PortalGroup;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.account.register.AccountChecks.AppApplyCallback;

public class AppCenterItemTemplate extends
		ViewTemplate<PortalGroup, AppCenterViewHolder> {

	private Context mContext;
	private boolean manageMode;

	private PortalGroup previousModel = null;

	private AppCenterTemplate.OnAppAddedListener listener;

	/**
	 * Defaults to manage mode; obtain overwrites this on each call.
	 */
	public AppCenterItemTemplate() {
		manageMode = true;
	}

	public void setListener(AppCenterTemplate.OnAppAddedListener listener) {
		this.listener = listener;
	}

	/**
	 * Reuses cView only when its id is app_center_list_item; otherwise it inflates a new row and
	 * attaches a bound template, and mContext stays unset until obtain runs.
	 */
	public static View inflateView(Context context, View cView) {
		View view = cView;
		if (view == null || view.getId() != R.id.app_center_list_item) {
			view = LayoutInflater.from(context).inflate(
					R.layout.fag_app_center_list_item_new, null);
			AppCenterItemTemplate template = new AppCenterItemTemplate();
			template.bind(view);
			view.setTag(R.id.tag_base_view_template_id, template);
		}
		return view;
	}

	/**
	 * Reuses the template stored on the view or creates and binds one. It then updates context and
	 * mode on every call, since one recycled view serves many rows.
	 */
	public static AppCenterItemTemplate obtain(Context context, View view,
			boolean manageMode) {
		AppCenterItemTemplate template = (AppCenterItemTemplate) view
				.getTag(R.id.tag_base_view_template_id);
		if (template == null) {
			template = new AppCenterItemTemplate();
			template.bind(view);
			view.setTag(R.id.tag_base_view_template_id, template);
		}
		template.mContext = context;
		template.manageMode = manageMode;
		return template;
	}

	/**
	 * Holds the group that bindItem's header check compares against; it stays set until it is
	 * replaced.
	 */
	public void setPreviousModel(PortalGroup model) {
		previousModel = model;
	}

	/**
	 * Ignores group and always returns the same string resource.
	 */
	public static String getTypeTitle(PortalGroup group) {
		return CursorUtils.getStringById(R.string.ext_192);
	}

	public void bindItem(final int position, PortalGroup group) {
		// Needs a non-empty apps list; a null first entry skips the whole bind.
		final PortalModel app = group.apps.get(0);
		if (app == null)
			return;
			final AppCenterViewHolder holder = this.holder;

			ImageLoader.loadDefaultTransformedImage(mContext,
					app.getAppLogo(), holder.logoView,
					R.drawable.app_img_app_normal);

			holder.nameText.setText(app.getAppName());

			PortalActions.setTagViews(mContext, holder, app.getTags(),
					app.getAppNote());

			// 显示免费和收费标识
			holder.bindModel(app);

			// Resets all three views to the manage-mode state before the branch, since the holder
			// is reused across rows.
			holder.addText.setVisibility(View.GONE);
			holder.deleteText.setVisibility(View.GONE);
			holder.rightIcon.setVisibility(View.VISIBLE);

			if (manageMode) {
				holder.addText.setVisibility(View.GONE);
				holder.deleteText.setVisibility(View.GONE);
				holder.rightIcon.setVisibility(View.VISIBLE);
			} else {
				holder.addText.setVisibility(View.VISIBLE);
				holder.rightIcon.setVisibility(View.GONE);
				// reqStatus 0 or 3 shows the ext_170 label in the add style, and 1 or 2 shows the
				// ext_171 label in the white style. Any other value keeps whatever text and style
				// the view already had.
				switch (app.reqStatus) {
				case 0:
				case 3:
					holder.addText.setText(R.string.ext_170);
					holder.addText.setTextColor(view.getContext()
							.getResources().getColor(R.color.fc6));
					holder.addText
							.setBackgroundResource(R.drawable.bg_invite_btn_add);
					break;
				case 1:
				case 2:
					holder.addText.setText(R.string.ext_171);
					holder.addText.setTextColor(view.getContext()
							.getResources().getColor(R.color.fc2));
					holder.addText
							.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
					break;
				}

				holder.addText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Click order: no app id does nothing, reqStatus 2 opens the app, type 5
						// handles the app first and then applies, type 3 applies directly, a
						// closed access-controlled app opens its index URL, and anything else
						// applies. Tracking runs after every branch except the first two returns.
						if (app == null || !StringUtils2.isNotEmpty(app.getAppId())) {
							return;
						}

						if (app.reqStatus == 2) {
							PortalActions
							.openPortal(
									(Activity) AppCenterItemTemplate.this.view
											.getContext(), app);
							return;
						}

						// For type 5 the apply starts only inside handleApp's callback, after the
						// app is marked deleted.
						if (app.getAppType() == 5) {
							PortalActions
							.handleApp(
									(Activity) AppCenterItemTemplate.this.view
											.getContext(), app.getPid(), 2,
									new ModelCallback() {

										@Override
										public void onResult(Person person) {
											app.setDeleted(true);
											AccountChecks
													.getInstance()
													.applyForApp(
															AppCenterItemTemplate.this.view
																	.getContext(),
															app,
															null,
															new AppApplyCallback() {

																@Override
																public void onError(
																		String error) {
																	ToastUtils
																			.showShortToast(
																					AppCenterItemTemplate.this.view
																							.getContext(),
																					error);
																}

																@Override
																public void onAppReady(
																		SendMessageItem actionItem) {

																}

																@Override
																public void onApplied(
																		boolean pass) {
																	// The listener field is read at callback time, so a
																	// listener set later still gets the result.
																	// onApplied reports whatever the value of pass.
																	if (listener != null) {
																		listener.onAppAdded(
																				position,
																				app);
																	}
																}
															});
										}
									});
						}else if (app.getAppType() == 3) {
							AccountChecks
									.getInstance()
									.applyForApp(
											AppCenterItemTemplate.this.view
													.getContext(),
											app,
											null,
											new AppApplyCallback() {

												@Override
												public void onError(
														String error) {
													ToastUtils
															.showShortToast(
																	AppCenterItemTemplate.this.view
																			.getContext(),
																	error);
												}

												@Override
												public void onAppReady(
														SendMessageItem actionItem) {

												}

												@Override
												public void onApplied(
														boolean pass) {
													if (listener != null) {
														listener.onAppAdded(
																position,
																app);
													}
												}
											});
						} else if (!app.isOpen
								&& app.accessControl
								&& !TextUtils
										.isEmpty(app.accessControlIndexUrl)) {
							// Reached only for a closed app with access control and a non-empty
							// index URL; it opens that URL instead of applying.
							LightAppLauncher.openAppOrUrl(
									(Activity) AppCenterItemTemplate.this.view
											.getContext(), app.getAppId(), app.accessControlIndexUrl);
						} else {
							// Marks the app deleted before applying, as the type 5 path does; the
							// type 3 path does not.
							app.setDeleted(true);
							AccountChecks.getInstance().applyForApp(
									AppCenterItemTemplate.this.view
											.getContext(),
									app,
									null, new AppApplyCallback() {
								@Override
								public void onError(String error) {
									ToastUtils
											.showShortToast(
													AppCenterItemTemplate.this.view
															.getContext(),
													error);
								}

										@Override
										public void onAppReady(
												SendMessageItem actionItem) {

										}

										@Override
										public void onApplied(boolean pass) {
											if (listener != null) {
												listener.onAppAdded(position, app);
											}
										}
									});
						}
						TrackUtils.reportAppCenterAddArrow("应用行");
						TrackUtils.reportSimple("app_addby_list");
					}
				});

			}

			// Default row state is divider shown and header hidden; the header replaces the
			// divider at position 0 or when type_from differs from previousModel.
			holder.bottomLine.setVisibility(View.VISIBLE);

			holder.headLayout.setVisibility(View.GONE);
			holder.typeText.setText(getTypeTitle(group));
			// For rows with type_from 1, 1, 2 at positions 0 to 2, with previousModel set to the
			// row above, rows 0 and 2 get headers and row 1 gets a divider.
			if (position == 0) {
				holder.typeText.setText(getTypeTitle(group));
				holder.headLayout.setVisibility(View.VISIBLE);
				holder.bottomLine.setVisibility(View.GONE);
			} else if (previousModel != null
					&& previousModel.type_from != group.type_from) {
				holder.headLayout.setVisibility(View.VISIBLE);
				holder.bottomLine.setVisibility(View.GONE);
				holder.typeText.setText(getTypeTitle(group));
			}

			holder.clickableView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the detail screen only when the context is an Activity; the tracking
					// label depends on TeamSettings.isAppManager.
					if (mContext instanceof Activity) {
						String detailTag="普通用户";
						if (TeamSettings.isAppManager()) {
							detailTag="应用管理员";
						}
						TrackUtils.reportWithLabel("app_detail_open",detailTag);
						IntentHelper.openAppDetail((Activity) mContext, app);
					}
				}
			});
	}

	@Override
	public AppCenterViewHolder createHolder(View view) {
		return createViewHolder(view);
	}

	public AppCenterViewHolder createViewHolder(View view) {
		return new AppCenterViewHolder(view);
	}
}
