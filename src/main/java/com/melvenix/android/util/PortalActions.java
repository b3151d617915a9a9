/*
 * Gathers the app-center actions. It opens a portal model by trying a web view, an installed
 * package, a scheme URL, a built-in screen and then per-type handling. It also resolves a
 * public-account id, first from the local person store and else from the server, then follows the
 * account and opens its page. It keeps app-list version stamps and fetches the user's panel apps,
 * saving the version and broadcasting a query action on success. It fills the tag rows of list
 * items. A static AtomicBoolean makes both fetch paths skip a new app-list fetch while one is
 * marked in flight.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.model.extra.TimestampHolder;
import com.melvenix.android.ui.activity.MyFileTmpActivity;
import com.melvenix.android.ui.activity.TodoActivity;
import com.melvenix.android.ui.appcenter.AppFlagPresenter;
import com.melvenix.android.ui.baseview.impl.TagHolder;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.PublicAccountInfoRequest;
import com.dornemex.eas.eclite.message.PersonDetailResponse;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.SendAdminMessageReq;
import com.dornemex.eas.eclite.message.openserver.xtapp.UserPanelAppsRequest;
import com.dornemex.eas.eclite.message.openserver.xtapp.UserPanelAppsResponse;
import com.dornemex.eas.eclite.message.publicaccount.EmptyResponse;
import com.dornemex.eas.eclite.message.publicaccount.SubscribePublicAccountRequest;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.AppPackageHelper;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher2;
import com.galvonex.checkin.activity.MobileCheckInActivity;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.ui.common.HighlightTagHolder;
import com.galvonex.ui.filelist.adapter.AppCenterTagHolder;
import com.galvonex.ui.view.cn.qqtheme.framework.util.DateUtils;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用操作封装
 * 
 */
public class PortalActions {
    /**
     * Set while an app-list fetch is in flight. The blocking path clears it after the send
     * returns, and the callback path clears it as soon as its callback runs.
     */
    private static AtomicBoolean fetchingAppList = new AtomicBoolean(false);

    /**
     * Receives the resolved person for an id, or null when the server reports failure or sends no
     * person.
     */
    public static interface ModelCallback {
        void onResult(Person model);
    }

    /**
     * Same as handleAppById. The callback runs after the local handling when the person is already
     * stored, and before it when the person has to come from the server.
     */
    public static void handleApp(Activity activity, String id, int type, ModelCallback cb) {
        handleAppById(activity, id, type, cb);
    }

    /**
     * 保存 应用列表的 更新时间
     * 
     * @param appListTime
     */
    public static void saveAppListVersionIfNewer(long appListTime) {
        // With nothing stored (0), any pushed time is taken and broadcast. Otherwise it must be
        // strictly greater: with 1000 stored, a push of 1000 does nothing, while 1001 is saved and
        // broadcast.
        long time = ClientConfig.getInstance().getAppLastCustAllListUpdateTime();
        if (time == 0) {
            // 之前从来没有收到通知,这是第一次收到通知,就直接拉取;
            ClientConfig.getInstance().setAppLastCustAllListUpdateTime(appListTime);

            LocalBroadcastManager.getInstance(CursorUtils.getAppContext())
                    .sendBroadcast(new Intent("define_change_cust_applist"));
        } else if (appListTime > time) {
            // 如果 push 的时间比之前保存的App列表版本时间新,那么就重新拉取
            ClientConfig.getInstance().setAppLastCustAllListUpdateTime(appListTime);
            LocalBroadcastManager.getInstance(CursorUtils.getAppContext())
                    .sendBroadcast(new Intent("define_change_cust_applist"));
        }
    }

    public static void refreshAppVersion(final long time) {
        // 服务器返回的修改时间比本地保存的新时才刷新
        if (time > TeamSettings.getAppAdminChangeTime()) {
            // The time is saved before the flag request, so a later call with the same time is
            // ignored even if this flag load fails; onFlagError does nothing.
            TeamSettings.saveAppAdminChangeTime(time);
            AppFlagPresenter presenter = new AppFlagPresenter();
            presenter.loadFlag(new AppFlagPresenter.FlagView() {

                @Override
                public void onFlagError(String errorMsg) {
                }

                @Override
                public void onFlagLoaded(boolean isManager) {
                    TeamSettings.setAppManager(isManager);
                    // Posted only after setAppManager, so the manager flag is already stored when
                    // the timestamp event goes out.
                    TimestampHolder model = new TimestampHolder();
                    model.timestamp = time;

                    BusProvider.getBus().postToMainThread(model);
                }
            });
        }
    }

