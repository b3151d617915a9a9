/*
 * Drives a list of TagMark records for a PersonView through a MarkListPresenter. onCreate makes
 * the model, onStart registers this class for its callbacks and onStop unregisters it, so results
 * only reach the view while started. Refresh and load-more results come back through the four list
 * callbacks, which fill the view and set its list state. Item clicks open a detail screen, and
 * swipe actions set an alarm or delete a mark. onDestroy cancels requests tied to the stored
 * context and clears the model's cache.
 */
package com.melvenix.android.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.melvenix.android.domain.TagMark;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.ui.activity.SetCalendarActivity;
import com.melvenix.android.ui.activity.TagDetailsActivity;
import com.melvenix.android.ui.appcenter.MarkListPresenter;
import com.melvenix.android.ui.view.PersonView;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;

import java.util.List;

public class MarkPresenter implements MarkListPresenter.MarkListView, MarkView {
    private MarkListPresenter model = null;
    private PersonView view = null;
    private Context mContext;

    @Override
    public void onCreate() {
        model = new MarkListPresenter();
    }

    @Override
    public void onStart() {
        // Registers here rather than in onCreate so that callbacks stop when the screen is
        // stopped.
        model.register(this);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        model.unregister(this);
    }

    @Override
    public void onDestroy() {
        // Cancels by mContext, so setContext must have been called for this to reach the screen's
        // requests.
        RequestManager.getInstance().getExecutor().cancelByContext(mContext, true);
        model.clearLocalCache();
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onMarkRead() {

    }

    @Override
    public void onMarkUnread() {
        // Clears the cache and resets hasMore before refreshing, so the list reloads from scratch
        // and paging can resume.
        model.clearLocalCache();
        view.setHasMore(true);
        refreshMarks();
    }

    public void refreshMarks() {
        model.refreshMarkList();
    }

    /**
     * 加载更多留痕详情
     */
    public void loadMarkDetail() {
        if (view != null) {
            // Skipped while no view is set, since the search keyword comes from the view.
            model.loadMoreMarks(view.getKeyword());
        }
    }

    @Override
    public void onRefreshSuccess(List<TagMark> marks, boolean hasMore) {
        // setListState receives true from the refresh callbacks and false from the load-more ones,
        // then true on success and false on error; the last argument is hasMore, or true after an
        // error.
        view.showPersons(marks, hasMore);
        view.setListState(true, true, hasMore);
    }

    @Override
    public void onRefreshError(String error) {
        // Errors pass true as the last argument, so a failed refresh or load-more still allows
        // another load.
        view.showError(error);
        view.setListState(true, false, true);
    }

    @Override
    public void onLoadMoreSuccess(List<TagMark> marks, boolean hasMore) {
        view.appendPersons(marks, hasMore);
        view.setListState(false, true, hasMore);
    }

    @Override
    public void onLoadMoreError(String error) {
        view.showError(error);
        view.setListState(false, false, true);
    }

    /**
     * 打开留痕详情
     */
    public void openMarkDetail(int position, TagMark mark) {
        if (mark == null || mark.media == null) {
            return;
        }
        // Type 3 goes through TagMark.checkJumpUri, which needs mContext to be an Activity because
        // of the cast; every other type opens TagDetailsActivity.
        switch (mark.media.type) {
            case 3:
                // 跳转到IM 图片查看Activity
                TagMark.checkJumpUri((Activity) mContext, mark.media.uri, mark.media.sendTime);
                break;
            default:
                Bundle data = new Bundle();
                // The detail screen receives the whole TagMark under "bundle_key_markinfo", so
                // TagMark must stay Serializable.
                data.putSerializable("bundle_key_markinfo", mark);
                IntentHelper.startActivityWithExtras(mContext, TagDetailsActivity.class, data);
                break;
        }
    }

    /**
     * 判断留痕是否有效
     */
    public boolean isValidMark(int position, TagMark mark) {
        // The long-click result is true for any non-null mark.
        return mark != null;
    }

    public void setView(PersonView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(int position, Object data) {
        // The item must be a TagMark or null; any other type fails the cast.
        openMarkDetail(position, (TagMark) data);
    }

    @Override
    public boolean onItemLongClick(int position, Object data) {
        return isValidMark(position, (TagMark) data);
    }

    @Override
    public void onAddCalendarSuccess(String eventId) {

    }

    @Override
    public void onAddCalendarError(TagMark mark) {

    }

    public void openSetAlarm(TagMark mark) {
        // 设置留痕闹钟的跳转
        Bundle data = new Bundle();
        data.putSerializable("bundle_key_markinfo", mark);
        IntentHelper.startActivityWithExtras(mContext, SetCalendarActivity.class, data);
        // Reported after the alarm screen is started.
        TrackUtils.reportSimple("mark_swipe_alarm");
    }

    @Override
    public void onRemoveItemSuccess(TagMark mark) {

    }

    public void removeMark(TagMark mark) {
        // The outcome arrives through onRemoveItemSuccess or onRemoveItemError; only the error is
        // shown.
        model.removeItem(mark);
    }

    @Override
    public void onRemoveItemError(String error) {
        view.showError(error);
    }

    @Override
    public void onRemoveAllSuccess() {

    }

    @Override
    public void onRemoveAllError(String error) {

    }

    public void deleteMark(TagMark mark) {
        // Removal is requested first and the tracking event is then sent right away, whatever the
        // removal's outcome.
        removeMark(mark);
        TrackUtils.reportSimple("mark_swipe_delete");
    }
}
