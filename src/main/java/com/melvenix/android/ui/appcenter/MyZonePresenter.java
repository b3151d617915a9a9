/*
 * Loads the my-zone portal list from a local PortalModelDao store and refreshes that store from
 * the server. loadMyZone reads the cache through RequestManager and calls the given view directly,
 * so no events pass through notifyListeners and onDispatch stays empty. fetchMyZone fetches the
 * list, saves it with saveZoneCache, and sends a broadcast when the list has entries.
 */
package com.melvenix.android.ui.appcenter;

import android.os.Message;

import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.AppListCache;
import com.dornemex.eas.eclite.message.openserver.xtapp.YzoneListRequest;
import com.dornemex.eas.eclite.message.openserver.xtapp.YzoneListResponse;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class MyZonePresenter extends WeakPresenter<MyZonePresenter.MyZoneView, MyZonePresenter.MyZoneEvent> {

	private PortalModelDao zoneCache = new PortalModelDao("category_my_zone");
	/**
	 * Holds the id of the latest cache read so the next loadMyZone call can cancel it.
	 */
	private int requestId;

	public void loadMyZone(final MyZoneView view) {
		// Cancel a load that is still running
		RequestManager.getInstance().getExecutor().cancelTask(requestId, true);
		final List<PortalModel> results = new ArrayList<>();

		requestId = RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
			// run writes items and success reads it, carrying the DAO result between the two
			// steps. A null result becomes an empty list for the view.
			List<PortalModel> items;

			@Override
			public void run(Object o) throws AbsException {
				items = zoneCache.findAll();
			}

			@Override
			public void success(Object o) {
				results.clear();
				if (items != null) {
					results.addAll(items);
				}
				if (view != null) {
					view.onLoadSuccess(results);
				}
			}

			@Override
			public void fail(Object o, AbsException exception) {
				if (view != null) {
					view.onLoadFail();
				}
			}
		});
	}

	public static void fetchMyZone() {
		NetRequestHelper.execute2(new YzoneListRequest(), new YzoneListResponse(), new ResultCallback() {
			@Override
			public void onResult(Object result) {
				BaseResponse response = (BaseResponse) result;
				// On an ok reply the cache is rewritten even when portalList is null, in which
				// case only deleteOtherAppTypes runs. The broadcast goes out only for a non-empty
				// list.
				if (response.isOk()) {
					YzoneListResponse yzoneResponse = (YzoneListResponse) response;
					MyZonePresenter.saveZoneCache(yzoneResponse.portalList);
					if (yzoneResponse.portalList != null && yzoneResponse.portalList.size() > 0) {
						AppListCache.sendQueryBroadcast();
					}
				}

			}
		});
	}

	/**
	 * The static lock keeps two saves from interleaving their delete and upsert. Being static, the
	 * method builds its own DAO on the same category instead of using zoneCache.
	 */
	public static synchronized void saveZoneCache(List<PortalModel> data) {
		PortalModelDao zoneCache = new PortalModelDao("category_my_zone");
		zoneCache.deleteOtherAppTypes();
		if (data != null) {
			zoneCache.upsertAll(data);
		}
	}


	@Override
	protected void handleUiMessage(Message msg) {

	}

	@Override
	protected void onDispatch(MyZoneView listener, MyZoneEvent event, Object... args) {

	}

	public interface MyZoneView {
		void onLoadSuccess(List<PortalModel> result);

		void onLoadFail();
	}

	public enum MyZoneEvent {

	}
}
