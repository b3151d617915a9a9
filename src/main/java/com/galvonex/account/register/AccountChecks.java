/*
 * Static and singleton helpers for account work: sharing an app card into a chat, inviting
 * members, applying for an app, adding users to a group, signing in, leaving a company network,
 * fetching an OAuth token, and saving app order. Most methods pass an anonymous
 * RequestManager.RequestCallback whose run sends a request with NetworkSender.send and keeps the
 * response in a field of that callback, so success reads that field and relies on run having
 * filled it first. Results go back to the caller through the small callback interfaces declared in
 * the class. Shared state is read from UserPrefs (token and secret), SessionConfig (current
 * network) and AppSettings (login flag), and local copies are kept through PortalModelDao and
 * MyCompanyDao.
 */
package com.galvonex.account.register;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.dao.AppCenterDataHelper;
import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.dao.MyCompanyDao;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.sections.SectionConfig;
import com.melvenix.android.domain.AppCase;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.domain.ShareInfo;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.AppListCache;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.ExtFriendInviteResp;
import com.dornemex.eas.eclite.message.openserver.GetCompanyContactsResp;
import com.dornemex.eas.eclite.message.openserver.GetMyNetworksReq;
import com.dornemex.eas.eclite.message.openserver.JoinRequestCancelRequest;
import com.dornemex.eas.eclite.message.openserver.SendInviteReq;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.NetTask;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.account.login.LoginHelper;
import com.dornemex.openaccess.request.AddAppToUserRequest;
import com.dornemex.openaccess.request.AppCasesResponse;
import com.dornemex.openaccess.request.AppOrderRequest;
import com.dornemex.openaccess.request.CustCaseRequest;
import com.dornemex.openaccess.request.GetTokenByAppKeyRequest;
import com.dornemex.openaccess.request.OAuthTokenResponse;
import com.dornemex.openaccess.request.StatusResponse;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ConnectionException;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ResponseParseException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.ShortLinkRequest;
import com.galvonex.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The static methods need no instance; the instance methods are reached through getInstance.
 */
public class AccountChecks {
    /**
     * Filled on the first getInstance call and reused after that.
     */
    private static AccountChecks instance = null;

    /**
     * Builds a share message for an app and forwards it right away through IntentHelper, then
     * returns that same message so callers can pass it to their callback. The thumbnail is the
     * given bitmap, or the common_img_people drawable when bitmap is null, encoded as JPEG bytes
     * and then as Base64 text. The description is the app name, a newline, and portal.FProfile.
     */
    private static SendMessageItem shareAppDetail(final Activity context, Bitmap bitmap, String content,
                                                  PortalModel portal) {
        byte[] jpegByte = ImageUtils.toJpegBytes(bitmap == null ? BitmapFactory.decodeResource(MelvenixApplication.getContext().getResources(),
                R.drawable.common_img_people) : bitmap);
        String base64Code = Base64Utils.encode(jpegByte);
        String desc = portal.getAppName() + "\n" + portal.FProfile;
        String title = portal.getAppName();
        String infoUrl = "cloudhub://appdetail?appid=" + portal.getAppId() + "&appname="
                + portal.getAppName();
        SendMessageItem message = SendMessageItem.fromWebForShare(infoUrl, content, desc, base64Code,
                title);
        // Forwarding happens here, before any ShareCallback receives the message.
        IntentHelper.forwardShareMessage(context, message, false, false);
        return message;
    }

    /**
     * Shows a dialog whose text comes from the messageId string resource. The click listener is
     * paired with the account_61 label, and the account_60 label gets a null listener, so only
     * account_61 leads to shareAppWithLogo.
     */
    public static void showAppPermissionDialog(final Activity context, final PortalModel portal, final String shareContent, final int messageId, final ShareCallback callback) {
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(context, null,
                MelvenixApplication.getContext().getString(messageId),
                SystemUtils.getString2(R.string.account_60), null,
                SystemUtils.getString2(R.string.account_61),  new DialogUtils.DialogClickListener() {
            @Override
            public void onButtonClick(View v) {
                shareAppWithLogo(context, portal, shareContent, callback);
            }
        });
    }

