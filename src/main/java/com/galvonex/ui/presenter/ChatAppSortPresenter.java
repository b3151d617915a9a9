/*
 * Loads a group's app panel, saves a new app order and removes apps, reporting each result back to
 * the view collaborator. setIntent must run before start or any request, because every request
 * takes groupId, groupType and groupRange from the fields it fills. loadAppList turns the server
 * response into a list of GroupAppInfo in two flatMap steps. It compares the server's list with
 * the local AppListCacheItem cache through diffAppList. Each pipeline switches to the Android main
 * thread before calling the view, and each ends with onSaveClicked on both its success and its
 * error path.
 */
package com.galvonex.ui.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.cache.AppListCacheItem;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.domain.GroupAppList;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.DeleteAppFromPanelRequest;
import com.galvonex.request.GroupAppListByGidRequest;
import com.galvonex.request.SortPanelRequest;
import com.galvonex.ui.activity.ChatAppSortActivity;
import com.galvonex.ui.contract.GroupChatContract;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * chat group app sortting logic
 */

public class ChatAppSortPresenter implements GroupChatContract.View2 {

    /**
     * Collaborator that receives every UI callback. It is passed in through the constructor and is
     * never reassigned.
     */
    private GroupChatContract.Presenter view;

    /**
     * Set only by setIntent; they stay null until it runs with a non-null Intent.
     */
    private String groupId;
    private String groupType;
    private String groupRange;

    public ChatAppSortPresenter(GroupChatContract.Presenter presenter) {
        view = presenter;
    }

    /////////////////////////////////////////////////////////////////////
    //////       对比应用列表
    /////////////////////////////////////////////////////////////////////
    private List<String> diffAppList(List<GroupAppInfo> serverInfo, List<GroupAppInfo> localInfo) {
        // A null local list gives null rather than an empty list. serverInfo must be non-null,
        // because its size() is read right after.
        if (localInfo == null) {
            return null;
        }
        List<String> appList = new ArrayList<>();
        // For each server entry, index counts how many local entries were scanned before the inner
        // loop stopped. It ends at j + 1 when a match is found at position j.
        for (int i = 0; i < serverInfo.size(); i++) {
            int index = 0;

            for (int j = 0; j < localInfo.size(); j++) {
                index++;
                if (TextUtils.equals(localInfo.get(j).getGroupAppFID(), serverInfo.get(i).getGroupAppFID())) {
                    if ((!TextUtils.isEmpty(localInfo.get(j).getUpdateTimeStamp()) && !TextUtils.isEmpty(serverInfo.get(i).getUpdateTimeStamp())) && (serverInfo.get(i).getUpdateTimeStamp()
                            .compareTo(localInfo.get(j).getUpdateTimeStamp()) > 0)) {
                        index = localInfo.size() - 1;
                    }
                    break;
                }
            }
            // With no local entry sharing the groupAppFID, the inner loop runs to the end and
            // index equals localInfo.size(), so the id is collected. Example: three local entries
            // and no match leave index at 3.
            if (index == localInfo.size()) {
                appList.add(serverInfo.get(i).getGroupAppFID());
            }
        }
        return appList;
    }

