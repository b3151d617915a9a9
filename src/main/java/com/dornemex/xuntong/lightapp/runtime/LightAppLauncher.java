/*
 * Static helpers that turn menu items, app ids, URLs and JS bridge actions into Android intents,
 * most of them opening NewsWebViewActivity with a Bundle of extras. A MenuItem with an app id
 * either travels as a serialized extra or is first resolved to a page URL and title colors through
 * a server request in openLightAppInternal, which launches only when the response arrives. In the
 * ForResult builders that test it, a requestCode of -1 means a plain startActivity and any other
 * value means startActivityForResult. handleJsAction maps action names sent by the page to native
 * screens, and fetchCommonAdDetail hands an ad redirect request to RequestManager under the ad's
 * key.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.ui.activity.CompanyAuthenticationActivity;
import com.melvenix.android.ui.activity.FreeCallWaitingActivity;
import com.melvenix.android.ui.activity.InviteColleagueActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.MyFileTmpActivity;
import com.melvenix.android.ui.activity.NavOrgManagementActivity;
import com.melvenix.android.ui.activity.TodoActivity;
import com.melvenix.android.ui.fragment.CreateTaskFragment;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.openaccess.request.AcquireTicketWithMidRequest;
import com.dornemex.openaccess.request.AppPageUrlResponse;
import com.dornemex.openaccess.request.AdRedirectRequest;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.FileShareHelper;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.login.activity.CreateEnterpriseActivity;
import com.galvonex.account.login.activity.TrustedDevicePhoneActivity;
import com.galvonex.checkin.activity.MobileCheckInActivity;
import com.galvonex.checkin.activity.MobileCheckInManageActivity;
import com.galvonex.contact.contactTab.ui.ContactV10Activity;
import com.galvonex.projection.ProjectionActivity;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.search.home.SearchMainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 网页 应用 启动器
 */
public class LightAppLauncher {
    /**
     * 打开签到记录
     */
    public static void openSignInRecord(Activity ctx, String mobile) {
        // The mobile argument is not used; the record app is opened by fixed id with a null url
        // and requestCode -1, so its page comes from the server lookup and no result is expected.
        openLightAppById(ctx, "10097", CursorUtils.getResString(R.string.mobilesign_checkin_record), null);
    }

    /**
     * 打开我的文件子表
     */
    public static void openMyFileByType(Activity ctx, String type) {
        // title stays null for "mycomputer" and for unknown types, so only the three share types
        // reach openFileShareByTitle; a null type does nothing at all.
        String title = null;
        if (type != null) {
            if (type.equals("mycomputer")) {
                FileShareHelper.openMyComputer(ctx);
            } else if (type.equals("myupload")) {
                title = CursorUtils.getResString(R.string.myfile_upload_byme);
            } else if (type.equals("mydownload")) {
                title = CursorUtils.getResString(R.string.myfile_download_byme);
            } else if (type.equals("mystow")) {
                title = CursorUtils.getResString(R.string.myfile_collection_byme);
            } else if (type.equals("myFile")) {
                // While the flag reads true, the first call clears it and opens MyFileTmpActivity
                // instead; every later call opens MyFileActivity with its title and
                // fromApplication extras.
                if (TeamSettings.isMyFileGuideShown()) {
                    TeamSettings.setMyFileGuideShown(false);
                    Intent myIntent = new Intent(ctx, MyFileTmpActivity.class);
                    ctx.startActivity(myIntent);
                    return;
                }
                Intent myIntent = new Intent(ctx, MyFileActivity.class);
                myIntent.putExtra("titleName", ctx.getResources().getString(R.string.myfile));
                myIntent.putExtra("fromApplication", true);
                ctx.startActivity(myIntent);
                return;
            }
            if (title != null) {
                FileShareHelper.openFileShareByTitle(ctx, title);
            }
        }
    }

