/*
 * Drives the marked-message screen. Static helpers create a mark for a chat message and show the
 * result, and instance methods refresh, page, delete and trim the stored marks. Each instance
 * operation hands an anonymous callback to RequestManager.request. The callback's run step makes
 * the server call and the TagRingDao writes, filling a response object the callback holds, and
 * success later reads that same object. Outcomes go to notifyListeners as MarkListEvent values
 * with positional arguments, which onDispatch unpacks into the matching MarkListView method.
 */
package com.melvenix.android.ui.appcenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.TagRingDao;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.domain.TagMark;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.SetCalendarActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.openaccess.request.MessageMarkDeleteRequest;
import com.dornemex.openaccess.request.MessageMarkCreateRequest;
import com.dornemex.openaccess.request.MarkResponse;
import com.dornemex.openaccess.request.MessageMarkListRequest;
import com.dornemex.openaccess.request.TagListResponse;
import com.dornemex.eas.eclite.cache.TagRingCacheItem;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

import java.util.List;

/**
 * Presenter for the marked-message list; each background task reports back through notifyListeners
 * with a MarkListEvent, and onDispatch unpacks its args by position.
 */
public class MarkListPresenter extends WeakPresenter<MarkListPresenter.MarkListView, MarkListPresenter.MarkListEvent> {

	/**
	 * On a reply that is not ok, only a short toast with the server's error appears. On an ok
	 * reply, the guide flag is reset when it still reads true, and a two-button dialog is shown
	 * whose Yes button opens SetCalendarActivity.
	 */
	public static void showMarkResult(final Activity activity, final MarkResponse result) {
		if (result.isOk()) {
			if (AppSettings.getBooleanDefaultTrue("mark_list_show_guide")) {
				AppSettings.resetFlag("mark_list_show_guide");
			}
			DialogUtils.showDialog(activity, activity.getString(R.string.dialog_title_mark), activity.getString(R.string.dialog_tips_mark), activity.getString(R.string.btn_dialog_no), new CommonDialog.DialogClickListener() {
				@Override
				public void onButtonClick(View view) {
					TrackUtils.reportWithLabel("mark_calendar_alert", "否");
					if(ServerConfig.isOnlyVendorUser()){
						if (AppSettings.getBooleanDefaultTrue("mark_show_guide_msgo")) {
							AppSettings.resetFlag("mark_show_guide_msgo");
							String url = ServerConfig.host+ "/im/mark/indexGuide.html";
							ActivityUtils.openNewsWebView(activity, url,
									activity.getResources().getString(R.string.mark_guide_title));
						}
					}
					else {
						if (AppSettings.getBooleanDefaultTrue("mark_show_guide_todo")) {
							AppSettings.resetFlag("mark_show_guide_todo");
							String url = ServerConfig.host+ "/im/mark/todoGuide.html";
							ActivityUtils.openNewsWebView(activity, url,
									activity.getResources().getString(R.string.mark_guide_title));
						}
					}
				}
			}, activity.getString(R.string.btn_dialog_yes), new CommonDialog.DialogClickListener() {
				@Override
				public void onButtonClick(View view) {
					TrackUtils.reportWithLabel("mark_calendar_alert", "是");
					Bundle bundle = new Bundle();
					// The created mark's markInfo travels as a serializable extra under
					// bundle_key_markinfo, so SetCalendarActivity must read that same key.
					bundle.putSerializable("bundle_key_markinfo", result.markInfo);
					IntentHelper.startActivityWithExtras(activity, SetCalendarActivity.class, bundle);
				}
			});

		} else {
			ToastUtils.showShortToast(activity, result.getError());
		}

	}

	/**
	 * Marks a chat message and, when showResult is true, shows the result through showMarkResult.
	 * A message whose ifCanMark is false is skipped with no request and no feedback.
	 */
	public static void markMessage(final Activity activity, final Message2 message, final boolean showResult) {
		if (message.ifCanMark()) {
		RequestManager.request(message, new RequestManager.RequestCallback<Message2>() {
			// Kept in the callback so run can fill it from the server reply and success can read
			// it afterwards.
			private MarkResponse markResult = new MarkResponse();

			@Override
			public void run(Message2 message2) throws AbsException {
				markInBackground(message2);
			}

			@Override
			public void success(Message2 message2) {
				handleSuccess(message2);
			}

			@Override
			public void fail(Message2 message2, AbsException exception) {
				handleError(message2, exception);
			}

			public void markInBackground(Message2 message2) throws AbsException {
				MessageMarkCreateRequest request = new MessageMarkCreateRequest();
				request.groupId = message2.groupId;
				request.messageId = message2.msgId;
				request.markType = 1;
				// send fills markResult in place. showMarkResult checks isOk, so a reply marked as
				// failed still ends in a toast instead of the dialog.
				NetworkSender.send(request, markResult);
			}

			public void handleError(Message2 message2, AbsException exception) {
			}

			public void handleSuccess(Message2 message2) {
				if (showResult) showMarkResult(activity, markResult);
			}
		});
		}
	}

