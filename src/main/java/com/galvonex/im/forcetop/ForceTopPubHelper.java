/*
 * Gives callers two entry points to the force-top data. fetchGroupIds reads the stored pubs
 * through ForceTopPubDao and hands the callback the group ids of the ones still in force. Reading
 * the pubs also deletes expired rows and unpins their groups. refreshForceTop asks the server for
 * the current list. On success, it records the given update time under "forceTopUpdateTime" in
 * TeamSettings, then replaces the stored pubs and group pins with the result. A failed response
 * leaves both the stored time and the table unchanged.
 */
package com.galvonex.im.forcetop;

import android.text.TextUtils;

import com.melvenix.android.prefs.TeamSettings;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.ForceTopPubsRequest;
import com.galvonex.utils.DateFormatUtils;
import com.galvonex.utils.RxUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class ForceTopPubHelper {

    /**
     * Called once with the group ids; the list may be empty but is never null.
     */
    public interface GroupIdsCallback {
        void onGroupIdsLoaded(List<String> groupIds);
    }

    /**
     * 获取强制置顶公共号的groupid
     */
    public static void fetchGroupIds(final GroupIdsCallback callback) {
        RxUtils.subscribe(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                List<ForceTopPub> forceTopPubList = ForceTopPubDao.getInstance().getValidPubs();
                List<String> groupIdList = new ArrayList<>();
                if (forceTopPubList != null) {
                    for (ForceTopPub forceTopPub : forceTopPubList) {
                        // A pub counts only if it has a group id and its expiry is strictly later
                        // than now or empty. So a pub expiring exactly now is kept by the DAO but
                        // left out here.
                        if (forceTopPub != null && (!TextUtils.isEmpty(forceTopPub.groupId))
                                && (TextUtils.isEmpty(forceTopPub.expireTime) ||
                                DateFormatUtils.getCurrentTime() < Long.parseLong(forceTopPub.expireTime))) {
                            groupIdList.add(forceTopPub.groupId);
                        }
                    }
                }
                emitter.onNext(groupIdList);
                emitter.onComplete();
            }
        }, new Consumer<List<String>>() {
            @Override
            public void accept(List<String> groupIdList) throws Exception {
                if (callback != null) {
                    callback.onGroupIdsLoaded(groupIdList);
                }
            }
        });

    }

    /**
     * The time saved is the caller's value, not a server time, and it is stored only after a
     * successful, non-null result.
     */
    public static void refreshForceTop(final long updateTime) {
        final ForceTopPubsRequest request = new ForceTopPubsRequest(null);
        RequestManager.getInstance().executeObservable(request).subscribe(new Consumer<NetworkResponse2<ForceTopPubsRequest.ForceTopPubsResult>>() {
            @Override
            public void accept(NetworkResponse2<ForceTopPubsRequest.ForceTopPubsResult> result) throws Exception {
                if (result.isSuccess() && result.getResult() != null) {
                    TeamSettings.putLong("forceTopUpdateTime", updateTime);
                    List<ForceTopPub> pubs = result.getResult().pubs;
                    ForceTopPubDao.getInstance().replaceAll(pubs);
                }
            }
        });
    }

}
