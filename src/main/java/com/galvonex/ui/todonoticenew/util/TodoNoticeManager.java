package com.galvonex.ui.todonoticenew.util;

import android.net.Uri;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.AppRequest;
import com.galvonex.ui.todonoticenew.category.TagItem;
import com.galvonex.ui.todonoticenew.data.TodoDataManager;
import com.galvonex.ui.todonoticenew.request.TodoStatusRequest;
import com.galvonex.ui.todonoticenew.request.TodoSourceIdRequest;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办数据缓存
 */
public final  class TodoNoticeManager {

	/**
	 * Cleared and refilled in place rather than replaced, so the same list instance stays in use;
	 * every index taken by getCategory, getTag and selectTag refers to it.
	 */
	private static List<TagItem> tagList = new ArrayList<>();

	/**
	 * getOtherTags returns this list itself, so callers holding it see later reloads.
	 */
	private static List<TagItem> otherTagList = new ArrayList<>();

	private static int undoCount = 0;

	/**
	 * indexOfSelectedTag compares this with tag ids, ignoring case; an empty value matches no tag.
	 */
	private static String selectedTagId = "";

	//待办刷新次数
	private static int refreshCountdown = 0;

	/**
	 * 根据uri链接获取ticket
	 *
	 * @param url          待办url
	 * @param todoAppId    todoAppId
	 * @param appId        应用id
	 */
	public static void sendUrlWithTicket(final String url, final String todoAppId, final String appId) {
		AppRequest appRequest = new AppRequest(
				new NetworkResponse2.RequestCallback<AppRequest.TicketResult>() {
					@Override
					protected void onError(NetworkException exception) {

					}

					@Override
					protected void onSuccess(AppRequest.TicketResult result) {
						Uri u = Uri.parse(result.getUrl());
						String ticket = "";
						// An exception while reading the parameter leaves ticket as "", and a
						// missing parameter gives null; the isEmpty check below stops on either.
						try {
							ticket = u.getQueryParameter("ticket");
						} catch (Exception e) {
						}

						if (TextUtils.isEmpty(ticket)) {
							return;
						}
						String wholeUrl = url + "?ticket=" + ticket;
						TodoSourceIdRequest request = new TodoSourceIdRequest(wholeUrl);
						request.mId = todoAppId;
						RequestManager.getInstance().executeObservable(request)
								.subscribe(new Consumer<NetworkResponse2<Void>>() {
									@Override
									public void accept(NetworkResponse2<Void> voidNetworkResponse2) throws Exception {
									}
								});
					}
				});
		appRequest.setMid(CurrentUser.get().open_eid);
		appRequest.setAppid(appId);
		RequestManager.getInstance().executeAsync(appRequest);
	}

	public static void markTodoRead(final String todosourceid, final int status) {
		TaskManager
				.request(todosourceid,
						new TaskManager.TaskCallback<String>() {
							@Override
							public void success(String paramString) {
							}

							@Override
							public void fail(String paramString,
									AbsException paramAbsException) {
							}

							@Override
							public void run(String sourceId)
									throws AbsException {
								TodoStatusRequest model = new TodoStatusRequest();
								model.todosourceid = sourceId;
								model.read = 1;
								model.status = status;
								NetworkSender.send(
										model,
										new EmptyResponse());
							}
						});
	}

	/**
	 * 标记待办
	 *
	 * @param todoId
	 */
	public static void markTodoReadById(final String todoId, final int status) {
		TaskManager
				.request(null,
						new TaskManager.TaskCallback<String>() {
							@Override
							public void success(String paramString) {
							}

							@Override
							public void fail(String paramString,
									AbsException paramAbsException) {
							}

							@Override
							public void run(String paramString) throws AbsException {
								TodoStatusRequest model = new TodoStatusRequest();
								model.todosourceid = todoId;
								model.status = status;
								model.read = 1;
								NetworkSender.send(
										model,
										new EmptyResponse());
							}
						});
	}

	/**
	 * Gives four tokens: after this, consumeRefreshToken returns true four times, then false until
	 * the next reset.
	 */
	public static void resetRefreshCountdown() {
		refreshCountdown = 4;
	}

	public static boolean consumeRefreshToken() {
		if (refreshCountdown <= 0) {
			return false;
		}
		--refreshCountdown;
		return true;
	}

