/*
 * Lets the user mark check-point Wi-Fi entries, which arrive as a Serializable extra under
 * "checkpointwifikey". Tapping a row or its check icon flips that entry's type between 0 and 1.
 * The whole list, not only the marked entries, goes back under the same key with RESULT_OK. The
 * left title button, the hidden right button and a swipe past the threshold each set that result
 * and finish. onCreate's order matters: the adapter must exist before loadWifiList fills it.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.common.adapter.BaseListAdapter;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.checkin.domain.CheckPointWifiInfo;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class MoBileSignSelectWifiActivity extends SwipeBackActivity {

	/** Three characters the server appends to the ssid of a wifi that shares its name with another. */
	public static final String REPEAT_WIFI_SUFFIX = "(r)";
	/**
	 * Read once from the string resource when the class is initialised.
	 */
	public static String renameLabel = CursorUtils.getString(R.string.rename_);
	private ListView wifiListView;
	private RelativeLayout emptyView;

	private SelectWifiAdapter adapter;
	/**
	 * Starts empty so the result holds an empty list when the intent has no extras.
	 */
	private ArrayList<CheckPointWifiInfo> selectedWifiList = new ArrayList<>();

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		titleBar.setTopTitle(R.string.checkin_sign_select_wifi_title);
		titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
		titleBar.setSystemStatusBg(this);

		// The right button is made invisible, yet it still gets the same result handler as the
		// left one below.
		titleBar.setRightBtnStatus(View.INVISIBLE);

		titleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("checkpointwifikey", selectedWifiList);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});

		titleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("checkpointwifikey", selectedWifiList);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mobilesign_selectwifi);
		initTitleBar(this);

		initViews();
		initAdapter();
		setListeners();
		loadWifiList();
		bindSwipeBack();
	}

	private void initAdapter() {
		adapter = new SelectWifiAdapter(this);
		wifiListView.setAdapter(adapter);
	}

	private void setListeners() {
		wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggleWifiSelection(view, position);
			}
		});
	}

	private void loadWifiList() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If the bundle lacks the key this becomes null, and the result intents then carry
			// null.
			selectedWifiList = (ArrayList<CheckPointWifiInfo>) bundle.getSerializable("checkpointwifikey");
		}

		if (selectedWifiList != null && !selectedWifiList.isEmpty()) {
			adapter.setItems(selectedWifiList);
		}
	}

	private void bindSwipeBack() {
		getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {

			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
			}

			@Override
			public void onEdgeTouch(int edgeFlag) {
			}

			// Swiping past the threshold returns the same result as the title buttons before the
			// activity closes.
			@Override
			public void onScrollOverThreshold() {
				Intent i = new Intent();
				i.putExtra("checkpointwifikey", selectedWifiList);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});
	}

	private void initViews() {
		wifiListView = (ListView) findViewById(R.id.managment_setcheckpointwifi_listview);
		emptyView = (RelativeLayout) findViewById(R.id.layout_nocheckpointwifi);
	}

	/**
	 * Selection state lives in the check icon's Boolean tag, with no tag treated as unchecked. A
	 * row tap flips it and writes the matching type into the list entry at the tapped position; an
	 * icon tagged true sets type 1, shows the unchecked image and stores false.
	 */
	private void toggleWifiSelection(View view, int position) {
		// The row's tag is the ViewHolder that bindView attaches.
		final SelectWifiAdapter.ViewHolder holder = (SelectWifiAdapter.ViewHolder) view.getTag();
		Object tag = holder.checkView.getTag();
		boolean isChecked = tag != null ? (Boolean) tag : false;
		if (!isChecked) {
			selectedWifiList.get(position).type = 0;
		} else {
			selectedWifiList.get(position).type = 1;
		}
		holder.checkView.setImageResource(isChecked ? R.drawable.common_select_uncheck : R.drawable.common_select_check);
		holder.checkView.setTag(!isChecked);
	}

	private class SelectWifiAdapter extends BaseListAdapter<CheckPointWifiInfo> {
		public SelectWifiAdapter(Context context) {
			super(context, R.layout.checkoint_wifiselect_item);
		}

		@Override
		protected void bindView(final CheckPointWifiInfo item, View view, int position) {
			// A ViewHolder is built once per row view and kept as its tag, so reused rows skip the
			// lookups.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.ssidView = (TextView) view.findViewById(R.id.tv_select_wifi);
				holder.checkView = (ImageView) view.findViewById(R.id.checkpoint_wifi_check);
				holder.bssidView = (TextView) view.findViewById(R.id.tv_wifi_bssid);
				view.setTag(holder);
			}
			holder.ssidView.setText(item.ssid);
			// Only entries flagged isRepeat get their bssid line shown.
			if (item.isRepeat) {
				holder.bssidView.setVisibility(View.VISIBLE);
				holder.bssidView.setText(item.bssid);
			}
			// type 0 marks a selected wifi
			if (item.type == 0) {
				holder.checkView.setImageResource(R.drawable.common_select_check);
				holder.checkView.setTag(true);
			} else {
				holder.checkView.setImageResource(R.drawable.common_select_uncheck);
				holder.checkView.setTag(false);
			}
			// A new listener is set on every bind so a reused row changes the item it now shows;
			// it flips the icon tag and item.type the same way a row tap does.
			holder.checkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					boolean isChecked = tag != null ? (Boolean) tag : false;
					if (!isChecked) {
						item.type = 0;
					} else {
						item.type = 1;
					}
					((ImageView) v).setImageResource(isChecked ? R.drawable.common_select_uncheck : R.drawable.common_select_check);
					v.setTag(!isChecked);
				}
			});
		}

		class ViewHolder {
			TextView ssidView;
			TextView bssidView;
			ImageView checkView;
		}
	}
}