    /**
     * 打开语音会议
     */
    public static void openVoiceMeetingReservation(Activity ctx, String groupId) {
        // Builds a MenuItem with app id 10001 and no url; the group id is appended unencoded, so
        // groupId "g1" yields "groupId=g1&type=1".
        MenuItem item = new MenuItem();
        item.setName(CursorUtils.getResString(R.string.chat_plus_voicemeeting_reservation_meeting));
        item.setAppid("10001");
        openLightAppWithParams(ctx, item, "groupId=" + groupId + "&type=1");
    }


    /**
     * 跳转应用
     */
    public static void openLightApp(Activity activity, MenuItem menuItem) {
        // A non-blank app id sends the whole MenuItem to the web view as an extra with requestCode
        // 10001; otherwise the item's url and name open as a plain page with the menu shown.
        if (!StringUtils2.isBlank(menuItem.getAppid())) {
            openWebViewWithMessage(activity, menuItem, null, 0, null, null);
        } else {
            openUrl(activity, menuItem.getUrl(), menuItem.getName());
        }
    }

    /**
     * 跳转应用
     */
    public static void openLightAppForResult(Activity activity, MenuItem menuItem, int requestCode) {
        // Same split as openLightApp, but both branches pass requestCode on; the url branch ends
        // in openWebViewForResult, which uses startActivityForResult even for -1.
        if (!StringUtils2.isBlank(menuItem.getAppid())) {
            openWebViewWithMessageForResult(activity, menuItem, null, 0, null, null, requestCode);
        } else {
            openWebViewWithTitle(activity, menuItem.getUrl(), menuItem.getName(), requestCode);
        }
    }

    /**
     * 跳转应用
     */
    public static void openLightAppWithParams(Activity activity, MenuItem menuItem, String urlParams) {
        // Items without an app id are not opened, and urlParams is dropped; only a toast is shown.
        if (!StringUtils2.isBlank(menuItem.getAppid())) {
            openWebViewWithMessage(activity, menuItem, null, 0, null, urlParams);
        } else {
            ToastUtils.showShortToast(activity, activity.getString(R.string.toast_86));
        }
    }

    /**
     * 简单打开网页
     */
    public static void openWebViewWithTitle(Activity context, String url,
                                            String title, int requestCode) {
        // postCloseEvent is fixed to false, so no close-event extra is added.
        openWebViewForResult(context, url, title, false, requestCode);
    }

    /**
     * 打开网页
     */
    public static void openWebViewWithMessage(Activity ctx, MenuItem item,
                                              Message2 rmsg, int websiteIndex, final ChatGroup group, final String urlParams) {
        // The fixed code 10001 is never -1, so this path always uses startActivityForResult.
        openWebViewWithMessageForResult(ctx, item, rmsg, websiteIndex, group, urlParams, 10001);
    }