	/**
	 * Scans tagList in order and returns the index of the first tag whose id equals selectedTagId,
	 * ignoring case; otherwise it returns 0. With ids ["", "a", "B"] and selectedTagId "b", the
	 * result is 2. An empty selectedTagId always gives 0.
	 */
	public static int indexOfSelectedTag() {
		boolean found = false;
		String currentTagId = selectedTagId;
		int targetIdx = 0;
		for (TagItem tag : tagList) {
			if (!TextUtils.isEmpty(currentTagId)
					&& currentTagId.equalsIgnoreCase(tag.getTagId())) {
				found = true;
				break;
			}
			++targetIdx;
		}
		// Without this reset, a full scan with no match would leave targetIdx equal to the list
		// size.
		if (!found) {
			targetIdx = 0;
		}
		return targetIdx;
	}


	/**
	 * 重新加载标签列表
	 */
	public static void reloadTagLists() {
		// Both lists pass through ensureDefaultTag, so each holds at least one tag with the first
		// one selected. release() runs only after both lists are read from the data manager.
		List<TagItem>  userTagList = ensureDefaultTag(TodoDataManager.getInstance().getTodoTags());
		tagList.clear();
		tagList.addAll(userTagList);

		List<TagItem> otherList = ensureDefaultTag(TodoDataManager.getInstance().getUndoTags());
		otherTagList.clear();
		otherTagList.addAll(otherList);

		TodoDataManager.getInstance().release();
	}


	/**
	 * 当前tagList
	 *
	 * @return 是否有更新
	 */
	public static boolean refreshTagList() {
		// Replaces tagList only when the data manager returns null or more tags than tagList
		// holds. With 3 tags held, a new list of 3 returns false and changes nothing, while a list
		// of 4 replaces tagList and selects its first tag. A null result always resets tagList to
		// the single default tag and returns true.
		List<TagItem>  userTagList = TodoDataManager.getInstance().getTodoTags();
		if(userTagList != null && userTagList.size() <= tagList.size()){
			return false;
		}

		if(userTagList == null){
			userTagList = new ArrayList<>();

			TagItem defaultTag = new TagItem();
			defaultTag.setTagId("");
			defaultTag.setSelected(true);
			defaultTag.setTagName(MelvenixApplication.getContext().getString(R.string.title_todo_new_notice_all));
			userTagList.add(defaultTag);
		}else {
			for (TagItem userTag : userTagList){
				userTag.setSelected(false);
			}
			// The size check above guarantees at least one tag here.
			userTagList.get(0).setSelected(true);
		}

		tagList.clear();
		tagList.addAll(userTagList);

        return true;
	}

	public static int getTagCount() {
		return tagList.size();
	}

	/**
	 * Returns the index of the first selected tag, or 0 when none is selected or the list is
	 * empty.
	 */
	public static int getSelectedIndex() {
		int selectedIndex = 0, index = 0;
		for (TagItem tag : tagList) {
			if (tag.isSelected()) {
				selectedIndex = index;
				break;
			}
			index++;
		}
		return selectedIndex;
	}

	public static List<TagItem> getOtherTags() {
		return otherTagList;
	}

	/**
	 * 获取标签名列表
	 *
	 * @return 标签名列表
	 */
	public static String[] getTagNames() {
		// Names come out in tagList order, so array positions match the indexes used by getTag,
		// getCategory and selectTag.
		String[] tagNames = new String[tagList.size()];
		int i = 0;
		for (TagItem tag : tagList) {
			tagNames[i++] = tag.getTagName();
		}
		return tagNames;
	}

	/**
	 * Returns false on an empty list so selectTag leaves it untouched; null entries are skipped.
	 */
	static private boolean clearTagSelection() {
		if (tagList.size() <= 0) { // list has not been inited
			return false;
		}
		for (TagItem tag : tagList) {
			if (tag != null) {
				tag.setSelected(false);
			}
		}
		return true;
	}

	/**
	 * Copies the input into a new list, so the caller's list keeps its order and size, but the
	 * flags on its items are changed. For null or empty input, the result is one selected default
	 * tag with an empty id and the "all" name resource. Otherwise, index 0 is selected and every
	 * other tag is cleared. The parameter hides the static tagList field.
	 */
	private static List<TagItem> ensureDefaultTag(List<TagItem> tagList) {
		List<TagItem> tList = new ArrayList<>();
		if (tagList != null && !tagList.isEmpty()) {
			tList.addAll(tagList);
		}
		if (tList.isEmpty()) {
			TagItem defaultTag = new TagItem();
			defaultTag.setTagId("");
			defaultTag.setSelected(true);
			defaultTag.setTagName(MelvenixApplication.getContext().getString(R.string.title_todo_new_notice_all));
			tList.add(defaultTag);
		} else {
			for (int i = 0; i < tList.size(); i++) {
				// Null entries stay in the result; if index 0 is null, no tag ends up selected.
				if (tList.get(i) != null) {
					if (i == 0) {
						tList.get(i).setSelected(true);
					} else {
						tList.get(i).setSelected(false);
					}
				}
			}
		}
		return tList;
	}

