/*
 * Routes scheme URIs, message links and launch intents to the matching screen, light app, meeting,
 * login flow or listener. routeUri is the hub: it parses the string, dispatches on the URI host,
 * and reports through ResultCallback whether a branch took the URI. routeMessageFull decides first
 * whether a message body is a scheme URI, a light app, an http URL or bare text, and sends scheme
 * URIs on through routeUrl into routeUri. handleLaunchIntent and handleLoginUri drive the login
 * path: a token in the launch URI clears the old session, logs in, loads user data and then opens
 * home with the same URI. State lives in the shared prefs, caches and singletons these methods
 * call.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.AppCategory;
import com.melvenix.android.domain.User;
import com.melvenix.android.model.DomainHolder;
import com.melvenix.android.model.JoinToForwardEvent;
import com.melvenix.android.model.UnhandledSchemeEvent;
import com.melvenix.android.model.UriHolder;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.service.RemoteSyncManager;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.activity.AppCategoryActivity;
import com.melvenix.android.ui.activity.AppCenterActivity;
import com.melvenix.android.ui.activity.AppCenterNetActivity;
import com.melvenix.android.ui.activity.CompanyAuthenticationActivity;
import com.melvenix.android.ui.activity.FreeCallWaitingActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.userdetail.SetProfileActivity;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.common.PhoneDialer;
import com.dornemex.eas.eclite.message.ToggleGroupTopRequest;
import com.dornemex.eas.eclite.message.EmptyResponse;
import com.dornemex.eas.eclite.model.BrandInfo;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetTask;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher2;
import com.galvonex.account.domain.LoginPersonTemp;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.account.login.helper.LoginHelper;
import com.galvonex.account.login.db.LoginStorage;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.account.register.LoginManager;
import com.galvonex.assistant.ui.AssistantActivity;
import com.galvonex.contact.contactTab.ui.ContactV10Activity;
import com.galvonex.contact.helper.DBIndexChecker;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.domain.AppClassify;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.meeting.audio.launcher.VoiceCallLauncher;
import com.galvonex.meeting.audio.launcher.VoiceMeetingLauncher;
import com.galvonex.meeting.video.bean.XVideoReservationWrap;
import com.galvonex.meeting.video.control.ReservationApi;
import com.galvonex.meeting.video.launcher.VideoRoomLauncher;
import com.galvonex.meeting.video.ui.reservation.ReservateLiveActivity;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.search.home.SearchMainActivity;
import com.galvonex.ui.activity.GroupClassifyActivity;
import com.galvonex.ui.fragment.MessageToScheduleDialogFragment;
import com.galvonex.utils.DbMigrationHelper;
import com.galvonex.utils.RxUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scheme路由<BR/>
 * <p/>
 * 业务逻辑都放到这里统一处理
 */
public class SchemeRouter {

    /**
     * Source code passed to IntentHelper.openUserInfoByIdForResult by the profile and personinfo
     * branches of routeUri.
     */
    public static int defaultSource = 1;

    /**
     * Host and query-parameter names used in matching. They are public and non-final, so any code
     * can reassign them and change what routeUri matches.
     */
    public static String redPacketHost = "redPacket";
    public static String groupClassifyHost = "groupclassify";
    public static String classifyIdParam = "classifyid";
    public static String classifyNameParam = "classifyname";
    public static String groupIdParam = "groupid";
    public static String sendEventHost = "sendevent";
    public static String keyParam = "key";
    public static String dataParam = "data";
    public static String pinnedGroupHost = "pinnedgroup";
    public static String typeParam = "type";
    public static String contactHost = "contact";

    /**
     * Path constant kept next to contactHost; routeUri matches only the contact host and never
     * reads this path.
     */
    public static String contactTabPath = "/contacttab";

    public static String funcParam = "func";
    public static String paramParam = "param";

    public static String mainHost = "main";

    /**
     * Only this exact string turns the auto flag on; see isAutoFlag.
     */
    public static String trueFlag = "1";

    /**
     * 处理启动Intent中携带的scheme数据
     *
     * @param activity
     * @return 是否已按scheme中的token处理登录
     */
    public static boolean handleLaunchIntent(Activity activity) {

        // Stays false on every path except the one that hands a token to handleLoginUri, so the
        // caller knows whether login has already been started from the scheme.
        boolean result = false;
        if (activity == null) {
            return result;
        }

        Intent intent = activity.getIntent();

        if (intent == null) {
            return result;
        }
        String dataUri = intent.getDataString();

        // A launch intent with no data URI is left alone and returns false.
        if (dataUri != null) {
            String token = getQueryParam(dataUri, "token");
            String networkId = getQueryParam(dataUri, "networkId");
            // With no token and a caller other than StartActivity, the user counts as logged in
            // only when both the stored token and token secret are non-empty. If either is
            // missing, the start page opens carrying the URI so it can be routed after login.
            // StartActivity is skipped here because it is that page.
            if (StringUtils2.isEmpty(token)) {
                if (!(activity instanceof StartActivity)) {
                    boolean isLogin = !TextUtils.isEmpty(UserPrefs.getToken()) && !TextUtils.isEmpty(UserPrefs.getTokenSecret());
                    if (!isLogin) {
                        IntentHelper.openStartPage(activity, Uri.parse(dataUri));
                    }
                }
            } else {
                // showLoading is true here, so handleLoginUri goes on to the login step when the
                // account differs, as long as the activity is a StartActivity.
                SchemeRouter.handleLoginUri(activity, dataUri, true);
                result = true;
            }
        }
        return result;
    }