    /**
     * 打开网页
     */
    public static void openWebViewWithMessageForResult(Activity ctx, MenuItem item,
                                                       Message2 rmsg, int websiteIndex, final ChatGroup group, final String urlParams, int requestCode) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        // No webviewUrl or titleName extra is set here; the page is described only by the
        // serialized MenuItem and urlParams, and the menu is hidden.
        extras.putString("extra_url_params", urlParams);
        extras.putSerializable("extra_xtmenu", item);
        extras.putSerializable("RecMessageItem", rmsg);
        extras.putBoolean("should_show_menu", false);
        // The attachment index is stored only when a message is given, so websiteIndex is ignored
        // for a null rmsg.
        if (rmsg != null) {
            extras.putInt("RecMessageItem_IndexAttach", websiteIndex);
        }
        // Group_ID is left out for a null group or an empty groupId.
        if (group != null && !TextUtils.isEmpty(group.groupId)) {
            extras.putString("Group_ID", group.groupId);
        }
        intent.putExtras(extras);
        intent.setClass(ctx, NewsWebViewActivity.class);
        // -1 selects a plain launch; any other code, including 0, uses startActivityForResult.
        if (requestCode == -1)
            ctx.startActivity(intent);
        else
            ctx.startActivityForResult(intent, requestCode);
    }

    public static void openWebViewWithTitleColors(Activity ctx, String url, MenuItem item,
                                                  Message2 rmsg, int websiteIndex, final ChatGroup group, String color, String progressBarColor) {
        // Passes -1, so this variant never expects a result.
        openWebViewWithTitleColorsForResult(ctx, url, item, rmsg, websiteIndex, group, color, progressBarColor, -1);
    }

    public static void openWebViewWithTitleColorsForResult(Activity ctx, String url, MenuItem item,
                                                           Message2 rmsg, int websiteIndex, final ChatGroup group, String color, String progressBarColor, int requestCode) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        // Unlike the message variant, the resolved url, the item's name, both colors and the app
        // id go as separate extras instead of the MenuItem itself.
        extras.putString("webviewUrl", url);
        extras.putString("titleName", item.getName());
        extras.putString("titleBgcolor", color);
        extras.putString("prograssBarBgColor", progressBarColor);
        extras.putSerializable("RecMessageItem", rmsg);
        extras.putBoolean("should_show_menu", false);
        extras.putString("light_app_id", item.getAppid());
        if (rmsg != null) {
            extras.putInt("RecMessageItem_IndexAttach", websiteIndex);
        }
        if (group != null && !TextUtils.isEmpty(group.groupId)) {
            extras.putString("Group_ID", group.groupId);
        }
        intent.putExtras(extras);
        intent.setClass(ctx, NewsWebViewActivity.class);
        if (requestCode == -1)
            ctx.startActivity(intent);
        else
            ctx.startActivityForResult(intent, requestCode);
    }


    /**
     * Opens a given url with title, optional message and group, lets the caller decide whether the
     * menu shows, and always uses plain startActivity.
     */
    public static void openWebViewWithMessageMenu(Activity context, String url,
                                                  String title, Message2 rmsg, int websiteIndex, final ChatGroup group, boolean showMenu) {

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("webviewUrl", url);
        extras.putString("titleName", title);
        extras.putSerializable("RecMessageItem", rmsg);
        if (rmsg != null) {
            extras.putInt("RecMessageItem_IndexAttach", websiteIndex);
        }
        if (group != null && !TextUtils.isEmpty(group.groupId)) {
            extras.putString("Group_ID", group.groupId);
        }
        extras.putBoolean("should_show_menu", showMenu);
        intent.putExtras(extras);
        intent.setClass(context, NewsWebViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * 简单打开网页
     */
    public static void openUrl(Context context, String url, String title) {
        // Takes a plain Context rather than an Activity, so it can only start without a result;
        // the menu is shown and no close event is posted.
        openWebViewFromContext(context, url, title, false);
    }

    /**
     * Same extras as openWebViewFromContext, but it always calls startActivityForResult, whatever
     * requestCode is, which is why it needs an Activity.
     */
    public static void openWebViewForResult(Activity context, String url,
                                            String title, boolean postCloseEvent, int requestCode) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        // The close-event extra is written only when true, so otherwise the receiver finds it
        // absent rather than false.
        if (postCloseEvent)
            extras.putBoolean("extra_post_close_event", postCloseEvent);
        extras.putString("webviewUrl", url);
        extras.putString("titleName", title);
        extras.putBoolean("should_show_menu", true);
        intent.putExtras(extras);
        intent.setClass(context, NewsWebViewActivity.class);
        context.startActivityForResult(intent, requestCode);
    }


    /**
     * 从上下文打开网页
     */
    public static void openWebViewFromContext(Context context, String url,
                                              String title, boolean postCloseEvent) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        if (postCloseEvent)
            extras.putBoolean("extra_post_close_event", postCloseEvent);
        extras.putString("webviewUrl", url);
        extras.putString("titleName", title);
        extras.putBoolean("should_show_menu", true);
        intent.putExtras(extras);
        intent.setClass(context, NewsWebViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * 引擎应用
     */
    public static void openPortalApp(Context context, PortalModel model) {
        StringBuilder urlbuilder = new StringBuilder();
        // Name and logo are URL-encoded; if encoding throws, the value stays an empty string and
        // the launch continues.
        String appNameEn = "";
        String appLogoEn = "";
        try {
            appNameEn = URLEncoder.encode(model.getAppName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            appLogoEn = URLEncoder.encode(model.getAppLogo(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        // Query order is eid, appid, roleType (1 for app managers, else 0), appName, logourl,
        // appType; appId and appType go unencoded, e.g. name "My App" becomes appName=My+App.
        StringBuilder append = urlbuilder.append("eid=" + CurrentUser.get().open_eid);
        String appId = model.getAppId();
        String params = append.append("&appid=" + appId).toString() +
                "&roleType=" + (TeamSettings.isAppManager() ? "1" : "0") +
                "&appName=" + appNameEn + "&logourl=" + appLogoEn +
                "&appType=" + model.getAppType();
        // The page path is taken as is from accessControlIndexUrl and joined to ServerConfig.host
        // with a single slash.
        String url = ServerConfig.host + "/" + model.accessControlIndexUrl + "?" + params;
        openUrl(context, url, model.getAppName());
    }

    /**
     * 解析轻应用的JS接口
     */
    public static boolean handleJsAction(Activity activity, String action, JSONObject data) {
        // Actions match by exact name, and action must be non-null because equals is called on it
        // first. Only createvoicemeeting returns true; every other branch, and any unknown action,
        // returns false even after launching a screen.
        if (action.equals("signin")) {
            // With no data the check-in screen opens directly; with data, the type field picks the
            // variant, and a missing or unknown type does nothing.
            if (data == null) {
                //签到
                activity.startActivity(new Intent(activity, MobileCheckInActivity.class));
            } else {
                String type = data.optString("type");
                if ("home".equals(type)) {
                    String pathUrl = data.optString("detailURL");
                    PortalModel pm = new PortalModel();
                    // "home" opens the check-in portal under fixed app id 900001 and appType 1,
                    // using detailURL from data, which optString gives as "" when absent.
                    pm.setAppId("900001");
                    pm.setAppName(activity.getResources().getString(R.string.mobile_checkin));
                    pm.setDetailURL(pathUrl);
                    pm.setAppType(1);
                    PortalActions.openPortal(activity, pm);
                } else if ("autosign".equals(type)) {
                    Intent intent = new Intent(activity, MobileCheckInActivity.class);
                    intent.putExtra("autosign", true);
                    activity.startActivity(intent);
                } else if ("pointlist".equals(type)) {
                    MobileCheckInManageActivity.start(activity, "fromLightApp", true);
                    TrackUtils.reportSimple("signin_pointlist_js");
                }
            }
        } else if (action.equals("createChat")) {
            // isShowExt defaults to false, including when data is null.
            boolean isBackMain = data != null && data.optBoolean("isShowExt", false);
            IntentHelper.openMyCompanyNoCheck(activity, isBackMain, false);
        } else if (action.equals("invite")) {
            TrackUtils.reportWithLabel("invite_mem_add", activity.getResources().getString(R.string.invite_mem_add_ad));
            Bundle extras = new Bundle();
            extras.putBoolean("IsAdmin", CurrentUser.get().isAdmin());
            extras.putString("fromwhere", CursorUtils.getResString(R.string.invite_activity));
            IntentHelper.startActivityWithExtras(activity, InviteColleagueActivity.class, extras);
        } else if ("createvoicemeeting".equals(action)) {//语音会议预约

            // This branch needs non-null data; 28 is the request code handed to the contact
            // selection, with userIds from the data.
            IntentHelper.selectContactsForResult(activity, 28, data.optString("userIds"));
            return true;

        } else if ("openExtBrowser".equals(action)) {
            if (data != null)
                CursorUtils.openExtBrowser(activity, data.optString("url"));
        } else if ("detailTask".equals(action)) {
            // A null data object yields an empty fromId; discussTask below follows the same rule.
            IntentHelper.loadTaskAndOpen(activity, data != null ? data.optString("fromId") : "");
        } else if ("createTask".equals(action)) {
            IntentHelper.startActivity2(activity, CreateTaskFragment.class);
        } else if ("discussTask".equals(action)) {
            IntentHelper.openTaskDetail(activity, data != null ? data.optString("fromId") : "");
        } else if ("showTask".equals(action)) {
            IntentHelper.startActivity2(activity, TodoActivity.class);
        } else if ("enterpriseAuth".equals(action)) {
            IntentHelper.startActivity2(activity, CompanyAuthenticationActivity.class);

        } else if ("verifyDevice".equals(action)) {
            TrustedDevicePhoneActivity.start(activity, UserPrefs.getBindPhone());
        } else if ("callWaiting".equals(action)) {
            FreeCallWaitingActivity.start(activity, null, "");
        } else if ("orgManagement".equals(action)) {
            // For non-admins this action opens nothing and still returns false.
            if (CurrentUser.get().isAdmin()) {
                IntentHelper.startActivity2(activity,
                        NavOrgManagementActivity.class);
            }
        } else if ("appDetail".equals(action)) {
            String appId = data != null ? data.optString("appId") : "";
            String appName = data != null ? data.optString("appName") : "";
            // When closeWebView is true, the calling activity is finished before the app detail
            // screen starts; appId and appName default to empty strings.
            boolean closeWebView = data != null && data.optBoolean("closeWebView", false);
            if (closeWebView) {
                activity.finish();
            }
            IntentHelper.openAppDetailWithName(activity,
                    appId, appName);
        } else if ("createTeam".equals(action)) {
            String name = "";
            String fromWhere = "";
            if (data != null) {
                name = data.optString("name");
                fromWhere = data.optString("sourceType");
            }
            final Bundle bundle = new Bundle();
            String mPhone = UserPrefs.getBindPhone();
            // The bound phone is preferred; if it fails the phone-number check, the login account
            // is sent as mPhone instead, together with the stored password.
            if (!DensityUtils.isValidPhoneNumber(mPhone)) {
                mPhone = UserPrefs.getLoginAccount();
            }
            String password = UserPrefs.getPassword();
            bundle.putString("mPhone", mPhone);
            bundle.putString("password", password);
            bundle.putString("BUNDLE_CREATE_COMPANY_NAME", name);
            bundle.putString("INTENT_FROMWHERE", fromWhere);
            IntentHelper.startActivityWithExtras(activity, CreateEnterpriseActivity.class, bundle);
        } else if ("search".equals(action)) {
            IntentHelper.startActivity2(activity, SearchMainActivity.class);
        } else if ("projection".equals(action)) {
            ProjectionActivity.start(activity, true);
        } else if ("recognizeQrcodeAndBizCard".equals(action)) {//扫一扫和扫名片接口
            String type = data != null ? data.optString("type") : "";
            // A blank type or "qrcode" opens the scanner and "bizCard" opens card recognition; any
            // other value, e.g. "foo", passes the first test, fails the second and launches
            // nothing.
            if (!StringUtils2.isBlank(type) && !type.equals("qrcode")) {
                if (type.equals("bizCard")) {
                    CameraFetureBizActivity.launchCardRecognize(activity);
                }
            } else {
                CameraFetureBizActivity.launchScan(activity);
            }
        } else if ("scanQRCode".equals(action)) {
            IntentHelper.startActivity2(activity, CameraFetureBizActivity.class);
        } else if ("contactActivity".equals(action)) {
            IntentHelper.startActivity2(activity, ContactV10Activity.class);
        }
        return false;
    }

    /**
     * 从应用表中获取相应轻应用的内嵌转向链接
     */
    private static void openLightAppInternal(final Activity activity,
                                             final MenuItem menuItem, final int requestCode) {
        // mid carries the user's open eid, and the item's own url is sent as the URL parameter for
        // the server to resolve the app page.
        AcquireTicketWithMidRequest request = new AcquireTicketWithMidRequest();
        request.setMid(CurrentUser.get().open_eid);
        request.setAppid(menuItem.getAppid());
        request.setUrlParam(menuItem.getUrl());

        // Nothing is launched until the callback runs, so the caller returns before the web view
        // opens.
        NetRequestHelper.execute4(activity, request, new AppPageUrlResponse(),
                new ResultCallback() {
                    @Override
                    public void onResult(Object obj) {
                        handleResult((BaseResponse) obj);
                    }

                    public void handleResult(BaseResponse response) {
                        String url = ((AppPageUrlResponse) response).getUrl();
                        // A blank server url falls back to the item's url, which is null when the
                        // caller gave none.
                        if (StringUtils2.isBlank(url)) {
                            url = menuItem.getUrl();
                        }

                        // The server's title background and progress-bar colors are forwarded, and
                        // requestCode keeps its -1 meaning of a plain launch.
                        openWebViewWithTitleColorsForResult(activity, url, menuItem, null, 0, null, ((AppPageUrlResponse) response).getTitleBgColor(), ((AppPageUrlResponse) response).getTitlePbColor(), requestCode);
                    }
                });
    }

    /**
     * 跳转轻应用
     */
    public static void openLightAppById(Activity activity, String appId, String appName, String url) {
        // -1 means the resolved page starts without expecting a result.
        openLightAppByIdForResult(activity, appId, appName, url, -1);
    }

    /**
     * 跳转轻应用
     */
    public static void openLightAppByIdForResult(Activity activity, String appId, String appName, String url, int requestCode) {
        MenuItem menuItem = new MenuItem();
        menuItem.setAppid(appId);
        menuItem.setName(appName);
        menuItem.setUrl(url);
        // Unlike openAppOrUrlForResult, this path always asks the server for the page URL before
        // opening.
        openLightAppInternal(activity, menuItem, requestCode);
    }

    public static void openAppOrUrl(Activity activity, String appId, String url) {
        openAppOrUrlWithName(activity, appId, "", url);
    }

    public static void openAppOrUrlWithName(Activity activity, String appId, String appName, String url) {
        openAppOrUrlForResult(activity, appId, appName, url, -1);
    }

    public static void openAppOrUrlForResult(Activity activity, String appId, String appName, String url, int requestCode) {
        // Without an app id, a non-blank url opens directly in the news web view with an empty
        // title and a blank url does nothing; requestCode is ignored in this branch.
        if (StringUtils2.isBlank(appId)) {
            if (!StringUtils2.isBlank(url)) {
                ActivityUtils.openNewsWebView(activity, url, "");
            }
            return;
        }
        MenuItem menuItem = new MenuItem();
        menuItem.setAppid(appId);
        menuItem.setName(appName);
        menuItem.setUrl(url);
        // appId is non-blank here, so openLightAppForResult always takes its MenuItem branch and
        // no server lookup is made.
        openLightAppForResult(activity, menuItem, requestCode);
    }

    public static void fetchCommonAdDetail(CommonAd pAd) {
        // Returns early for a null ad, key or detailUrl, or when detailUrl is an http URL, so only
        // non-http detail URLs lead to a redirect request.
        if (pAd == null || pAd.key == null || pAd.detailUrl == null
                || StringUtils2.isHttpUrl(pAd.detailUrl)) {
            return;
        }

        final String key = pAd.key;

        // The local class captures key; run sends an AdRedirectRequest with an EmptyResponse2, and
        // both success and failure handlers are empty, so the outcome is discarded.
        class CommonAdDetailCallback extends RequestManager.RequestCallback<String> {
            @Override
            public void run(String pArg) throws AbsException {
                requestDetail(pArg);
            }

            @Override
            public void success(String result) {
                onSuccessResult(result);
            }

            @Override
            public void fail(String pArg, AbsException e) {
                handleFailure(pArg, e);
            }

            public void onSuccessResult(String pArg) {

            }

            public void handleFailure(String pArg, AbsException e) {

            }

            public void requestDetail(String pArg) throws AbsException {
                AdRedirectRequest request = new AdRedirectRequest();
                request.key = key;
                NetworkSender.send(request, new EmptyResponse2());
            }
        }

        // The ad key serves both as the key given to RequestManager and as the key inside the
        // request.
        RequestManager.request(key, new CommonAdDetailCallback());
    }
}