	/**
	 * Returns "" for an index past the end, the same value as the default tag's id.
	 */
	public static String getCategory(int index) {
		return (tagList.size() <= index) ? "" : tagList.get(index).getTagId();
	}

	public static int getUndoCount() {
		return undoCount;
	}

	/**
	 * Returns null for an index past the end.
	 */
	public static TagItem getTag(int index) {
		return (tagList.size() <= index) ? null : tagList.get(index);
	}

	/**
	 * 选择某个tag
	 *
	 * @param index 在tagList中的序号
	 * @return 是否选择成功
	 */
	public static boolean selectTag(int index) {
		// Selection is cleared before the index is checked, so an out-of-range index leaves no tag
		// selected. With 3 tags, selectTag(5) clears all three and returns false.
		if (clearTagSelection()) {
			return markTagSelected(index);
		}
		return false;
	}


	/**
	 * 标记某个选项为开启
	 *
	 * @param index 在tagList中的序号
	 * @return 是否成功
	 */
	private static boolean markTagSelected(int index) {
		if (tagList.size() <= index) { // list has not been inited
			return false;
		}
		tagList.get(index).setSelected(true);

		return true;
	}

	/**
	 * undoCount is only stored here; callers supply its value.
	 */
	public static void setUndoCount(int pUndoCount) {
		undoCount = pUndoCount;
	}

	public static void setSelectedTagId(String selectedTagId) {
		TodoNoticeManager.selectedTagId = selectedTagId;
	}

	/**
	 * Sends deal, read and delete all set to 1 for the given id, and ignores the result.
	 */
	public static void deleteTodo(final String todoId) {
		TaskManager
				.request(null,
						new TaskManager.TaskCallback<String>() {
							@Override
							public void success(String paramString) {

							}

							@Override
							public void fail(String paramString,
									AbsException paramAbsException) {

							}


							@Override
							public void run(String paramString)
									throws AbsException {
								TodoStatusRequest model = new TodoStatusRequest();
								model.todosourceid = todoId;
								model.deal = 1;
								model.read = 1;
								model.delete = 1;
								NetworkSender.send(
										model,
										new EmptyResponse());
							}
						});
	}


	/**
	 * The ids "-1" and "10578" each get their own event, compared ignoring case; any other id,
	 * null included, reports the third event.
	 */
	public static void reportTodoLightAppClick(String appId){
		if("-1".equalsIgnoreCase(appId)){
			TrackUtils.reportTodoMention();
		}else if("10578".equalsIgnoreCase(appId)){
			TrackUtils.reportTodoNewmark();
		}else {
			TrackUtils.reportTodoOthers();
		}
	}

	/**
	 * Only the two known ids report an event; any other id reports nothing.
	 */
	public static void applyNoticeBadge(String appId){
		if("-1".equalsIgnoreCase(appId)){
			TrackUtils.reportTodoMentionComplete();
		}else if("10578".equalsIgnoreCase(appId)){
			TrackUtils.reportTodoNewmarkComplete();
		}
	}

	/**
	 * appId is not used; the same event is reported for every id.
	 */
	public static void resetNoticeStyle(String appId){
		TrackUtils.reportTodoOthersButton();
	}
	/**
	 * Splits on the same two ids as reportTodoLightAppClick, with its own three events.
	 */
	public static void applyNoticeColor(String appId){
		if("-1".equalsIgnoreCase(appId)){
			TrackUtils.reportTodoMentionDoItLater();
		}else if("10578".equalsIgnoreCase(appId)){
			TrackUtils.reportTodoNewmarkDoItLater();
		}else {
			TrackUtils.reportTodoOthersDoItLater();
		}
	}

	/**
	 * Same three-way split again, with a third set of events.
	 */
	public static void applyNoticeIcon(String appId){
		if("-1".equalsIgnoreCase(appId)){
			TrackUtils.reportTodoMentionNoDoItLater();
		}else if("10578".equalsIgnoreCase(appId)){
			TrackUtils.reportTodoNewmarkNoDoItLater();
		}else {
			TrackUtils.reportTodoOthersNoDoItLater();
		}
	}

}