	public enum MarkListEvent {
		TYPE_LOAD_REFRESH_SUCCESS,
		TYPE_LOAD_REFRESH_ERROR,
		TYPE_LOAD_MORE_SUCCESS,
		TYPE_LOAD_MORE_ERROR,
		TYPE_REMOVE_ITEM_SUCCESS,
		TYPE_REMOVE_ITEM_ERROR,
		TYPE_REMOVE_ALL_SUCCESS,
		TYPE_REMOVE_ALL_ERROR,
		TYPE_ADD_CALENDAR_SUCCESS,
		TYPE_ADD_CALENDAR_ERROR
	}

	/**
	 * The list and hasMore come from the server's tags and more fields. The text-based error
	 * methods receive a message that has already been replaced by a string resource when the
	 * server sent none.
	 */
	public interface MarkListView {
		void onRefreshSuccess(List<TagMark> list, boolean hasMore);

		void onRefreshError(String error);

		void onLoadMoreSuccess(List<TagMark> list, boolean hasMore);

		void onLoadMoreError(String error);

		void onRemoveItemSuccess(TagMark item);

		void onRemoveItemError(String error);

		void onRemoveAllSuccess();

		void onRemoveAllError(String error);

		void onAddCalendarSuccess(String tagId);

		void onAddCalendarError(TagMark item);
	}

	@Override
	protected void handleUiMessage(Message msg) {

	}

	/**
	 * Args are read by position, so each notifyListeners call must pass them in the order and
	 * types cast here. For example, TYPE_LOAD_REFRESH_SUCCESS expects args[0] as List<TagMark> and
	 * args[1] as Boolean, matching (response.tags, response.more). A wrong order fails with a
	 * ClassCastException at dispatch time.
	 */
	@Override
	protected void onDispatch(MarkListView listener, MarkListEvent event, Object... args) {
		switch (event) {
			case TYPE_LOAD_REFRESH_SUCCESS:
				listener.onRefreshSuccess((List<TagMark>) args[0], (Boolean) args[1]);
				break;
			case TYPE_LOAD_REFRESH_ERROR:
				listener.onRefreshError((String) args[0]);
				break;
			case TYPE_LOAD_MORE_SUCCESS:
				listener.onLoadMoreSuccess((List<TagMark>) args[0], (Boolean) args[1]);
				break;
			case TYPE_LOAD_MORE_ERROR:
				listener.onLoadMoreError((String) args[0]);
				break;
			case TYPE_REMOVE_ITEM_SUCCESS:
				listener.onRemoveItemSuccess((TagMark) args[0]);
				break;
			case TYPE_REMOVE_ITEM_ERROR:
				listener.onRemoveItemError((String) args[0]);
				break;
			case TYPE_REMOVE_ALL_SUCCESS:
				listener.onRemoveAllSuccess();
				break;
			case TYPE_REMOVE_ALL_ERROR:
				listener.onRemoveAllError((String) args[0]);
				break;
			case TYPE_ADD_CALENDAR_SUCCESS:
				listener.onAddCalendarSuccess((String) args[0]);
				break;
			case TYPE_ADD_CALENDAR_ERROR:
				listener.onAddCalendarError((TagMark) args[0]);
				break;
			default:
				break;
		}
	}

	/**
	 * Deletes one mark locally and on the server, then raises TYPE_REMOVE_ITEM_SUCCESS with the
	 * TagMark or TYPE_REMOVE_ITEM_ERROR with a message.
	 */
	public void removeItem(final TagMark tag) {
		RequestManager.request(tag, new RequestManager.RequestCallback<TagMark>() {
			private com.dornemex.openaccess.request.EmptyResponse response = new com.dornemex.openaccess.request.EmptyResponse();

			@Override
			public void run(TagMark tagMark) throws AbsException {
				removeInBackground(tagMark);
			}

			@Override
			public void success(TagMark tagMark) {
				handleSuccess(tagMark);
			}

			@Override
			public void fail(TagMark tagMark, AbsException exception) {
				handleError(tagMark, exception);
			}

			public void removeInBackground(TagMark tagMark) throws AbsException {
				// The local copy is removed before the server is asked
				TagRingDao mDao = new TagRingDao(MelvenixApplication.getContext(), "");
				// This local delete is not undone when the server call later fails or throws.
				mDao.deleteTag(tag);
				MessageMarkDeleteRequest request = new MessageMarkDeleteRequest();
				request.tagId = tagMark.tagId;
				NetworkSender.send(request, response);
			}

			public void handleError(TagMark tagMark, AbsException exception) {
				// This path only handles a thrown AbsException. A reply that arrives but is not ok
				// goes through handleSuccess instead.
				notifyListeners(MarkListEvent.TYPE_REMOVE_ITEM_ERROR, exception.getErrorMessage());
			}

			public void handleSuccess(TagMark tagMark) {
				if (response.isOk()) {
					notifyListeners(MarkListEvent.TYPE_REMOVE_ITEM_SUCCESS, tagMark);
				} else {
					// TextUtils.isEmpty treats both null and "" as empty, so in either case the
					// view gets the ext_339 resource text and never a blank message.
					notifyListeners(MarkListEvent.TYPE_REMOVE_ITEM_ERROR, TextUtils.isEmpty(response.getError()) ? CursorUtils.getStringById(R.string.ext_339) : response.getError());
				}
			}
		});
	}