    /**
     * Shares the app card with its logo when one can be loaded. There are three paths: an empty
     * logo URL shares at once with the default image, a failed Glide load shares from onException
     * with the default image, and a successful load shares from the SimpleTarget with the loaded
     * bitmap. On each path callback is optional and receives the message that shareAppDetail
     * built.
     */
    public static void shareAppWithLogo(final Activity context, final PortalModel portal, final String shareContent, final ShareCallback callback) {
        if (TextUtils.isEmpty(portal.getAppLogo())) {
            SendMessageItem message = shareAppDetail(context, null, shareContent, portal);
            if (callback != null)
                callback.onShared(message);
            return;
        }
        // Glide.with on the application context ties the load to the application lifecycle, not
        // the activity's, so the share can still complete after the screen changes.
        Glide.with(MelvenixApplication.getContext()).load(portal.getAppLogo())
                .asBitmap()
                .placeholder(R.drawable.app_img_app_normal)
                .error(R.drawable.app_img_app_normal)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<Bitmap> target, boolean isFirstResource) {
                        SendMessageItem message = shareAppDetail(context, null, shareContent, portal);
                        if (callback != null)
                            callback.onShared(message);
                        // Returning false leaves the failure to Glide's normal handling. The
                        // failure share is done only here, because the target below handles only
                        // the success case.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets the bitmap reach the target's onResourceReady,
                        // which does the share; returning true would consume it and no share would
                        // happen.
                        return false;
                    }
                })
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        SendMessageItem message = shareAppDetail(context, bitmap, shareContent, portal);
                        if (callback != null)
                            callback.onShared(message);
                    }
                });
    }

    /**
     * Same as inviteMembersWithType with the registration source fixed to "other".
     */
    public static void inviteMembers(final Activity activity, Map<String, String> inviteMap, List<String> emailList, String groupId, final ResultCallback<BaseResponse> callback) {
        inviteMembersWithType(activity, inviteMap, emailList, groupId, "other", callback);
    }

    /**
     * Builds one SendInviteReq carrying the phone map, the email list as extIds, the group id and
     * the source, with inviteFrom set to "Android". The path depends on callback. With a callback,
     * execute4 is given the activity and an ExtFriendInviteResp, and the result is passed on.
     * Without one, execute2 sends with an EmptyResponse2 and nothing is reported back.
     */
    public static void inviteMembersWithType(final Activity activity, Map<String, String> inviteMap, List<String> emailList, String groupId, String regSource, final ResultCallback<BaseResponse> callback) {

        SendInviteReq req = new SendInviteReq();
        req.phones = inviteMap;
        req.extIds = emailList;
        req.groupid = groupId;
        req.regSource = regSource;
        req.inviteFrom = "Android";
        ExtFriendInviteResp resp = new ExtFriendInviteResp();
        if (callback != null) {
            NetRequestHelper.execute4(activity, req, resp, new ResultCallback<BaseResponse>() {

                @Override
                public void onResult(BaseResponse result) {
                    handleResponse(result);
                }

                private void handleResponse(BaseResponse response) {
                    if (callback != null) {
                        callback.onResult(response);
                    }
                }
            });
        } else {
            NetRequestHelper.execute2(req, new EmptyResponse2(), new ResultCallback<BaseResponse>() {

                @Override
                public void onResult(BaseResponse result) {
                    handleResponse(result);
                }

                private void handleResponse(BaseResponse response) {
                    if (response.isSuccess()) {
                    }
                }
            });
        }
    }

    /**
     * A null portal returns at once, and callback is never called. Otherwise the apply request
     * runs in the background. Its outcome is kept in the three fields below, and success passes it
     * to the callback.
     */
    public static void applyForApp(Context context, final PortalModel portal, final AppCenterDataHelper helper, final AppApplyCallback callback) {
        if (portal == null) return;
        RequestManager.request(portal, new RequestManager.RequestCallback<PortalModel>() {
            // Written in applyRequest during run and read later in onApplyResult; errorMsg stays
            // empty when no message is set.
            private boolean applied = false;
            private int errorCode = 0;
            private String errorMsg = "";

            @Override
            public void fail(PortalModel result, AbsException e) {
                if (callback != null)
                    callback.onApplied(false);
            }

            @Override
            public void run(PortalModel request) throws AbsException {
                applyRequest(request);
            }

            @Override
            public void success(PortalModel result) {
                onApplyResult(result);
            }

            // There are three outcomes. If applied, onApplied(true) is called. If the code is
            // 0x0fa1, the permission dialog is shown, and a share made from it reaches onAppReady.
            // In any other case onError gets errorMsg, which may be an empty string. The dialog
            // branch casts context to Activity, so callers that can reach it must pass an
            // Activity.
            protected void onApplyResult(PortalModel result) {
                if (callback != null) {
                    if (applied) {
                        callback.onApplied(applied);
                    } else if (errorCode == 0x0fa1) {
                        showAppPermissionDialog((Activity) context, portal,
                                MelvenixApplication.getContext().getString(R.string.apply_dredge_app_content_user),
                                R.string.add_app_permission_error_msg,
                                new ShareCallback() {
                                    @Override
                                    public void onShared(SendMessageItem message) {
                                        callback.onAppReady(message);
                                    }
                                });
                    } else {
                        callback.onError(errorMsg);
                    }
                }
            }

            // Sends AddAppToUserRequest for this app id on the background thread. An ok reply with
            // code 0x0fa1 leaves applied false and records the code and message. Any other ok
            // reply marks applied, saves the portal locally and sets reqStatus to 2. A reply that
            // is not ok sets reqStatus to 3 and takes errorMsg from getError. In every case a
            // non-null helper gets the updated portal model.
            protected void applyRequest(PortalModel portal) throws AbsException {
                AddAppToUserRequest request = new AddAppToUserRequest();
                request.setAppIds(portal.getAppId());

                StatusResponse response = new StatusResponse();
                NetworkSender.send(request, response);

                if (response != null && response.isOk()) {
                    if (response.getCode() == 0x0fa1) {
                        applied = false;
                        errorCode = 0x0fa1;
                        errorMsg = response.getMsg();
                    } else {
                        applied = true;
                        PortalModelDao dao = new PortalModelDao("");
                        // The saved portal takes its seq from the DAO's nextSequence before it is
                        // written.
                        portal.seq = dao.nextSequence();
                        dao.save(portal);
                        portal.reqStatus = 2;
                    }
                } else {
                    portal.reqStatus = 3;
                    if (response != null) {
                        errorMsg = response.getError();
                    }
                }

                if (helper != null) {
                    helper.updateModel(portal);
                }

            }
        });
    }

    /**
     * Sends a CreateGroupRequest that carries every id in userIds and, when group is non-null,
     * that group's id. userIds must not be null because the loop reads its length. An empty array
     * sends a request with no users. On an ok reply onLoaded receives the group from the response;
     * otherwise onFail gets the response error. A thrown exception goes to onFail with its
     * message.
     */
    public static void addGroupMembers(ChatGroup group, String[] userIds, final GroupResultCallback callback) {
        RequestManager.request(null, new RequestManager.RequestCallback<String>() {

            // Created in execute and read in handleResult once run has finished.
            GroupInfoResponse groupResponse = null;

            @Override
            public void fail(String result, AbsException e) {
                if (callback != null) {
                    callback.onFail(e.getErrorMessage());
                }
            }

            @Override
            public void run(String request) throws AbsException {
                execute(request);
            }

            @Override
            public void success(String result) {
                handleResult(result);
            }

            private void handleResult(String result) {
                if (groupResponse != null && groupResponse.isOk()) {
                    if (callback != null) {
                        callback.onLoaded(groupResponse.getGroup());
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(groupResponse.getError());
                    }
                }
            }

            private void execute(String request) throws AbsException {

                CreateGroupRequest createRequest = new CreateGroupRequest();

                groupResponse = new GroupInfoResponse();

                // With a null group no groupId is set on the request.
                if (group != null) {
                    createRequest.groupId = group.groupId;
                }

                for (int i = 0; i < userIds.length; i++) {
                    createRequest.addUserId(userIds[i]);
                    // Each id is added to both the request and the response object.
                    groupResponse.addUserId(userIds[i]);
                }

                NetworkSender.send(createRequest, groupResponse);
            }
        });
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private AccountChecks() {
    }

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static AccountChecks getInstance() {
        if(instance == null) {
            instance = new AccountChecks();
        }
        return instance;
    }

    /**
     * Returns true only when the AppSettings login flag is set and both the stored token and the
     * token secret are non-empty.
     */
    public static boolean isLoggedIn() {
        //条件判断已登录
        if(!AppSettings.isLogin()) {
            return false;
        }
        String token = UserPrefs.getToken();
        String secret = UserPrefs.getTokenSecret();
        if(TextUtils.isEmpty(token) || TextUtils.isEmpty(secret)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Forwarding a web page into a chat needs a signed-in account, so the forward menu entry
     * follows isLoggedIn.
     */
    public static boolean isForwardEnabled() {
        return isLoggedIn();
    }

    /**
     * Runs NetworkSender.send directly on the calling thread, not inside RequestManager, and reads
     * the response right after it. Returns the response's cases when the reply is ok and null
     * otherwise, so callers must handle null.
     */
    public static List<AppCase> getAccountList(){
        CustCaseRequest request = new CustCaseRequest();
        AppCasesResponse response = new AppCasesResponse();
        NetworkSender.send(request, response);
        if(response != null && response.isOk()){
            return response.cases;
        }
        return null;
    }

    /**
     * Like inviteMembersWithType, but it sets no group id, sends an empty inviteFrom, and adds the
     * invitetype. The callback decides between execute4, which reports the result, and execute2,
     * which reports nothing, in the same way.
     */
    public static void inviteMembersByType(final Activity activity, Map<String, String> inviteMap, List<String> emailList, String regSource, String invitetype, final ResultCallback<BaseResponse> callback) {

        SendInviteReq req = new SendInviteReq();
        req.phones = inviteMap;
        req.extIds = emailList;
        // A null or blank regSource becomes "other"; any other value is sent as given.
        req.regSource = StringUtils2.isNullOrBlank(regSource)?"other":regSource;
        req.inviteFrom = "";
        req.invitetype = invitetype;
        ExtFriendInviteResp resp = new ExtFriendInviteResp();
        if (callback != null) {
            NetRequestHelper.execute4(activity, req, resp, new ResultCallback<BaseResponse>() {

                @Override
                public void onResult(BaseResponse result) {
                    handleResponse(result);
                }

                private void handleResponse(BaseResponse response) {
                    if (callback != null) {
                        callback.onResult(response);
                    }
                }
            });
        } else {
            NetRequestHelper.execute2(req, new EmptyResponse2(), new ResultCallback<BaseResponse>() {

                @Override
                public void onResult(BaseResponse result) {
                    handleResponse(result);
                }

                private void handleResponse(BaseResponse response) {
                    if (response.isSuccess()) {
                    }
                }
            });
        }
    }

    /**
     * Invites with an empty invite type and passes every other argument through unchanged.
     */
    public  static void inviteMembersDefault(Activity activity, Map<String, String> inviteMap, List<String> emailList, String regSource, ResultCallback<BaseResponse> callback) {
        AccountChecks.inviteMembersByType(activity, inviteMap, emailList, regSource, "", callback);
    }

    /**
     * The background step only clears the helper's category; success and fail do nothing, and a
     * null helper makes the whole call a no-op.
     */
    public static void refreshNetworks(final AppCenterDataHelper helper) {
        RequestManager.request(null, new RequestManager.RequestCallback<String>() {
            @Override
            public void fail(String result, AbsException e) {

            }

            @Override
            public void run(String request) throws AbsException {
                if (helper != null) {
                    helper.clearCategory();
                }
            }

            @Override
            public void success(String result) {

            }
        });
    }

    /**
     * Receives either the token and secret pair or an error message from requestToken.
     */
    public interface TokenCallback {
        void onTokenReady(String token, String secret);
        void onTokenError(String error);
    }

    /**
     * Signs in through LoginHelper.loginWithToken and returns its NetTask. This callback always
     * reports loading and always continues on success, calling listener.onLoading at that point.
     * Only failed responses are passed to listener.onResult, so a successful sign-in reaches the
     * listener only through onLoading.
     */
    public NetTask requestWithLoading(Activity activity, String entStatus, String appName, String openId, String openEid, final AccountLoginListener listener) {
        return LoginHelper.loginWithToken(activity, new LoginHelper.LoginCallback() {
            @Override
            public boolean isLoading() {
                return true;
            }

            @Override
            public boolean shouldContinueOnSuccess() {
                if(listener != null) listener.onLoading();
                return true;
            }

            @Override
            public boolean onResultReceived(NetworkResponse2 response2) {
                if(!response2.isSuccess() && listener != null) {
                    listener.onResult(response2);
                }
                return  true;
            }
        }, entStatus, appName, openId, openEid);
    }

    /**
     * Same listener handling as requestWithLoading, but it uses loginWithThirdParty with the extra
     * sourceFrom and loginApn values, returns nothing, and leaves isLoading to the superclass
     * default.
     */
    public void requestWithLoadingParams(Activity activity, String entStatus, String appName, String sourceFrom, String openId, String openEid, String loginApn, final AccountLoginListener listener) {
        // The offline tables are created before the login call, so they exist before any login
        // handling starts.
        MelvenixDbManager.createOfflineTables();
        LoginHelper.loginWithThirdParty(activity, new LoginHelper.LoginCallback() {
            @Override
            public boolean isLoading() {
                return super.isLoading();
            }

            @Override
            public boolean shouldContinueOnSuccess() {
                if(listener != null) {
                    listener.onLoading();
                }
                return true;
            }

            @Override
            public boolean onResultReceived(NetworkResponse2 response2) {
                if(!response2.isSuccess() && listener != null) {
                    listener.onResult(response2);
                }
                return true;
            }
        }, entStatus, appName, sourceFrom, openId, openEid, loginApn);
    }

    /**
     * onLoading is sent when login continues after success, and onResult carries only failed
     * responses.
     */
    public interface AccountLoginListener {
        void onLoading();
        void onResult(NetworkResponse2 response2);
    }

    /**
     * A null cn does nothing. Otherwise a loading dialog is shown and a JoinRequestCancelRequest
     * for cn.networkId is sent in the background. Both fail and success dismiss the dialog. On an
     * ok reply a notice naming cn.networkName is shown, and its OK button finishes the screen when
     * orFinish is true; otherwise a toast shows the error. context is cast to Activity for the
     * notice, so it must be an Activity.
     */
    public void leaveNetwork(final Context context, final CompanyNetwork cn, final boolean orFinish) {
        if (cn != null) {
            LoadingDialogHelper.getInstance().showDialog(context, SystemUtils.getString2(R.string.account_59));
            RequestManager.request(null, new RequestManager.RequestCallback<String>() {
                // Set in execute and read in handleResult after run.
                EmptyResponse2 response = null;

                @Override
                public void fail(String result, AbsException e) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                }

                @Override
                public void run(String request) throws AbsException {
                    execute(request);
                }

                @Override
                public void success(String result) {
                    handleResult(result);
                }

                private void handleResult(String result) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                    if (response.isOk()) {
                        com.dornemex.eas.eclite.support.dialog.DialogUtils.showNoticeDialog((Activity)context, context.getString(R.string.company_cancel_dialog_title),
                                context.getString(
                                        R.string.company_validate_dialog_tips_cancel,
                                        cn.networkName), CursorUtils.getStringById(R.string.btn_dialog_ok), new DialogUtils.DialogClickListener() {
                            @Override
                            public void onButtonClick(View view) {
                                if (orFinish) {
                                    IntentHelper.finishActivity(context);
                                }
                            }
                        });
                    } else {
                        ToastUtils.showShortToast(context, response.getError());
                    }
                }

                private void execute(String request) throws AbsException {
                    JoinRequestCancelRequest req = new JoinRequestCancelRequest();
                    req.networkid = cn.networkId;
                    response = new EmptyResponse2();
                    NetworkSender.send(req, response);

                    // The local network row is deleted only after an ok reply, and still on the
                    // background thread, before the notice appears.
                    if (response.isOk()) {
                        new MyCompanyDao(context).deleteNetwork(cn);
                    }

                }
            });
        }
    }



    /**
     * Receives the message that was built and forwarded by shareAppDetail.
     */
    public interface ShareCallback {
        void onShared(SendMessageItem message);
    }

    /**
     * onApplied reports a direct result, onAppReady reports the share made from the permission
     * dialog, and onError reports any other failure.
     */
    public interface AppApplyCallback {
        void onApplied(boolean result);
        void onAppReady(SendMessageItem message);
        void onError(String error);
    }

    /**
     * onLoaded gets the group from an ok reply, and onFail gets an error message.
     */
    public interface GroupResultCallback {

        void onLoaded(ChatGroup group);

        void onFail(String message);
    }


    /**
     * onSuccess3 receives the share info, onErrorMessage receives text to show, and onFailure
     * receives the error code as a string along with its message.
     */
    public interface InviteCallback {
        void onSuccess3(ShareInfo info);
        void onErrorMessage(String message);
        void onFailure(String code, String msg);
    }

    /**
     * Only delegates to requestToken.
     */
    public void fetchTokenCallback(final TokenCallback callback) {
        requestToken(callback);
    }

    /**
     * Sends the invite with no department id and no role, so the URL check in handleShareInfo
     * applies.
     */
    public void sendInvite(String extName, String username, InviteCallback callback) {
        sendInviteRequest(extName, username, null, null, callback);
    }

    /**
     * Builds a ShortLinkRequest whose result is passed to callback. onSuccess and onError call
     * callback without null checks, and isCanceled returns true when callback is null.
     */
    public void sendInviteRequest(String extName, String username, String departmentId, String role, final InviteCallback callback) {
        ShortLinkRequest request = new ShortLinkRequest(new NetworkResponse2.RequestCallback<ShareInfo>() {

            @Override
            protected boolean isCanceled() {
                return callback == null;
            }

            @Override
            protected void onSuccess(ShareInfo result) {
                handleShareInfo(result);
            }

            @Override
            protected void onError(NetworkException e) {
                // Error code 5017 gives only onErrorMessage with the server's message. Any other
                // code gives onErrorMessage first and then onFailure. For example, a
                // non-connection, non-parse error with code 500 sends the invite_error text and
                // then onFailure("500", message).
                if (e.getErrorCode() == 5017) {
                    callback.onErrorMessage(e.getErrorMessage());
                } else {
                    if (e instanceof ConnectionException || e instanceof ResponseParseException) {
                        callback.onErrorMessage(e.getErrorMessage());
                    } else {
                        callback.onErrorMessage(SystemUtils.getString2(R.string.invite_error));
                    }
                    callback.onFailure(String.valueOf(e.getErrorCode()), e.getErrorMessage());
                }
            }

            // With no department id, an empty url is reported as the ext_311 error and anything
            // else counts as success. With a department id, the result counts as success without
            // checking url.
            private void handleShareInfo(ShareInfo result) {
                if(TextUtils.isEmpty(departmentId)) {
                    if(TextUtils.isEmpty(result.url)) {
                        callback.onErrorMessage(SystemUtils.getString2(R.string.ext_311));
                    }else{
                        callback.onSuccess3(result);
                    }
                } else {
                    callback.onSuccess3(result);
                }
            }
        });
        // The current user's openId and open_eid come first, then the caller's values, with a
        // trailing null.
        request.setParams(CurrentUser.get().openId, CurrentUser.get().open_eid,
                extName, username, departmentId, role, null);
        // Uses the network SDK's RequestManager by its full name, so it is not confused with the
        // imported RequestManager used elsewhere in this class.
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Sends a GetTokenByAppKeyRequest in the background with the app key, the stored token and
     * secret, the current network and the client id. success checks the response's success flag:
     * if set, onTokenReady gets the token and secret; if not, onTokenError gets the response
     * error. A thrown exception also goes to onTokenError. callback may be null.
     */
    public void requestToken(final TokenCallback callback) {
        RequestManager.request(null, new RequestManager.RequestCallback<String>() {
            // Set in execute and read in handleResult.
            OAuthTokenResponse tokenResponse;
            @Override
            public void fail(String result, AbsException e) {
                if (callback != null) {
                    callback.onTokenError(e.getErrorMessage());
                }
            }

            @Override
            public void run(String request) throws AbsException {
                execute(request);
            }

            @Override
            public void success(String result) {
                handleResult(result);
            }

            private void handleResult(String result) {
                if(tokenResponse.success) {
                    if (callback != null)
                        callback.onTokenReady(tokenResponse.token, tokenResponse.tokenSecret);
                } else {
                    if (callback != null)
                        callback.onTokenError(tokenResponse.getError());
                }
            }

            private void execute(String request) throws AbsException {
                GetTokenByAppKeyRequest getTokenRequest = new GetTokenByAppKeyRequest();
                getTokenRequest.appKey = EnvConfig.getAppKey();
                getTokenRequest.token = UserPrefs.getToken();
                getTokenRequest.secret = UserPrefs.getTokenSecret();
                getTokenRequest.networkid = SessionConfig.getNetwork();
                getTokenRequest.clientType = ServerConfig.clientId;
                tokenResponse = new OAuthTokenResponse();
                NetworkSender.send(getTokenRequest, tokenResponse);
            }
        });
    }

    /**
     * An empty currToken always counts as current. Otherwise the result is true only when the
     * stored token and network are both non-empty and equal currToken and eid. For example,
     * currToken "abc" with eid "e1" against a stored "abc" and network "e2" gives false.
     */
    public boolean isCurrentAccount(String currToken, String eid) {
        boolean isCurrent = true;
        if (!TextUtils.isEmpty(currToken)) {
            String token = UserPrefs.getToken();
            String openEid = SessionConfig.getNetwork();
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openEid)) {
                isCurrent = false;
            } else if (!token.equals(currToken) || !openEid.equals(eid)) {
                isCurrent = false;
            }
        }
        return isCurrent;
    }

    /**
     * Returns true on error and false on success. The result is false only for an ok reply with a
     * non-empty company list, which replaces every local company row. An empty or failed reply
     * returns true and leaves local data unchanged. The request runs on the calling thread.
     */
    public boolean refreshPortalCache(Context context) {

        boolean isAnyError = true;
        GetMyNetworksReq request = new GetMyNetworksReq();
        GetCompanyContactsResp response = new GetCompanyContactsResp();
        NetworkSender.send(request, response);
        if (response != null && response.isOk()) {
            if (response.companyContacts != null && !response.companyContacts.isEmpty()) {
                MyCompanyDao companyDao = new MyCompanyDao(context);
                // Deleting every row before bulkInsert makes the stored list match the reply
                // exactly, with no stale networks left behind.
                companyDao.deleteAll();
                companyDao.bulkInsert(response.companyContacts);
                isAnyError = false;
            }
        }

        return isAnyError;
    }

    /**
     * Does nothing for a null or empty list. In the background, sequences are written locally
     * first and then the order and style are sent to the server. A failure is ignored, so the
     * local order stays even if the send throws. Success broadcasts a forced refresh of the app
     * list.
     */
    public static void saveAppOrder(List<PortalModel> updateList, final int serialDatas) {
        if (updateList != null && !updateList.isEmpty()) {
            final List<PortalModel> dataList = new ArrayList<>();
            // The background work gets its own list object; the PortalModel elements are still
            // shared with the caller.
            dataList.addAll(updateList);
            RequestManager.request(dataList, new RequestManager.RequestCallback<List<PortalModel>>() {
                @Override
                public void fail(List<PortalModel> result, AbsException e) {

                }

                @Override
                public void run(List<PortalModel> request) throws AbsException {
                    new PortalModelDao("").updateSequences(request);

                    AppOrderRequest request1 = new AppOrderRequest();//保存
                    request1.setAppList(request);
                    request1.setStyle(serialDatas);
                    NetworkSender.send(request1, new EmptyResponse2());
                }

                @Override
                public void success(List<PortalModel> result) {
                    onSaveComplete(result);
                }

                protected void onSaveComplete(List<PortalModel> result) {
                    AppListCache.sendForceRefreshBroadcast();
                }
            });
        }
    }

    public static void saveAppGroupOrder(List<SectionConfig> sectionList, final int serialDatas) {
        if (sectionList != null && !sectionList.isEmpty()) {
            // Does nothing for a null or empty section list; the list is read from the enclosing
            // scope, and the request argument is null. Each portal's gseq is set to its index
            // within its own section, so sections [A, B] and [C] give A=0, B=1, C=0. All portals
            // are then flattened for the local sequence update before the groups are sent with the
            // style.
            RequestManager.request(null, new RequestManager.RequestCallback<List<PortalModel>>() {

                @Override
                public void fail(List<PortalModel> result, AbsException e) {

                }

                @Override
                public void run(List<PortalModel> request) throws AbsException {
                    PortalModelDao portalDao = new PortalModelDao("");
                    List<PortalModel> appList = new ArrayList<PortalModel>();
                    for (SectionConfig group : sectionList) {
                        for (int i = 0; i < group.portals.size(); i++) {
                            PortalModel portal = group.portals.get(i);
                            portal.gseq = i;
                        }

                        appList.addAll(group.portals);
                    }

                    portalDao.updateSequences(appList);
                    AppOrderRequest request1 = new AppOrderRequest();//保存
                    request1.setAppGroups(sectionList);
                    request1.setStyle(serialDatas);
                    EmptyResponse2 response = new EmptyResponse2();
                    NetworkSender.send(request1, response);
                    if (response != null && response.isOk()) {

                    }
                }

                @Override
                public void success(List<PortalModel> result) {
                    onSaveComplete(result);
                }

                protected void onSaveComplete(List<PortalModel> result) {
                    // Runs after run succeeds and tells app list views to reload the saved order.
                    AppListCache.sendForceRefreshBroadcast();
                }
            });
        }
    }
}