    public void loadAppList() {
        // The request below is built from the three group fields, so setIntent must already have
        // run.
        view.removeMember(CursorUtils.getStringById(R.string.ext_221));
        GroupAppListByGidRequest request = new GroupAppListByGidRequest(null);
        request.setParam(groupId, groupType, groupRange);
        RequestManager.getInstance().executeObservable(request)
                .flatMap(new Function<Object, ObservableSource<GroupAppList>>() {
                    @Override
                    public ObservableSource<GroupAppList> apply(Object o) throws Exception {
                        return extractAppList((NetworkResponse2<GroupAppListByGidRequest.GroupAppInfoResult>) o);
                    }

                    private ObservableSource<GroupAppList> extractAppList(NetworkResponse2<GroupAppListByGidRequest.GroupAppInfoResult> response) throws Exception {
                        // A response that is missing, or has no result or no groupAppInfo, becomes
                        // an error and goes to the second subscribe consumer. Otherwise fromArray
                        // emits that single object.
                        return response != null && response.getResult() != null && response.getResult().groupAppInfo != null ?
                                Observable.fromArray(response.getResult().groupAppInfo) : Observable.error(new Throwable("error"));
                    }
                })
                .flatMap(new Function<Object, ObservableSource<List<GroupAppInfo>>>() {
                    @Override
                    public ObservableSource<List<GroupAppInfo>> apply(Object o) throws Exception {
                        return toAppList((GroupAppList) o);
                    }

                    private ObservableSource<List<GroupAppInfo>> toAppList(GroupAppList info) throws Exception {
                        if (info != null && info.getAppList() != null) {

                            JSONObject js = null;
                            try {
                                js = new JSONObject(info.getAppList());
                                // The payload is a JSON string whose "appList" array holds objects
                                // with groupAppFID and updateTimeStamp. The ids are gathered in
                                // server order for the cache lookup.
                                JSONArray appacity = js.optJSONArray("appList");
                                List<GroupAppInfo> serverPanel = new ArrayList<>();
                                List<GroupAppInfo> localPanel = new ArrayList<>();
                                List<String> appIds = new ArrayList<>();
                                for (int k = 0; k < appacity.length(); k++) {
                                    GroupAppInfo groupAppInfo = new GroupAppInfo();
                                    groupAppInfo.setGroupAppFID(appacity.optJSONObject(k).optString("groupAppFID"));
                                    groupAppInfo.setUpdateTimeStamp(appacity.optJSONObject(k).optString("updateTimeStamp"));
                                    serverPanel.add(groupAppInfo);
                                    appIds.add(appacity.optJSONObject(k).optString("groupAppFID"));
                                }
                                // The cache is queried by the server's ids. A null result is
                                // replaced by an empty list, so diffAppList never sees null here.
                                localPanel = AppListCacheItem.getAppListByIDs(appIds);
                                if (localPanel == null) {
                                    localPanel = new ArrayList<>();
                                }

                                // If any server id needs attention, the cache is read again with
                                // the same ids. Otherwise the list already fetched is emitted.
                                // fromArray(list) emits the whole list as one item.
                                List<String> appList = diffAppList(serverPanel, localPanel);
                                if (appList != null && appList.size() > 0) {
                                    return Observable.fromArray(AppListCacheItem.getAppListByIDs(appIds));
                                } else {
                                    return Observable.fromArray(localPanel);
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is not treated as an error: it yields an empty
                                // list, so the UI shows no apps instead of the error message.
                                return Observable.fromArray(new ArrayList<GroupAppInfo>());
                            }

                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The item is the List emitted by the previous step. It is handed to
                        // onMembersSelected after onSaveClicked.
                        showAppList((List<GroupAppInfo>) o);
                    }

                    private void showAppList(List<GroupAppInfo> apps) throws Exception {
                        view.onSaveClicked();
                        view.onMembersSelected(apps);
                    }
                }, new Consumer<Object>() {

                    @Override
                    public void accept(Object o) throws Exception {
                        showError((Throwable) o);
                    }

                    private void showError(Throwable t) throws Exception {
                        view.onSaveClicked();
                        // Any error in the chain ends here, including the missing-result case from
                        // the first flatMap, and shows the ext_222 message.
                        view.onKeywordChanged(CursorUtils.getStringById(R.string.ext_222));
                    }
                });
    }

    /**
     * Saves the panel order given as sortAppStr. An empty string sends no request and only calls
     * onSaveClicked.
     */
    @Override
    public void showGroupMembers(String sortAppStr, List<GroupAppInfo> member) {
        if (TextUtils.isEmpty(sortAppStr)) {
            view.onSaveClicked();
            return;
        }
        SortPanelRequest request = new SortPanelRequest(null);
        request.setParam(groupId, groupType, groupRange, sortAppStr);
        RequestManager.getInstance().executeObservable(request).flatMap(new Function<Object, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Object o) throws Exception {
                return toResult((NetworkResponse2<SortPanelRequest.SortPanelResult>) o);
            }

            private ObservableSource<Boolean> toResult(NetworkResponse2<SortPanelRequest.SortPanelResult> result) throws Exception {
                // Both a null response and a non-success response map to false, so the server's
                // error detail is not passed on.
                return result != null && result.isSuccess() ?
                        Observable.fromArray(true) : Observable.fromArray(false);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleResult((Boolean) o);
                    }

                    private void handleResult(Boolean success) throws Exception {
                        view.onSaveClicked();
                        // On success, after the ext_223 message, onSearchClicked and loadFirstPage
                        // are called in that order. A false result and a thrown error both show
                        // the same ext_224 message.
                        if (success) {
                            view.onKeywordChanged(CursorUtils.getStringById(R.string.ext_223));
                            view.onSearchClicked();
                            view.loadFirstPage();
                        } else {
                            view.onKeywordChanged(CursorUtils.getStringById(R.string.ext_224));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        view.onSaveClicked();
                        view.onKeywordChanged(CursorUtils.getStringById(R.string.ext_224));
                    }
                });
    }

    /////////////////////////////////////////////////////////////////////////
    ////// 移除应用
    /////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isNameValid(String groupAppId) {
        // Returns true at once for an empty id and sends nothing. For any other id it starts a
        // delete request and returns false before the result arrives. That result is reported
        // later through refresh or a message.
        if (TextUtils.isEmpty(groupAppId)) {
            return true;
        } else {
            view.removeMember(CursorUtils.getStringById(R.string.ext_219));
            DeleteAppFromPanelRequest request = new DeleteAppFromPanelRequest(null);
            request.setParam(groupId, groupType, groupRange, groupAppId);

            RequestManager.getInstance().executeObservable(request).flatMap(new Function<Object, ObservableSource<Boolean>>() {
                @Override
                public ObservableSource<Boolean> apply(Object o) throws Exception {
                    return toResult((NetworkResponse2<DeleteAppFromPanelRequest.DeleteAppFromPanelResult>) o);
                }

                private ObservableSource<Boolean> toResult(NetworkResponse2<DeleteAppFromPanelRequest.DeleteAppFromPanelResult> result) throws Exception {
                    return result != null && result.isSuccess() ? Observable.fromArray(true) : Observable.fromArray(false);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    handleResult((Boolean) o);
                }

                private void handleResult(Boolean isSuccess) throws Exception {
                    // Success calls only refresh. onSaveClicked runs only on the failure and error
                    // paths.
                    if (isSuccess) {
                        view.refresh();
                    } else {
                        view.onSaveClicked();
                        view.onKeywordChanged(CursorUtils.getStringById(R.string.ext_220));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable t) throws Exception {
                    view.onSaveClicked();
                    view.onKeywordChanged(CursorUtils.getStringById(R.string.ext_220));
                }
            });
            return false;
        }

    }

    @Override
    public void setIntent(Intent intent) {
        // A null Intent leaves the previous group values in place.
        if (intent != null) {
            groupId = intent.getStringExtra(ChatAppSortActivity.EXTRA_GROUP_ID);
            groupType = intent.getStringExtra(ChatAppSortActivity.EXTRA_GROUP_TYPE);
            groupRange = intent.getStringExtra(ChatAppSortActivity.EXTRA_GROUP_RANGE);
        }

    }

    @Override
    public void start() {
        // Starting means loading the app list, so the view gets a callback from loadAppList after
        // every start.
        loadAppList();
    }

}
