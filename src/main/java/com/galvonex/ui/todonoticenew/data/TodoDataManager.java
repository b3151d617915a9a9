/*
 * Fetches to-do category tags from two remote endpoints and keeps them in two static lists that
 * the UI reads through the singleton. refresh starts loadRemoteTags, which merges one request per
 * TagSource. fetchTags stamps each successful result with its source, so the main-thread
 * subscriber knows which list to replace. A loaded list begins with a synthetic "all" tag followed
 * by the server categories, and the getters seed that tag alone when nothing has arrived yet. The
 * single mDisposable both blocks overlapping loads and lets release cancel a running one.
 */
package com.galvonex.ui.todonoticenew.data;

import android.support.annotation.NonNull;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.ui.todonoticenew.category.TagItem;
import com.galvonex.ui.todonoticenew.request.TodoCategoryRequest;
import com.galvonex.ui.todonoticenew.request.TodoCategoryResult;
import com.galvonex.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description :  网络加载待办标签
 * 封装网络请求逻辑
 */
public class TodoDataManager {

    /**
     * Static and copy-on-write: the getters return these same list objects, so readers see later
     * replacements, and iterating one while the loader clears and refills it does not throw
     * ConcurrentModificationException.
     */
    private static List<TagItem> todoTags = new CopyOnWriteArrayList<>();
    private static List<TagItem> undoTags = new CopyOnWriteArrayList<>();
    public enum TagSource {
        TODO("openapi/client/v1/newtodo/mobile/newapplistv10.json"), UNDO("openapi/client/v1/newtodo/mobile/newapplist.json");
        String fetchUrl;

        TagSource(String fetchUrl) {
            this.fetchUrl = fetchUrl;
        }
    }

    /**
     * Handle of the last merged load, null until the first refresh; refresh reads its disposed
     * state to decide whether a new load may start.
     */
    private Disposable mDisposable;
    private static volatile TodoDataManager instance;

    private TodoDataManager() {
    }

    private Observable<TodoCategoryResult> fetchTags(final TagSource type) {
        final TodoCategoryRequest req = new TodoCategoryRequest(type.fetchUrl);
        return RequestManager.getInstance()
                .executeObservable(req)
                .flatMap(new Function<NetworkResponse2<TodoCategoryResult>, ObservableSource<TodoCategoryResult>>() {
                    @Override
                    public ObservableSource<TodoCategoryResult> apply(
                            NetworkResponse2<TodoCategoryResult> todoCategoryResultNetworkResponse) throws Exception {
                        final Observable<TodoCategoryResult> observable;
                        // A failed response, or one with no result, becomes an empty Observable,
                        // so that source emits nothing and its list keeps its previous contents;
                        // errors emitted by the request itself still pass through flatMap to the
                        // error handler.
                        if (todoCategoryResultNetworkResponse != null
                                && todoCategoryResultNetworkResponse.isSuccess()
                                && todoCategoryResultNetworkResponse.getResult() != null) {
                            // Tags the result with its source, because merge interleaves both
                            // streams and the subscriber has no other way to tell them apart.
                            todoCategoryResultNetworkResponse.getResult().setTodoData(type);
                            observable = Observable.just(todoCategoryResultNetworkResponse.getResult());
                        } else {
                            observable = Observable.empty();
                        }
                        return observable;

                    }
                });

    }

    @NonNull
    public static TagItem createAllTag() {
        // A synthetic tag with an empty id and order 0 that starts selected; each call makes a new
        // instance, so the two lists never share it.
        TagItem tagItem = new TagItem();
        tagItem.setTagId("");
        tagItem.setTagName(MelvenixApplication.getContext().getString(R.string.title_activity_todo_notice_tag_all));
        tagItem.setOrder(0);
        tagItem.setSelected(true);
        return tagItem;
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads before the null check can pass.
     */
    public static TodoDataManager getInstance() {
        if (instance == null) {
            synchronized (TodoDataManager.class) {
                if (instance == null) {
                    instance = new TodoDataManager();
                }
            }
        }
        return instance;
    }


    /**
     * 远端请求新标签
     */
    private void loadRemoteTags() {
        // merge subscribes to both requests at once and delivers results in arrival order; an
        // error from either one ends the whole merge, so the other list may stay unrefreshed.
        mDisposable = Observable
                .merge(fetchTags(TagSource.TODO), fetchTags(TagSource.UNDO))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TodoCategoryResult>() {
                    @Override
                    public void accept(TodoCategoryResult data) throws Exception {
                        Logger.warn("TodoNoticeTagNetManager", "rxLoadRemoteTagData accept type= " + data.getTodoData());
                        List<TagItem> categoryItemData;
                        //正常处理Tag数据
                        if (data.getCategories() != null && !data.getCategories().isEmpty()) {
                            categoryItemData = new ArrayList<>(data.getCategories());
                        } else {
                            categoryItemData = new ArrayList<>();
                        }
                        switch (data.getTodoData()) {
                            case TODO:
                                // Clearing before refilling means a reader can briefly see an
                                // empty list, or one holding only the all tag; each single read of
                                // the copy-on-write list still matches one consistent state.
                                todoTags.clear();
                                todoTags.add(createAllTag());
                                todoTags.addAll(categoryItemData);
                                break;
                            case UNDO:
                                undoTags.clear();
                                undoTags.add(createAllTag());
                                undoTags.addAll(categoryItemData);
                                break;
                            default:
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //注意 防止dispose为null值
                        if (mDisposable != null) {
                            // Disposing marks the load as finished, so the next refresh may start
                            // another.
                            mDisposable.dispose();
                        }
                    }
                });
    }

    /**
     * Stops a tag load that is still running; the next refresh starts a new one.
     */
    public void release() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * 刷新标签
     *
     */
    public void refresh() {
        // A load starts only if none has run before or the last one reports disposed; while a
        // merge is still in flight the call just logs and returns, so repeated refreshes do not
        // stack requests.
        if (mDisposable != null) {
            Logger.warn("TodoNoticeTagNetManager", "tagNetManager mDispose = " + mDisposable.isDisposed());
            if (mDisposable.isDisposed()) {
                loadRemoteTags();
            }
        } else {
            //首次加载
            loadRemoteTags();
        }
    }

    /**
     * Returns the live static list, not a copy; seeding the all tag here means callers never get
     * an empty list, though a later load will clear and rebuild it.
     */
    public List<TagItem> getTodoTags() {
        //默认显示全部Tag
        if (todoTags.isEmpty()) {
            todoTags.add(createAllTag());
        }
        return todoTags;
    }

    public List<TagItem> getUndoTags() {
        //默认显示全部Tag
        if (undoTags.isEmpty()) {
            undoTags.add(createAllTag());
        }
        return undoTags;
    }
}
