/*
 * Keeps a cached list of apps in step with the server and serves four in-memory app lists picked
 * by a range code and a type code. refreshAppList asks needsRefresh whether a fetch is due, then
 * downloads the list by eid; saveAppList replaces the database cache, records the save time and
 * calls loadCacheAsync, which refills the four static lists on an io thread. When
 * AppListCacheItem.hasAppConfig() is false, the lists come from the bundled defaultApp.json
 * instead. parseAppList compares server timestamps with cached rows and passes new or newer ids to
 * fetchAppDetails, which stores the details and posts a ChatParams(true) event to the main thread.
 */
package com.galvonex.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.AppListCacheItem;
import com.dornemex.eas.eclite.cache.GroupAppListCacheItem;
import com.dornemex.eas.eclite.cache.RedCircleAppListCacheItem;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.MenuItem;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.domain.GroupAppList;
import com.galvonex.im.chat.info.ChatParams;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.GroupAppDetailRequest;
import com.galvonex.request.GroupAppListByEidRequest;
import com.galvonex.request.GroupAppListByGidRequest;
import com.galvonex.ui.view.cn.qqtheme.framework.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListManager {


    // 本地预存的常用应用
    private static List<GroupAppInfo> appsRange1Type2 = new ArrayList<GroupAppInfo>();
    /**
     * The four lists are shared between threads: loadCacheAsync and parseDefaultApps change them
     * on a background thread, and getAppsByGroup hands out these same objects, so a caller holding
     * one may see it cleared when the cache reloads.
     */
    private static List<GroupAppInfo> appsRange1Type1 = new ArrayList<GroupAppInfo>();
    private static List<GroupAppInfo> appsRange2Type2 = new ArrayList<GroupAppInfo>();
    private static List<GroupAppInfo> appsRange2Type1 = new ArrayList<GroupAppInfo>();

    /**
     * 判断哪些app是需要单独拉取详细信息
     */
    public static List<String> getChangedAppIds(List<GroupAppInfo> serverAppList, List<GroupAppInfo> cacheAppList) {
        // A null cache gives null, not an empty list, and parseAppList treats that as nothing to
        // fetch; a null serverAppList throws in the loop below.
        if (cacheAppList == null) {
            return null;
        }

        List<String> changedIds = new ArrayList<>();

        for (int i = 0; i < serverAppList.size(); i++) {
            for (int j = 0; j < cacheAppList.size(); j++) {
                if (TextUtils.equals(cacheAppList.get(j).getGroupAppFID(), serverAppList.get(i).getGroupAppFID())) {
                    // Timestamps are compared as strings, so the order is only right for stamps of
                    // equal width: server "20170102" against cache "20170101" gives compareTo > 0,
                    // and the id is added; an empty stamp on either side never counts as changed.
                    if (!TextUtils.isEmpty(cacheAppList.get(j).getUpdateTimeStamp()) && !TextUtils.isEmpty(serverAppList.get(i).getUpdateTimeStamp())
                            && serverAppList.get(i).getUpdateTimeStamp().compareTo(cacheAppList.get(j).getUpdateTimeStamp()) > 0) {
                        changedIds.add(serverAppList.get(i).getGroupAppFID());
                    }
                    // Only the first cached row with a matching id is checked; later rows with the
                    // same id are ignored.
                    break;
                }
            }
        }
        // The second pass uses GroupAppInfo.equals through contains, so it adds any server entry
        // that equals no cached entry, in addition to the ids found by timestamp above.
        for (int i = 0; i < serverAppList.size(); i++) {
            if (!cacheAppList.contains(serverAppList.get(i))) {
                changedIds.add(serverAppList.get(i).getGroupAppFID());
            }
        }

        return changedIds;
    }

    /**
     * Builds a MenuItem whose url field holds a query string. For example, groupId "g1", eid "e",
     * an empty subType, groupType "2" and groupRange "1" give
     * "groupId=g1&eid=e&subType=COMPANY&groupType=2&groupRange=1". Values are appended as they
     * are, with no encoding.
     */
    public static MenuItem buildGroupAppRequest(String groupId, String groupType, String groupRange) {
        MenuItem request = new MenuItem();
        request.setAppid("10541");
        request.setName("");
        String jsonParams = "";
        StringBuilder sb = new StringBuilder();

        // An empty groupId drops the whole groupId pair, so the string starts at eid.
        if (!TextUtils.isEmpty(groupId)) {
            sb.append("groupId=");
            sb.append(groupId);
            sb.append("&");
        }
        sb.append("eid=");
        sb.append(CurrentUser.get().open_eid);
        sb.append("&");
        sb.append("subType=");
        sb.append(TextUtils.isEmpty(CurrentUser.get().subType) ? "COMPANY" : CurrentUser.get().subType);
        sb.append("&");
        sb.append("groupType=");
        sb.append(groupType);
        sb.append("&");
        sb.append("groupRange=");
        sb.append(groupRange);
        sb.append("&");

        // Each pair ends in "&", so this cut removes the last one; the builder is never empty
        // here, because eid and the following pairs are always appended.
        if (sb.length() > 0)
            jsonParams = sb.substring(0, sb.length() - 1);
        if (!TextUtils.isEmpty(jsonParams))
            request.setUrl(jsonParams);

        return request;
    }

    /**
     * Parses the "appList" array from the JSON string into id and timestamp records, then loads
     * the cached rows for those ids. Any that getChangedAppIds reports as new or newer are fetched
     * in the background, and the cached rows are returned as they were before that fetch ends.
     */
    public static List<GroupAppInfo> parseAppList(GroupAppList groupAppList) {
        if (groupAppList == null || groupAppList.getAppList() == null) {
            return null;
        }

        List<GroupAppInfo> listServerApp = new ArrayList<>();
        List<GroupAppInfo> listCacheApp = new ArrayList<>();
        List<String> ids = new ArrayList<>();

        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(groupAppList.getAppList());
            JSONArray appArray = jsonObj.getJSONArray("appList");

            for (int i = 0; i < appArray.length(); i++) {
                GroupAppInfo groupAppInfo = new GroupAppInfo();
                JSONObject appObj = appArray.optJSONObject(i);

                // Entries that are not JSON objects are skipped; an entry without groupAppFID
                // still adds an empty id.
                if (appObj == null) {
                    continue;
                }

                groupAppInfo.setGroupAppFID(appObj.optString("groupAppFID"));
                groupAppInfo.setUpdateTimeStamp(appObj.optString("updateTimeStamp"));
                listServerApp.add(groupAppInfo);
                ids.add(appObj.optString("groupAppFID"));
            }
            // If the JSON is bad or has no appList array, the exception skips this step, and the
            // method returns the empty list created above, not null.
            listCacheApp = AppListCacheItem.getAppListByIDs(ids);
            List<String> changeIds = getChangedAppIds(listServerApp, listCacheApp);
            if (changeIds != null && changeIds.size() > 0) {
                fetchAppDetails(changeIds);
            }
        } catch (JSONException e) {

        }

        return listCacheApp;
    }

    /**
     * Runs on the io scheduler and returns at once; the empty consumer means no caller learns when
     * the lists are ready.
     */
    public static void loadCacheAsync() {

        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<Object> emitter) throws Exception {
                        try {
                            if (AppListCacheItem.hasAppConfig()) {
                                // Each old list is cleared before it is replaced, so anyone still
                                // holding the old object sees it empty. If a query throws, the
                                // lists already replaced keep their new data and the rest stay
                                // cleared.
                                appsRange1Type2.clear();
                                appsRange1Type2 = AppListCacheItem.queryAppList("1", "2");

                                appsRange1Type1.clear();
                                appsRange1Type1 = AppListCacheItem.queryAppList("1", "1");

                                appsRange2Type2.clear();
                                appsRange2Type2 = AppListCacheItem.queryAppList("2", "2");

                                appsRange2Type1.clear();
                                appsRange2Type1 = AppListCacheItem.queryAppList("2", "1");

                            } else {
                                // Without a cached config, the lists are filled from the bundled
                                // asset, read as UTF-8.
                                String defaultApps = readStream(MelvenixApplication.getContext().getAssets()
                                        .open("defaultApp.json"), "utf-8");
                                parseDefaultApps(defaultApps);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Completion is sent even after an exception, since the catch above only
                        // prints the stack trace.
                        emitter.onComplete();
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                });
    }

    /**
     * Joins the stream line by line, adding "\n" after each line, so "a\r\nb" becomes "a\nb\n". On
     * an IOException, the error is logged and the text read so far is returned.
     */
    private static String readStream(InputStream inputStream, String charsetName) {
        StringBuffer buffer = new StringBuffer();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charsetName));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                buffer.append(line);
                buffer.append("\n");
            }
            reader.close();
            inputStream.close();
        } catch (IOException ex) {
            ErrorLogger.error(ex);
        }

        return buffer.toString();
    }


    /**
     * Maps the string codes "1" and "2" to one of the four shared lists; for example, ("2", "1")
     * returns appsRange2Type1. Any other code gives null, and so does any call made before
     * loadCacheAsync has filled the lists.
     */
    public static List<GroupAppInfo> getAppsByGroup(String groupRange, String groupType) {
        if (TextUtils.equals("1", groupRange)) {
            if (TextUtils.equals("1", groupType)) {
                return appsRange1Type1;
            } else if (TextUtils.equals("2", groupType)) {
                return appsRange1Type2;
            }
        } else if (TextUtils.equals("2", groupRange)) {
            if (TextUtils.equals("1", groupType)) {
                return appsRange2Type1;
            } else if (TextUtils.equals("2", groupType)) {
                return appsRange2Type2;
            }
        }
        return null;
    }


    /**
     * A null list changes nothing. Otherwise the order matters: the whole cache is deleted before
     * the insert, the red-circle data is synced and the time is saved for needsRefresh, and only
     * then are the in-memory lists reloaded from the new cache.
     */
    public static void saveAppList(List<GroupAppInfo> appListByEid) {
        if (appListByEid != null) {
            AppListCacheItem.deleteAll();
            AppListCacheItem.bulkInsertDB(appListByEid);
            RedCircleAppListCacheItem.syncDataFromAppList(appListByEid);
            TeamSettings.saveAppUpdateTime(System.currentTimeMillis());

            AppListManager.loadCacheAsync();
        }

    }

    /**
     * Joins the ids with commas, so ["a", "b", "c"] is sent as "a,b,c".
     */
    public static void fetchAppDetails(List<String> changedIds) {
        GroupAppDetailRequest request = new GroupAppDetailRequest(null);
        String ids = "";
        for (int i = 0; i < changedIds.size(); i++) {
            ids += changedIds.get(i);
            if (i != changedIds.size() - 1) {
                ids += ",";
            }

        }
        request.setParam(ids);
        // The response is handled on a new thread. Only a successful, non-null result is written
        // to the cache and announced with ChatParams(true); failures are dropped silently.
        RequestManager.getInstance().executeObservable(request)
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(new io.reactivex.functions.Consumer<NetworkResponse2<GroupAppDetailRequest.GroupAppDetailResult>>() {
                    @Override
                    public void accept(NetworkResponse2<GroupAppDetailRequest.GroupAppDetailResult> appDetailResponse) throws Exception {
                        if (appDetailResponse != null && appDetailResponse.isSuccess() && appDetailResponse.getResult() != null) {
                            AppListCacheItem.bulkInsertDB(appDetailResponse.getResult().apps, true);
                            RedCircleAppListCacheItem.syncDataFromAppList(appDetailResponse.getResult().apps);
                            BusProvider.postToMainThread(new ChatParams(true));
                        }
                    }
                });
    }

    /**
     * getIdentifier returns 0 for an unknown name, and Resources.getDrawable(0) throws
     * Resources.NotFoundException, so symbolName must name a drawable in the app package.
     */
    public static Drawable getDrawable(String symbolName) {
        Resources resource = MelvenixApplication.getContext().getResources();
        int drawableId = resource.getIdentifier(symbolName, "drawable", MelvenixApplication.getContext().getPackageName());
        return resource.getDrawable(drawableId);
    }

    /**
     * Uses executeSync and works on its returned response directly, so the result is stored on the
     * calling thread; the row is saved under the eid argument, and groupId is used only in the
     * request.
     */
    public static void updateGroupAppList(String groupId, final String eid, String groupType, String groupRange) {
        GroupAppListByGidRequest request = new GroupAppListByGidRequest(null);
        request.setParam(groupId, groupType, groupRange);

        NetworkResponse2<GroupAppListByGidRequest.GroupAppInfoResult> response =
                RequestManager.getInstance().executeSync(request);

        if (response != null && response.isSuccess() && response.getResult() != null) {
            GroupAppListCacheItem.insertOrUpdate(response.getResult().groupAppInfo, eid);
        }
    }

    /**
     * On success, the list is saved through saveAppList and a ChatParams(true) event is posted to
     * the main thread.
     */
    public static void refreshAppList(boolean force) {
        if (needsRefresh(force)) {
            GroupAppListByEidRequest request = new GroupAppListByEidRequest(null);
            RequestManager.getInstance().executeObservable(request)
                    .subscribe(new io.reactivex.functions.Consumer<NetworkResponse2<GroupAppListByEidRequest.GroupAppListResult>>() {
                        @Override
                        public void accept(NetworkResponse2<GroupAppListByEidRequest.GroupAppListResult> groupAppListResult2) throws Exception {
                            if (groupAppListResult2 != null && groupAppListResult2.isSuccess() && groupAppListResult2.getResult() != null) {
                                saveAppList(groupAppListResult2.getResult().appList);

                                BusProvider.postToMainThread(new ChatParams(true));
                            }
                        }
                    });
        }
    }

    /**
     * Returns true when force is set or no config is cached. Otherwise it checks the time since
     * saveAppList last ran: more than 60 s in short-update mode, or else more than 3 in the
     * hours-of-the-day part of the gap.
     */
    public static boolean needsRefresh(boolean force) {
        if (AppListCacheItem.hasAppConfig() && !force) {
            final long lastUpdate = TeamSettings.getAppUpdateTime();
            // A zero save time means no save was ever recorded, so a refresh is always due.
            if (lastUpdate == 0) {
                return true;
            }

            long past = System.currentTimeMillis() - lastUpdate;

            if (AppSettings.isShortTimeUpdateEidApp()) {
                if (past > 1000 * 60) {
                    return true;
                }
            } else {
                // Only the hours left over after whole days count: a 5 h gap gives day 0 and hour
                // 5, so it refreshes; a 26 h gap gives day 1 and hour 2, so it does not; a 2 h gap
                // does not either.
                long day = (past) / (1000 * 60 * 60 * 24);
                long hour = (past / (60 * 60 * 1000) - day * 24);

                return hour > 3;
            }

            return false;
        }
        return true;
    }

    /**
     * 解析本地预存常用应用的基本信息
     */
    private static void parseDefaultApps(String cityData) {

        // The lists are cleared first, so blank text, a missing "app" array or bad JSON leaves all
        // four empty.
        appsRange1Type2.clear();
        appsRange1Type1.clear();
        appsRange2Type2.clear();
        appsRange2Type1.clear();

        List<GroupAppInfo> apps = new ArrayList<>();

        if (StringUtils2
                .isNullOrBlank(cityData)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(cityData);
            if (jsonObj == null) {
                return;
            }

            JSONArray pulsarray = jsonObj.optJSONArray("app");
            if (pulsarray == null || pulsarray.length() <= 0
                    || pulsarray == null || pulsarray.length() <= 0) {
                return;
            }

            for (int i = 0; i < pulsarray.length(); i++) {
                JSONObject planobj = pulsarray.optJSONObject(i);
                if (planobj == null) {
                    continue;
                }

                GroupAppInfo groupAppInfo = new GroupAppInfo();
                groupAppInfo.setAppName(planobj.optString("appName"));
                groupAppInfo.setAppUrl(planobj.optString("appUrl"));
                groupAppInfo.setAppType(planobj.optInt("appType"));
                groupAppInfo.setIconUrl(planobj.optString("iconUrl"));
                groupAppInfo.setGroupRange(planobj.optInt("groupRange"));
                groupAppInfo.setGroupType(planobj.optInt("groupType"));
                apps.add(groupAppInfo);

                // The JSON groupType picks the first digit of the list name and the JSON
                // groupRange picks the second; 3 stands for both values. For example, groupRange 2
                // with groupType 1 goes only to appsRange1Type2, while groupRange 3 with groupType
                // 3 goes to all four. Codes other than 1, 2 and 3 go to no list.
                if (groupAppInfo.getGroupRange() == 3) {
                    if (groupAppInfo.getGroupType() == 3) {
                        appsRange1Type2.add(groupAppInfo);
                        appsRange1Type1.add(groupAppInfo);
                        appsRange2Type2.add(groupAppInfo);
                        appsRange2Type1.add(groupAppInfo);
                    } else if (groupAppInfo.getGroupType() == 1) {
                        appsRange1Type2.add(groupAppInfo);
                        appsRange1Type1.add(groupAppInfo);
                    } else if (groupAppInfo.getGroupType() == 2) {
                        appsRange2Type2.add(groupAppInfo);
                        appsRange2Type1.add(groupAppInfo);
                    }
                } else if (groupAppInfo.getGroupRange() == 2) {
                    if (groupAppInfo.getGroupType() == 3) {
                        appsRange1Type2.add(groupAppInfo);
                        appsRange2Type2.add(groupAppInfo);
                    } else if (groupAppInfo.getGroupType() == 1) {
                        appsRange1Type2.add(groupAppInfo);
                    } else if (groupAppInfo.getGroupType() == 2) {
                        appsRange2Type2.add(groupAppInfo);
                    }
                } else if (groupAppInfo.getGroupRange() == 1) {
                    if (groupAppInfo.getGroupType() == 3) {
                        appsRange1Type1.add(groupAppInfo);
                        appsRange2Type1.add(groupAppInfo);
                    } else if (groupAppInfo.getGroupType() == 1) {
                        appsRange1Type1.add(groupAppInfo);
                    } else if (groupAppInfo.getGroupType() == 2) {
                        appsRange2Type1.add(groupAppInfo);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