    /**
     * Resolves the account without a result callback; type is handed on to handleSubscribedApp.
     */
    public static void handleAppWithType(Activity activity, String appId,
            int type) {
        handleAppById(activity, appId, type, null);
    }

    private static void handleAppById(final Activity activity, final String id,
            final int type, final ModelCallback cb) {
        // A stored person is handled at once. A miss goes to fetchAppById, whose callback does the
        // same handling once the server answers.
        Person person = PersonDataHelper.getInstance().getByPersonId(id);
        if (person != null) {
            handleSubscribedApp(activity, person, type);
            if (cb != null) {
                cb.onResult(person);
            }
        } else {
            fetchAppById(activity, id, type, cb);
        }

    }

    /**
     * A stored person opens the info page at once and its subscription is left untouched;
     * otherwise the server lookup does the same after saving the person.
     */
    public static void openAppById(final Activity activity, final String id) {
        Person person = PersonDataHelper.getInstance().getByPersonId(id);
        if (person == null) {
            // Type 3 makes handleSubscribedApp open the user info page and skip following.
            loadAppById(activity, id, 3);
        } else {
            IntentHelper.openUserInfoByModel(activity, id, person);
        }
    }

    /**
     * Shorthand with no appended URL, source or name override, and request code -1.
     */
    public static void openPortal(Activity activity, PortalModel portal) {
        openPortalModel(activity, portal, null, null, null);
    }

    public static void openPortalModel(Activity activity, PortalModel portal,
            String appendUrl, String source, String appName) {
        openPortalModel(activity, portal, appendUrl, source, appName, -1);
    }

