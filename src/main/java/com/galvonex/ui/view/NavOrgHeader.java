/*
 * Builds the organisation header view, with company logo, name, member count and a management
 * button, and fills it from an asynchronous company-info request. It is a process-wide singleton
 * that keeps the first context passed to getInstance until release() clears it. getHeaderView()
 * inflates a fresh header and makes it the one that gets updated. notifyDataSetChanged() then
 * sends the request, and its callback writes into that latest header; called before any
 * getHeaderView(), it does nothing.
 */
package com.galvonex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.NetworkInfoRequest;

/***
 * header视图封装类
 * 
 * <p />
 * 公司logo、公司名称、公司统计信息、控制面板等。
 * 
 */
public class NavOrgHeader {
	public Context mContext;
	private HeaderViewHolder headerHolder;
	private static NavOrgHeader instance = null;

	private NavOrgHeader() {
	}

	private NavOrgHeader(Context context) {
		this.mContext = context;
	}

	// 加载公司信息（Logo、名称、人数）
	private void loadCompanyInfo() {
		// headerHolder is only set by getContentView, so no request is sent before a header
		// exists.
		if (headerHolder != null) {
			final NetworkInfoRequest request = new NetworkInfoRequest(
					new NetworkResponse2.RequestCallback() {
						@Override
						protected void onError(NetworkException exception) {

							// The server's error message wins if it is not blank; otherwise a
							// localized default message is shown.
							String errorMessage = mContext.getResources()
									.getString(R.string.navorg_error_load_companyInfo);
							if (!StringUtils2.isNullOrBlank(exception
									.getErrorMessage())) {
								errorMessage = exception.getErrorMessage();
							}
							ToastUtils.showShortToast(mContext, errorMessage);
						}


						@Override
						protected void onSuccess(Object data) {
							CompanyNetwork cn = (CompanyNetwork) data;
							updateHeader(cn);
						}

						protected void updateHeader(CompanyNetwork cn) {
							if (cn != null) {
								headerHolder.nameView.setText(cn.networkName);
								ImageLoader.loadImageWithTransforms(mContext,
										cn.networkPhotoUrl,
										headerHolder.pictureView,
										R.drawable.changeteam_tip_placeholder,
										true);
								// The logo URL is also saved to team settings.
								TeamSettings
										.saveCurrentCompanyLogo(cn.networkPhotoUrl);
								// Blank, unparseable or below-one counts hide the count view. For
								// example, "12" shows the formatted count, while "0" or "abc" hide
								// it.
								if (StringUtils2.isNullOrBlank((cn.usercount))) {
									headerHolder.countView
											.setVisibility(View.INVISIBLE);

								} else {
									try {
										Integer usercount = Integer
												.parseInt(cn.usercount);
										if (usercount >= 1) {
											headerHolder.countView
													.setVisibility(View.VISIBLE);
											headerHolder.countView
													.setText(mContext
															.getString(
																	R.string.navorg_person_count,
																	usercount));
										} else {
											headerHolder.countView
													.setVisibility(View.INVISIBLE);
										}
									} catch (Exception e) {
										headerHolder.countView
												.setVisibility(View.INVISIBLE);
									}
								}
								// 增加开关，如果为true管理员或普通员工都能看成员数量，false只有管理员可以看到成员数量
								if (cn.allowMemberCount
										|| CurrentUser.get().isAdmin()) {
									// This check runs after the count parsing and sets visibility
									// again, so it decides the final visibility. The count is
									// visible when allowMemberCount is true or the user is an
									// admin, whatever the parsed count was.
									headerHolder.countView
											.setVisibility(View.VISIBLE);
								} else {// 普通员工不可见
									headerHolder.countView
											.setVisibility(View.INVISIBLE);
								}
							}
						}
					});
			// The request is scoped to the current user's open_eid.
			request.eid = CurrentUser.get().open_eid;
			RequestManager.getInstance().executeAsync(request);
		}
	}

	/**
	 * The first context is kept, and later contexts are ignored until release() clears the
	 * instance.
	 */
	public static NavOrgHeader getInstance(Context context) {
		if (instance == null) {
			instance = new NavOrgHeader(context);
		}
		return instance;
	}

	/***
	 * 获取组织架构视图header信息
	 * 
	 */
	private View getContentView() {
		View alterView = LayoutInflater.from(this.mContext).inflate(
				R.layout.navorg_header_body, null);
		headerHolder = new HeaderViewHolder(alterView);
		// The management button is shown only to admins, and only when
		// IntentHelper.isCompanyOpenFlag() is false.
		if (CurrentUser.get().isAdmin() && !IntentHelper.isCompanyOpenFlag()) {
			headerHolder.manageButton.setVisibility(View.VISIBLE);
		} else {
			headerHolder.manageButton.setVisibility(View.GONE);
		}
		headerHolder.manageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("intent_is_editModel", true);
				// Opens the organisation structure in edit mode. The start call casts mContext to
				// Activity, so getInstance must have been given an Activity.
				intent.setClass(mContext, OrganStructureActivity.class);
                ((Activity)mContext).startActivity(intent);
			}
		});
		return alterView;
	}

	/**
	 * Every call inflates a new view and redirects later updates to it; earlier headers stop being
	 * updated.
	 */
	public View getHeaderView() {
		return getContentView();

	}

	/**
	 * Only drops the static reference; the next getInstance creates a new instance with the
	 * context it is given.
	 */
	public void release() {
		instance = null;
	}
	
	public void notifyDataSetChanged() {
		loadCompanyInfo();
	}
	
	
	class HeaderViewHolder {
		public ImageView pictureView;
		public TextView nameView;
		public TextView countView;
		public Button manageButton;

		public HeaderViewHolder(View convertView) {
			pictureView = (ImageView) convertView
					.findViewById(R.id.iv_department_picture);
			nameView = (TextView) convertView
					.findViewById(R.id.tv_department_name);
			countView = (TextView) convertView
					.findViewById(R.id.tv_department_count);
			manageButton = (Button) convertView
					.findViewById(R.id.btn_to_navog_management);

		}
	}
}
