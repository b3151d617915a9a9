package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.view2.BadgeView;
import com.dornemex.eas.eclite.model.PortalModel;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

import java.util.List;

/**
 * 门户页面的GridViewAdapter
 * 
 */
public class PortalGridAdapter extends BaseDynamicGridAdapter {

	private boolean isDelete = false;

	private View.OnClickListener deleteClickListener;

	private PortalModelDao appDao;

	private Context mContext;

	public void updateItems(List<PortalModel> items) {
		set(items);
	}

	public PortalGridAdapter(Context context, List<PortalModel> items) {
		// The grid has 4 columns.
		super(context,items,  4);
		mContext = context;
		appDao=new PortalModelDao("");
	}
	public void setDeleteClickListener(View.OnClickListener deleteClickListener) {
		this.deleteClickListener = deleteClickListener;
	}
	
	public void setDeleteMode(boolean isDelete) {
		this.isDelete = isDelete;
	}

	class AppViewHolder {
		ImageView icon;
		TextView nameView;
		ImageView deleteButton;
		FrameLayout iconLayout;
		View iconContainer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PortalModel item=(PortalModel) getItem(position);
		AppViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.local_apps_grid_item, null);
			viewHolder = new AppViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.ic_app_ico);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.ic_app_name);
			viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.local_del_btn);
			viewHolder.iconLayout = (FrameLayout) convertView.findViewById(R.id.iv_app_layout);
			viewHolder.iconContainer = convertView.findViewById(R.id.app_icon_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AppViewHolder) convertView.getTag();
		}

		// The delete button carries its item, so deleteClickListener can read it through
		// v.getTag().
		viewHolder.deleteButton.setTag(item);
		// The BadgeView is cached in the container's tag, so each recycled cell creates it only
		// once.
		Object badgeObj = viewHolder.iconContainer.getTag();
		BadgeView badgeView = null;
		if(badgeObj == null){
			badgeView = new BadgeView(mContext, viewHolder.iconContainer);
			badgeView.setBadgePosition(2);
			viewHolder.iconContainer.setTag(badgeView);
		}else{
			badgeView = (BadgeView)badgeObj;
		}
		// The badge steps run in order, and each one may replace the state left by the one before.
		// The appType 1 / appId "103" rule runs last and wins.
		if(item.isNewApp()){
			badgeView.showDefaultDot();
		}else{
			badgeView.hide();
		}
		if(item.getShareUnreadCount() > 0){
			// Counts above 99 show as "N"; 1 to 99 show the number.
			if(item.getShareUnreadCount() > 99){
				badgeView.setText("N");
				badgeView.showBigDot(3);
			}else if(item.getShareUnreadCount() > 0){
				badgeView.setText(String.valueOf(item.getShareUnreadCount()));
				badgeView.showBigDot(3);
			}
		}else{
			if(item.getSharePublicStatuses() > 0){//没有未读但有共享红点显示效果和new一样
				badgeView.showDefaultDot();
			}else{
				badgeView.hide();
			}
		}
		// For this app, the dot depends only on SessionConfig.getLastLoadTime() being greater than
		// 0.
		if(item.getAppType() == 1 && "103".equals(item.getAppId())){
			if (SessionConfig.getLastLoadTime() > 0) {
				badgeView.showDefaultDot();
			}else{
				badgeView.hide();
			}
		}

		viewHolder.iconLayout.setTag(item);
		
		if (item != null) {
			viewHolder.nameView.setVisibility(View.VISIBLE);
			// The button is reset on every bind. It becomes visible only in delete mode for items
			// whose isDeleted() is true, and INVISIBLE keeps its space in the layout.
			viewHolder.deleteButton.setVisibility(View.INVISIBLE);
			if (isDelete()) {
				if(item.isDeleted()){
					viewHolder.deleteButton.setVisibility(View.VISIBLE);
				
					// The listener is read at click time, so setting it after binding still takes
					// effect.
					viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (deleteClickListener != null) {
								deleteClickListener.onClick(v);
							}
						}
					});

				} 
			}
			convertView.setVisibility(View.VISIBLE);
			// The default drawable id is a resource id stored as a string and parsed with
			// Integer.parseInt.
			if(item.getDefaultDrawableId()!=null){//默认图标，不需要去加载
				viewHolder.icon.setImageResource(Integer.parseInt(item.getDefaultDrawableId()));
			}else{
				ImageLoader.loadDefaultTransformedImage(getContext(), item.getAppLogo(), viewHolder.icon, R.drawable.app_img_app_normal);
			}
			viewHolder.nameView.setText(item.getAppName());
		}


		return convertView;
	}

	public boolean isDelete() {
		return isDelete;
	}	

}
