/*
 * Static helpers for group classifications, used as message-list filters. They combine server
 * requests made through RequestManager observables, a local ClassifyTypeDao cache, and the
 * selected filter id read from TeamSettings.getGroupFilterMode. The ids "0", "1", "2" and "3" are
 * built-in filters with fixed titles. Any other id is treated as a custom classify and looked up
 * in the dao. Results return either through callbacks run on the main thread or as FilterBase and
 * FilterState events posted to the bus.
 */
package com.galvonex.im.group.classify;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.domain.AppClassify;
import com.galvonex.im.group.classify.cache.ClassifyTypeDao;
import com.galvonex.im.group.filter.model.FilterBase;
import com.galvonex.im.group.filter.model.FilterState;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.ClassifyListRequest;
import com.galvonex.request.DeleteClassifyRequest;
import com.galvonex.request.GroupClassifyListRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class GroupClassifyRepository {

    /**
     * Receives the group ids returned for one classify.
     */
    public interface GroupIdsCallback {
        void onGroupIds(List<String> groups);
    }

    /**
     * Receives whether the server reported success.
     */
    public interface ApplyCallback {
        void onApplied(boolean success);
    }

    /**
     * An empty id returns at once without calling the callback. Otherwise the id is sent in a
     * DeleteClassifyRequest, and the callback gets response.isSuccess() on the main thread.
     */
    public static void applyGroupFilter(String filterId, final ApplyCallback callback) {
        if (TextUtils.isEmpty(filterId)) return;
        DeleteClassifyRequest request = new DeleteClassifyRequest(null);
        request.setParam(filterId);
        RequestManager.getInstance().executeObservable(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NetworkResponse2<DeleteClassifyRequest.DeleteClassifyResult>>() {
                    @Override
                    public void accept(NetworkResponse2<DeleteClassifyRequest.DeleteClassifyResult> response) throws Exception {
                        if (callback != null) {
                            callback.onApplied(response.isSuccess());
                        }
                    }
                });
    }

    /**
     * An empty id returns without calling the callback. The full classify list is refreshed first,
     * as a separate request, with timestamp 0 so that notifyClassify is not stored. After that,
     * the group list for this classify is requested.
     */
    public static void refreshClassify(final String classifyId, final long timestamp, final GroupIdsCallback callback) {
        if (TextUtils.isEmpty(classifyId)) return;
        fetchClassifyList(0);
        GroupClassifyListRequest request = new GroupClassifyListRequest(null);
        request.setParam(classifyId, 0L);
        RequestManager.getInstance().executeObservable(request)
                .flatMap(new Function<NetworkResponse2<GroupClassifyListRequest.GroupClassifyListResult>, ObservableSource<List<String>>>() {
                    @Override
                    public ObservableSource<List<String>> apply(final NetworkResponse2<GroupClassifyListRequest.GroupClassifyListResult> response) throws
                            Exception {
                        // On success, the timestamp is saved and the local dao reassigns the
                        // returned groups. This happens inside flatMap, before the switch to the
                        // main thread.
                        if (response.isSuccess() && response.getResult() != null) {
                            TeamSettings.putLong("notifyGroupClassify", timestamp);
                            ClassifyTypeDao.getInstance().reassignGroupsClassify(response.getResult().groups, response.getResult().classifyId);
                        }
                        // The inner observable emits groupIds only if they are present. Otherwise
                        // it just completes, and the callback is never called.
                        return Observable.create(new ObservableOnSubscribe<List<String>>() {

                            @Override
                            public void subscribe(ObservableEmitter<List<String>> e) throws
                                    Exception {
                                if (response.getResult() != null && response.getResult().groupIds != null) {
                                    e.onNext(response.getResult().groupIds);
                                }
                                e.onComplete();
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {

                    @Override
                    public void accept(List<String> groupIds) throws Exception {
                        onGroupIdsLoaded(groupIds);
                    }

                    public void onGroupIdsLoaded(List<String> groupIds) throws Exception {
                        // If this classify is the selected filter, a selected FilterState is
                        // posted before the callback runs.
                        if (TextUtils.equals(TeamSettings.getGroupFilterMode(), classifyId)) {
                            FilterState state = new FilterState();
                            state.selected = true;
                            BusProvider.getBus().postToMainThread(state);
                        }
                        if (callback != null) {
                            callback.onGroupIds(groupIds);
                        }
                    }
                });
    }

    /**
     * The ids "0" to "3" produce new AppClassify objects with localized titles. Any other id
     * returns whatever the dao holds for it.
     */
    public static AppClassify getCurrentFilter() {
        String filterId = TeamSettings.getGroupFilterMode();
        AppClassify classify = null;
        if (TextUtils.equals(filterId, "0")) {
            classify = new AppClassify("0", SystemUtils.getString2(R.string.show_all_message), false);
        } else if (TextUtils.equals(filterId, "1")) {
            classify = new AppClassify("1", SystemUtils.getString2(R.string.show_unread_message), false);
        } else if (TextUtils.equals(filterId, "2")) {
            classify = new AppClassify("2", SystemUtils.getString2(R.string.show_import_group), false);
        } else if (TextUtils.equals(filterId, "3")) {
            classify = new AppClassify("3", SystemUtils.getString2(R.string.group_filter_title), false);
        } else {
            classify = ClassifyTypeDao.getInstance().getClassifyById(filterId);
        }
        return classify;
    }

    /**
     * Only "0", "1" and "2" count as built-in here, so "3" and any custom id return true.
     */
    public static boolean isCustomFilter() {
        String filterId = TeamSettings.getGroupFilterMode();
        return !(TextUtils.equals(filterId, "0") || TextUtils.equals(filterId, "1") || TextUtils.equals(filterId, "2"));
    }

    /**
     * The order is fixed: the three built-ins, then the dao's non-recommend classifies, then "3"
     * last. With two custom classifies, the list has six entries.
     */
    public static List<AppClassify> getFilterList() {
        List<AppClassify> classifies = new ArrayList<>();
        classifies.add(new AppClassify("0", SystemUtils.getString2(R.string.show_all_message), false));
        classifies.add(new AppClassify("1", SystemUtils.getString2(R.string.show_unread_message), false));
        classifies.add(new AppClassify("2", SystemUtils.getString2(R.string.show_import_group), false));

        List<AppClassify> list = ClassifyTypeDao.getInstance().queryNonRecommendClassifies();
        if (list != null && list.size() > 0) {
            classifies.addAll(list);
        }
        classifies.add(new AppClassify("3", SystemUtils.getString2(R.string.group_filter_title), false));
        return classifies;
    }

    /**
     * The response is handled on whatever thread the request emits on, because no observeOn is
     * applied.
     */
    public static void fetchClassifyList(final long timestamp) {
        ClassifyListRequest request1 = new ClassifyListRequest(null);
        RequestManager.getInstance().executeObservable(request1)
                .subscribe(new Consumer<NetworkResponse2<ClassifyListRequest.ClassifyListResult>>() {

                    @Override
                    public void accept(NetworkResponse2<ClassifyListRequest.ClassifyListResult> response) throws Exception {
                        if (response.isSuccess() && response.getResult() != null) {
                            // has_groupify becomes true only when the server returned at least one
                            // classify.
                            AppSettings.putBoolean("has_groupify", (response.getResult().classifies.size() > 0));
                            AppSettings.putBoolean("fetch_group_filter", false);
                            // A zero timestamp leaves notifyClassify unchanged, which is how
                            // refreshClassify skips it.
                            if (timestamp != 0) TeamSettings.putLong("notifyClassify", timestamp);
                            // The local classify list is replaced as a whole before FilterBase
                            // tells listeners to reload.
                            ClassifyTypeDao.getInstance().replaceAllClassifies(response.getResult().classifies);
                            BusProvider.getBus().postToMainThread(new FilterBase());
                        }
                    }
                });
    }

}