    /**
     * Opens the invite screen with an empty source label, unlike the first invite branch in
     * routeUri, which passes a notification label.
     */
    private static void openInvite(Activity act) {
        IntentHelper.openInviteColleague(act, "");

    }

    /**
     * Sends a request to pin or unpin a group. A state of 1 means pin and any other value means
     * unpin. On success the cached ChatGroup is updated and a success toast shown; on failure only
     * a failure toast is shown.
     */
    private static void setGroupTop(final String groupId, final int state) {
        ToggleGroupTopRequest req = new ToggleGroupTopRequest();
        req.setGroupId(groupId);
        req.setStatus(state);
        NetRequestHelper.execute2(req, new EmptyResponse(), new com.dornemex.eas.eclite.ui.callback.ResultCallback() {
            @Override
            public void onResult(Object response) {
                handleTopResult((BaseResponse) response);
            }

            public void handleTopResult(BaseResponse result) {
                if (result.success) {
                    RxUtils.subscribe(new io.reactivex.ObservableOnSubscribe<Object>() {
                        @Override
                        public void subscribe(io.reactivex.ObservableEmitter<Object> emitter) throws Exception {

                            // The local cache changes only after the server reports success, and a
                            // group missing from the cache is skipped without error.
                            ChatGroup group = Cache.loadGroup(groupId);
                            if (group != null) {
                                group.setTop(state == 1);
                                new GroupCacheDao(MelvenixApplication.getContext(), 0, null).updateGroup(group);
                            }

                        }

                    });
                    String msg = state == 1 ? MelvenixApplication.getContext().getString(R.string.set_group_top_succ) : MelvenixApplication.getContext().getString(R.string.cancel_group_top_succ);
                    ToastUtils.showShortToast(MelvenixApplication.getContext(), msg);
                } else {
                    String msg = state == 1 ? MelvenixApplication.getContext().getString(R.string.set_group_top_fail) : MelvenixApplication.getContext().getString(R.string.cancel_group_top_fail);
                    ToastUtils.showShortToast(MelvenixApplication.getContext(), msg);
                }
            }
        });
    }


    /**
     * Shows an optional loading dialog, clears the ad cache and logs in with the token pair. On
     * success it opens home unless already online and then loads user data through fetchUserInfo.
     * On failure it closes the dialog and passes the server error message to onLoginError. context
     * must be an Activity, because it is cast before the login call.
     */
    public static NetTask loginWithCredentials(final Context context,
                                                  final String access_token,
                                                  final String access_secret,
                                                  String network_id,
                                                  final String app_id,
                                                  final LoginCallback callback,
                                                  final boolean showLoading) {

        if (showLoading) {
            LoadingDialogHelper.getInstance().showDialog(context, context.getString(R.string.ext_453));
        }
        AdCache.clearCache();
        return com.dornemex.account.login.LoginHelper.loginWithToken((Activity) context, new com.dornemex.account.login.LoginHelper.LoginCallback() {
            @Override
            public boolean isLoading() {
                // Always reports a loading state to the login helper, whatever showLoading says.
                return true;
            }

            @Override
            public boolean onResultReceived(NetworkResponse2 loginResponse) {
                if (loginResponse.isSuccess()) {
                    LoginManager.getInstance().openHomeUnlessOnline(context, true);
                    fetchUserInfo(context, callback, showLoading);
                } else {
                    if (showLoading)
                        LoadingDialogHelper.getInstance().dismissDialog();
                    if (callback != null) {
                        callback.onLoginError(loginResponse.getError().getErrorMessage());
                    }
                }
                return true;
            }
        }, access_token, access_secret, network_id, app_id);
    }

    /**
     * loginName starts as null, so the stored name is always the bound phone, or the bound email
     * when the phone is empty, with AppSettings.stripTestPrefix applied.
     */
    private static void fetchUserInfo(final Context context, final LoginCallback callback, final boolean showLoading) {
        String loginName = null;
        if (TextUtils.isEmpty(loginName)) {
            loginName = UserPrefs.getBindPhone();
            if (TextUtils.isEmpty(loginName)) {
                loginName = UserPrefs.getBindEmail();
            }

        }

        AppPrefs.getInstance().putString("login_user_name", AppSettings.stripTestPrefix(loginName));


        // runTask is handed to the request executor. onSuccess closes the dialog and calls
        // onLoginSuccess. onErrorData closes it and calls onLoginCancel, which handleLoginUri
        // treats like success.
        com.melvenix.android.task.ActionCallback<Object> task = new com.melvenix.android.task.ActionCallback<Object>(null) {

            @Override
            public void onErrorData(int rspCode, Object response, AbsException error) {
                if (showLoading)
                    LoadingDialogHelper.getInstance().dismissDialog();
                if (callback != null) {
                    callback.onLoginCancel();
                }
            }

            @Override
            public void runTask(Object response, Context context) throws AbsException {

                // Builds the user from the chat manager's current data, then saves it to prefs and
                // seeds SessionConfig. SessionConfig.init runs before setUser so the user is not
                // set on an uninitialised session.
                User u = new User(ChatManager.getInstance());
                UserPrefs.saveUser(u);

                SessionConfig.init();
                SessionConfig.setUser(u);

                // Records this login in the remembered-accounts store keyed by id and email. An
                // entry that already exists is deleted and inserted again, so there is only ever
                // one row for the pair, refreshed with the current profile image.
                if (!ListUtils.isEmpty(u.email)) {
                    LoginPersonTemp loginPersonTemp = new LoginPersonTemp();
                    loginPersonTemp.id = u.id;
                    loginPersonTemp.name = u.email;
                    loginPersonTemp.profile = u.profileImageUrl;
                    if (!StringUtils2.isBlank(loginPersonTemp.name)) {
                        LoginStorage loginStorage = new LoginStorage();
                        if (loginStorage.queryByIdAndName(loginPersonTemp.id, loginPersonTemp.name) == null) {
                            loginStorage.insertIfAbsent(loginPersonTemp);
                        } else {
                            loginStorage.deleteByIdAndName(loginPersonTemp.id, loginPersonTemp.name);
                            loginStorage.insertIfAbsent(loginPersonTemp);
                        }
                    }
                }

            }

            @Override
            public void onSuccess(int rspCode, Object response) {
                if (showLoading)
                    LoadingDialogHelper.getInstance().dismissDialog();
                if (callback != null) {
                    callback.onLoginSuccess();
                }

            }
        };

        // Runs the task on the shared executor; each callback above fires from there.
        RequestManager.getInstance().getExecutor().submit(task, context);
    }


