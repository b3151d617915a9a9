/*
 * List adapter that shows one row per device and gives a connection indicator only to the row at
 * selectedIndex. setDevices refills the rows and sets the selected index. selectItem moves the
 * selection and resets the state to connecting, and setConnectState updates the indicator. Each of
 * these calls notifyDataSetChanged so that getView redraws. Rows are inflated once and then
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.hpplay.link;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hpplay.model.DeviceInfo2;
import com.hpplay.resources.ResourceIds;
import com.hpplay.util.AppManager;
import com.hpplay.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
	private List<DeviceInfo2> devices = new ArrayList<DeviceInfo2>();
	/**
	 * The row that shows the indicator; -1 matches no position, so no row shows one.
	 */
	private int selectedIndex = -1;
	/**
	 * Indicator for the selected row: 0 shows the icon unselected, 1 shows it selected, -1 shows
	 * the progress bar, and any other value hides both.
	 */
	private int connectState = -1;
	private Activity activity;

	public DeviceAdapter(Activity activity) {
		this.activity = activity;
		selectedIndex = -1;
	}

	public void setConnectState(int connectState) {
		Logger.debug("DeviceAdapter", connectState + "---setNotifyConnectState---");
		try {
			this.connectState = connectState;
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDevices(List<DeviceInfo2> devices, int selectedIndex) {
		try {
			this.selectedIndex = selectedIndex;
			this.devices.clear();
			// Rows are copied from the AppManager queue, not from the list argument, and the clear
			// beforehand makes this a replace rather than an append.
			this.devices.addAll(AppManager.getInstance().getQueue());
			Logger.warn("DeviceAdapter", this.selectedIndex + "-----setListNotify " + connectState);
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void selectItem(int position) {
		try {
			Logger.debug("DeviceAdapter", "---setSelectItem---");
			// A newly picked row starts in the -1 state, so it shows the progress bar until
			// setConnectState reports a result.
			connectState = -1;
			selectedIndex = position;
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			// A recycled row already holds its ViewHolder, so only new rows are inflated and have
			// their child views looked up.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(activity, ResourceIds.LayoutIds.hpplay_list_item_layout, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(ResourceIds.ViewIds.item_textview);
				holder.progressBar = (ProgressBar) convertView.findViewById(ResourceIds.ViewIds.item_progresbar);
				holder.icon = (ImageView) convertView.findViewById(ResourceIds.ViewIds.item_imageview);
				convertView.setTag(holder);
			}
			holder.title.setText(devices.get(position).getDeviceName());
			// Every branch sets both the icon and the progress bar visibility, because a recycled
			// row keeps whatever its previous position left on it.
			if (selectedIndex == position) {
				if (connectState == 0) {
					holder.icon.setSelected(false);
					holder.progressBar.setVisibility(View.GONE);
					holder.icon.setVisibility(View.VISIBLE);
				} else if (connectState == 1) {
					holder.icon.setSelected(true);
					holder.progressBar.setVisibility(View.GONE);
					holder.icon.setVisibility(View.VISIBLE);
				} else if (connectState == -1) {
					holder.icon.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.VISIBLE);
				} else {
					holder.icon.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
				}
			} else {
				holder.icon.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		ImageView icon;
		ProgressBar progressBar;
	}

}