    public static void openPortalModel(Activity activity, PortalModel model,
            String appendUrl, String source, String appName, int requestCode) {
        // A null model does nothing.
        if (model == null) {
            return;
        }
        // App 900001 opens its detail URL in a web view only once, when the account became active
        // after a fixed moment and the check-in guide flag is set. In every other case it falls
        // through to the package, scheme and built-in checks below.
        if ("900001".equals(model.getAppId())) {
            String param = "";
            String url = "";
            if (!StringUtils2.isEmpty(model.getDetailURL())) {
                // Adds the admin flag and enterprise id with a leading "?", so a detail URL U
                // becomes U?isAdmin=true&eid=E.
                param = "?isAdmin=" + CurrentUser.get().isAdmin() + "&eid="
                        + CurrentUser.get().open_eid;
                url = model.getDetailURL() + param;
                boolean afterActive = PortalActions
                        .isActiveAfter("2017-07-01 00:00:00");
                if (afterActive && TeamSettings.isCheckInGuideShown()) {
                    // Clearing the flag before opening makes this a one-time route; later opens of
                    // 900001 fall through, and for app type 1 they reach the check-in screen in
                    // handleBuiltInApp.
                    TeamSettings.setCheckInGuideShown(false);
                    LightAppLauncher.openWebViewWithTitle(activity, url,
                            model.getAppName(), requestCode);
                    return;
                }
            }
        } else {
            if (!StringUtils2.isEmpty(model.getDetailURL())) {
                // Admins open the detail URL in a web view when the person store passes
                // isCountBelow with the light-app limit plus one; everyone else falls through.
                if (PersonDataHelper.getInstance().isCountBelow(
                        TeamSettings.getLappControlNum() + 1)
                        && CurrentUser.get().isAdmin()) {
                    LightAppLauncher.openWebViewWithTitle(activity, model.getDetailURL(),
                            model.getAppName(), requestCode);
                    return;
                }
            }
        }
        // An installed package wins over any scheme URL; launch is also given the app type.
        if (StringUtils2.isNotBlank(model.getPackageName())
                && AppPackageHelper.getInstance(activity).isInstalled(
                        model.getPackageName())) {
            // 如果安装包已经安装,直接启动
            AppPackageHelper.getInstance(activity).launch(
                    model.getPackageName(), model.getAppType());
        } else if (model.getAppDldURL() != null
                && SchemeRouter.hasUriScheme(model.getAppDldURL())
                && (model.getAppDldURL().startsWith("cloudhub://") || model
                        .getAppDldURL().startsWith("xuntong:"))) {

            // The scheme decides the route. cloudhub URLs go to SchemeRouter unchanged, while
            // xuntong URLs are rebuilt and sent to the light-app runtime as a JS action.
            String urlTemp = model.getAppDldURL();
            String scheme = Uri.parse(urlTemp).getScheme();
            switch (scheme) {
            case "cloudhub":
            case "melvenix":
                SchemeRouter.routeUrl(activity, model.getAppDldURL(), null);
                break;
            case "xuntong":
                urlTemp = urlTemp.replace(":", "://");
                Uri uri = Uri.parse(urlTemp);
                Set<String> toParam = uri.getQueryParameterNames();
                // Each query parameter becomes one string entry; for a repeated name
                // getQueryParameter gives its first value.
                JSONObject params = new JSONObject();
                for (String kkey : toParam) {
                    try {
                        params.put(kkey, uri.getQueryParameter(kkey));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A URL without a host sends no action.
                String target = uri.getHost();
                if (target != null) {
                    LightAppLauncher.handleJsAction(activity, target, params);
                }
                break;
            }
        } else if (model.getAppType() != 1
                || !handleBuiltInApp(activity, model)) {// 处理云之家内置应用

            // Reached by every model that is not type 1, and by type 1 models that
            // handleBuiltInApp does not know. Types 2 and 4 open as light apps, 5 resolves the
            // account named by pid with type 1, and 3 offers a download. Any other type, including
            // an unknown type 1, shows a toast.
            if (model.getAppType() != 2 && model.getAppType() != 4) {
                if (model.getAppType() == 5) {
                    handleAppWithType(activity, model.getPid(), 1);
                } else if (model.getAppType() == 3) {
                    showAppDownloadDialog(activity, model);
                } else {
                    ToastUtils.showShortToast(activity,
                            activity.getString(R.string.toast_50));
                }
            } else {
                // App 10531 first writes three fixed numbers under one contact name. On Android 6
                // and later without the permission, it only requests it with code 2001, and the
                // light app below opens either way.
                if ("10531".equals(model.getAppId())) {
                    // 写入通讯录，6.0 以上需先申请权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!PermissionUtils.hasPermission(activity,
                                "android.permission.WRITE_CONTACTS")) {
                            PermissionUtils.requestPermission(activity, 2001,
                                    "android.permission.WRITE_CONTACTS");
                        } else {
                            ContactSync.addContacts(activity,
                                    SystemUtils.getString2(R.string.light_app_6),
                                    "01000000001", "01000000002", "01000000003");
                        }
                    } else {
                        ContactSync.addContacts(activity,
                                SystemUtils.getString2(R.string.light_app_6),
                                "01000000001", "01000000002", "01000000003");
                    }
                }

                // A non-empty caller name overrides the model name. The app id and appended URL
                // travel in a menu item to the light-app launcher, along with the source and
                // request code.
                MenuItem menuItem = new MenuItem();
                menuItem.setName(TextUtils.isEmpty(appName) ? model
                        .getAppName() : appName);
                menuItem.setAppid(String.valueOf(model.getAppId()));
                menuItem.setUrl(appendUrl);
                LightAppLauncher2.openLightAppWithCallback(activity, menuItem, null, 0, null,
                        source, requestCode, null);

            }
        }
    }

    /**
     * Returns true after starting the screen for one of the five ids it knows. Any other id
     * returns false and starts nothing, which lets openPortalModel go on to its per-type handling.
     */
    public static boolean handleBuiltInApp(Activity activity, PortalModel model) {
        boolean handleBuildInApp = true;
        if ("900001".equals(model.getAppId())) {// 考勤
            Intent intent = new Intent();
            intent.setClass(activity, MobileCheckInActivity.class);
            activity.startActivity(intent);
            TrackUtils.reportSimple("app_signin_open");
            AppSettings.setAppSignNew(false);
        } else if ("900002".equals(model.getAppId())) {// 待办
            IntentHelper.startActivity2(activity, TodoActivity.class);
            TrackUtils.reportSimple("app_tasks_open");
        } else if ("900003".equals(model.getAppId())) {// 我的文件
            // The my-file guide screen shows once; the flag is then cleared, and later opens go to
            // the file light app.
            if (TeamSettings.isMyFileGuideShown()) {
                TeamSettings.setMyFileGuideShown(false);
                activity.startActivity(new Intent(activity,
                        MyFileTmpActivity.class));
            } else {
                LightAppLauncher.openLightAppById(activity, "101091498", "",
                        "to=yzj_file");
            }
            TrackUtils.reportSimple("app_myfile");
        } else if ("103".equals(model.getAppId())) {
            Bundle bundle = new Bundle();
            // The share screen gets the last load time, as a string, under the key count.
            bundle.putString("count",
                    String.valueOf(SessionConfig.getLastLoadTime()));
            ShareLauncher.start(activity, bundle, ShareLauncher.ShareType.START);
            TrackUtils.reportSimple("application_yzj");
            AppSettings.setAppSignNew(false);
        } else if ("800001".equals(model.getAppId())) {// 扫一扫
            activity.startActivity(new Intent(activity,
                    CameraFetureBizActivity.class));
            TrackUtils.reportWithLabel("shortcut_scan_open", "+号打开");
        } else {
            handleBuildInApp = false;
        }
        return handleBuildInApp;
    }

    public static void sendDefaultOperation(Activity activity) {
        // Sends the admin message with type 1.
        sendAppOperation(activity, "1");
    }

    public static void sendAppOperation(final Activity activity, String type) {
        // The request carries the user's enterprise id and name. The callback shows one of two OK
        // dialogs, one for failure and one for success.
        SendAdminMessageReq request = new SendAdminMessageReq();
        request.setEid(CurrentUser.get().open_eid);
        request.setType(type);
        request.setUserName(CurrentUser.get().name);

        NetRequestHelper.execute2(request, new EmptyResponse2(),
                new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleResponse((BaseResponse) result);
                    }

                    public void handleResponse(BaseResponse response) {
                        if (!response.isOk()) {
                            ToastDisplay.showOkDialog(activity,
                                    SystemUtils.getString2(R.string.app_operation_5));
                        } else {
                            ToastDisplay.showOkDialog(activity,
                                    SystemUtils.getString2(R.string.app_operation_6));
                        }
                    }
                });
    }

    public static void showAppDownloadDialog(final Activity activity,
            final PortalModel model) {
        // A null model shows nothing; the dialog asks before leaving for an outside URL.
        if (model != null) {
            DialogUtils.showDialog(activity,
                    SystemUtils.getString2(R.string.app_operation_1),
                    SystemUtils.getString2(R.string.app_operation_7)
                            + model.getAppName()
                            + SystemUtils.getString2(R.string.app_operation_8),
                    SystemUtils.getString2(R.string.app_operation_3), null,
                    SystemUtils.getString2(R.string.app_operation_4),
                    new com.melvenix.android.dailog.DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View view) {
                            // Nothing opens when both URLs are empty. Type 2 opens the web URL and
                            // every other type the download URL, and any exception from opening is
                            // swallowed.
                            if (!StringUtils2.isEmpty(model.getAppDldURL())
                                    || !StringUtils2.isEmpty(model
                                            .getWebURL())) {
                                try {
                                    if (model.getAppType() == 2) {
                                        CursorUtils.openUrl(activity,
                                                model.getWebURL());
                                    } else {
                                        CursorUtils.openUrl(activity,
                                                model.getAppDldURL());
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
        }
    }

    private static void loadAppById(Activity activity, String id, int type) {
        // Server lookup with no callback.
        fetchAppById(activity, id, type, null);
    }

    public static void fetchAppById(final Activity activity, final String id,
            final int type, final ModelCallback cb) {
        // Asks the server for the account details and does all of its work in the callback.
        PublicAccountInfoRequest request = new PublicAccountInfoRequest(id);
        PersonDetailResponse response = new PersonDetailResponse();

        NetRequestHelper.execute4(activity, request, response,
                new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleResponse((BaseResponse) result);
                    }

                    public void handleResponse(BaseResponse baseResponse) {
                        if (baseResponse.isOk()) {
                            // On success with a person, the callback runs first, the person is
                            // stored only if no local row exists, and handleSubscribedApp runs
                            // last. A failure or an empty body only calls back with null.
                            PersonDetailResponse response = (PersonDetailResponse) baseResponse;
                            Person person = response.getPersonDetail();
                            if (person != null) {
                                if (cb != null) {
                                    cb.onResult(person);
                                }
                                Person dbPerson = PersonDataHelper
                                        .getInstance().getByPersonId(person.id);
                                // An existing local row is not updated here, so fields stored
                                // earlier keep their values.
                                if (dbPerson == null) {
                                    PersonDataHelper.getInstance().saveOne(
                                            person);
                                }
                                handleSubscribedApp(activity, person, type);
                            } else if (cb != null) {
                                cb.onResult(null);
                            }
                        } else if (cb != null) {
                            cb.onResult(null);
                        }
                    }
                });
    }

    /**
     * Type 0 and type 3 leave the subscription as it is. Any other type first follows an app the
     * user does not follow yet (subscribe 1).
     * Type 1 then opens the chat menu for managers or user info for others, and type 3 opens user
     * info.
     */
    private static void handleSubscribedApp(Activity activity, Person person,
            int type) {
        // Following runs asynchronously, so the page opened below can show before the server
        // confirms.
        if (person.subscribe == 1) {
            if ((type != 0) && (3 != type)) {
                unsubscribeApp(activity, person);
            }
        }
        // Types other than 1 and 3, such as 0 or 2, open no page here.
        if (type == 1) {
            if (person.manager == 1) {
                IntentHelper.openChatWithUserMenu(activity, person.id);
            } else {
                IntentHelper.openUserInfo(activity, person);
            }
        } else if (type == 3) {
            IntentHelper.openUserInfoByModel(activity, person.id, person);
        }
    }

    public static void unsubscribeApp(final Activity activity,
            final Person person) {
        SubscribePublicAccountRequest request = new SubscribePublicAccountRequest();
        request.setId(person.id);
        // Callers pass an account the user does not follow yet (subscribe 1); data 1 follows it,
        // and the local subscribe flag is set to 0 (followed) only after the server reports success.
        request.setData(1);
        // Runs with the activity for the request and updates the passed person object itself in
        // the callback.
        NetRequestHelper.execute4(activity, request, new EmptyResponse(),
                new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleResponse((BaseResponse) result);
                    }

                    public void handleResponse(BaseResponse baseResponse) {
                        if (baseResponse.isOk()) {
                            // A failed request leaves both the person object and the stored row
                            // unchanged.
                            person.subscribe = 0;
                            PersonDataHelper.getInstance().updateSubscribe(
                                    person);
                        }
                    }
                });
    }

    public static void setTagViews(Context context, TagHolder vh,
            String[] tags, String summary) {
        // Views in the tag row are reused by position, and only missing ones are inflated. A null
        // or empty tag array takes the else branch.
        if (tags != null && tags.length > 0) {
            vh.tagLayout.setVisibility(View.VISIBLE);
            int count;
            TextView text;

            // At most the first three tags are shown, whatever the array length.
            for (int i = 0; (i < tags.length) && (i < 3); ++i) {
                text = (TextView) vh.tagLayout.getChildAt(i);
                // A null child means the row has no view at this index yet. Because indices fill
                // in order, the new view, with a 10 px right margin, is appended exactly at index
                // i.
                if (text == null) {
                    text = (TextView) LayoutInflater.from(context).inflate(
                            R.layout.common_tag, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 10;
                    vh.tagLayout.addView(text, params);
                }
                text.setText(tags[i]);
            }
            count = vh.tagLayout.getChildCount();
            // Trims views past tags.length. Two tags shown in a row of three remove the third,
            // while five tags leave the three views in place.
            if (count > tags.length) {
                vh.tagLayout.removeViews(tags.length, count - tags.length);
            }
        } else {
            // Hides the row but keeps its child views for the next call to reuse.
            vh.tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same reuse, three-tag limit and trimming as setTagViews, but each tag's text is passed
     * through ListUtils.highlight with the highlight text and high_text_color.
     */
    public static void setHighlightedTagViews(Context context,
            HighlightTagHolder vh, String[] tags, String summary,
            String highlight) {
        if (tags != null && tags.length > 0) {
            vh.tagLayout.setVisibility(View.VISIBLE);
            int count;
            TextView text;

            for (int i = 0; (i < tags.length) && (i < 3); ++i) {
                text = (TextView) vh.tagLayout.getChildAt(i);
                if (text == null) {
                    text = (TextView) LayoutInflater.from(context).inflate(
                            R.layout.common_tag, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 10;
                    vh.tagLayout.addView(text, params);
                }
                text.setText(ListUtils.highlight(tags[i], highlight,
                        text.getContext().getResources()
                                .getColor(R.color.high_text_color)));
            }
            count = vh.tagLayout.getChildCount();
            if (count > tags.length) {
                vh.tagLayout.removeViews(tags.length, count - tags.length);
            }
        } else {
            vh.tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setTagViews, except that new views are inflated from the app-center tag layout.
     */
    public static void setAppCenterTagViews(Context context,
            AppCenterTagHolder vh, String[] tags, String summary) {
        if (tags != null && tags.length > 0) {
            vh.tagLayout.setVisibility(View.VISIBLE);
            int count;
            TextView text;

            for (int i = 0; (i < tags.length) && (i < 3); ++i) {
                text = (TextView) vh.tagLayout.getChildAt(i);
                if (text == null) {
                    text = (TextView) LayoutInflater.from(context).inflate(
                            R.layout.app_center_common_tag, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 10;
                    vh.tagLayout.addView(text, params);
                }
                text.setText(tags[i]);
            }
            count = vh.tagLayout.getChildCount();
            if (count > tags.length) {
                vh.tagLayout.removeViews(tags.length, count - tags.length);
            }
        } else {
            vh.tagLayout.setVisibility(View.GONE);
        }
    }

    public static void saveVersionCode(int version) {
        // Stores the version under a fixed preference key, replacing any earlier value.
        AppPrefs.getInstance().putInt("Melvenix_Version_Code", version);
    }

    public static void checkAppListVersion(String version) {
        // Fetches on the caller's thread when no version is stored or the new one sorts higher.
        // Versions compare as strings, so they order as expected when they have equal length: 1002
        // beats 1001.
        String oldVersion = ClientConfig.getInstance().getAppLastUpdateTime();
        if (ListUtils.isEmpty(oldVersion)) {
            fetchAppListSync(version);
            return;
        }

        if (version.compareTo(oldVersion) > 0) {
            fetchAppListSync(version);
        }
    }

    private static void fetchAppListSync(String version) {
        // Returns at once while another fetch is marked in flight.
        if (fetchingAppList.get()) {
            return;
        }
        fetchingAppList.set(true);
        UserPanelAppsRequest req = new UserPanelAppsRequest();
        UserPanelAppsResponse res = new UserPanelAppsResponse();

        // The response object is filled by send and read as soon as send returns, so this method
        // blocks the calling thread until the request ends.
        NetworkSender.send(req, res);
        if (res.isOk()) {
            // 将本地已经保存的应用权限控制情况保存起来。
            TeamSettings.setAppDisplayControl(res.getAppDisplayCtrl());
            if (!StringUtils2.isEmpty(version)) {
                ClientConfig.getInstance().setAppLastUpdateTime(version);
            }

            // Broadcast only on success; after a failure the flag is still cleared, so a later
            // check can try again.
            AppListCache.sendQueryBroadcast();
        }
        fetchingAppList.set(false);
    }

    // 异步拉取 app list 数据
    public static void checkAppListVersionAsync(String version) {
        // Checks the flag before reading the stored version; otherwise it applies the same string
        // comparison as checkAppListVersion.
        if (fetchingAppList.get()) {
            return;
        }
        String oldVersion = ClientConfig.getInstance().getAppLastUpdateTime();
        if (ListUtils.isEmpty(oldVersion)) {
            fetchAppListAsync(version);
            return;
        }

        if (version.compareTo(oldVersion) > 0) {
            fetchAppListAsync(version);
        }
    }

    /**
     * Fetches whatever the version, unless a fetch is marked in flight. It returns at once, and
     * the saving and broadcast happen in the callback.
     */
    public static void fetchAppListAsync(final String version) {
        if (fetchingAppList.get()) {
            return;
        }
        fetchingAppList.set(true);
        UserPanelAppsRequest req = new UserPanelAppsRequest();
        final UserPanelAppsResponse res = new UserPanelAppsResponse();

        NetRequestHelper.execute2(req, res, new ResultCallback() {

            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse response) {
                // Cleared before the result is checked, for success and failure alike.
                fetchingAppList.set(false);
                if (response.isOk()) {
                    // 将本地已经保存的应用权限控制情况保存起来。
                    TeamSettings.setAppDisplayControl(res.getAppDisplayCtrl());
                    if (!StringUtils2.isEmpty(version)) {
                        ClientConfig.getInstance().setAppLastUpdateTime(version);
                    }

                    // Same broadcast as the blocking path, sent only when the response is ok.
                    AppListCache.sendQueryBroadcast();
                }
            }
        });
    }

    /**
     * check if active time of person is after given time.
     * 
     * @param time
     *            such as "2017-06-30 23:59:59"
     * @return true if it is after the given time.
     */
    public static boolean isActiveAfter(String time) {
        boolean isAfterDay = false;
        // Any exception here, from a missing cached person, a time that will not parse or a null
        // date, is printed and leaves the result false.
        try {
            Date active = DateUtils.parseDate(
                    Cache.getPersonByWbId(CurrentUser.get().id).activeTime,
                    "yyyy-MM-dd HH:mm:ss");
            Date day = DateUtils.parseDate(
                    time, "yyyy-MM-dd HH:mm:ss");
            // after is strict, so an activeTime equal to the given time returns false.
            isAfterDay = active.after(day);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAfterDay;
    }
}
