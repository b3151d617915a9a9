/*
 * Loads the app list shown in a group chat, flags apps as new and hands the list to the view.
 * getAppList and updateGroupApp build the list on an io thread from the group's cached app list,
 * which is refreshed through AppListManager when the group's app update time is newer. getAppList
 * alone falls back to a default list chosen by title and type. Their main-thread consumers show
 * the list, then call markRedApps, which compares red timestamps with the
 * RedCircleAppListCacheItem store and may show the list again. markRedAppRead stores an app's red
 * timestamp and sets the view refreshing.
 */
package com.galvonex.im.chat.loader;

import android.text.TextUtils;

import com.melvenix.android.ui.view.MainView;
import com.dornemex.eas.eclite.cache.GroupAppListCacheItem;
import com.dornemex.eas.eclite.cache.RedCircleAppListCacheItem;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.domain.GroupAppList;
import com.galvonex.im.chat.info.AppGroupInfo;
import com.galvonex.im.chat.info.ChatParams;
import com.galvonex.utils.AppListManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GroupAppPresenter {

    /**
     * Also read from io threads, through getCurrentTitle inside the Observable bodies.
     */
    private MainView view;

    public GroupAppPresenter(MainView view) {
        this.view = view;
    }

    private List<GroupAppInfo> parseGroupApps(GroupAppList data) {
        return AppListManager.parseAppList(data);
    }

    /**
     * Collects the apps' FIDs in list order; null input gives null rather than an empty list.
     */
    private List<String> getAppIds(List<GroupAppInfo> apps) {
        List<String> appIds = null;
        if (apps != null) {
            appIds = new ArrayList<>();
            for (int i = 0; i < apps.size(); i++)
                appIds.add(apps.get(i).getGroupAppFID());
        }
        return appIds;
    }

    /**
     * Returns null without touching the cache when groupId is empty or appUpdateTime is empty or
     * "0". Otherwise, appUpdateTime "300" against cached "250" gives compareTo > 0, so
     * updateGroupAppList runs first; against cached "300" it does not. Either way the list is then
     * parsed from the cache.
     */
    private List<GroupAppInfo> refreshCachedApps(String groupId, String appUpdateTime, String publicId, String currentTitle) {
        List<GroupAppInfo> cachedApps = null;
        if (!TextUtils.isEmpty(appUpdateTime) && !TextUtils.equals(appUpdateTime, "0") && !TextUtils.isEmpty(groupId)) {
            String updateTime = GroupAppListCacheItem.queryUpdateTime(groupId);
            if (updateTime == null || appUpdateTime.compareTo(updateTime) > 0)
                AppListManager.updateGroupAppList(groupId, appUpdateTime, publicId, currentTitle);
            cachedApps = parseGroupApps(GroupAppListCacheItem.getGroupAppBean(groupId));
        }
        return cachedApps;
    }

    /**
     * Stores this app's red timestamp on an io thread, then turns on the view's refreshing state
     * on the main thread.
     */
    public void markRedAppRead(final GroupAppInfo groupAppInfo) {
        Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                RedCircleAppListCacheItem.updateRedTimeStamp(groupAppInfo);

                e.onNext(new Object());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                view.setRefreshing(true);

            }
        });


    }

    /**
     * True as soon as one app has isNew == 1; null or empty input gives false.
     */
    public boolean hasNewApp(List<GroupAppInfo> apps) {
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).getIsNew() == 1)
                    return true;
            }
        }
        return false;
    }

    /**
     * Null input does nothing.
     */
    public void markRedApps(final List<GroupAppInfo> groupApps) {
        if (groupApps != null) {
            Observable.create(new ObservableOnSubscribe<List<GroupAppInfo>>() {
                @Override
                public void subscribe(ObservableEmitter<List<GroupAppInfo>> e) throws Exception {
                    // The copy holds the same GroupAppInfo objects, so setIsNew below also changes
                    // the caller's items.
                    List<GroupAppInfo> apps = new ArrayList<>();
                    apps.addAll(groupApps);
                    List<GroupAppInfo> redApps = RedCircleAppListCacheItem.getRedAppListByIDs(getAppIds(groupApps));
                    // With no stored red list the stream completes without emitting, so the view
                    // is not updated again.
                    if (redApps == null) {
                        e.onComplete();
                    } else {
                        for (int i = 0; i < redApps.size(); i++) {
                            for (int m = 0; m < apps.size(); m++) {
                                // An app is flagged only when both entries have a timestamp, the
                                // FIDs match, and the app's timestamp sorts higher as a string.
                                // For example, "1700" against the stored "1650" sets isNew to 1,
                                // while an equal or smaller value leaves isNew unchanged.
                                if (!TextUtils.isEmpty(redApps.get(i).getRedTimeStamp()) && !TextUtils.isEmpty(apps.get(m).getRedTimeStamp())) {
                                    if (TextUtils.equals(apps.get(m).getGroupAppFID(), redApps.get(i).getGroupAppFID())) {

                                        if (apps.get(m).getRedTimeStamp().compareTo(redApps.get(i).getRedTimeStamp()) > 0) {
                                            apps.get(m).setIsNew(1);
                                        }
                                    }
                                }
                            }
                        }
                        if (apps != null) {
                            e.onNext(apps);
                        }
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                @Override
                public void accept(Object object) throws Exception {
                    // Shown with the enabled flag false, unlike the first display in getAppList,
                    // which uses params.isEnabled().
                    showApps((List<GroupAppInfo>) object);
                }

                public void showApps(final List<GroupAppInfo> apps) throws Exception {
                    view.showList(apps, false);
                }
            });
        }

    }

    /**
     * Chooses the chat's apps on an io thread. A chat with a public id, the one listed user, or a
     * group type other than 1 or 2 emits nothing, so the view is not called. Otherwise the group's
     * cached list is used if refreshCachedApps returns one, else AppListManager.getAppsByGroup
     * with the title and a type string.
     */
    public void getAppList(final ChatParams params) {
        final String publicId = params.getPublicId();
        final ChatGroup chatGroup = params.getGroup();
        final String crtUserId = params.getUserId();

        Observable.create(new ObservableOnSubscribe<List<GroupAppInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<GroupAppInfo>> e) throws Exception {
                if (!TextUtils.isEmpty(publicId)) {
                    e.onComplete();
                } else if (TextUtils.equals(crtUserId, "XT-0060b6fb-b5e9-4764-a36d-e3be66276586")) {
                    e.onComplete(); // 该用户不显示群应用
                } else if (chatGroup == null || chatGroup.groupType == 1 || chatGroup.groupType == 2) {
                    // Type string used when there is no group; with a group it becomes the group's
                    // type, "1" or "2".
                    String publicId = "1";
                    String currentTitle = view.getCurrentTitle();
                    List<GroupAppInfo> cachedApps = null;
                    if (chatGroup != null) {
                        publicId = String.valueOf(chatGroup.groupType);
                        cachedApps = refreshCachedApps(chatGroup.groupId, chatGroup.appUpdateTime, publicId, currentTitle);
                    }

                    if (cachedApps == null) {
                        cachedApps = AppListManager.getAppsByGroup(currentTitle, publicId);
                    }

                    // A null list emits nothing, so only onComplete follows and the view keeps its
                    // current list.
                    if (cachedApps != null) {
                        e.onNext(cachedApps);
                    }
                    e.onComplete();
                } else {
                    e.onComplete();
                }
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {

            @Override
            public void accept(Object object) throws Exception {
                showApps((List<GroupAppInfo>) object);
            }

            public void showApps(final List<GroupAppInfo> apps) throws Exception {
                view.showList(apps, params.isEnabled());
                // The red-timestamp pass follows the first display and may show the list a second
                // time with new apps flagged.
                markRedApps(apps);
            }
        });
    }

    /**
     * Copies the new app update time onto the group object before rebuilding, so refreshCachedApps
     * compares against it. A null group does nothing.
     */
    public void updateGroupApp(final AppGroupInfo appGroupInfo) {
        final ChatGroup chatGroup = appGroupInfo.getGroup();
        if (chatGroup != null) {
            chatGroup.appUpdateTime = appGroupInfo.getAppUpdateTime();
            Observable.create(new ObservableOnSubscribe<List<GroupAppInfo>>() {
                @Override
                public void subscribe(ObservableEmitter<List<GroupAppInfo>> e) throws Exception {
                    String currentTitle = view.getCurrentTitle();
                    String publicId = String.valueOf(chatGroup.groupType);
                    List<GroupAppInfo> cachedApps = refreshCachedApps(chatGroup.groupId, chatGroup.appUpdateTime, publicId, currentTitle);
                    // There is no default-list fallback here; a null result leaves the view as it
                    // was.
                    if (cachedApps != null) {
                        e.onNext(cachedApps);
                    }
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {

                @Override
                public void accept(Object object) throws Exception {
                    showApps((List<GroupAppInfo>) object);
                }

                public void showApps(final List<GroupAppInfo> apps) throws Exception {
                    view.showList(apps, false);
                    markRedApps(apps);
                }
            });
        }

    }
}