    /**
     * Get query param from uri, or null
     *
     * @param uri
     * @param key
     * @return
     */
    public static String getUriQueryParam(Uri uri, String key) {
        // Null-safe wrapper around Uri.getQueryParameter. It returns null for a null uri, a null
        // key or a missing parameter.
        if (uri == null || key == null) {
            return null;
        }
        return uri.getQueryParameter(key);
    }


    /**
     * With auto set to 1 and userIds of "a,b", it starts a voice meeting with the list [a, b].
     * With auto set but userIds empty, nothing happens. Without auto, the contact picker opens
     * with request code 28, preselecting the given ids.
     */
    public static void startVoiceMeeting(Activity activity, Uri uri, int requestCode) {
        String userIds = uri.getQueryParameter("userIds");
        String autoStr = uri.getQueryParameter("auto");

        if (isAutoFlag(autoStr)) {
            if (!TextUtils.isEmpty(userIds)) {
                String[] ids = userIds.split(",");
                ArrayList<String> uIds = new ArrayList<>();
                Collections.addAll(uIds, ids);
                VoiceMeetingLauncher.startWithIds(activity, uIds, requestCode);
            }
        } else {
            IntentHelper.selectContactsForResult(activity, 28, userIds);
        }

    }


    /**
     * When needauth is 1, the app must be in the local portal table to launch. Otherwise its
     * detail page opens and the callback gets true right away. Without needauth it launches by id
     * directly. In both launch cases the callback is passed on to LightAppLauncher2, which reports
     * the result itself.
     */
    private static void openLightApp(Activity activity, Uri uri, ResultCallback callback) {
        if (uri == null) {
            return;
        }
        String appId = uri.getQueryParameter("appid");
        String urlParam = uri.getQueryParameter("urlparam");
        String needAuth = uri.getQueryParameter("needauth");
        if (TextUtils.equals("1", needAuth)) {
            PortalModelDao dao = new PortalModelDao("");
            if (dao.findByAppId(appId) != null) {
                //本地存在，启动轻应用
                LightAppLauncher2.openLightAppById(activity, appId,
                        null,
                        urlParam,
                        callback);
            } else {
                //本地不存在轻应用，跳转应用详情
                IntentHelper.openAppDetailWithName(activity, appId, "");
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        } else {
            LightAppLauncher2.openLightAppById(activity, appId,
                    null,
                    urlParam,
                    callback);
        }
    }



    /**
     * A URI without groupId opens a one-to-one chat, but only when personId maps to a cached
     * Person. With a groupId, a listener gets the raw URI, host and groupId in place of
     * navigation.
     */
    private static void openChatUri(Context context, Uri uri, final UriActionListener listener) {
        if (uri == null) {
            return;
        }

        String groupId = uri.getQueryParameter("groupId");
        final String msgId = uri.getQueryParameter("msgId");
        String userId = uri.getQueryParameter("userId");
        String personId = uri.getQueryParameter("personId");
        String draft = uri.getQueryParameter("draft");
        String sendTime = uri.getQueryParameter("scheme_todomsg_sendtime");
        String autoStr = uri.getQueryParameter("auto");

        boolean auto = isAutoFlag(autoStr);

        if (groupId == null) {
            if (!StringUtils2.isEmpty(personId)) {
                Person p = Cache.getPersonByWbId(personId);
                if (p != null) {
                    startChatWithContact(context, p, draft, auto);
                }
            }
        } else {
            if (listener != null) {
                listener.onUriAction(uri.toString(), uri.getHost(), groupId);
            } else {

                // Final copies for the anonymous classes. The group lookup emits true or false,
                // and ChatActivity opens only for a group already in the local cache.
                final String finalGroupId = groupId;
                final String finalMsgId = msgId;
                final String finalSendTime = sendTime;
                final String finalDraft = draft;
                RxUtils.subscribe(new io.reactivex.ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<Boolean> emitter) throws Exception {
                        ChatGroup chatGroup = Cache.loadGroup(finalGroupId);
                        emitter.onNext(chatGroup == null ? false : true);
                        emitter.onComplete();
                    }
                }, new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        onChatExists(aBoolean);
                    }

                    /**
                     * 检查群聊是否存在
                     * @param isExists
                     * @throws Exception
                     */
                    public void onChatExists(Boolean isExists) throws Exception {
                        if (isExists) {
                            Intent intent = new Intent(context, ChatActivity.class);
                            // CLEAR_TOP reuses an open ChatActivity, closing the screens above it,
                            // so repeated links do not stack chat screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("groupId", finalGroupId);
                            intent.putExtra("msgId", finalMsgId);
                            intent.putExtra("userId", userId);
                            intent.putExtra("msgSendTime", finalSendTime);
                            if (!StringUtils2.isEmpty(finalDraft)) {
                                intent.putExtra("draft", finalDraft);
                            }
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
    }


    /**
     * The auto-send extra is attached only when a draft is present, so auto without a draft has no
     * effect.
     */
    private static void startChatWithContact(Context context, Person person, String draft, boolean auto) {
        Intent intent = new Intent();
        intent.putExtra("userId", person.id);
        intent.putExtra("header", person);
        intent.putExtra("title", person.name);
        intent.putExtra("defaultPhone", person.defaultPhone);
        if (!StringUtils2.isEmpty(draft)) {
            intent.putExtra("draft", draft);
            intent.putExtra("auto", auto);//是否自动发送
        }
        intent.setClass(context, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    /**
     * Callback contract: false for a null URI, a URI with no host, or one no branch handles; true
     * after a handled branch. The lightapp branch hands the callback to openLightApp, and
     * createschedule returns without calling it. Chat URIs are caught first by tryOpenChat.
     */
    public static void routeUri(Context context, String uri, final UriActionListener listener, ResultCallback callback) {
        if (uri == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        if (tryOpenChat(context, uri, listener)) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        // A URI with this prefix is also passed to SchemeRedirector, and routing then carries on
        // below without returning.
        if (uri.startsWith("melvenix://")) {
            SchemeRedirector.launchAppByUrl((Activity) context, uri);
        }

        Uri parsedUri = Uri.parse(uri);

        if (parsedUri == null) {
            return;
        }

        String host = parsedUri.getHost();

        if (host == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        // Resets the window bar state before any branch opens a new screen.
        WindowBarUtils.reset(context);

        if ("chat".equals(host)) {

            openChatUri(context, parsedUri, listener);


        } else if ("local".equals(host)) {

            openLocalFunction(context, parsedUri, listener);


        } else if ("personalsetting".equals(host)) {
            String uriFunc = parsedUri.getQueryParameter(funcParam);
            Intent intent = new Intent(context, SetProfileActivity.class);
            intent.putExtra(SetProfileActivity.intentSchemeFunctionKey, uriFunc);
            context.startActivity(intent);

        } else if ("topic".equals(host)) {
            IntentHelper.openUri(context, uri);
        } else if ("start".equals(host)) {
            IntentHelper.openUri(context, uri);
        } else if ("todolist".equals(host)) {
            IntentHelper.startTodoActivity(context, uri);
        } else if ("todonew".equals(host)) {
            IntentHelper.startCreateTaskActivity(context, uri);
        } else if ("todo".equals(host)) {
            IntentHelper.startDiscussTaskActivity(context, uri);
        } else if ("share".equals(host)) {
            IntentHelper.goToShare(context, uri);
        } else if ("invite".equals(host)) {
            TrackUtils.reportWithLabel("invite_mem_add", context.getResources().getString(R.string.invite_mem_add_appinjump));
            Activity act = (Activity) context;
            IntentHelper.openInviteColleague(act, CursorUtils.getString(R.string.from_todo_notification));
        } else if ("enterpriseauth".equals(host)) {
            Intent intent = new Intent();
            intent.setClass(context, CompanyAuthenticationActivity.class);
            context.startActivity(intent);
        } else if ("orglist".equals(host)) {
            openOrgList(context, parsedUri);
        } else if ("appdetail".equals(host)) {
            String appId = parsedUri.getQueryParameter("appid");
            String appName = parsedUri.getQueryParameter("appname");
            if (appId != null) {
                IntentHelper.openAppDetailWithName(context, appId, appName);
            }
        } else if ("appcategory".equals(host)) {
            openAppCategory(context, parsedUri);
        } else if ("lightapp".equals(host)) {
            // Returns at once because openLightApp reports through the callback itself; falling
            // through would call it a second time with true.
            openLightApp((Activity) context, parsedUri, callback);
            return;
        } else if ("sharelocation".equals(host)) {
            // A location message's link (ChatPresenter.shareLocation): the place on the map.
            com.galvonex.checkin.domain.KDLocation place = new com.galvonex.checkin.domain.KDLocation(
                    Double.parseDouble(parsedUri.getQueryParameter("lat")), Double.parseDouble(parsedUri.getQueryParameter("lon")));
            // lat and lon must be present decimal strings, or Double.parseDouble throws out of
            // routeUri.
            place.setFeatureName(parsedUri.getQueryParameter("featurename"));
            place.setAddress(parsedUri.getQueryParameter("address"));
            context.startActivity(new Intent(context, com.galvonex.checkin.selectlocation.ChatShowLocationActivity.class)
                    .putExtra("show_location", place));
        } else if ("profile".equals(host)) {
            String personId = parsedUri.getQueryParameter("id");
            if (!StringUtils2.isEmpty(personId)) {
                IntentHelper.openUserInfoByIdForResult((Activity) context, personId, defaultSource);
            }
        } else if ("invite".equals(host)) {
            TrackUtils.reportWithLabel("invite_mem_add", context.getResources().getString(R.string.invite_mem_add_appinjump));
            openInvite((Activity) context);
        } else if ("personinfo".equals(host)) {
            String personId = parsedUri.getQueryParameter("id");
            if (!StringUtils2.isEmpty(personId)) {
                IntentHelper.openUserInfoByIdForResult((Activity) context, personId, defaultSource);
            }
        } else if ("appbrand".equals(host)) {
            openAppBrand(context, parsedUri);

        } else if ("freecall".equalsIgnoreCase(host)) {
            String phoneNumber = parsedUri.getQueryParameter("phone");
            String personId = parsedUri.getQueryParameter("receiverid");
            FreeCallWaitingActivity.start((Activity) context, phoneNumber, personId);
        } else if ("createteam".equalsIgnoreCase(host)) {
            String teamName = parsedUri.getQueryParameter("name");
            IntentHelper.openCreateEnterprise((Activity) context, teamName, "contactAd");
        } else if ("jointoforward".equalsIgnoreCase(host)) {
            BusProvider.getBus().postToMainThread(new JoinToForwardEvent());
        } else if ("voiceMeeting".equalsIgnoreCase(host)) {
            // These meeting and live branches read the raw string through
            // CacheMigrator.parseQueryParams in place of parsedUri. A missing id reaches the
            // launcher as null.
            Map<String, String> params = CacheMigrator.parseQueryParams(uri);
            String channelId = params.get("channelId");

            VoiceCallLauncher.enterMeeting((Activity) context, channelId);
        } else if ("joinvoicemeeting".equalsIgnoreCase(host)) {
            Map<String, String> params = CacheMigrator.parseQueryParams(uri);
            String channelId = params.get("channelId");

            VoiceCallLauncher.joinChannel((Activity) context, channelId);
        } else if ("xiaoyun".equalsIgnoreCase(host)) {
            AssistantActivity.start(context);
        } else if ("live".equalsIgnoreCase(host)) {
            Map<String, String> params = CacheMigrator.parseQueryParams(uri);
            String yzjId = params.get("yzjRoomId");
            VideoRoomLauncher.joinRoom((Activity) context, yzjId);
        } else if ("liveReservation".equalsIgnoreCase(host)) {

            Map<String, String> params = CacheMigrator.parseQueryParams(uri);
            String yzjId = params.get("reservationId");
            final Activity activity = (Activity) context;
            new ReservationApi().getReservation(yzjId, new ReservationApi.ReservationCallback<XVideoReservationWrap>() {
                @Override
                public void onResult(boolean succ, XVideoReservationWrap result, String errMsg) {
                    if (succ && result != null) {
                        ReservateLiveActivity.startCheckReservation(activity, result);
                    }
                }
            });
        } else if ("wifiSignInSetting".equalsIgnoreCase(host)) {
            IntentHelper.startWifiAutoSignSetting(context, uri);
        } else if ("filepreview".equalsIgnoreCase(host)) {
            IntentHelper.startFilePreviewActivity(context, uri);
        } else if ("recognizeqrcodeandbizcard".equalsIgnoreCase(host)) {
            // A missing or empty type, or "qrcode", opens the scanner, and "bizCard" opens card
            // recognition. Any other type opens nothing, yet the callback still reports true.
            String type = parsedUri.getQueryParameter("type");
            if (StringUtils2.isEmpty(type) || type.equals("qrcode"))
                CameraFetureBizActivity.launchScan((Activity) context);
            else if (type.equals("bizCard"))
                CameraFetureBizActivity.launchCardRecognize((Activity) context);

        } else if (groupClassifyHost.equals(host)) {
            // Builds a recommended classification from the classifyid and classifyname parameters
            // and opens it for the service id given in groupid, passing -1 as the final argument.
            AppClassify appClassify = new AppClassify();
            appClassify.id = parsedUri.getQueryParameter(classifyIdParam);
            appClassify.name = parsedUri.getQueryParameter(classifyNameParam);
            appClassify.recommend = true;
            String serviceId = parsedUri.getQueryParameter(groupIdParam);
            GroupClassifyActivity.start((Activity) context, appClassify, serviceId, -1);

        } else if (pinnedGroupHost.equals(host)) {
            // Pins or unpins the group currently open in RemoteSyncManager. A missing or
            // non-numeric state throws inside Integer.valueOf, and the error is only printed.
            try {
                String state = parsedUri.getQueryParameter("state");
                setGroupTop(RemoteSyncManager.getInstance().getCurrentGroupId(), Integer.valueOf(state));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (sendEventHost.equals(host)) {
            if (listener != null) {
                listener.onUriAction(parsedUri.toString(), parsedUri.getHost(), null);
            }
        } else if ("search".equals(host)) {
            String content = parsedUri.getQueryParameter("content");
            //进入搜索页面
            SearchMainActivity.start((Activity) context, content);
        } else if ("tel".equals(host)) {
            PhoneDialer.dial(context, parsedUri.getQueryParameter("phone"));
        } else if ("createvoicemeeting".equals(host)) {//创建语音会议
            startVoiceMeeting((Activity) context, parsedUri, 1);
        } else if ("localFunction".equalsIgnoreCase(host)) {
            // Copies every query parameter into a JSON object as a string value, the name
            // parameter included, and runs the named JS action. This needs an Activity context and
            // a non-null name; otherwise nothing runs and the callback still gets true.
            Set<String> names = parsedUri.getQueryParameterNames();
            JSONObject param = new JSONObject();
            for (String key : names) {
                try {
                    param.put(key, parsedUri.getQueryParameter(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String handlerName = parsedUri.getQueryParameter("name");
            if (handlerName != null && Activity.class.isInstance(context))
                LightAppLauncher.handleJsAction((Activity) context, handlerName, param);
        } else if ("gotoMyFile".equalsIgnoreCase(host) && Activity.class.isInstance(context)) {
            // Opens a fixed light-app id with the "to=yzj_file" query. A non-Activity context
            // fails this test and falls through to the later branches.
            LightAppLauncher.openLightAppById((Activity) context, "101091498", "", "to=yzj_file");
        } else if ("createschedule".equalsIgnoreCase(host)) {
            if (FragmentActivity.class.isInstance(context)) {
                // For personIds " a , b ", the list is trimmed, split on commas and each part
                // trimmed again, giving [a, b]. A missing or non-numeric startTime leaves the time
                // at 0.
                String title = parsedUri.getQueryParameter("content");
                String persons = parsedUri.getQueryParameter("personIds");
                String[] pIds = null;
                if (!TextUtils.isEmpty(persons)) {
                    pIds = persons.trim().split(",");
                    for (int index = 0; index < pIds.length; index++) {
                        pIds[index] = pIds[index].trim();
                    }
                }
                String scheduleTimeStr = parsedUri.getQueryParameter("startTime");
                long scheduleTime = 0;
                try {
                    scheduleTime = Long.parseLong(scheduleTimeStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                MessageToScheduleDialogFragment dlg = MessageToScheduleDialogFragment.newInstance(title, pIds, scheduleTime);
                dlg.show(((FragmentActivity) context).getSupportFragmentManager(), "");
                // Returns without calling the callback once the dialog is shown; a context that is
                // not a FragmentActivity throws.
                return;
            } else
                throw new IllegalArgumentException("跳转" + "SCHEME_CREATE_SCHEDULE" + "时必须使用activity作为context");
        } else if (contactHost.equalsIgnoreCase(host)) {
            IntentHelper.startActivity2(context, ContactV10Activity.class);
        } else if (openWebUrl(context, uri, listener)) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        } else {
            // Unknown URIs go to the generic opener first. An UnhandledSchemeEvent is posted only
            // when that opener also declines.
            if (!IntentHelper.openUri(context, uri)) {
                BusProvider.getBus().postToMainThread(new UnhandledSchemeEvent());
            }
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Passes lightUrl in the message position and the message argument as fromTag, with no
     * listener and no person.
     */
    public static void routeMessageWithTag(Context context, String message, String lightUrl, String lightId, String brandId, String title, Message2 msg) {
        routeMessageFull(context, lightUrl, lightId, brandId, title, msg, null, message, null);
    }

    public static void routeMessage(Context context, String message, String id, String appName, String title, Message2 msg) {
        routeMessageWithListener(context, message, id, appName, title, msg, null);
    }

    public static void routeMessageWithListener(Context context, String message, String lightId, String brandId, String title, Message2 msg, UriActionListener listener) {
        routeMessageFull(context, message, lightId, brandId, title, msg, listener, null, null);
    }

    public static void routeMessageFull(Context context, String message, String lightId, String brandId, String title, Message2 msg, UriActionListener listener, String fromTag, Person person) {
        if (!ListUtils.isEmpty(message) && SchemeRouter.hasUriScheme(message) && !StringUtils2.isHttpUrl(message)) {
            // chatdetail needs a ChatActivity context, because it is cast. A missing or blank
            // groupId is passed as an empty string.
            if (isChatDetailUri(message) && msg != null) { //会话详情
                IntentHelper.openGroupSetting((ChatActivity) context,
                        StringUtils2.isBlank(msg.groupId) ? "" : msg.groupId, fromTag, false, msg.msgId);
            } else if (isGroupFileUri(message) && msg != null) {
                UriHolder uriHolder = new UriHolder(Uri.parse(message));
                BusProvider.postToMainThread(uriHolder);
            } else {
                routeUrl(context, message, listener);
            }
        } else if (!ListUtils.isEmpty(lightId)) {
            // The message is marked read before the light app opens, with the message text used as
            // its URL.
            ChatLauncher.markMessageRead(fromTag, person, msg);
            LightAppLauncher2.openLightAppSimple((Activity) context, lightId, title, message);
        } else if (StringUtils2.isHttpUrl(message)) {
            LightAppLauncher.openUrl(context, message, title);
        } else if (!TextUtils.isEmpty(message)) {
            // 拼接 http协议
            LightAppLauncher.openUrl(context, "http://" + message, title);
        }
    }

    /**
     * Returns true only for the host "chat", after openChatUri has run. It does not report whether
     * a chat screen actually opened.
     */
    private static boolean tryOpenChat(Context context, String uri, UriActionListener listener) {
        boolean success = false;

        Uri parsedUri = Uri.parse(uri);

        if (parsedUri != null) {
            String host = parsedUri.getHost();
            if (host != null && "chat".equals(host)) {
                openChatUri(context, parsedUri, listener);
                success = true;
            }
        }
        return success;
    }


    /**
     * String form of getUriQueryParam. It returns null for a null uri or key, or when the
     * parameter is missing.
     */
    public static String getQueryParam(String uri, String key) {
        if (uri == null || key == null) {
            return null;
        }

        String value = null;
        Uri parsedUri = Uri.parse(uri);
        if (parsedUri != null) {
            value = parsedUri.getQueryParameter(key);
        }
        return value;
    }


    /**
     * Does nothing unless both the func parameter and a listener are present. The listener then
     * gets the URI, the host and the func name.
     */
    private static void openLocalFunction(Context context, Uri parsedUri, UriActionListener listener) {
        if (parsedUri == null) {
            return;
        }

        String funcName = parsedUri.getQueryParameter("func");

        if (funcName != null && listener != null) {
            listener.onUriAction(parsedUri.toString(), parsedUri.getHost(), funcName);
        }
    }

    private static boolean openWebUrl(Context context, String webPageUrl, UriActionListener listener) {
        if (TextUtils.isEmpty(webPageUrl)) {
            return false;
        }

        boolean isWebUrl = android.util.Patterns.WEB_URL.matcher(webPageUrl).find();

        if (isWebUrl) {
            if (listener == null) {
                Intent intent = new Intent(context, NewsWebViewActivity.class);
                intent.putExtra("webviewUrl", webPageUrl);
                context.startActivity(intent);
            } else {
                listener.onUriAction(webPageUrl, null, null);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Routes with no result callback, so the outcome goes nowhere.
     */
    public static void routeUrl(Context context, String message, UriActionListener listener) {
        SchemeRouter.routeUri(context, message, listener, null);
    }

    public static void openAppItem(GroupAppInfo groupAppInfo) {
        if (groupAppInfo != null) {
            // Wraps the app URL and its GroupAppInfo in a DomainHolder and posts it on the bus; a
            // null argument is ignored.
            DomainHolder domainHolder = new DomainHolder(groupAppInfo.getAppUrl());
            domainHolder.setDomain(groupAppInfo);
            BusProvider.getBus().postToMainThread(domainHolder);
        }
    }

    public static void handleLoginUri(final Context context, final String url, final boolean showLoading) {
        // URLs already carrying the verified marker are skipped, so a URL from appendVerifiedFlag
        // does not start login again.
        if (url == null || hasVerifiedFlag(url)) {
            return;
        }
        String token = getQueryParam(url, "token");
        if (!TextUtils.isEmpty(token)) {
            AppSettings.setSchemeTokenSecret(token);
        }
        String network_id = getQueryParam(url, "networkId");
        String app_id = getQueryParam(url, "appId");
        AppSettings.setSchemeParamAppId(app_id);
        String access_token = token;
        String access_secret = null;
        // A token "abc|xyz" splits into access token "abc" and secret "xyz". A token with no bar,
        // or with the bar at index 0, is used whole with a null secret.
        int pos = token == null ? -1 : token.indexOf("|");
        if (pos > 0) {
            access_token = token.substring(0, pos);
            access_secret = token.substring(pos + 1);
        }
        // For the same account and network, no login is needed; only StartActivity goes on to home
        // with the URI.
        boolean same = AccountChecks.getInstance().isCurrentAccount(access_token, network_id);
        if (same) {
            // 已经登录过了，直接打开对应页面
            if (context instanceof StartActivity) {
                IntentHelper.openHomeWithUri((Activity) context, Uri.parse(url));
            }
        } else {
            // 没有登录过，或者切换了用户。这个时候应该先把之前的用户数据都清掉。
            LogoutHelper.logout(context.getApplicationContext());
            ClientConfig.getInstance().setUserName("");
            ClientConfig.getInstance().setPassword("");
            UserPrefs.setLoginAccount("");
            UserPrefs.setPassword("");
            if (showLoading) {
                if (context instanceof StartActivity) {
                    // This app id logs in through LoginHelper.login with the "WECHAT" type. All
                    // other ids use loginWithCredentials.
                    if ("9803".equals(app_id)) {
                        LoginHelper.login(
                                (Activity) context,
                                access_token,
                                access_secret,
                                "WECHAT", null, "0", network_id,
                                new LoginHelper.LoginCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Success and failure both rebuild the person cache when a
                                        // DB migration is pending and check the indexes before
                                        // entering the app. The app is entered in either case.
                                        if (DbMigrationHelper.needsDbMigration()) {
                                            DbMigrationHelper.rebuildPersonCache();
                                        }
                                        DBIndexChecker.getInstance().checkIndexes(new DBIndexChecker.IndexCheckCallback() {
                                            @Override
                                            public void onResult(boolean created) {
                                                enterAppAfterLogin(context, url, false);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (DbMigrationHelper.needsDbMigration()) {
                                            DbMigrationHelper.rebuildPersonCache();
                                        }
                                        DBIndexChecker.getInstance().checkIndexes(new DBIndexChecker.IndexCheckCallback() {
                                            @Override
                                            public void onResult(boolean created) {
                                                enterAppAfterLogin(context, url, false);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResultError(NetworkResponse2 response) {
                                        ToastUtils.showShortToast(context, response.getError().getErrorMessage());
                                        Bundle bundle = new Bundle();
                                        bundle.putString("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
                                        IntentHelper.startActivityWithBundle(context, LoginActivity.class, bundle);
                                        if (!AppSettings.isProductionUrl(UserPrefs.getCurrentInputUserName())) {
                                            CacheMigrator.migrate(context);
                                        }
                                    }
                                }, showLoading);
                    } else {
                        loginWithCredentials(context,
                                access_token,
                                access_secret,
                                network_id,
                                app_id,
                                new LoginCallback() {
                                    @Override
                                    public void onLoginSuccess() {
                                        enterAppAfterLogin(context, url, false);
                                    }

                                    @Override
                                    public void onLoginCancel() {
                                        enterAppAfterLogin(context, url, false);
                                    }

                                    @Override
                                    public void onLoginError(String message) {
                                        ToastUtils.showShortToast(context, message);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
                                        IntentHelper.startActivityWithBundle(context, LoginActivity.class, bundle);
                                        if (!AppSettings.isProductionUrl(UserPrefs.getCurrentInputUserName())) {
                                            CacheMigrator.migrate(context);
                                        }

                                    }
                                }, showLoading);
                    }
                } else {
                    // Outside StartActivity, login is deferred: the start page opens with the URL
                    // and handles it there.
                    IntentHelper.openStartPage(context, Uri.parse(url));
                }
            }
        }
    }


    /**
     * Loads the company state first and opens home with the original URL only once the load
     * reports its action. Both callers pass isExit as false.
     */
    private static void enterAppAfterLogin(Context context, String url, boolean isExit) {
        IntentHelper.loadCompanyState(context, url, new ActionCallback() {
            @Override
            public void onAction() {
                IntentHelper.openHomeWithUri((Activity) context, Uri.parse(url));
            }
        }, true, isExit);
    }


    /**
     * Results from loginWithCredentials: success and cancel come from fetchUserInfo, and error
     * carries the server message.
     */
    public static interface LoginCallback {
        void onLoginSuccess();

        void onLoginCancel();

        void onLoginError(String message);
    }

    /**
     * A brandtype of 0 opens the category screen. A missing or non-numeric brandtype falls back to
     * 1, which like any non-zero value opens the network app centre with a banner.
     */
    private static void openAppBrand(Context context, Uri uri) {
        if (uri == null) {
            return;
        }

        String brandId = uri.getQueryParameter("brandid");
        String brandName = uri.getQueryParameter("brandname");
        String brandLogo = uri.getQueryParameter("brandlogo");
        String brandType = uri.getQueryParameter("brandtype");

        BrandInfo brandInfo = new BrandInfo();
        brandInfo.brandId = brandId;
        brandInfo.brandName = brandName;
        brandInfo.bannerPath = brandLogo;
        int brandTypeInt;
        try {
            brandTypeInt = Integer.parseInt(brandType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            brandTypeInt = 1;
        }
        brandInfo.underlineType = brandTypeInt;

        if (brandInfo.underlineType == 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_extra_lightapp", brandInfo);
            IntentHelper.startActivityWithBundle(context, AppCategoryActivity.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_SHOW_TYPE", 1);
            bundle.putSerializable("bundle_extra_lightapp", brandInfo);
            bundle.putBoolean("bundle_extra_banner", true);
            IntentHelper.startActivityWithBundle(context, AppCenterNetActivity.class, bundle);
        }
    }

    /**
     * A missing id passes a null org id; the scheme flag is always set so the screen knows it came
     * from a link.
     */
    public static void openOrgList(Context context, Uri uri) {
        Intent in = new Intent();
        String orgId = uri.getQueryParameter("id");
        in.putExtra("intent_isform_scheme", true);
        in.putExtra("intent_scheme_orgid", orgId);
        in.setClass(context, OrganStructureActivity.class);
        context.startActivity(in);
    }

    /**
     * Exact comparison with trueFlag: "1" is true, while "true", null and " 1" are false.
     */
    public static boolean isAutoFlag(String autoStr) {
        return TextUtils.equals(trueFlag, autoStr);
    }

    /**
     * "a?b=2" becomes "a?b=2&verified=1" and "a" becomes "a?verified=1". A fragment, if present,
     * ends up before the added text.
     */
    public static String appendVerifiedFlag(String url) {
        if (url == null) {
            return null;
        }
        if (url.contains("?")) {
            return url + "&verified=1";
        } else {
            return url + "?verified=1";
        }
    }

    /**
     * A plain substring test, so "verified=1" counts anywhere in the URL, including inside another
     * parameter's name or value.
     */
    public static boolean hasVerifiedFlag(String url) {
        if (url == null) {
            return false;
        }

        return url.contains("verified=1");
    }

    public static boolean isCloudhubUri(String url) {
        if (url == null) {
            return false;
        }

        return url.startsWith("cloudhub://");
    }

    public static boolean hasUriScheme(String url) {
        if (url == null) {
            return false;
        }

        Uri uri = Uri.parse(url);

        if (uri != null) {
            return !StringUtils2.isBlank(uri.getScheme());
        }

        return false;
    }

    /**
     * These predicates check only the string prefix, so a longer host that starts with the same
     * text also matches.
     */
    public static boolean isFreeCallUri(String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("cloudhub://freecall");
    }

    public static boolean isTelUri(String uri) {

        return !TextUtils.isEmpty(uri) && uri.startsWith("cloudhub://tel");
    }

    public static boolean isVoiceMeetingUri(String url) {

        return !TextUtils.isEmpty(url) && url.startsWith("cloudhub://createvoicemeeting");

    }

    private static boolean isChatDetailUri(String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("cloudhub://chatdetail");
    }

    private static boolean isGroupFileUri(String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("cloudhub://groupfile");
    }


    /**
     * Opens the app centre filtered by category, but only when tagid is non-empty; the name may be
     * null.
     */
    private static void openAppCategory(Context context, Uri uri) {
        String categoryId = uri.getQueryParameter("tagid");
        String categoryName = uri.getQueryParameter("tagname");
        if (!TextUtils.isEmpty(categoryId)) {
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_SHOW_TYPE", 1);
            AppCategory category = new AppCategory();
            category.categoryId = categoryId;
            category.categoryName = categoryName;
            bundle.putSerializable("BUNDLE_APP_CATEGORY", category);
            IntentHelper.startActivityWithBundle(context, AppCenterActivity.class, bundle);
        }
    }

    public interface ResultCallback {
        public void onResult(boolean result);
    }

    /**
     * action receives the URI host, or null for web URLs. params carries the group id, the func
     * name, or null, depending on the branch.
     */
    public interface UriActionListener {
        public void onUriAction(String uri, String action, String params);
    }


    public interface ActionCallback {
        public void onAction();
    }
}
