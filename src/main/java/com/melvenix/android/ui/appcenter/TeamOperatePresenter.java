/*
 * Runs team actions for a network id (hand over, quit, dissolve, and set as most used) and reports
 * each result as a TeamOperateEvent through notifyListeners. The first three send a request
 * through NetRequestHelper.execute2 and map the reply's isOk to the SUCCESS or FAIL event.
 * setCommonTeam instead goes through the networksdk RequestManager with a NetworkResponse2
 * callback, mapping onSuccess and onError. No event carries arguments, so onDispatch only chooses
 * which view method to call.
 */
package com.melvenix.android.ui.appcenter;

import android.os.Message;

import com.dornemex.eas.eclite.message.openserver.network.DisableNetworkRequest;
import com.dornemex.eas.eclite.message.openserver.network.DisableNetworkResponse;
import com.dornemex.eas.eclite.message.openserver.network.HandOverNetworkRequest;
import com.dornemex.eas.eclite.message.openserver.network.HandOverNetworkResponse;
import com.dornemex.eas.eclite.message.openserver.network.QuitNetworkRequest;
import com.dornemex.eas.eclite.message.openserver.network.QuitNetworkResponse;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.SetDefaultNetworkRequest;

public class TeamOperatePresenter extends WeakPresenter<TeamOperatePresenter.TeamOperateView, TeamOperatePresenter.TeamOperateEvent> {


	@Override
	protected void handleUiMessage(Message msg) {

	}

	@Override
	protected void onDispatch(TeamOperateView listener, TeamOperateEvent event, Object... args) {
		// Each event maps to exactly one no-argument TeamOperateView method. An enum constant with
		// no case here falls to default and reaches no view.
		switch (event) {
			case QUIT_TEAM_SUCCESS:
				listener.onQuitTeamSuccess();
				break;
			case QUIT_TEAM_FAIL:
				listener.onQuitTeamFail();
				break;
			case DISSOLVE_TEAM_SUCCESS:
				listener.onDissolveTeamSuccess();
				break;
			case DISSOLVE_TEAM_FAIL:
				listener.onDissolveTeamFail();
				break;
			case HAND_OVER_TEAM_SUCCESS:
				listener.onHandOverTeamSuccess();
				break;
			case HAND_OVER_TEAM_FAIL:
				listener.onHandOverTeamFail();
				break;
			case SET_COMMON_TEAM_SUCCESS:
				listener.onSetCommonTeamSuccess();
				break;
			case SET_COMMON_TEAM_FAIL:
				listener.onSetCommonTeamFail();
				break;
			default:
				break;
		}
	}

	/**
	 * Hands the network over to handPersonId. The view learns only success or failure, never the
	 * server's error text.
	 */
	public void handOverTeam(String networkId, String handPersonId) {
		HandOverNetworkRequest request = new HandOverNetworkRequest();
		request.setNetworkId(networkId);
		request.setHandPersonId(handPersonId);
		NetRequestHelper.execute2(request, new HandOverNetworkResponse(), new ResultCallback() {
			@Override
			public void onResult(Object result) {
				// The cast expects execute2 to deliver a BaseResponse such as the
				// HandOverNetworkResponse passed in. Any reply that is not ok raises
				// HAND_OVER_TEAM_FAIL.
				BaseResponse response = (BaseResponse) result;
				if (response.isOk()) {
					notifyListeners(TeamOperateEvent.HAND_OVER_TEAM_SUCCESS);
				} else {
					notifyListeners(TeamOperateEvent.HAND_OVER_TEAM_FAIL);
				}
			}
		});
	}

	/**
	 * Follows the same flow as handOverTeam using a QuitNetworkRequest; only the network id is
	 * sent.
	 */
	public void quitTeam(String networkId) {

		QuitNetworkRequest request = new QuitNetworkRequest();
		request.setNetworkId(networkId);
		NetRequestHelper.execute2(request, new QuitNetworkResponse(), new ResultCallback() {
			@Override
			public void onResult(Object result) {
				BaseResponse response = (BaseResponse) result;
				if (response.isOk()) {
					notifyListeners(TeamOperateEvent.QUIT_TEAM_SUCCESS);
				} else {
					notifyListeners(TeamOperateEvent.QUIT_TEAM_FAIL);
				}
			}
		});
	}

	/**
	 * Sends a DisableNetworkRequest and raises DISSOLVE_TEAM_SUCCESS or DISSOLVE_TEAM_FAIL
	 * according to isOk.
	 */
	public void dissolveTeam(String networkId) {

		DisableNetworkRequest request = new DisableNetworkRequest();
		request.setNetworkId(networkId);
		NetRequestHelper.execute2(request, new DisableNetworkResponse(), new ResultCallback() {
			@Override
			public void onResult(Object result) {
				BaseResponse response = (BaseResponse) result;
				if (response.isOk()) {
					notifyListeners(TeamOperateEvent.DISSOLVE_TEAM_SUCCESS);
				} else {
					notifyListeners(TeamOperateEvent.DISSOLVE_TEAM_FAIL);
				}
			}
		});
	}

	/**
	 * 设置为最常用企业
	 *
	 * @param networkId 企业ID
	 */
	public void setCommonTeam(String networkId) {
		// The callback is built first because SetDefaultNetworkRequest takes it in its
		// constructor. onError is where any NetworkException from the transport ends up.
		NetworkResponse2.RequestCallback callback = new NetworkResponse2.RequestCallback() {
			@Override
			protected void onError(NetworkException e) {
				notifyListeners(TeamOperateEvent.SET_COMMON_TEAM_FAIL);
			}

			@Override
			protected void onSuccess(Object result) {
				notifyListeners(TeamOperateEvent.SET_COMMON_TEAM_SUCCESS);
			}
		};
		SetDefaultNetworkRequest request = new SetDefaultNetworkRequest(callback);
		// Only networkId is passed as a parameter, and the result reaches the view only through
		// the callback above.
		request.setParams(networkId);
		com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
	}

	/**
	 * Each method matches one TeamOperateEvent, and none of them receives details about a failure.
	 */
	public interface TeamOperateView {
		void onQuitTeamSuccess();

		void onQuitTeamFail();

		void onDissolveTeamSuccess();

		void onDissolveTeamFail();

		void onHandOverTeamSuccess();

		void onHandOverTeamFail();

		void onSetCommonTeamSuccess();

		void onSetCommonTeamFail();
	}

	public enum TeamOperateEvent {
		QUIT_TEAM_SUCCESS,
		QUIT_TEAM_FAIL,
		DISSOLVE_TEAM_SUCCESS,
		DISSOLVE_TEAM_FAIL,
		HAND_OVER_TEAM_SUCCESS,
		HAND_OVER_TEAM_FAIL,
		SET_COMMON_TEAM_SUCCESS,
		SET_COMMON_TEAM_FAIL
	}
}
