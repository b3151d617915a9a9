/*
 * Keeps a group's dynamics in step with the server and hands them to the view. checkAndRefresh
 * compares the server's update time with the cached one on a computation thread. Only when the
 * server time is newer does requestTopDynamics fetch the dynamics. saveAndNotify then writes them
 * to the ChatTopCacheItem store off the main thread and updates the view on the main thread. The
 * cached update time read through ChatTopCacheItem is the state that links the check, the request
 * and the save.
 */
package com.galvonex.im.chat.loader;

import android.text.TextUtils;

import com.melvenix.android.ui.view.MainView;
import com.dornemex.eas.eclite.cache.ChatTopCacheItem;
import com.galvonex.domain.DynamicMessage;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.GroupDynamicsRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChatTopLoader
{
    /**
     * View that receives warnings and dynamics; each callback that touches it is observed on the
     * Android main thread.
     */
    private MainView view;

    public ChatTopLoader(MainView view) {
        this.view = view;
    }

    /**
     * The request is keyed by the locally cached update time (0 when none is cached), while
     * updateTime is only handed on to saveAndNotify with the results.
     */
    private void requestTopDynamics(final String groupId, final String updateTime) {
        GroupDynamicsRequest groupDynamicsRequest = new GroupDynamicsRequest(null);
        groupDynamicsRequest.setParam(groupId, getLocalUpdateTime(groupId));
        RequestManager.getInstance().executeObservable(groupDynamicsRequest).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NetworkResponse2<GroupDynamicsRequest.GroupDynamicsResult>>() {
                    @Override
                    public void accept(NetworkResponse2<GroupDynamicsRequest.GroupDynamicsResult> result) throws Exception {
                        onResponse(result);
                    }

                    public void onResponse(NetworkResponse2<GroupDynamicsRequest.GroupDynamicsResult> response) throws Exception {
                        // A failed or null response, or one without a dynamics list, is dropped
                        // without touching the view or the cache.
                        if (response != null && response.isSuccess() && response.getResult() != null && response.getResult().dynamics != null) {
                            List<DynamicMessage> dynamics = new ArrayList<>();
                            for (int i = 0; i < response.getResult().dynamics.size(); i++) {
                                DynamicMessage dm = response.getResult().dynamics.get(i);
                                dynamics.add(dm);
                                // Deleted dynamics stay in the list; each one also raises a
                                // warning on the view carrying its type.
                                if(dm.isDeleted()){
                                    view.showWarning(dm.getDynamicType());
                                }
                            }
                            // An empty result skips both the cache write and the view update.
                            if (dynamics.size() > 0) {
                                saveAndNotify(groupId, updateTime, dynamics);
                            }
                        }
                    }
                });
    }

    /**
     * Decides whether the server's updateTime is newer than the cached one. Example: updateTime
     * "200" with cached "150" gives "200".compareTo("150") > 0, so true; cached "200" or "250"
     * gives false; an empty or "0" cache gives true.
     */
    private boolean needsRefresh(String groupId, String updateTime) {
        boolean needsRefresh = true;
        String localUpdateTime = ChatTopCacheItem.queryUpdateTime(groupId);
        // A missing or "0" server time never triggers a refresh, whatever the cache holds.
        if (TextUtils.isEmpty(updateTime) || TextUtils.equals(updateTime, "0")) {
            needsRefresh = false;
        } else if (!TextUtils.isEmpty(localUpdateTime) && !TextUtils.equals(localUpdateTime, "0")) {
            // Strings are compared character by character from the left, not as numbers.
            if (updateTime.compareTo(localUpdateTime) <= 0)
                needsRefresh = false;
        }
        return needsRefresh;
    }

    /**
     * Writes the dynamics to the cache on a computation thread, then routes each one by type on
     * the main thread: NOTICE goes to refreshUserInfo and WORKFLOW to showUserInfo. A deleted item
     * is replaced by null. Other types are written to the cache but not shown.
     */
    private void saveAndNotify(final String groupId, final String updateTime, final List<DynamicMessage> dynamics) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                ChatTopCacheItem.bulkInsertDB(dynamics, updateTime, groupId);
                // The single placeholder item lets the main-thread consumer run only after the
                // insert has finished.
                e.onNext(new Object());
                e.onComplete();

            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if(dynamics != null){
                    for (int i = 0; i < dynamics.size(); i++) {
                        if(TextUtils.equals(dynamics.get(i).getDynamicType(), "NOTICE")) {
                            view.refreshUserInfo(dynamics.get(i).isDeleted() ? null : dynamics.get(i),false);
                        }else if(TextUtils.equals(dynamics.get(i).getDynamicType(), "WORKFLOW")) {
                            view.showUserInfo(dynamics.get(i).isDeleted() ? null : dynamics.get(i));
                        }
                    }
                }
            }
        });
    }

    /**
     * Long.valueOf throws NumberFormatException for a cached time that is not numeric;
     * null or empty maps to 0.
     */
    private long getLocalUpdateTime(String groupId) {
        String localTime = ChatTopCacheItem.queryUpdateTime(groupId);
        return TextUtils.isEmpty(localTime) ? 0 : Long.valueOf(localTime);
    }

    /**
     * Entry point. Runs the cache comparison off the main thread and, only when it yields true,
     * starts the network request from the main thread.
     */
    public void checkAndRefresh(final String groupId, final String updateTime) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(needsRefresh(groupId, updateTime));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                refreshIfNeeded((Boolean) o);
            }

            public void refreshIfNeeded(Boolean needsRefresh) throws Exception {
                if (needsRefresh)
                    requestTopDynamics(groupId, updateTime);
            }
        });
    }

}