	public void clearLocalCache() {
		// The input is null, so run receives null as o and ignores it. The trim has no server call
		// and no view feedback.
		RequestManager.request(null, new RequestManager.RequestCallback<String>() {

			@Override
			public void run(String o) throws AbsException {
				loadInBackground(o);
			}

			@Override
			public void success(String o) {
				handleSuccess(o);
			}

			@Override
			public void fail(String o, AbsException exception) {
				handleError(o, exception);
			}

			public void loadInBackground(String o) throws AbsException {
				// Trims the locally cached tags and ring items
				TagRingDao mDao = new TagRingDao(MelvenixApplication.getContext(), "");
				mDao.deleteMore(10);
				TagRingCacheItem.deleteMore(1000);
			}

			public void handleError(String o, AbsException exception) {

			}

			public void handleSuccess(String o) {

			}
		});
	}

	/**
	 * Fetches marks with a default MessageMarkListRequest. When the reply is ok, the locally
	 * stored tags are replaced with it before the view gets TYPE_LOAD_REFRESH_SUCCESS.
	 */
	public void refreshMarkList() {
		RequestManager.request(null, new RequestManager.RequestCallback<String>() {
			private TagListResponse response = new TagListResponse();

			@Override
			public void run(String o) throws AbsException {
				loadInBackground(o);
			}

			@Override
			public void success(String o) {
				handleSuccess(o);
			}

			@Override
			public void fail(String o, AbsException exception) {
				handleError(o, exception);
			}

			public void loadInBackground(String o) throws AbsException {
				NetworkSender.send(new MessageMarkListRequest(), response);
				if (response.isOk()) {
					TagRingDao mDao = new TagRingDao(MelvenixApplication.getContext(), "");
					// deleteAll runs before the insert, so the store holds only this reply. An ok
					// reply with null or empty tags therefore leaves the store empty.
					mDao.deleteAll();
					if (response.tags != null && !response.tags.isEmpty()) {
						mDao.bulkInsert(response.tags);
					}
				}
			}

			public void handleError(String o, AbsException exception) {
				notifyListeners(MarkListEvent.TYPE_LOAD_REFRESH_ERROR, exception.getErrorMessage());
			}


			public void handleSuccess(String o) {
				if (response.isOk()) {
					// The null check above guarded only the insert, so response.tags reaches the
					// view exactly as received.
					notifyListeners(MarkListEvent.TYPE_LOAD_REFRESH_SUCCESS, response.tags, response.more);
				} else {
					// ext_338 is the fallback when the server sends no error text, in the same way
					// removeItem falls back to ext_339.
					notifyListeners(MarkListEvent.TYPE_LOAD_REFRESH_ERROR, TextUtils.isEmpty(response.getError()) ? CursorUtils.getStringById(R.string.ext_338) : response.getError());
				}
			}
		});
	}


	/**
	 * Fetches a page of marks relative to firstTagId and adds it to the local store, then raises
	 * TYPE_LOAD_MORE_SUCCESS or TYPE_LOAD_MORE_ERROR.
	 */
	public void loadMoreMarks(final String firstTagId) {
		// firstTagId is the request input, so run receives it as o and sends it as the request's
		// tagId.
		RequestManager.request(firstTagId, new RequestManager.RequestCallback<String>() {
			private TagListResponse response = new TagListResponse();

			@Override
			public void run(String o) throws AbsException {

				loadInBackground(o);
			}

			@Override
			public void success(String o) {
				handleSuccess(o);
			}

			@Override
			public void fail(String o, AbsException exception) {
				handleError(o, exception);

			}

			public void loadInBackground(String o) throws AbsException {
				MessageMarkListRequest request = new MessageMarkListRequest();
				request.direction = 0;
				request.tagId = o;
				NetworkSender.send(request, response);
				if (response.isOk()) {
					TagRingDao mDao = new TagRingDao(MelvenixApplication.getContext(), "");
					// Unlike refreshMarkList there is no deleteAll here, so existing rows stay and
					// the new tags are added to them.
					if (response.tags != null && !response.tags.isEmpty()) {
						mDao.bulkInsert(response.tags);
					}
				}
			}

			public void handleError(String o, AbsException exception) {
				notifyListeners(MarkListEvent.TYPE_LOAD_MORE_ERROR, exception.getErrorMessage());
			}

			public void handleSuccess(String o) {
				if (response.isOk()) {
					notifyListeners(MarkListEvent.TYPE_LOAD_MORE_SUCCESS, response.tags, response.more);
				} else {
					// ext_337 is the fallback text when a failed page reply carries no error
					// message.
					notifyListeners(MarkListEvent.TYPE_LOAD_MORE_ERROR, TextUtils.isEmpty(response.getError()) ? CursorUtils.getStringById(R.string.ext_337) : response.getError());
				}
			}
		});
	}

}
