package com.melvenix.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.MessageFilter;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.data.prefs.CacheSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.domain.ExtFriendInviteResult;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.TodoTask;
import com.melvenix.android.event.RefreshBadgeEvent;
import com.melvenix.android.model.SessionHolder;
import com.melvenix.android.model.extra.ShareMsgEvent;
import com.melvenix.android.attachment.download.FilePaths;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.RequestManager.RequestCallback;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.request.SnsGetRequest;
import com.melvenix.android.service.ServiceHelper;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.activity.FindCompanyActivity;
import com.melvenix.android.ui.activity.FindCompanySearchActivity;
import com.melvenix.android.ui.activity.InviteColleagueActivity;
import com.melvenix.android.ui.activity.MyCompanyActivity;
import com.melvenix.android.ui.activity.NewMsgActivity;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.activity.SwitchCompanyActivity;
import com.melvenix.android.ui.activity.TeamAssociatedActivity;
import com.melvenix.android.ui.activity.TeamAssociatedIntroduceActivity;
import com.melvenix.android.ui.activity.TodoActivity;
import com.melvenix.android.ui.fragment.CreateTaskFragment;
import com.melvenix.android.ui.fragment.DetailTaskFragment;
import com.melvenix.android.ui.fragment.DiscussTaskFragment;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.XTColleagueOrgNullActivity;
import com.melvenix.android.ui.userdetail.SetProfileActivity;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.media.ImageSizes;
import com.dornemex.eas.eclite.media.PhotoHolder;
import com.dornemex.eas.eclite.message.PersonInfoUpdater;
import com.dornemex.eas.eclite.message.MergeMessagesRequest;
import com.dornemex.eas.eclite.message.MergeCreateResponse;
import com.dornemex.eas.eclite.message.VoiceFileUtil;
import com.dornemex.eas.eclite.message.SendFileRequest;
import com.dornemex.eas.eclite.message.SendMessageRequest;
import com.dornemex.eas.eclite.message.SendMessageResponse;
import com.dornemex.eas.eclite.message.openserver.GetExtPersonsByExtIdsReq;
import com.dornemex.eas.eclite.message.openserver.GetExtPersonsResp;
import com.dornemex.eas.eclite.message.openserver.PersonInfoRequest;
import com.dornemex.eas.eclite.message.openserver.UserListResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.support.net.SignedRequest;
import com.dornemex.eas.eclite.ui.AppDetailActivity;
import com.dornemex.eas.eclite.ui.DialogShareChoiceActivity;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.PublicInfoActivity;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.account.register.LoginManager;
import com.galvonex.account.login.activity.CreateEnterpriseActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.account.login.fragment.XTLoginFragment;
import com.galvonex.checkin.activity.MobileSetCheckPointMapActivity;
import com.galvonex.checkin.activity.WifiAutoSignSettingActivity;
import com.galvonex.checkin.domain.SignPointInfo;
import com.galvonex.contact.MobileContactSelectorActivity;
import com.galvonex.contact.RecommendFamousUsersActivity;
import com.galvonex.contact.helper.ContactPermissionChecker;
import com.galvonex.contact.domain.ContactSelectOptions;
import com.galvonex.contact.domain.SelectBackConfig;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.im.chat.entity.TextMsg;
import com.galvonex.im.chat.info.ChatEmptyStub;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.client.IMClient;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.im.group.store.GroupStoreEvent;
import com.galvonex.im.group.setting.ui.GroupSettingActivity;
import com.galvonex.meeting.video.ui.videoLive.TencentLiveActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.UploadFileRequest;
import com.galvonex.database.PlainDatabase;
import com.galvonex.pubacc.PublicAccountTracker;
import com.galvonex.ui.activity.CompanyIntroduceActivity;
import com.galvonex.ui.iflytek.VoiceChangeTextActivity;
import com.galvonex.utils.Logger;
import com.galvonex.utils.MobileContactGate;
import com.galvonex.utils.RxUtils;

import java.io.File;
import com.melvenix.android.service.GetUnreadService;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntentHelper {
    public static void startLoginFragment(Activity activity) {
        // The caller's extras are reused so the login screen receives them, and the phone/XT
        // fragment choice is added on top.
        Bundle bundle = activity.getIntent() != null ? activity.getIntent().getExtras() : null;
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("extra_show_fagment", XTLoginFragment.class.getSimpleName());
        startActivityWithBundle(activity, LoginActivity.class, bundle);
    }

    public static boolean openUri(Context context, String uri) {
        boolean isOk = false;
        // Any failure to start the viewer, such as having no handler for the uri, is reported as
        // false rather than thrown.
        try {
            if (uri != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(uri));
                context.startActivity(intent);
                isOk = true;
            }
        } catch (Exception e) {
            isOk = false;
        }
        return isOk;
    }

    public static void showNotInCompanyDialog(final Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(CursorUtils.getString(R.string.intent_tools_3))
                .setPositiveButton(CursorUtils.getString(R.string.intent_tools_4), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PortalActions.sendAppOperation(activity, "2");
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void startTodoActivity(Context context, String uri) {
        Intent intent = new Intent();
        intent.setClass(context, TodoActivity.class);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    public static void checkLoginAndEnterCompany(final Activity activity) {
        RequestManager.request(null, new RequestCallback() {
            // Starts as true, so a failed check also ends in the empty company dialog.
            boolean noCompany = true;
            @Override
            public void run(Object requestData) throws AbsException {
                noCompany = AccountChecks.getInstance().refreshPortalCache(activity);
            }

            @Override
            public void fail(Object requestData, AbsException exception) {
                openEmptyCompanyDialog(activity);
            }

            @Override
            public void success(Object data) {
                if (noCompany) {
                    openEmptyCompanyDialog(activity);
                } else {
                    TrackUtils.reportInviteMyCompanyType("登录返回无已加入");
                    openMyCompanyFromLogin(activity);
                }
            }
        });

    }

    public static void startDiscussTaskActivity(Context context, String uri) {
        Intent intent = new Intent();
        intent.setClass(context, DiscussTaskFragment.class);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    public static void startCreateTaskActivity(Context context, String uri) {
        Intent intent = new Intent();
        intent.setClass(context, CreateTaskFragment.class);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    /**
     * 不支持的功能提示
     */
    public static boolean showDialogIfNotSupported(Activity mActivity) {
        boolean flag = false;
        // Returns true and shows the alert when the company flag is set. Callers then stop.
        if (IntentHelper.isCompanyOpenFlag()) {
            flag = true;
            DialogUtils.showDialog(mActivity, null, SystemUtils.getString2(R.string.intent_tools_1),
                    SystemUtils.getString2(R.string.btn_dialog_ok), null);
        }
        return flag;
    }

    public static void startPersonContactsSelectActivity(Context context, String uri) {
        Intent intent = new Intent();
        intent.setClass(context, PersonContactsSelectActivity.class);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    public static void startFilePreviewActivity(Context context, String uri) {
        Intent intent = new Intent();
        intent.setClass(context, FilePreviewActivity.class);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    public static void startWifiAutoSignSetting(Context context, String uri) {
        Intent intent = new Intent();
        intent.setClass(context, WifiAutoSignSettingActivity.class);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    public static void openProfileSettings(Context context, String source) {
        startActivity2(context, SetProfileActivity.class);
        TrackUtils.reportWithLabel("settings_personal_open", source);
    }

    public static void switchCompany(final Context context, String networkId) {
        Bundle bundle = new Bundle();
        bundle.putString("networkid", networkId);
        bundle.putInt("fromWhere", 1);
        startActivityWithExtras(context, SwitchCompanyActivity.class, bundle);
        // The current activity is finished 200 ms after the switch screen starts, on the main
        // looper. A non-activity context is left alone.
        if (context instanceof Activity) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    ((Activity) context).finish();
                }
            }, 200);
        }
    }

    public static void openMarketForPackage(Context context, String packageName) {
        // The market link is opened. When no market app can handle it, only the WPS package falls
        // back to its web download page. Any other package gives no feedback.
        if (!TextUtils.isEmpty(packageName)) {
            String marketUrlPrefix = "market://details?id=";
            try {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse(marketUrlPrefix + packageName));
                context.startActivity(it);
            } catch (Exception e) {
                // 没安装应用市场
                if ("cn.wps.moffice_eng".equals(packageName)) {
                    // 如果是安卓版WPS没有安装, 从浏览器打开下载WPS
                    String url = "http://mo.wps.cn";
                    CursorUtils.openUrl(context, url);
                }
            }
        }
    }

    /**
     * 其他网络有新消息：后台重新拉取未读数
     */
    public static void fetchCrossNetworkMsg() {
        GetUnreadService.startService(MelvenixApplication.getContext());
    }

    /**
     * 合作网络下刷新本企业的未读数（后台服务拉取一次）
     */
    public static void refreshServiceBg() {
        GetUnreadService.startService(MelvenixApplication.getContext());
    }

    /**
     * 登录成功后拉取一次未读数
     */
    public static void refreshServiceBl() {
        GetUnreadService.startService(MelvenixApplication.getContext());
    }

    /**
     * 无痕图片另存一份到图片目录（以消息 id 命名），返回副本路径；复制失败时返回原路径
     */
    public static String saveTracelessImage(Activity activity, Message2 message, File file) {
        File target = new File(FileUtils2.imagesDir, "traceless_" + message.msgId);
        if (FileUtils2.copyFile(file, target)) {
            return target.getAbsolutePath();
        }
        return file.getAbsolutePath();
    }

    public static void refreshUnreadTodo() {
        RequestManager.request(null, new RequestCallback() {

            @Override
            public void run(Object requestData) throws AbsException {
                ServiceHelper.getInstance().refreshUnreadTodo();
            }

            @Override
            public void fail(Object requestData, AbsException exception) {
            }

            @Override
            public void success(Object data) {
            }
        });
    }

    public static void refreshUnreadWorkflow() {
        RequestManager.request(null, new RequestCallback() {

            @Override
            public void run(Object requestData) throws AbsException {
                ServiceHelper.getInstance().refreshUnreadWorkflow();
            }

            @Override
            public void fail(Object requestData, AbsException exception) {
            }

            @Override
            public void success(Object data) {
            }
        });
    }

    public static void refreshMCloudParams() {
        RequestManager.request(null, new RequestCallback() {

            @Override
            public void run(Object requestData) throws AbsException {
                String last = UserPrefs.getMCloudParamLastUpdateTime();
                Logger.info("getMCloudParamLastUpdateTime", "getMCloudParamLastUpdateTime == " + last);
                // An empty stored time is seeded with "1" so later comparisons have a baseline.
                if (ListUtils.isEmpty(last)) {
                    ServiceHelper.getInstance().saveMCloudTime("1");
                }
            }

            @Override
            public void fail(Object requestData, AbsException exception) {
            }

            @Override
            public void success(Object data) {
            }
        });
    }

    public static void refreshStatus() {
        ServiceHelper.getInstance().refreshStatus();
    }

    public static void refreshSettings() {
        ServiceHelper.getInstance().refreshSettings();
    }

    public static void refreshCompanyData() {
        RequestManager.request(null, new RequestCallback() {

            @Override
            public void run(Object requestData) throws AbsException {
                ServiceHelper.getInstance().refreshCompanyData();
            }

            @Override
            public void fail(Object requestData, AbsException exception) {
            }

            @Override
            public void success(Object data) {
            }
        });
    }

    public static boolean isCompanyOpenFlag() {
        // The company flag counts as set only when it is exactly "1".
        return "1".equals(ChatManager.getInstance().openFlag);
    }
    
    public static int getDimensionByName(Resources r, String name) {
        int height = 0;
        // A system dimension is looked up by name in the "android" package. An unknown name
        // returns 0.
        int resId = r.getIdentifier(name, "dimen", "android");
        if (resId > 0) {
            height = r.getDimensionPixelSize(resId);
        }
        return height;
    }

    private static SendMessageItem buildMergedForwardMessage(final ChatGroup group, String title, final MergeCreateResponse mergeResponse, List<SendMessageItem> sendItems,
                                                        int groupType) {
        SendMessageItem item = new SendMessageItem();
        if (group != null) {
            item.groupId = group.groupId;
        }
        item.toUserId = CurrentUser.get().userId;
        // Type 16 with a mergeId in the JSON param carries a merged (combined) forward. The item
        // is addressed to the current user's id, and to the group when one is given.
        item.msgType = 16;
        item.content = CursorUtils.getString(R.string.ext_345);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mergeId", mergeResponse.mergeId);
            // Group type 1 uses a title that includes both the given title and the current user's
            // name. All other types use only the given title.
            if(groupType == 1){
                jsonObject.put("title", String.format(CursorUtils.getString(R.string.ext_346), title, CurrentUser.get().name));
            }else{
                jsonObject.put("title", String.format(CursorUtils.getString(R.string.ext_348), title));
            }
             String forwardText = "";
            int size = sendItems.size();
            // At most the first three items are summarised in the preview text, one "name:
            // content" line each. Line breaks inside a message are removed so each item stays on a
            // single line. An item with no name is shown under the current user's name, and that
            // name is written back into the shared list.
            for (int i = 0; i < size && i < 3; i++) {
                String name = sendItems.get(i).name;
                if(TextUtils.isEmpty(name)) {
                    sendItems.get(i).name = CurrentUser.get().name;
                }
                sendItems.get(i).content = sendItems.get(i).content.replace("\n", "");
                forwardText += sendItems.get(i).name + ": " + sendItems.get(i).content + "\n";
            }
            jsonObject.put("content", forwardText);
            item.param = jsonObject.toString();
        } catch (JSONException e) {
        }
        return item;
    }

    public static io.reactivex.Observable<List<SendMessageItem>> uploadAndShareFiles(final UploadFileRequest request, final String publicId, final String groupId,
                                                          final String toUserId, final SendMessageItem sendItem,final Activity activity,final ChatGroup group,final String userId,final boolean isSkipChatPage) {
        return com.galvonex.networksdk.transport.RequestManager.getInstance().executeObservable(request)
                .flatMap(new io.reactivex.functions.Function<Object, io.reactivex.ObservableSource<List<SendMessageItem>>>() {

                    @Override
                    public io.reactivex.ObservableSource<List<SendMessageItem>> apply(Object obj) throws Exception {
                        NetworkResponse2 response = (NetworkResponse2) obj;
                        List<SendMessageItem> itemList = new ArrayList<>();
                        if (response != null && response.isSuccess()) {
                            List<Object> result = (List<Object>) response.getResult();
                            // The result is expected to hold two entries. Index 0 supplies the
                            // file id, and index 1 is the uploaded file that is renamed and turned
                            // into the item. With fewer than two entries the returned list is
                            // empty, so nothing is sent.
                            if (result.size() > 1) {
                                KdFile kdFile = (KdFile) result.get(1);
                                // The attachment is moved from the attachment directory to its
                                // final path before the item is built from it.
                                FilePaths.renameFile(FileUtils2.getAttachmentDir() + kdFile.getFileName(), FilePaths.getFinalPath(kdFile));  

                                SendMessageItem item = SendMessageItem
                                        .fromVideoForShare((KdFile) result.get(1), ((KdFile) result.get(0)).getFileId(), 3, sendItem);
                                item.publicId = publicId;
                                item.groupId = groupId;
                                item.toUserId = toUserId;
                                itemList.add(item);
                            }
                            return io.reactivex.Observable.just(itemList) ;
                        } else {
                            SendMessageResponse sendshareResponse = new SendMessageResponse();
                            sendItem.publicId = publicId;
                            sendItem.groupId = groupId;
                            sendItem.toUserId = toUserId ;

                            sendshareResponse.setMessage(sendItem);
                            sendshareResponse.setGroupId(groupId);
                            sendshareResponse.setMessage(sendItem);
                            sendMessageToUser(sendItem, activity, group,userId,isSkipChatPage);
                            return io.reactivex.Observable.just(itemList);
                        }
                    }
                });
    }

    public static final String getMessageFilePath(Context context, Message2 message, File file) {
        if (message != null && file != null) {
            String savePath = VoiceFileUtil.voicePath(message.msgId, ImageSizes.MAX_SIZE.x,
                    ImageSizes.MAX_SIZE.y);
            return copyEncryptedFile(file.getAbsolutePath(), savePath);
        }
        return null;
    }

    public static List<SendMessageItem> buildFileShareMessages(List<KdFile> files, String publicId, String groupId, String toUserId, SendMessageItem oldMsg) {
        List<SendMessageItem> items = null;
        if (files == null) {
            return items;
        }
        items = new ArrayList<SendMessageItem>();
        for (int i = 0; i < files.size(); i++) {
            SendMessageItem item = SendMessageItem.fromFileForShare(files.get(i), oldMsg);
            item.publicId = publicId;
            item.groupId = groupId;
            item.toUserId = toUserId;
            items.add(item);
        }
        return items;
    }

    public static void selectContactsForResult(Activity activity, int requestCode, String userId) {
        // A comma-separated id string becomes the whitelist. An empty string passes null, which
        // means no whitelist.
        List<String> ids = null;
        if (!TextUtils.isEmpty(userId)) {
            String[] userIds = userId.split(",");
            ids = new ArrayList<String>();
            Collections.addAll(ids, userIds);
        }
        selectContactsWithPermission(activity, requestCode, ids);
    }

    public static void startNewMsgActivity(Activity activity, int showType, String groupName, String networkId) {
        Bundle bundle = new Bundle();
        bundle.putInt("ShowType", showType);
        bundle.putString("GroupName", groupName);
        bundle.putString("networkId", networkId);
        startActivityWithExtras(activity, NewMsgActivity.class, bundle);
    }

    public static void selectContactsWithPermission(final Activity activity, final int requestCode, final List<String> ids) {
        // In personal space the mobile-contacts gate decides first. When access is allowed only
        // recently, the mobile selector opens. When it is denied or skipped, the person picker
        // opens in meeting mode.
        if (UserPrefs.isPersonalSpace()) {
            MobileContactGate gate = new MobileContactGate(activity, new MobileContactGate.Callback() {
                @Override
                public void onAllowed(boolean isRecent) {
                    if (isRecent) {
                        MobileContactSelectorActivity.start(activity, requestCode);
                    }
                }

                @Override
                public void onDenied(boolean isRecent) {
                    startPersonSelect(activity, requestCode, ids, true);
                }

                @Override
                public void onSkipped(boolean isRecent) {
                    startPersonSelect(activity, requestCode, ids, true);
                }
            });
            gate.start();
        } else {
            startPersonSelect(activity, requestCode, ids, false);
        }
    }

    public static void startPersonSelect(Activity activity, int requestCode, List<String> ids, boolean isFromMeeting) {
        Intent intent = new Intent();
        intent.setClass(activity, PersonContactsSelectActivity.class);
        ContactSelectOptions contactSelectUI = new ContactSelectOptions();
        contactSelectUI.setWhiteWbUserId(ids);
        contactSelectUI.setShowHeaderCompanyRoleTags(false);
        contactSelectUI.setShowOrganizationView(true);
        contactSelectUI.setShowGroupView(true);
        contactSelectUI.setShowExtraFriendView(true);
        contactSelectUI.setFilterEmptyHeaderView(true);
        contactSelectUI.setShowSelectAll(true);

        if (isFromMeeting) {
            intent.putExtra("INTENT_IS_FORM_JS_AND_MEETING", true);
        }
        intent.putExtra("is_from_create_groupchat", true);
        intent.putExtra("intent_personcontact_select_personcontactuiinfo",
                contactSelectUI);
        intent.putExtra("intent_extra_extfriend", true);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void openHomeWithUri(Activity activity, Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(activity, HomeMainFragmentActivity.class);
            intent.setData(uri);
            activity.startActivity(intent);
        } else {
            LoginManager.getInstance().openHomeIfOffline(activity);
        }
        // The caller always finishes, whether home opens with the uri or through the normal home
        // start.
        activity.finish();
    }

    public static void openCheckPointMap(Activity activity, Bundle data, String key,
                                                  List<SignPointInfo> allowedSignPoints, int requestCode) {
        MobileSetCheckPointMapActivity.startWithBundle(activity, data, key, allowedSignPoints, requestCode);
    }

    public static void markConversationRead(Activity activity, final GroupCacheDao cacheDao, final String groupId) {
        // Both the unread count and the mention count are updated on a worker. A null group id or
        // dao does nothing.
        if (groupId != null && cacheDao != null) {
            RequestManager.request(groupId, new RequestCallback() {
                @Override
                public void run(Object requestData) throws AbsException {
                    String groupId = (String) requestData;
                    cacheDao.clearUnreadCount(groupId);
                    cacheDao.updateMentionUnreadCount(groupId, 1);
                }

                @Override
                public void fail(Object requestData, AbsException exception) {
                }

                @Override
                public void success(Object data) {
                }
            });
        }
    }

    public static void openCompanyIntroduce(Activity activity, CompanyNetwork companyContact, int fromType,
                                                     String fromWhere) {
        if (companyContact != null) {
            String statisticsSource = CompanyNetwork.getStatisticsSourceByFromType(fromType);
            TrackUtils.reportInviteCompanyDetailsType(statisticsSource);
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_FROM_TYPE", fromType);
            bundle.putString("BUNDLE_COMPANY_DETAILS_FROMWHERE", fromWhere);
            bundle.putSerializable("BUNDLE_COMPANYCONTACT", companyContact);
            startActivityWithExtras(activity, CompanyIntroduceActivity.class, bundle);
        }
    }

    public static void openAppDetail(Activity activity, PortalModel element) {
        Intent i = new Intent();
        i.putExtra("portal", element);
        i.setClass(activity, AppDetailActivity.class);
        activity.startActivityForResult(i, 1);
    }

    public static void openAppDetailWithCategory(Activity activity, PortalModel element, String from) {
        Intent i = new Intent();
        i.putExtra("portal", element);
        i.putExtra("category", from);
        i.setClass(activity, AppDetailActivity.class);
        activity.startActivityForResult(i, 1);
    }

    /**
     * Opens the share choice for a "share" deep link; the screen reads shareType, appId, appName,
     * title, content, thumbData and webpageUrl from the link's query.
     */
    public static void goToShare(Context context, String uri) {
        Intent intent = new Intent(context, DialogShareChoiceActivity.class);
        intent.setData(Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openShareChoice(Activity activity, ChatGroup group) {
        if (activity != null) {
            Intent intent = activity.getIntent();
            intent.putExtra("userId", "");
            intent.putExtra("groupId", group.groupId);
            // The user id is set only for one-to-one groups. For other groups the empty string set
            // above is kept. The extras are written onto the calling activity's own intent.
            if (group.paticipant.size() == 1) {
                intent.putExtra("userId", group.paticipant.get(0).id);
            }
            intent.setClass(activity, DialogShareChoiceActivity.class);
            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    public static void openChat(final Activity activity, ChatGroup g, final GroupCacheDao cacheDao,
                                         final String publicId, int mode) {
        if (g == null) {
            return;
        }
        // Clearing the unread count runs in the background only when there is something to clear.
        // The chat is opened right away, without waiting for it.
        if (cacheDao != null && g.unreadCount > 0) {
            final String groupId = g.groupId;
            RequestManager.request(groupId, new RequestCallback() {
                @Override
                public void run(Object requestData) throws AbsException {
                    String groupId = (String) requestData;
                    cacheDao.clearUnreadCount(groupId);
                }

                @Override
                public void fail(Object requestData, AbsException exception) {
                }

                @Override
                public void success(Object data) {
                }
            });
        }
        Intent intent = new Intent();
        // CLEAR_TOP reuses an existing chat screen in the task instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, ChatActivity.class);
        intent.putExtra("groupId", g.groupId);
        intent.putExtra("groupUnreadCount", g.unreadCount);
        if (g.groupId != null) {
            if (!TextUtils.isEmpty(publicId)) {
                intent.putExtra("extra_show_input", true);
            }
            intent.putExtra("publicId", publicId);
            intent.putExtra("header", g);
            intent.putExtra("title", g.groupName);
        }
        // A public id is passed as the chat's user id. Otherwise, for a public account group, the
        // single participant is used, loaded from the cache when it is not in memory.
        if (!ListUtils.isEmpty(publicId)) {
            intent.putExtra("userId", publicId);
            if (g.headerUrl != null) {
                intent.putExtra("publicUserAvatar", g.headerUrl);
            }
        } else {
            if (g.isPublicAccount()) {
                if (g.paticipant == null || g.paticipant.size() == 0) {
                    g.paticipant = GroupCacheDao.loadPaticipant(g.groupId);
                    if (g.paticipant != null && g.paticipant.size() == 1) {
                        intent.putExtra("userId", g.paticipant.get(0).id);
                    }
                } else if (g.paticipant.size() == 1) {
                    String userId = g.paticipant.get(0).id;
                    intent.putExtra("userId", userId);
                }
                intent.putExtra("showMenu", true);
            }
        }
        // Mode 3 opens a manager chat, and mode 1 only shows the menu.
        if (mode == 3) {
            intent.putExtra("isManagerChat", true);
        } else if (mode == 1) {
            intent.putExtra("showMenu", true);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
        if (g.isPublicAccount()) {
            PublicAccountTracker.trackEvent("enter_pubAcc", PublicAccountTracker.getGroupParams(g.groupId), null, null);
        }
    }

    public static void openChatAfterCreate(final Activity activity, ChatGroup g, final GroupCacheDao cacheDao,
                                                    final String publicId, boolean isCreate) {
        if (g == null) {
            return;
        }
        if (cacheDao != null && g.unreadCount > 0) {
            final String groupId = g.groupId;
            RequestManager.request(groupId, new RequestCallback() {
                @Override
                public void run(Object requestData) throws AbsException {
                    String groupId = (String) requestData;
                    // The 500 ms wait lets the newly created chat appear before its unread count
                    // is cleared.
                    SystemClock.sleep(500);
                    cacheDao.clearUnreadCount(groupId);
                }

                @Override
                public void fail(Object requestData, AbsException exception) {
                }

                @Override
                public void success(Object data) {
                }
            });
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, ChatActivity.class);
        intent.putExtra("groupId", g.groupId);
        intent.putExtra("groupUnreadCount", g.unreadCount);
        if (g.groupId != null) {
            if (!TextUtils.isEmpty(publicId)) {
                intent.putExtra("extra_show_input", true);
            }
            intent.putExtra("publicId", publicId);
            intent.putExtra("header", g);
            intent.putExtra("title", g.groupName);
        }
        if (!ListUtils.isEmpty(publicId)) {
            intent.putExtra("userId", publicId);
            if (g.headerUrl != null) {
                intent.putExtra("publicUserAvatar", g.headerUrl);
            }
        } else {
            if (g.isPublicAccount()) {
                if (g.paticipant == null || g.paticipant.size() == 0) {
                    g.paticipant = GroupCacheDao.loadPaticipant(g.groupId);
                    if (g.paticipant != null && g.paticipant.size() == 1) {
                        intent.putExtra("userId", g.paticipant.get(0).id);
                    }
                } else if (g.paticipant.size() == 1) {
                    String userId = g.paticipant.get(0).id;
                    intent.putExtra("userId", userId);
                }
            }
        }
        intent.putExtra("isCreate", isCreate);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
    }

    public static void openUserInfo(Activity activity, Person item) {
        openUserInfoWithSource(activity, item, null);
    }

    public static void openUserInfoForResult(Activity activity, Person item, int requestCode) {
        if (item != null && !StringUtils2.isEmpty(item.id)) {
            String userId = item.id;
            // Ids that start with "XT-" or "EXT_", and persons with hasOpened below 0, do not get
            // the user info page.
            if (!userId.startsWith("XT-") && !userId.startsWith("EXT_") && item.hasOpened >= 0) {
                Intent intent = new Intent();
                intent.setClass(activity, XTUserInfoFragmentNewActivity.class);
                intent.putExtra("userId", item.id);
                intent.putExtra("header", item);
                activity.startActivityForResult(intent, requestCode);
                TrackUtils.reportSimple("contact_personinfo");
                TrackUtils.reportSimple("contact_total");
            }
        }
    }

    public static void openUserInfoWithSource(Activity activity, Person item, String activity_source) {
        openChatWithPerson(activity, item, activity_source,null);
    }

    public static void openChatWithPerson(Activity activity, Person item, String activity_source,ArrayList<Object> shareobj) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(activity_source)){
            intent.putExtra("intent_eventdata_from_customer_service",activity_source);
            intent.putExtra("intent_is_from_customer_service",true);
        }
        intent.putExtra("userId", item.id);
        intent.putExtra("personDetail", item);
        intent.putExtra("title", item.name);
        intent.putExtra("hasOpened", item.hasOpened());
        intent.putExtra("defaultPhone", item.defaultPhone);
        intent.putExtra("menu", (Serializable) item.menu);
        if (shareobj != null){
            intent.putExtra("shareObject",shareobj);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, ChatActivity.class);
        activity.startActivity(intent);
    }
    
    public static void forwardMessage(Activity activity, Message2 msg, int forwardFlag, ChatGroup g) {
        if (msg != null) {
            ShareHelper.shareMessage(activity, msg, null, forwardFlag, g);
        }
    }
    
    public static void sendMessageTo(final Activity activity, final SendMessageItem oldMsg, final ChatGroup g,
                                              List<SendMessageItem> list, String groupId, String groupName, int chatType, boolean isSkipChatPage) {
        if (oldMsg != null || (list != null && list.size() > 0)) {
            if (oldMsg != null) {
                sendMessage(activity, oldMsg, g, isSkipChatPage);
            } else {
                if (list.size() == 1) {
                    sendMessage(activity, list.get(0), g, isSkipChatPage);
                } else {
                    shareMessagesToChat(activity, list, g, groupId, null, groupName,
                            chatType);
                }
            }
        }
    }

    public static void sendMessage(final Activity activity, final SendMessageItem sendItem,
                                         final ChatGroup g,final boolean isSkipChatPage) {
        boolean ret = sendMediaMessage(activity, sendItem, g, "", isSkipChatPage);
        // Only messages that did not go through the upload path are sent here.
        if (ret) {
            RequestManager.request(null, new RequestCallback<Object>() {
                SendMessageResponse mResponse = new SendMessageResponse();

                @Override
                public void run(Object requestData) throws AbsException {
                    // The group id and, for a one-to-one group, the single participant's id are
                    // filled in here. This runs on the request's worker callback, before the send.
                    sendItem.groupId = g.groupId;
                    if (g.paticipant.size() == 1) {
                        sendItem.toUserId = g.paticipant.get(0).id;
                    }
                    // Voice (3) and image (4) messages are sent as file messages. The path stored
                    // in the bundle is preferred, and the local path is used when the bundle has
                    // none.
                    if (sendItem.msgType == 3) {
                        String voicePath = sendItem.getBundle().getString(
                                "Voice");
                        if (TextUtils.isEmpty(voicePath)) {
                            voicePath = sendItem.localPath;
                        }
                        NetworkSender.send(new SendFileRequest(sendItem, voicePath),
                                mResponse);
                    } else if (sendItem.msgType == 4) {
                        String localPicPath = sendItem.getBundle().getString(
                                "BigImg");
                        if (TextUtils.isEmpty(localPicPath)) {
                            localPicPath = sendItem.localPath;
                        }
                        NetworkSender.send(new SendFileRequest(sendItem, localPicPath),
                                mResponse);
                    } else if (StringUtils2.isBlank(sendItem.groupId)
                            && StringUtils2.isBlank(sendItem.toUserId)
                            && StringUtils2.isBlank(sendItem.publicId)) {
                        ToastUtils.showShortToast(EContactApplication
                                .getInstance().getApplicationContext(),
                                CursorUtils.getString(R.string.ext_272));
                    } else {
                        SendMessageRequest mRequest = new SendMessageRequest();
                        mRequest.setMessage(sendItem);
                        NetworkSender.send(mRequest, mResponse);
                    }
                    mResponse.setMessage(sendItem);
                }

                @Override
                public void fail(Object requestData, AbsException exception) {
                    ToastUtils.showShortToast(activity,activity.getString(R.string.toast_48));
                }

                @Override
                public void success(Object data) {
                    // By the time the network call returns, the activity may already be gone. In
                    // that case no UI or navigation happens.
                    if (ActivityUtils.isActivityFinishing(activity)) {
                        return;
                    }
                    ShareMsgEvent event = new ShareMsgEvent();
                    event.setMessageItem(sendItem);
                    BusProvider.post(event);
                    // Only a successful send leaves the page. It optionally opens the chat, sets
                    // RESULT_OK, finishes this activity and broadcasts the two finish actions to
                    // other open screens.
                    if (mResponse.isOk()) {
                        if (!isSkipChatPage){
                            Intent intent = new Intent();
                            intent.putExtra("groupId", g.groupId);
                            intent.putExtra("header", g);
                            intent.putExtra("title", g.groupName);
                            if (g.paticipant.size() == 1) {
                                String userId = g.paticipant.get(0).id;
                                intent.putExtra("userId", userId);
                            }
                            // When the home screen is not running, the chat intent is routed
                            // through the home activity so that home is created under the chat.
                            if (HomeMainFragmentActivity.getHomeActivity() == null) {
                                openHomeWithIntent(activity, intent);
                            } else {
                                intent.setClass(activity, ChatActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                            }
                        }
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                        MelvenixApplication.getContext()
                                .sendBroadcast(new Intent("please_finish_yourself"));
                        CursorUtils.getContext()
                                .sendBroadcast(new Intent("finish_thirstIntent_to_personcontactivity"));
                    } else {
                        String error = activity.getString(R.string.ext_351);
                        // A banned group gets its own error text in place of the general send
                        // error.
                        if (g != null && g.isGroupBanned()) {
                            error = activity.getString(R.string.ext_352);
                        }
                        ToastUtils.showShortToast(activity,error);
                    }
                }

            });
        }
        
    }

    private static void sendMessageToPerson(final Activity activity, final SendMessageItem sendItem, final String uid,final boolean isSkipChatPage) {
        boolean ret = sendMediaMessage(activity, sendItem, null, uid, isSkipChatPage);
        if (ret) {
            RequestManager.request(null, new RequestCallback<Object>() {
                SendMessageResponse mResponse = new SendMessageResponse();
                @Override
                public void run(Object requestData) throws AbsException {

                    sendItem.toUserId = uid;
                    if (sendItem.msgType == 3) {
                        String voicePath = sendItem.getBundle().getString(
                                "Voice");
                        if (TextUtils.isEmpty(voicePath)) {
                            voicePath = sendItem.localPath;
                        }
                        NetworkSender.send(new SendFileRequest(sendItem, voicePath),
                                mResponse);
                    } else if (sendItem.msgType == 4) {
                        String localPicPath = sendItem.getBundle().getString(
                                "BigImg");
                        if (TextUtils.isEmpty(localPicPath)) {
                            localPicPath = sendItem.localPath;
                        }
                        NetworkSender.send(new SendFileRequest(sendItem, localPicPath),
                                mResponse);
                    } else if (StringUtils2.isBlank(sendItem.groupId)
                            && StringUtils2.isBlank(sendItem.toUserId)
                            && StringUtils2.isBlank(sendItem.publicId)) {
                        ToastUtils.showShortToast(EContactApplication
                                .getInstance().getApplicationContext(),
                                CursorUtils.getString(R.string.ext_272));
                    } else {
                        SendMessageRequest mRequest = new SendMessageRequest();
                        mRequest.setMessage(sendItem);
                        NetworkSender.send(mRequest, mResponse);
                    }

                    mResponse.setMessage(sendItem);
                }

                @Override
                public void fail(Object requestData, AbsException exception) {
                    ToastUtils.showShortToast(activity,activity.getString(R.string.toast_49));
                }

                @Override
                public void success(Object data) {
                    if (ActivityUtils.isActivityFinishing(activity)) {
                        return;
                    }
                    ShareMsgEvent event = new ShareMsgEvent();
                    event.setMessageItem(sendItem);
                    BusProvider.post(event);
                    if (mResponse.isOk()) {
                        if (!isSkipChatPage){
                            Intent in = new Intent();
                            Person sendPerson = Cache.getPersonByPersonId(uid);
                            in.putExtra("groupId", mResponse.getGroupId());
                            in.putExtra("userId", uid);
                            in.putExtra("header", sendPerson);
                            if (sendPerson != null) {
                                in.putExtra("title", sendPerson.name);
                                in.putExtra("hasOpened",
                                        sendPerson.hasOpened);
                                in.putExtra("defaultPhone",
                                        sendPerson.defaultPhone);
                            }
                            if (HomeMainFragmentActivity.getHomeActivity() == null) {
                                openHomeWithIntent(activity, in);
                            } else {
                                in.setClass(activity, ChatActivity.class);
                                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(in);
                            }
                            activity.startActivity(in);
                        }
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                        MelvenixApplication.getContext()
                                .sendBroadcast(new Intent("please_finish_yourself"));
                        CursorUtils.getContext()
                                .sendBroadcast(new Intent("finish_thirstIntent_to_personcontactivity"));
                    } else {
                        String error = CursorUtils.getString(R.string.ext_351);
                        ToastUtils.showShortToast(activity,error);
                    }
                }

            });
        }
    }

    public static void sendMessageToPerson(Activity activity, SendMessageItem oldMsg, String uid,
                                                    List<SendMessageItem> list, String groupId, String groupName, int chatType,boolean isSkipChatPage) {
        // A null uid, or having neither a single message nor a list, is ignored.
        if (uid == null || (oldMsg == null && list == null)) {
            return;
        }
        if (oldMsg != null) {
            sendMessageToPerson(activity, oldMsg, uid,isSkipChatPage);
        } else {
            // A single item is sent directly. Two or more items are first merged on the server and
            // then sent as one merged message.
            if (list.size() == 1) {
                sendMessageToPerson(activity, list.get(0), uid,isSkipChatPage);
            } else {
                shareMessagesToChat(activity, list, null, groupId, uid,
                        groupName, chatType);
            }
        }
    }

    public static void startActivityForResultWithBundle(Activity activity, Class<?> cls,
                                                                 int type) {
        Intent in = new Intent(activity, cls);
        activity.startActivityForResult(in, type);
    }

    public static void startActivityForResultWithBundle(Activity activity, Class<?> cls,
                                                                 Bundle bundle, int type) {
        Intent in = new Intent(activity, cls);
        in.putExtras(bundle);
        activity.startActivityForResult(in, type);
    }

    public static void openUserInfoByModel(Activity activity, String userId, PhotoHolder.BaseModel item) {
        if (!StringUtils2.isEmpty(userId) && item != null
                && !userId.startsWith("XT-") && !userId.startsWith("EXT_")) {
            if (item instanceof Person) {
                Person item1 = (Person) item;
                // A Person with hasOpened below 0 is not opened. Other model types skip this
                // check.
                if (item1.hasOpened < 0) {
                    return;
                }
            }
            Intent intent = new Intent();
            intent.setClass(activity, XTUserInfoFragmentNewActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("header", item);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        }
    }

    public static void openPublicInfo(Activity activity, String userId, Person element) {
        if (StringUtils2.isBlank(userId)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, PublicInfoActivity.class);
        intent.putExtra("userId", userId);
        if (element != null) {
            intent.putExtra("header", element);
        }
        activity.startActivity(intent);
    }

    public static void shareVoiceMeeting(Activity activity, String content, String desc, String channelId, int requestCode) {
        Intent intent = new Intent(activity, ForwardingSelectActivity.class);
        SendMessageItem shareMsg = new SendMessageItem();
        shareMsg.msgType = 7;
        shareMsg.content = content;
        JSONObject jsonObject = new JSONObject();
        try {
            // The share card opens the voice meeting through its cloudhub link, built from the
            // channel id.
            jsonObject.put("appName", CursorUtils.getString(R.string.share_voice_meeting_footer));
            jsonObject.put("content", desc);
            jsonObject.put("title", content);
            jsonObject.put("webpageUrl", "cloudhub://joinvoicemeeting?channelId=" + channelId);
            jsonObject.put("thumbUrl", BitmapUtils.getThumbUrl(CurrentUser.get().photoUrl));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        shareMsg.param = jsonObject.toString();
        intent.putExtra("ShareMsg", shareMsg);
        intent.putExtra("ActionType", 1);
        intent.putExtra("not_finish_itself", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openCompanyOrg(Activity activity, final String orgId, boolean isRegister) {
        // isAdmin equal to 1 marks an admin.
        boolean isadmin = CurrentUser.get().isAdmin == 1 ? true : false;
        openOrgNullPage(activity, isadmin,orgId);
        if (isRegister){
            ActivityUtils.finishActivityAsync(activity);
        }
    }

    public static void shareMessagesToChat(final Activity activity, final List<SendMessageItem> sendItemList, final ChatGroup group,
                                                             final String oldGroupId, final String userId, final String groupName,
                                                             final int chatType) {
        final List<String> msgIds = new ArrayList<String>();
        // The message ids are taken from the full input list, but the preview text is built from
        // the filtered list.
        final List<SendMessageItem> messageItemList = MessageFilter.filterMessages(sendItemList);
        for (int i = 0; i < sendItemList.size(); i++) {
            msgIds.add(sendItemList.get(i).msgId);
        }
        RequestManager.request(null, new RequestCallback<Object>() {
            MergeCreateResponse mergeResponse = new MergeCreateResponse();

            @Override
            public void run(Object requestData) throws AbsException {
                MergeMessagesRequest request = new MergeMessagesRequest();
                request.groupId = oldGroupId;
                request.msgIds = msgIds;
                NetworkSender.send(request, mergeResponse);
            }

            @Override
            public void fail(Object requestData, AbsException exception) {
                ToastUtils.showShortToast(activity, mergeResponse.getError());
            }

            @Override
            public void success(Object data) {
                if (ActivityUtils.isActivityFinishing(activity)) {
                    return;
                }
                if (mergeResponse.isOk()) {
                    // A non-null userId sends the merged message to that person. Otherwise it is
                    // sent to the group.
                    if (userId != null) {
                        SendMessageItem sendItem = buildMergedForwardMessage(group, groupName, mergeResponse,
                                messageItemList, chatType);
                        sendMessageToPerson(activity, sendItem, userId,false);
                    } else {
                        SendMessageItem sendItem = buildMergedForwardMessage(group, groupName, mergeResponse,
                                messageItemList, chatType);
                        sendMessage(activity, sendItem, group,false);
                    }
                } else {
                    ToastUtils.showShortToast(activity,mergeResponse.getError());
                }
            }
        });
    }

    public static void openOrgNullPage(final Activity activity, boolean isAdmin, final String orgId) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, XTColleagueOrgNullActivity.class);
        intent.putExtra("IsAdmin", isAdmin);
        intent.putExtra("ParentOrgId", orgId);
        if (activity != null && activity.getClass() != null) {
            intent.putExtra("from_activity",
                    activity.getClass().getSimpleName());
        }
        activity.startActivity(intent);
    }

    public static void openOrgNullPageWithTips(final Activity activity, boolean isAdmin, final String orgId,
                                              String tipsContent) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, XTColleagueOrgNullActivity.class);
        intent.putExtra("IsAdmin", isAdmin);
        intent.putExtra("ParentOrgId", orgId);
        intent.putExtra("TipsContent", tipsContent);
        if (activity != null && activity.getClass() != null) {
            intent.putExtra("from_activity",
                    activity.getClass().getSimpleName());
        }
        activity.startActivity(intent);
    }

    public static void openOrgNullPageFromScheme(final Activity activity, boolean isAdmin, final String orgId,
                                                         boolean isFormScheme) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, XTColleagueOrgNullActivity.class);
        intent.putExtra("IsAdmin", isAdmin);
        intent.putExtra("ParentOrgId", orgId);
        if (activity != null && activity.getClass() != null) {
            intent.putExtra("from_activity",
                    activity.getClass().getSimpleName());
        }
        intent.putExtra("intent_isform_scheme", isFormScheme);
        activity.startActivity(intent);
    }

    public static void openMyCompany(Activity activity, boolean needsRefresh, boolean isFromMe) {
        openMyCompanyAndClear(activity, needsRefresh, isFromMe, false);
    }

    public static void openMyCompanyAndClear(Activity activity, boolean needsRefresh, boolean isFromMe,
                                          boolean needsClear) {
        // When asked, an existing company screen is finished before a new one starts.
        if (needsClear) {
            finishActivity(MyCompanyActivity.getInstance());
        }
        Intent intent = new Intent(activity, MyCompanyActivity.class);
        intent.putExtra("BUNDLE_MYCOMPANY_IFNEEDREFRESH", needsRefresh);
        intent.putExtra("BUNDLE_MYCOMPANY_FROMMe", needsClear);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        if (isFromMe) {
            activity.finish();
        }
    }

    public static void openMyCompanyForResult(Activity activity, boolean needsRefresh, boolean isFromMe,
                                              boolean needsClear, String rightName, int requestCode) {
        Intent intent = new Intent(activity, MyCompanyActivity.class);
        intent.putExtra("BUNDLE_MYCOMPANY_IFNEEDREFRESH", needsRefresh);
        intent.putExtra("BUNDLE_MYCOMPANY_FROMMe", needsClear);
        intent.putExtra("mefragment_right_name", rightName);
        activity.startActivityForResult(intent,requestCode);
    }

    public static void openContactSelectForCreateGroup(Activity activity, boolean isShowExtFriends,
                                                        boolean showDeptChatBtn, boolean createExtGroup, boolean showExtTab) {
        Intent i = new Intent();
        i.setClass(activity, PersonContactsSelectActivity.class);
        i.putExtra("intent_extra_extfriend", isShowExtFriends);
        i.putExtra("intent_extra_from_chatting", true);
        i.putExtra("intent_is_show_dept_chat",
                showDeptChatBtn);
        i.putExtra("intent_extra_create_extgroup",
                createExtGroup);
        i.putExtra("is_show_ext_recent_list", showExtTab);
        i.putExtra("grouplist", "create");
        Bundle data = new Bundle();
        SelectBackConfig selectBackConfig = new SelectBackConfig();
        selectBackConfig.setNeedOperateBusinessBack(true);
        data.putSerializable("personcontactselect_needresult_type", selectBackConfig);
        i.putExtras(data);
        activity.startActivity(i);
    }

    public static void shareFile(final Context context, final KdFile file, boolean hasRT, boolean isSend) {
        if (file != null) {
            SendMessageItem item = SendMessageItem.fromFileForShare(file);
            forwardShareMessage(context, item, hasRT, isSend);
        }
    }

    public static void openGroupNewMsg(final Context context, final ChatGroup g,
                                            String pubId) {
        if (ListUtils.isEmpty(pubId)) {
            // When no public id is given, the first participant is used, loaded from the cache
            // when needed. g must be non-null here even though it is checked again below.
            if (g.paticipant == null || g.paticipant.size() == 0) {
                g.paticipant = GroupCacheDao.loadPaticipant(g.groupId);
                if (g.paticipant != null && g.paticipant.size() > 0) {
                    pubId = g.paticipant.get(0).id;
                }
            } else {
                pubId = g.paticipant.get(0).id;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("ShowType", 3);
        bundle.putString("PublicId", pubId);
        if (g != null) {
            bundle.putSerializable("CurrentGroup", g);
            bundle.putString("GroupName", g.groupName);
        }
        startActivityWithExtras(context, NewMsgActivity.class, bundle);
    }

    public static void openCreateTaskWithMessage(final Context context, Message2 msg) {
        if (msg != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("forwardContent", msg.content);
            if (!StringUtils2.isEmpty(msg.nickname)) {
                bundle.putSerializable("task_owner", msg.nickname);
            } else {
                Person person = Cache.getPersonByPersonId(msg.fromUserId);
                if (person != null) {
                    bundle.putSerializable("task_owner", person.name);
                }
            }
            startActivityWithExtras(context, CreateTaskFragment.class, bundle);
        }
    }

    public static void forwardMessageToContacts(final Context context, final Message2 msg,
            int chatRecordList, ChatGroup mGroup) {
        forwardMessageWithWarning(context, msg, chatRecordList, mGroup, false);
    }

    public static void forwardMessageWithWarning(final Context context, final Message2 msg,
            int groupType, ChatGroup mGroup, boolean showWarning) {
        if (msg != null) {
            Intent in = new Intent(context, ForwardingSelectActivity.class);
            in.putExtra("grouplist", "create");
            SendMessageItem sendItem;
            // Type 6 messages are built as news shares, using the group name or "" when there is
            // no group.
            if (msg.msgType == 6) {
                sendItem = SendMessageItem.fromNewsForShare(
                        mGroup != null ? mGroup.groupName : "", msg,
                        groupType, mGroup);
            } else {
                sendItem = SendMessageItem.fromRecMsgForShare(msg, groupType);
                // Image forwards stop here in every case. The toast is shown only when the image
                // is not in the image cache.
                if (sendItem.msgType == 4) {// 转发图片
                    String path = SendMessageItem.getMsgImageUrl(msg);
                    if (!ImageLoader.isCached(path)) {
                        ToastUtils.showShortToast(context, context.getString(R.string.toast_46));   
                    }
                    return;
                }
            }
            // Forwarding details are added only to type 2 messages with content, taken from a
            // normal chat with a group id. Group ids that contain the fixed id shown here are
            // excluded.
            if (sendItem.msgType == 2
                && !TextUtils.isEmpty(msg.content)
                && mGroup != null
                && mGroup.isChatNormal()
                && !TextUtils.isEmpty(mGroup.groupId)
                && !mGroup.groupId
                    .contains("XT-0060b6fb-b5e9-4764-a36d-e3be66276586")) {
                TextMsg txtMsg = new TextMsg(msg);
                if (TextUtils.isEmpty(txtMsg.forwardPersonName)) {
                    Person currentPerson = Cache.getPersonByPersonId(msg.fromUserId);
                    if (currentPerson != null) {
                        String forwardPersonName = currentPerson.name;
                        String formarGroupName = (mGroup != null ? mGroup.groupName
                                : "");
                        // For group type 1 the source name is formatted with the current user's
                        // name. The result is written into the JSON param together with the person
                        // and send time.
                        if (mGroup != null
                            && mGroup.groupType == 1) {
                            formarGroupName = String.format(context.getString(R.string.forward_from_single_chat), formarGroupName, CurrentUser.get().name);
                        }
                        String forwardGroupName = formarGroupName;
                        sendItem.forwardPersonName = forwardPersonName;
                        sendItem.forwardGroupName = forwardGroupName;
                        sendItem.forwardSendTime = msg.sendTime;
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("forwardPersonName", sendItem.forwardPersonName);
                            jsonObject.put("forwardGroupName", sendItem.forwardGroupName);
                            jsonObject.put("forwardSendTime", sendItem.forwardSendTime);
                            sendItem.param = jsonObject.toString();
                        } catch (JSONException e) {
                        }
                    }
                }

            }
            // In an external group, whether external friends are offered depends on whether the
            // message type may be relayed to external contacts.
            if (mGroup != null && mGroup.isExtGroup()) {
                in.putExtra("intent_extra_extfriend",
                        SendMessageItem
                                .isCanRelayToExt(sendItem.msgType));
            }
            in.putExtra(
                    "intent_extra_from_chatting",
                    true);
            in.putExtra("ShareMsg", sendItem);
            in.putExtra("ActionType", 1);
            in.putExtra("is_show_forward_warning", showWarning);
            if (mGroup != null) {
                in.putExtra("shareMergeMsgGroupId",
                        mGroup.groupId);
            }
            context.startActivity(in);
            // Forwards from public accounts are tracked with the article's webpageUrl when the
            // param contains one.
            if (mGroup != null && mGroup.isPublicAccount()) {
                if (!TextUtils.isEmpty(sendItem.param)) {
                    JSONObject jobj;
                    String url = null;
                    try {
                        jobj = new JSONObject(sendItem.param);
                        url = jobj.optString("webpageUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PublicAccountTracker.trackArticle(
                            "list_article_transmit_click",
                            msg, url);
                }
            }
        }
    }
    public static void forwardShareMessage(final Context context, final SendMessageItem sendItem,
                                                final boolean isSupportRt,boolean showWarning) {
        if (sendItem == null) {
            return;
        }
        Intent in = new Intent(context, ForwardingSelectActivity.class);
        in.putExtra("grouplist", "create");
        in.putExtra("intent_extra_extfriend",
                isSupportRt);
        in.putExtra("ShareMsg", sendItem);
        in.putExtra("ActionType", 1);
        in.putExtra("is_show_forward_warning", showWarning);
        context.startActivity(in);
    }



    public static void startActivityClearTop(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // From an activity, the new screen replaces the caller. Other contexts need NEW_TASK to
        // start an activity at all.
        if (context instanceof Activity) {
            ((Activity) context).startActivity(intent);
            ((Activity) context).finish();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startActivityWithBundle(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The caller's extras, when present, are passed on. An activity caller is finished after
        // starting the target.
        if (context instanceof Activity) {
            ((Activity) context).startActivity(intent);
            ((Activity) context).finish();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void showRetryDialog(final Context context, final String networkId,
                                            final SchemeRouter.ActionCallback callback, final boolean isShowBack, int statusCode) {
        String hintInfo = SystemUtils.getString2(R.string.intent_tools_5);
        DialogUtils.showDialog((Activity) context, null, hintInfo +
                         " (" + statusCode + ")", SystemUtils.getString2(R.string.btn_dialog_ok),
                          new com.melvenix.android.dailog.DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        // Retrying reloads the state with the loading dialog shown, and it can
                        // lead back into this dialog again.
                        loadCompanyState(context, networkId, callback, isShowBack, true);
                    }
                }, isShowBack, false);
    }

    public static void loadCompanyState(final Context context, final String networkId,
                                         final SchemeRouter.ActionCallback callback, final boolean isShowBack, final boolean execute) {
        if (execute) {
            LoadingDialogHelper.getInstance().showDialog(context, "");
        }
        RequestManager.request(null, new RequestCallback() {
            int status = 1;
            @Override
            public void run(Object requestData) throws AbsException {
                // An empty last update time means the company state has not been loaded yet, so it
                // is fetched now. Otherwise status 0 is treated as already loaded.
                if (ListUtils.isEmpty(Cache.getLastUpdatePersonInfoTime())) {
                    status = PersonInfoUpdater.updatePersonInfo();
                } else {
                    status = 0;
                }
            }

            @Override
            public void fail(Object requestData, AbsException exception) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showLongToast(context, exception.getErrorMessage());
                if (context instanceof Activity) {
                    showRetryDialog(context, networkId, callback, isShowBack,
                            exception.getErrorCode());
                }
            }

            @Override
            public void success(Object data) {
                LoadingDialogHelper.getInstance().dismissDialog();
                // Status 0 runs the callback. Any other status shows the retry dialog with that
                // code, but only when the context is an activity.
                if (status == 0) {
                    if (callback != null) {
                        callback.onAction();
                    }
                } else {
                    if (context instanceof Activity) {
                        showRetryDialog(context, networkId, callback, isShowBack, status);
                    }
                }
            }
        });
    }

    public static void openChatWithUser(Context context, String id, Person user) {
        Intent intent = new Intent();
        intent.putExtra("userId", id);
        if (user != null) {
            intent.putExtra("header", user);
            intent.putExtra("title", user.name);
            intent.putExtra("defaultPhone", user.defaultPhone);
        }
        intent.setClass(context, ChatActivity.class);
        context.startActivity(intent);
    }
    
    public static void forwardMessages(final Context context,
            final List<Message2> messageItemList,
            int forwardFlag, final ChatGroup g) {
        if (context == null || messageItemList == null || messageItemList.size() <= 0) {
            return;
        }
        if (g == null) {
            return;
        }
        // A single voice message cannot be forwarded. The user is told so with a toast and nothing
        // is sent.
        if (messageItemList.size() == 1) {
            if (messageItemList.get(0).msgType == 3) {
                ToastUtils.showShortToast(context,context.getString(R.string.single_voice_msg_cannot_forward));   
            } else {
                final Message2 msg = messageItemList.get(0);
                SendMessageItem sendItem;
                if (msg.msgType == 6) {
                    sendItem = SendMessageItem.fromNewsForShare(
                            g != null ? g.groupName : "", msg,
                            forwardFlag, g);
                } else {
                    sendItem = SendMessageItem.fromRecMsgForShare(msg, forwardFlag);
                    if (sendItem.msgType == 4) {// 转发图片
                        String path = SendMessageItem.getMsgImageUrl(msg);
                        if (!ImageLoader.isCached(path)) {
                            ToastUtils.showShortToast(context, context.getString(R.string.toast_47));   
                        }
                        return;
                    }
                }
                
                if (sendItem.msgType == 2
                        && !TextUtils.isEmpty(msg.content)
                        && g != null
                        && g.isChatNormal()
                        && !TextUtils.isEmpty(g.groupId)
                        && !g.groupId
                            .contains("XT-0060b6fb-b5e9-4764-a36d-e3be66276586")) {
                    TextMsg txtMsg = new TextMsg(msg);
                    if (TextUtils.isEmpty(txtMsg.forwardPersonName)) {
                        Person currentPerson = Cache.getPersonByPersonId(msg.fromUserId);
                        if (currentPerson != null) {
                            String forwardPersonName = currentPerson.name;
                            String formarGroupName = (g != null ? g.groupName
                                    : "");
                            if (g != null
                                && g.groupType == 1) {
                                formarGroupName = String.format(context.getString(R.string.forward_from_single_chat), formarGroupName, CurrentUser.get().name);
                            }
                            
                            String forwardGroupName = formarGroupName;
                            sendItem.forwardPersonName = forwardPersonName;
                            sendItem.forwardGroupName = forwardGroupName;
                            // The send time is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "MM-dd
                            // HH:mm", so "2020-03-05 14:07:09" becomes "03-05 14:07". A time that
                            // fails to parse leaves forwardSendTime unset.
                            if (!TextUtils.isEmpty(msg.sendTime)) {
                                try {
                                    Date d = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss", Locale.US)
                                            .parse(msg.sendTime);
                                    sendItem.forwardSendTime = new SimpleDateFormat(
                                            "MM-dd HH:mm").format(d);
                                } catch (Exception e) {
                                }
                            }
                            
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("forwardPersonName", sendItem.forwardPersonName);
                                jsonObject.put("forwardGroupName", sendItem.forwardGroupName);
                                jsonObject.put("forwardSendTime", sendItem.forwardSendTime);
                                sendItem.param = jsonObject.toString();
                            } catch (JSONException e) {
                            }
                        }
                    }

                }
                
                sendMessageTo((Activity) context, sendItem, g, null, g.groupId, g.groupName, g.groupType, false);
            }
        } else {
            // Two or more messages are copied into minimal items (content, type, id, sender name,
            // time) and sent as one merged forward.
            List<SendMessageItem> list = new ArrayList<SendMessageItem>();
            for (int j = 0; j < messageItemList.size(); j++) {
                SendMessageItem item = new SendMessageItem();
                Message2 msg1 = messageItemList.get(j);
                item.content = msg1.content;
                item.msgType = msg1.msgType;
                item.msgId = msg1.msgId;
                item.name = msg1.nickname;
                item.sendTime = msg1.sendTime;
                list.add(item);
            }
            sendMessageTo((Activity)context, null, g, list, g.groupId, g.groupName, g.groupType, false);
        }
    }

    public static void shareFiles(final Context context, final List<KdFile> files, boolean hasRT,
                                       boolean isSendLocation) {
        if (files == null) {
            return;
        }
        List<SendMessageItem> items = new ArrayList<SendMessageItem>();
        for (KdFile file : files) {
            SendMessageItem item = SendMessageItem.fromFileForShare(file);
            items.add(item);
        }
        forwardMultiple(context, items, hasRT, isSendLocation);
    }

    public static void openUserInfoFromFragment(Fragment fragment, Person item, int requestCode) {
        if (item != null && !StringUtils2.isEmpty(item.id)) {
            String userId = item.id;
            if (!userId.startsWith("XT-") && !userId.startsWith("EXT_") && item.hasOpened >= 0) {
                Intent intent = new Intent();
                intent.setClass(fragment.getActivity(), XTUserInfoFragmentNewActivity.class);
                intent.putExtra("userId", item.id);
                intent.putExtra("header", item);
                fragment.startActivityForResult(intent, requestCode);
                TrackUtils.reportSimple("contact_personinfo");
                TrackUtils.reportSimple("contact_total");
            }
        }
    }
    
    private static void sendMessageToUser(final SendMessageItem sendItem, Activity activity, ChatGroup g,
            String userId, final boolean isSkipChat) {
        SendMessageRequest mRequest = new SendMessageRequest();
        mRequest.setMessage(sendItem);
        SendMessageResponse mResponse = new SendMessageResponse();
        NetworkSender.send(mRequest, mResponse);
        mResponse.setMessage(sendItem);
        
        // The send above is synchronous and has already happened. Only the UI follow-up is skipped
        // when the activity is gone.
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }
        if (mResponse.isOk()) {
            if (!isSkipChat) {
                Intent intent = new Intent();
                intent.setClass(activity, ChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // With no group, the chat is opened for the user, using the group id the server
                // returned. With a group, the group's own id is used and isCreate is set.
                if (g == null) {
                    Person sendPerson = Cache.getPersonByPersonId(userId);
                    intent.putExtra("groupId", mResponse.getGroupId());
                    intent.putExtra("userId", userId);
                    intent.putExtra("header", sendPerson);
                    if (sendPerson != null) {
                        intent.putExtra("title", sendPerson.name);
                        intent.putExtra("hasOpened", sendPerson.hasOpened);
                        intent.putExtra("defaultPhone",
                                sendPerson.defaultPhone);
                    }
                } else {
                    intent.putExtra("isCreate", true);
                    intent.putExtra("groupId", g.groupId);
                    intent.putExtra("header", g);
                    intent.putExtra("title", g.groupName);
                    if (g.paticipant.size() == 1) {
                        String tempUserId = g.paticipant.get(0).id;
                        intent.putExtra("userId", tempUserId);
                    }
                    activity.startActivity(intent);
                }
                
            }
            // The activity is finished after a successful send even when skipping the chat page,
            // and other screens are asked to close by broadcast.
            activity.finish();
            MelvenixApplication.getContext().sendBroadcast(
                    new Intent("please_finish_yourself"));
        } else {
            String error = activity.getString(R.string.ext_351);
            if (g != null && g.isGroupBanned()) {
                error = activity.getString(R.string.ext_352);
            }
            ToastUtils.showShortToast(activity,error);
        }
    }
    /**
     * 群设置入口跳转到群设置界面
     * 
     * @param activity
     */
    public static void openGroupSetting(ChatActivity activity,String groupId, String publicId, boolean editable, String mMsgId) {
        if (StringUtils2.isBlank(mMsgId)) {
            return;
        }
        ActivityUtils.hideKeyboard(activity);
        Intent intent = new Intent();
        intent.setClass(activity, GroupSettingActivity.class);
        intent.putExtra("intent_is_from_saveto_importantgroup_by_message", true);
        intent.putExtra("intent_msgid", mMsgId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("userId", publicId);
        intent.putExtra("IsSetName", editable);

        activity.startActivityForResult(intent, 11);
        activity.overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }
    
    public static void selectContactsForLive(TencentLiveActivity activity, List<String> ids , int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, PersonContactsSelectActivity.class);
        ContactSelectOptions contactSelectUI = new ContactSelectOptions();
        contactSelectUI.setShowHeaderCompanyRoleTags(false);
        contactSelectUI.setShowOrganizationView(true);
        contactSelectUI.setShowGroupView(true);
        contactSelectUI.setShowExtraFriendView(true);
        contactSelectUI.setFilterEmptyHeaderView(true);
        contactSelectUI.setShowSelectAll(true);
        contactSelectUI.setShowMobileContactSelector(false);
        intent.putExtra("is_from_create_groupchat", true);
        if (ids!=null) {
            contactSelectUI.setWhiteWbUserId(ids);
        }
        intent.putExtra("intent_personcontact_select_personcontactuiinfo",
                contactSelectUI);
        intent.putExtra("intent_extra_extfriend", true);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void uploadFilesAndShare(List<String> filePaths, final String oldPublicId,
            final String oldGroupId, final String oldToUserId, boolean isVideo,
            final SendMessageItem sendItem, final Activity activity,final ChatGroup g,final String userId,final boolean isSkipChatPage) {
        UploadFileRequest request = new UploadFileRequest(null);
        request.setFilePaths(filePaths);
        if (isVideo) {
            uploadAndShareFiles(request, oldPublicId, oldGroupId, oldToUserId, sendItem, activity,g,userId,isSkipChatPage)
                    .subscribe(new io.reactivex.functions.Consumer<List<SendMessageItem>>() {
                        @Override
                        public void accept(List<SendMessageItem> sendItems) throws Exception {
                            if (sendItems != null && sendItems.size() >0) {
                                // When the original item has no target at all, the uploaded items
                                // are not sent.
                                if (StringUtils2.isBlank(sendItem.groupId)
                                        && StringUtils2.isBlank(sendItem.toUserId)
                                        && StringUtils2.isBlank(sendItem.publicId)) {
                                    return;
                                }
                                for (int i = 0; i < sendItems.size(); i++) {
                                    sendMessageToUser(sendItems.get(i), activity, g, userId, isSkipChatPage);
                                }
                            }
                        }
                    });
        } else {
            sendMessageObservable(request, oldPublicId, oldGroupId, oldToUserId, sendItem, activity,g,userId,isSkipChatPage)
                    .subscribe(new io.reactivex.functions.Consumer<SendMessageItem>() {
                        @Override
                        public void accept(SendMessageItem sendItem) throws Exception {

                            if (sendItem != null) {
                                if (StringUtils2.isBlank(sendItem.groupId)
                                        && StringUtils2.isBlank(sendItem.toUserId)
                                        && StringUtils2.isBlank(sendItem.publicId)) {
                                    return;
                                }
                                sendMessageToUser(sendItem, activity, g, userId, isSkipChatPage);
                            }
                        }
                    });
        }
    }

    private static boolean sendMediaMessage(Activity activity, SendMessageItem sendItem,
                                            ChatGroup g, String uid,final boolean isSkipChatPage) {
        boolean shouldContinue = true;
        // Images (type 4) and videos (type 8 with isVideo and file paths) are uploaded first and
        // sent when the upload completes. Returning false tells the caller not to send the message
        // again itself.
        if (sendItem.msgType == 4) {
            String path = sendItem.localPath;
            // The image's local path becomes the only entry of a new file path list. Any earlier
            // list is replaced.
            sendItem.filePath = new ArrayList<String>();
            sendItem.filePath.add(path);
            uploadFilesAndShare(sendItem.filePath, sendItem.publicId,
                    sendItem.groupId, sendItem.toUserId, false, sendItem,
                    activity,g,uid,isSkipChatPage);
            shouldContinue = false;
        } else if (sendItem.msgType == 8
                && sendItem.isVideo && sendItem.filePath != null) {
            uploadFilesAndShare(sendItem.filePath, sendItem.publicId,
                    sendItem.groupId, sendItem.toUserId,
                    sendItem.isVideo, sendItem, activity,g,uid,isSkipChatPage);
            shouldContinue = false;
        }
        return shouldContinue;
    }

    public static boolean isAppTopActivity(Context context) {
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Only the most recent task is checked. The whole lookup is in a try block, so any
            // failure, such as an empty list or missing permission, returns false.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null) {
                ActivityManager.RunningTaskInfo info = tasks.get(0);
                if (info != null) {
                    // A prefix match on the package name also counts packages that share this
                    // app's prefix.
                    if (info.topActivity.getPackageName()
                            .startsWith(context.getPackageName())) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("EContactApplication", "isClientTopActivy");
        }
        return false;
    }

    public static String getTopActivityName(Context context) {
        String clsName = "";
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null) {
                ActivityManager.RunningTaskInfo info = tasks.get(0);
                if (info != null) {
                    // Returns "" when the top activity cannot be read, so the caller can compare
                    // it without a null check.
                    clsName = info.topActivity.getClassName();
                }
            }
        } catch (Exception ex) {
            Log.e("EContactApplication", "isClientTopActivy");
        }
        return clsName;
    }

    public static boolean isChatTopActivity(Context context) {
        String tClsName = getTopActivityName(context);
        return (tClsName.equals(ChatActivity.class.getName())) ? true : false;
    }

    public static void refreshOrgBadge(final Context context) {
        RequestManager.request(null, new RequestCallback() {

            @Override
            public void run(Object requestData) throws AbsException {
                ServiceHelper.getInstance().refreshOrgBadge();
            }

            @Override
            public void fail(Object requestData, AbsException exception) {
            }

            @Override
            public void success(Object data) {
                RefreshBadgeEvent mMsgEvent = new RefreshBadgeEvent();
                BusProvider.post(mMsgEvent);
            }
        });
    }

    public static void updateTodoNoticeTime(long updateTime) {
        long last = TeamSettings.getLongSetting("todo_notice_updatetime");
        // A stored time of 0 or less counts as unset, so any update time is accepted. Otherwise
        // only a newer time is saved.
        if (last <= 0) {
            ServiceHelper.getInstance().updateTodoNoticeTime(updateTime);
        } else {
            if (updateTime > last) {
                ServiceHelper.getInstance().updateTodoNoticeTime(updateTime);
            }
        }
    }

    /**
     * The server reports the time its todo notices last changed; when it is newer than the stored
     * one the todo info is synced again (which stores the new time). Runs on the caller's thread.
     */
    public static void refreshTodoNoticeById(String todoUpdateTime) {
        long time = 0L;
        try {
            time = Long.parseLong(todoUpdateTime);
        } catch (Exception e) {
            return;
        }
        if (time > TeamSettings.getLongSetting("todo_notice_updatetime")) {
            com.melvenix.android.service.RemoteSyncManager.getInstance().syncTodoInfo(time);
        }
    }

    public static void refreshTodoNotice(final Context context) {
        RequestManager.request(null, new RequestCallback() {

            @Override
            public void run(Object requestData) throws AbsException {
                ServiceHelper.getInstance().refreshTodoNotice();
            }

            @Override
            public void fail(Object requestData, AbsException exception) {
            }

            @Override
            public void success(Object data) {
                RefreshBadgeEvent mMsgEvent = new RefreshBadgeEvent();
                BusProvider.post(mMsgEvent);
            }
        });
    }

    public static void updateColleagueUnread(long updateTime) {
        long last = UserPrefs.getYzjDisplayNumberUpdateTime();
        // The group list is refreshed when no time is stored yet or the time advanced. The stored
        // time is overwritten in every case, even with an older value.
        if (last <= 0) {
            GroupStoreEvent event = new GroupStoreEvent();
            BusProvider.post(event);
        } else {
            if (updateTime > last) {
                GroupStoreEvent event = new GroupStoreEvent();
                BusProvider.post(event);
            }
        }
        UserPrefs.setYzjDisplayNumberUpdateTime(updateTime);
    }

    public static void openEmptyCompanyDialog(final Context context) {
        new ContactPermissionChecker(context, new ContactPermissionChecker.CountCallback() {
            @Override
            public void onNoContacts() {
                openCreateEnterprise((Activity) context, "", "IS_FROM_EMPTY_COMPANY");
            }

            @Override
            public void onHasContacts() {
                openRecommendUsers(context);
            }
        }).checkContacts();

    }

    public static void updateColleagueUnreadCount(long updateTime, int unreadCount) {
        long last = TeamSettings.getLongSetting("colleague_unread_update_time");
        // The count is stored and the session is re-posted only when no time is stored yet or the
        // time is newer. The update time itself is always overwritten.
        if (last <= 0) {
            TeamSettings.putInt("colleague_unread_count", unreadCount);
            SessionHolder sessionHolder = new SessionHolder(
                    SessionConfig.getSession());
            BusProvider.postToMainThread(sessionHolder);
        } else {
            if (updateTime > last) {
                TeamSettings.putInt("colleague_unread_count", unreadCount);
                SessionHolder sessionHolder = new SessionHolder(
                        SessionConfig.getSession());
                BusProvider.postToMainThread(sessionHolder);
            }
        }
        TeamSettings.putLong("colleague_unread_update_time", updateTime);
    }

    public static void openRecommendUsers(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RecommendFamousUsersActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    public static String copyEncryptedFile(String encFileFullPath, String deFileFullPath) {
        String decFileFullPath = null;

        if (encFileFullPath != null && deFileFullPath != null) {
            File decFile = new File(deFileFullPath);

            // An existing target file is reused as it is, without copying again. Returns null when
            // either path is null or the copy fails.
            if (!decFile.exists()) {
                FileInputStream encFis = null;
                FileOutputStream fos = null;
                try {
                    encFis = new FileInputStream(encFileFullPath);
                    fos = new FileOutputStream(deFileFullPath);
                    VoiceFileUtil.copyDecoded(encFis, fos);
                    decFileFullPath = deFileFullPath;
                } catch (Exception e) {
                    Logger.info("getEncryptPath", e.getMessage(), e);
                } finally {
                    // Both streams are closed even when opening or copying fails.
                    IOUtils.closeQuietly(encFis);
                    IOUtils.closeQuietly(fos);
                }
            } else {
                decFileFullPath = deFileFullPath;
            }
        }

        return decFileFullPath;
    }

    public static void updateUserField(final String mGroupId, final String updateTimeAfter) {
        if (!ListUtils.isEmpty(mGroupId) && !ListUtils.isEmpty(updateTimeAfter)) {
            RequestManager.request(mGroupId, new RequestCallback() {

                @Override
                public void run(Object requestData) throws AbsException {
                    updateMCloudParamTime((String) requestData, updateTimeAfter);
                }

                @Override
                public void fail(Object requestData, AbsException exception) {

                }

                @Override
                public void success(Object data) {

                }

            });
        }
    }

    public static void updateMCloudParamTime(String last, String updateTimeAfter) {
        String cur = UserPrefs.getPublicAccountLastUpdateTime();
        if (ListUtils.isEmpty(cur)) {
            ServiceHelper.getInstance().saveUpdateTime(last,
                    updateTimeAfter);
        } else {
            // A lexicographic string comparison. The update is saved only when no time is stored
            // yet or the new value sorts later.
            if (last.compareTo(cur) > 0) {
                ServiceHelper.getInstance().saveUpdateTime(last,
                        updateTimeAfter);
            }
        }
    }

    public static void finishActivity(Context context) {
        if (context != null && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void sendRecentContactsBroadcast(Context context) {
        context.sendBroadcast(new Intent("com.dornemex.xt.recent_contacts"));
    }

    public static io.reactivex.Observable<SendMessageItem> sendMessageObservable(final UploadFileRequest request, final String oldPublicId,
                                                          final String oldGroupId, final String oldToUserId, final SendMessageItem sendItem,
                                                          final Activity activity, final ChatGroup g, final String userId, final boolean isSkipChatPage) {
        return com.galvonex.networksdk.transport.RequestManager.getInstance().executeObservable(request)
                .flatMap(new io.reactivex.functions.Function<Object, io.reactivex.ObservableSource<SendMessageItem>>() {
                    @Override
                    public io.reactivex.ObservableSource<SendMessageItem> apply(Object obj) throws Exception {
                        NetworkResponse2 response = (NetworkResponse2) obj;
                        List<SendMessageItem> itemList;
                        // On upload success, one share item is built per uploaded file. The
                        // subscriber receives the items through i.b(itemList), one emission per
                        // item.
                        if (response != null && response.isSuccess()) {
                            itemList = IntentHelper.buildFileShareMessages((List<KdFile>) response.getResult(), oldPublicId,
                                                    oldGroupId, oldToUserId, sendItem);

                        } else {
                            SendMessageResponse sendshareResponse = new SendMessageResponse();
                            itemList = new ArrayList<>();
                            sendItem.publicId = oldPublicId;
                            sendItem.groupId = oldGroupId;
                            sendItem.toUserId = oldToUserId ;

                            sendshareResponse.setMessage(sendItem);
                            sendshareResponse.setGroupId(oldGroupId);
                            sendshareResponse.setMessage(sendItem);
                            sendMessageToUser(sendItem, activity, g,userId,isSkipChatPage);
                        }
                        return io.reactivex.Observable.fromIterable(itemList) ;
                    }
                });
    }

    public static void openHomeWithIntent(Activity activity, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(activity, HomeMainFragmentActivity.class);
        intent.putExtra("share_from_outer", true);
        activity.startActivity(intent);
    }

    public static void openUserInfoNoResult(Activity activity, Person item) {
        if (item != null && !StringUtils2.isEmpty(item.id)) {
            String userId = item.id;
            if (!userId.startsWith("XT-") && !userId.startsWith("EXT_") && item.hasOpened >= 0) {
                Intent intent = new Intent();
                intent.setClass(activity, XTUserInfoFragmentNewActivity.class);
                intent.putExtra("userId", item.id);
                intent.putExtra("header", item);
                activity.startActivity(intent);
                TrackUtils.reportSimple("contact_personinfo");
                TrackUtils.reportSimple("contact_total");
            }
        }
    }

    public static void openCreateEnterprise(Activity activity, String newCompanyName, String fromWhere) {
        Bundle bundle = new Bundle();
        String mPhone = UserPrefs.getBindPhone();
        // The bound phone is preferred, and the login account is used when no phone is bound.
        if (ListUtils.isEmpty(mPhone)) {
            bundle.putString("mPhone", UserPrefs.getLoginAccount());
        } else {
            bundle.putString("mPhone", mPhone);
        }
        bundle.putString("password", UserPrefs.getPassword());
        bundle.putString("is_first_create","first");
        if (!TextUtils.isEmpty(newCompanyName)){
            bundle.putString("BUNDLE_CREATE_COMPANY_NAME", newCompanyName);
        }
        bundle.putString("INTENT_FROMWHERE", fromWhere);
        startActivityWithExtras(activity, CreateEnterpriseActivity.class, bundle);
    }

    public static void shareLiveMeeting(Activity activity, String desc, String appName, String roomId, int requestCode) {
        Intent intent = new Intent(activity, ForwardingSelectActivity.class);
        SendMessageItem shareMsg = new SendMessageItem();
        shareMsg.msgType = 7;
        shareMsg.content = desc;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appName", CursorUtils.getString(R.string.share_live_footer));
            jsonObject.put("content", appName);
            jsonObject.put("title", desc);
            // The card's link carries the room id.
            jsonObject.put("webpageUrl", "cloudhub://live?yzjRoomId=" + roomId);
            jsonObject.put("thumbUrl", BitmapUtils.getThumbUrl(CurrentUser.get().photoUrl));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        shareMsg.param = jsonObject.toString();
        intent.putExtra("ShareMsg", shareMsg);
        intent.putExtra("ActionType", 1);
        intent.putExtra("not_finish_itself", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openMyCompanyNoCheck(Activity activity, boolean needsRefresh, boolean isFromMe) {
        openContactSelectForCreateGroup(activity, needsRefresh, isFromMe, false, false);
    }

    public static void startActivity2(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (context instanceof Activity) {
            ((Activity) context).startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startActivityWithExtras(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        // Unlike startActivity2, no NEW_TASK flag is added for non-activity contexts, and the
        // bundle must not be null.
        if (context instanceof Activity) {
            ((Activity) context).startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    public static void forwardMergeMessages(Context context, List<Message2> messageItemList,
                                            int forwardFlag, ChatGroup g) {
        if (messageItemList == null || messageItemList.size() <= 0) {
            return;
        }
        // A single message is forwarded as a normal share. Two or more messages open the
        // forwarding picker with the merged list and the group's name, id and type.
        if (messageItemList.size() == 1) {
            if (messageItemList.get(0).msgType == 3) {
                ToastUtils.showShortToast(context, context.getString(R.string.single_voice_msg_cannot_forward));
            } else {
                forwardMessageToContacts(context, messageItemList.get(0), 0, g);
            }
        } else {
            Intent in = new Intent(context, ForwardingSelectActivity.class);
            in.putExtra("grouplist", "create");
            List<SendMessageItem> list = new ArrayList<SendMessageItem>();
            for (int i = 0; i < messageItemList.size(); i++) {
                SendMessageItem item = new SendMessageItem();
                Message2 msg = messageItemList.get(i);
                item.content = msg.content;
                item.msgType = msg.msgType;
                item.msgId = msg.msgId;
                item.name = msg.nickname;
                item.sendTime = msg.sendTime;
                list.add(item);
            }
            if (g != null && g.isExtGroup()) {
                in.putExtra("intent_extra_extfriend", g.isExtGroup());
            }
            in.putExtra("ShareMergeMsgs", (Serializable) list);
            // g is dereferenced here, so a multi-message forward needs a non-null group.
            in.putExtra("ShareMergeMsgGroupName", g.groupName);
            in.putExtra("shareMergeMsgGroupId", g.groupId);
            in.putExtra("shareMergeMsgGroupType", g.groupType);
            in.putExtra("ActionType", 1);
            context.startActivity(in);
        }
    }

    public static void forwardMultiple(Context context, List<SendMessageItem> itemList,
                                            boolean hasRelay, boolean isSendMutiple) {
        if (itemList == null) {
            return;
        }
        Intent in = new Intent(context, ForwardingSelectActivity.class);
        in.putExtra("grouplist", "create");
        in.putExtra("intent_extra_extfriend",
                hasRelay);
        in.putExtra("BundleShareManyMsgAlone",
                (Serializable) itemList);
        in.putExtra("ActionType", 1);
        in.putExtra("is_show_forward_warning", isSendMutiple);
        in.putExtra("is_show_multi_forwarding", false);
        context.startActivity(in);
    }

    public static void openUserInfoFragmentNoBottom(Fragment fragment, Person item, int requestCode) {
        if (item != null && !StringUtils2.isEmpty(item.id)) {
            String userId = item.id;
            if (!userId.startsWith("XT-") && !userId.startsWith("EXT_")) {
                Intent intent = new Intent();
                intent.setClass(fragment.getContext(), XTUserInfoFragmentNewActivity.class);
                intent.putExtra("userId", item.id);
                intent.putExtra("header", item);
                fragment.startActivityForResult(intent, requestCode);
                TrackUtils.reportSimple("contact_personinfo");
                TrackUtils.reportSimple("contact_total");
            }
        }
    }

    public static void fetchAndSaveMembers(ChatGroup group, List<String> list) {
        if(list == null || list.isEmpty()) {
            return;
        }
        JSONArray jsonArray = new JSONArray(list);
        if (jsonArray != null && jsonArray.length() > 0) {
            SignedRequest request;
            UserListResponse response;
            // External groups look members up by ext id, and all others by person id. The result
            // is written to the matching table.
            if (ChatGroup.isExtGroupByGroupId(group.groupId)) {
                request = new GetExtPersonsByExtIdsReq();
                response = new GetExtPersonsResp();
                ((GetExtPersonsByExtIdsReq) request).extids = jsonArray.toString();
            } else {
                request = new PersonInfoRequest();
                response = new UserListResponse();
                ((PersonInfoRequest) request).ids = jsonArray.toString();
            }
            NetworkSender.send(request, response);
            // Null users are skipped. Nothing is stored unless the response is OK and the list is
            // non-empty.
            if (response.isOk() && response.users != null && !response.users.isEmpty()) {
                List<Person> persons = new ArrayList<>();
                for (ContactPerson u : response.users) {
                    if (u != null) {
                        persons.add(u.parserToPerson(null));
                    }
                }
                PersonDataHelper.getInstance().insertOrUpdateBatch(persons, ChatGroup.isExtGroupByGroupId(group.groupId));
            }
        }
    }

    public static boolean checkChangeAllowed(Activity activity, boolean showLimit) {
        // Shows the not-supported alert when showLimit is false. Returns showLimit unchanged.
        if (!showLimit) {
            DialogUtils.showDialog(activity, null,
                    CursorUtils.getString(R.string.not_support_change),
                    CursorUtils.getString(R.string.confirm), null);
        }
        return showLimit;
    }

    public static void syncExtContacts(List<String> list) {
        if(list == null || list.isEmpty()) {
            return;
        }
        JSONArray jsonArray = new JSONArray(list);
        if (jsonArray.length() > 0) {
            SignedRequest request;
            UserListResponse response;
            request = new GetExtPersonsByExtIdsReq();
            response = new GetExtPersonsResp();
            ((GetExtPersonsByExtIdsReq) request).extids = jsonArray.toString();
            NetworkSender.send(request, response);
            if (response.isOk() && response.users != null && !response.users.isEmpty()) {
                List<Person> persons = new ArrayList<>();
                for (ContactPerson u : response.users) {
                    if (u != null) {
                        persons.add(u.parserToPerson(null));
                    }
                }
                PersonDataHelper.getInstance().insertOrUpdateBatch(persons, true);
            }
        }
    }

    public static List<Person> fetchPersons(List<String> list) {
        if(list == null || list.isEmpty()) {
            return null;
        }
        // Returns null for empty input or when the server returns no users.
        List<Person> persons = null;
        JSONArray jsonArray = new JSONArray(list);
        if (jsonArray != null && jsonArray.length() > 0) {
            SignedRequest request;
            UserListResponse response;
            request = new PersonInfoRequest();
            response = new UserListResponse();
            ((PersonInfoRequest) request).ids = jsonArray.toString();
            NetworkSender.send(request, response);
            if (response.isOk() && response.users != null && !response.users.isEmpty()) {
                persons = new ArrayList<>();
                for (ContactPerson u : response.users) {
                    if (u != null) {
                        persons.add(u.parserToPerson(null));
                    }
                }
                PersonDataHelper.getInstance().insertOrUpdateBatch(persons, false);
            }
        }
        return persons;
    }

    public static void updateTodoNoticeTimeAsync(long updateTime) {
        // Values of 0 or less are ignored before any background work starts.
        if (updateTime > 0) {
            RequestManager.request(updateTime, new RequestCallback<Long>() {

                @Override
                public void run(Long time) throws AbsException {
                    updateTodoNoticeTime(time.longValue());
                }

                @Override
                public void fail(Long time, AbsException exception) {
                }

                @Override
                public void success(Long time) {
                }
            });
        }
    }

    public static void openUserInfoByIdForResult(Activity activity, String userId, int requestCode) {
        if (!StringUtils2.isEmpty(userId) && !userId.startsWith("XT-") && !userId.startsWith("EXT_")) {
            Intent intent = new Intent();
            intent.setClass(activity, XTUserInfoFragmentNewActivity.class);
            intent.putExtra("userId", userId);
            activity.startActivityForResult(intent, requestCode);
            TrackUtils.reportSimple("contact_personinfo");
            TrackUtils.reportSimple("contact_total");
        }
    }

    public static void openVoiceChangeText(Activity activity, String msgId, String translate) {
        Intent intent = new Intent();
        intent.putExtra("extra_msgid", msgId);
        intent.putExtra("extra_translate", translate);
        intent.setClass(activity, VoiceChangeTextActivity.class);
        activity.startActivity(intent);
    }

    public static void shareLiveReservation(Activity activity, String desc, String appName, String reservationId, int requestCode) {
        Intent intent = new Intent(activity, ForwardingSelectActivity.class);
        SendMessageItem shareMsg = new SendMessageItem();
        shareMsg.msgType = 7;
        shareMsg.content = desc;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appName", CursorUtils.getString(R.string.share_live_footer));
            jsonObject.put("content", appName);
            jsonObject.put("title", desc);
            // The card's link carries the reservation id.
            jsonObject.put("webpageUrl", "cloudhub://liveReservation?reservationId=" + reservationId);
            jsonObject.put("thumbUrl", BitmapUtils.getThumbUrl(CurrentUser.get().photoUrl));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        shareMsg.param = jsonObject.toString();
        intent.putExtra("ShareMsg", shareMsg);
        intent.putExtra("ActionType", 1);
        intent.putExtra("not_finish_itself", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityNewTask(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        if (context instanceof Activity) {
            ((Activity) context).startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    public static void switchCompanyWithLogin(final Context context, String networkId, boolean isFromLogin) {
        Bundle bundle = new Bundle();
        bundle.putString("networkid", networkId);
        bundle.putBoolean("BUNDLE_COM_FROM_LOGIN", isFromLogin);
        bundle.putInt("fromWhere", 1);
        startActivityWithExtras(context, SwitchCompanyActivity.class, bundle);
        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        // The cast on the line above already requires an activity, so this check is always true
        // when it is reached.
        if (context instanceof Activity) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).finish();
                }
            }, 200);
        }
    }

    public static void openFirstExtContact(Context context, List<ExtFriendInviteResult> list) {
        if(list == null || list.isEmpty()) {
            return;
        }
        try {
            ExtFriendInviteResult inviteResult = list.get(0);
            if (inviteResult != null && !TextUtils.isEmpty(inviteResult.extId)) {
                ContactPerson extPersonInfo = inviteResult.personInfo;
                if (extPersonInfo != null ) {
                    Person p = new Person();
                    p.id = extPersonInfo.id;
                    p = extPersonInfo.parserToPerson(p);
                    openChatWithUser(context, inviteResult.extId, p);
                } else {
                    openChatWithUser(context, inviteResult.extId, null);
                }
            }
        } catch (Exception e) {

        }
    }

    public static void openUserInfoWithBottom(Fragment fragment, Person item, int requestCode) {
        if (item != null && !StringUtils2.isEmpty(item.id)) {
            String userId = item.id;
            if (!userId.startsWith("XT-") && !userId.startsWith("EXT_")) {
                Intent intent = new Intent();
                intent.setClass(fragment.getContext(), XTUserInfoFragmentNewActivity.class);
                intent.putExtra("userId", item.id);
                intent.putExtra("header", item);
                intent.putExtra("intent_is_show_userinfo_bottom_operation", true);
                fragment.startActivityForResult(intent, requestCode);
                TrackUtils.reportSimple("contact_personinfo");
                TrackUtils.reportSimple("contact_total");
            }
        }
    }

    public static void openNewMsgWithShowType(Activity activity, int showType) {
        Bundle bundle = new Bundle();
        bundle.putInt("ShowType", showType);
        startActivityWithExtras(activity, NewMsgActivity.class, bundle);
    }

    public static void selectReplyContact(Activity activity, String groupId, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SelectReplyContactActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("title", CursorUtils.getString(R.string.select_voice_participant));
        intent.putExtra("intent_from_vvoip", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void updateGroupRemark(final Context context, final String groupId, final String type, String remark) {
        if(remark != null ) {
            String trimmed = remark.trim();
            // Only non-blank remarks go through formatDraft. A remark that is blank after trimming
            // is stored as the empty string, which clears the draft.
            RequestManager.request(TextUtils.isEmpty(trimmed) ? trimmed : com.dornemex.eas.eclite.ui.util.StringUtils.formatDraft(remark), new RequestCallback() {
                @Override
                public void run(Object requestData) throws AbsException {
                    String remark = (String) requestData;
                    int mViewType;
                    // The view type is 0 for an ordinary conversation and 3 when a public id is
                    // given in type. This matches getDisplayName.
                    mViewType = TextUtils.isEmpty(type) ? 0 : 3;
                    GroupCacheDao cacheDao = new GroupCacheDao(context, mViewType, type);
                    cacheDao.setPublicId(type);
                    String draft = cacheDao.getDraft(groupId);

                    // No write happens when both values are empty or the value is unchanged.
                    if (TextUtils.isEmpty(remark) && TextUtils.isEmpty(draft)) {
                        return;
                    }

                    if (remark.equals(draft)) {
                        return;
                    } else {
                        cacheDao.updateDraft(groupId, remark);
                    }

                }

                @Override
                public void fail(Object requestData, AbsException exception) {
                }

                @Override
                public void success(Object data) {
                }

            });
        }
    }

    public static void selectContacts(Activity activity, int requestCode) {
        selectContactsWithPermission(  activity,  requestCode, (List<String>) null);
    }

    public static void openChatMessage(Context context, String groupId, String msgId, String sendTime) {
        Intent i = new Intent(context, ChatActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("groupId", groupId);
        i.putExtra("msgId", msgId);
        i.putExtra("msgSendTime", sendTime);
        context.startActivity(i);
    }

    public static String getDisplayName(Context context, String mGroupId, String mPublicId) {
        String remark = null;
        if (!TextUtils.isEmpty(mGroupId)) {
            int viewType = TextUtils.isEmpty(mPublicId) ? 0 : 3;
            GroupCacheDao cacheDao = new GroupCacheDao(context, viewType, mPublicId);
            remark = cacheDao.getDraft(mGroupId);
        }
        return remark;
    }

    public static void openFindCompany(Activity activity, String fromWhere) {
        if ("MYCOMPANY".equals(fromWhere)) {
            TrackUtils.reportInviteCompanySearchType("\u6211\u7684\u5de5\u4f5c\u570f\u53f3\u4e0a\u89d2");
        } else if ("SETCOMPANY".equals(fromWhere)) {
            TrackUtils.reportInviteCompanySearchType("\u6dfb\u52a0\u5de5\u4f5c\u570f");
        }
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_COMPANY_DETAILS_FROMWHERE", fromWhere);
        startActivityWithExtras(activity, FindCompanyActivity.class, bundle);
    }

    public static void createGroupAndOpen(Context context, String name, String id) {
        ChatGroup group = new ChatGroup();
        group.groupName = name;
        openGroupNewMsg(context, group, id);
    }

    public static void openFindCompanySearch(Activity activity, String fromWhere) {
        TrackUtils.reportSimple("invite_company_search_search");
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_COMPANY_DETAILS_FROMWHERE", fromWhere);
        startActivityWithExtras(activity, FindCompanySearchActivity.class, bundle);
    }

    public static void openStartPage(Context context, Uri data) {
        Intent i = new Intent(context, StartActivity.class);
        i.setData(data);
        context.startActivity(i);
        IntentHelper.finishActivity(context);
    }

    public static void openAppDetailWithName(Context context, String appId, String appName) {
        Intent i = new Intent();
        i.putExtra("extra_appId", appId);
        i.putExtra("extra_appName", appName);
        i.setClass(context, AppDetailActivity.class);
        context.startActivity(i);
    }

    public static void openCreateEnterpriseWithName(Activity activity, String companyName) {
        openCreateEnterprise(activity,companyName,"");
    }

    public static void updateMCloudTime(String last) {
        String cur = UserPrefs.getMCloudParamLastUpdateTime();
        if (ListUtils.isEmpty(cur)) {
            ServiceHelper.getInstance().saveMCloudTime(last);
        } else {
            // The MCloud time is stored only when none exists or the new value sorts later, using
            // a string comparison.
            if (last.compareTo(cur) > 0) {
                ServiceHelper.getInstance().saveMCloudTime(last);
            }
        }
    }

    public static void openInviteColleague(Activity activity, String fromWhere) {
        if (IntentHelper.showDialogIfNotSupported(activity)) {
            return;
        }
        boolean isAdmin = CurrentUser.get().isAdmin();
        boolean extState = "1".equals(ClientConfig.getInstance().getInvitation());
        // Admins, or users with the external state "1", may invite. Everyone else gets the
        // not-in-company dialog.
        if (isAdmin || extState) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsAdmin",
                    CurrentUser.get().isAdmin());
            bundle.putString("fromwhere", fromWhere);
            startActivityWithExtras(activity, InviteColleagueActivity.class,
                    bundle);
        } else {
            IntentHelper.showNotInCompanyDialog(activity);
        }
    }

    public static void startIntent(Context context, Intent intent) {
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static Intent buildForwardIntent(Context context, Intent intent) {
        if(context == null) return null;
        Intent in = new Intent();
        in.putExtra("forward_multi_send", true);
        in.setClass(context, PersonContactsSelectActivity.class);
        in.putExtra("intent_extra_extfriend", true);
        in.putExtra("forward_multi_mode", true);
        in.putExtra("share_to_other", true);
        in.putExtra("intent_extra_from_chatting", true);
        in.putExtra("forward_intent", intent);
        in.putExtra("multi_forward_and_finish", true);
        // Outside personal space the picker is started here. In personal space it is only returned
        // with a confirm flag, and the caller must start it.
        if (!UserPrefs.isPersonalSpace()) {
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(in);
        } else {
            in.putExtra("intent_is_confirm_to_end", true);
        }
        return in;
    }

    public static void openGroupChatById(final Activity activity, final String groupId) {
        if (groupId != null) {
            RequestManager.request(groupId, new RequestCallback() {

                @Override
                public void run(Object requestData) throws AbsException {
                    // The worker waits 500 ms before clearing the unread count, the same delay
                    // used after creating a chat.
                    SystemClock.sleep(500);
                    new GroupCacheDao(activity, 0, null).clearUnreadCount((String) requestData);
                }

                @Override
                public void fail(Object requestData, AbsException exception) {
                }

                @Override
                public void success(Object data) {
                }
            });
            // The chat opens only when the group is found in the local cache.
            RxUtils.subscribe(new io.reactivex.ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(io.reactivex.ObservableEmitter<Boolean> emitter) throws Exception {
                    ChatGroup group = Cache.loadGroup(groupId);
                    emitter.onNext(group != null);
                    emitter.onComplete();
                }
            }, new io.reactivex.functions.Consumer<Boolean>() {
                @Override
                public void accept(Boolean hasGroup) throws Exception {
                    if (hasGroup) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ChatActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("groupId", groupId);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    public static void openChatWithUserMenu(Activity activity, String userId) {
        Intent intent = new Intent();
        intent.setClass(activity, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("userId", userId);
        intent.putExtra("showMenu", true);
        activity.startActivity(intent);
    }

    public static void openUserInfoWithTransition(final Activity activity, String userId) {
        if (!StringUtils2.isEmpty(userId) && !userId.startsWith("XT-") && !userId.startsWith("EXT_")) {
            Intent intent = new Intent();
            intent.setClass(activity, XTUserInfoFragmentNewActivity.class);
            intent.putExtra("userId", userId);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
            // The activity finishes 200 ms after the user info page is started.
            if (activity instanceof Activity) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 200);
            }
        }
    }

    public static void openTaskDetail(Activity activity, String taskId) {
        Intent intent = new Intent(activity, DiscussTaskFragment.class);
        intent.putExtra("task_id", taskId);
        activity.startActivity(intent);
    }

    public static void loadTaskAndOpen(final Activity activity, String taskId) {
        final LoadingDialog dialog = new LoadingDialog(activity, R.style.v9DialogStyle);
        dialog.setMessage(CursorUtils.getString(R.string.intent_tools_2));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The task id goes straight into the request path, for example id 42 gives
        // "/task/show/42.json".
        String getUrl = String.format("/task/show/%s.json", taskId);
        SnsGetRequest request = new SnsGetRequest(getUrl, new NetworkResponse2.RequestCallback<JSONObject>() {
            @Override
            protected void onSuccess(JSONObject result) {
                handleResponse(result);
            }

            @Override
            protected void onError(NetworkException exception) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastUtils.showToastRes(activity, R.string.request_server_error, Toast.LENGTH_SHORT);

            }


            protected void handleResponse(JSONObject json) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    TodoTask task = new TodoTask(json);
                    if (task == null) {
                        ToastUtils.showToast(activity, CursorUtils.getString(R.string.toast_44), Toast.LENGTH_SHORT);
                    }
                    String homeId = SessionConfig.getUser().getId();
                    Intent intent;
                    // The current user counts as creator when they are the task's creator or its
                    // leader. Creators get the edit screen, and others get the detail screen.
                    boolean isCreator = ((task.createUser != null && task.createUser.id.equals(homeId)) || (task.leader != null && task.leader.id.equals(homeId)));
                    if (isCreator) {
                        intent = new Intent(activity, CreateTaskFragment.class);
                    } else {
                        intent = new Intent(activity, DetailTaskFragment.class);
                    }
                    intent.putExtra("task", task);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(activity, CursorUtils.getString(R.string.toast_45), Toast.LENGTH_SHORT);
                }
            }
        });
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }

    public static void openUserInfoNoNotify(Activity activity, String userId) {
        if (!StringUtils2.isEmpty(userId) && !userId.startsWith("XT-") && !userId.startsWith("EXT_")) {
            Intent intent = new Intent();
            intent.setClass(activity, XTUserInfoFragmentNewActivity.class);
            intent.putExtra("userId", userId);
            activity.startActivity(intent);
            TrackUtils.reportSimple("contact_personinfo");
            TrackUtils.reportSimple("contact_total");
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        return IntentHelper.getDimensionByName(activity.getResources(), "status_bar_height");
    }
    public static void logoutAndLogin(Context context, String phone) {
        // Prefs are cleared and IM is disconnected before home is brought forward and the login
        // screen opens. The databases are closed and the cache is wiped before the app exits.
        CacheMigrator.prepareLogout();
        AppSettings.clear();
        AppPrefs.getInstance().clear();
        ClientConfig.getInstance().clear();
        CacheSettings.clear();
        TeamSettings.clear();
        UserPrefs.clear();
        IMClient.getInstance().disconnect();

        // Both logout paths need the home activity to exist, because its instance is used directly
        // here.
        Intent intent = new Intent(HomeMainFragmentActivity.getHomeActivity(), HomeMainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        HomeMainFragmentActivity.getHomeActivity().startActivity(intent);

        Bundle bundle = new Bundle();
        bundle.putString("ErrorMsg_Phone", phone);
        CacheMigrator.migrate(context);
        LogoutHelper.logout(context);
        MelvenixDbManager.closeHelper();
        PlainDatabase.reset();
        CacheCleaner.clearPath(AppPaths.fileCacheDir);
        WindowBarUtils.finishActivity(HomeMainFragmentActivity.getHomeActivity());
        bundle.putString("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
        startActivityWithBundle(context, LoginActivity.class, bundle);

        HomeMainFragmentActivity.finishHomeMain();
    }

    public static void syncMemberNames(ChatGroup group) {
        if(group == null) return;
        RequestManager.request(group, new RequestCallback<ChatGroup>() {

            @Override
            public void run(ChatGroup group) throws AbsException {
                List<String> lacks = new ArrayList<>();
                // Participants that are not already in memory are loaded from the local cache
                // first. Otherwise no member could be checked for a missing name.
                if(group.paticipant == null || group.paticipant.isEmpty()) {
                    group.paticipant = GroupCacheDao.loadPaticipant(group.groupId);
                }
                if(group.paticipant != null && !group.paticipant.isEmpty()) {
                    for(Person p : group.paticipant) {
                        // Only members that have an id but an empty name are collected. Members
                        // that already have a name are not fetched again.
                        if(p != null && p.id != null && TextUtils.isEmpty(p.name)) {
                            lacks.add(p.id);
                        }
                    }
                    // Member ids are fetched in batches of at most 50 per request. For example,
                    // 120 ids without a name give three calls covering 0–50, 50–100 and 100–120.
                    // The last batch ends at lacks.size(), so subList never runs past the list.
                    if(lacks.size() <= 50) {
                        fetchAndSaveMembers(group, lacks);
                    }else {
                        int offset = 0;
                        for(;offset < lacks.size() ;offset += 50) {
                            // Clamp the batch end to the list size. With 120 ids and offset 100,
                            // this gives 120 instead of 150.
                            int end = (offset + 50) > lacks.size() ? lacks.size() : (offset + 50) ;
                            fetchAndSaveMembers(group, lacks.subList(offset, end));
                        }
                    }
                }
            }

            @Override
            public void fail(ChatGroup group, AbsException exception) {
            }

            @Override
            public void success(ChatGroup group) {
                // This check runs only for groups of type 1. It looks at the first participant id
                // and posts ChatEmptyStub when that person has a name but is not activated.
                if(group.groupType == 1){
                    if(group.paticipantIds != null && group.paticipantIds.size() >0){
                        Person person = PersonDataHelper.getInstance().getByPersonId(group.paticipantIds.get(0));
                        if(person != null && !person.isAcitived() && !TextUtils.isEmpty(person.name)){
                            BusProvider.getBus().post(new ChatEmptyStub());
                        }
                    }
                }

            }
        });
    }

    public static void logoutXt(Context context, String msg) {
        CacheMigrator.prepareLogout();
        AppSettings.setLogin(false);
        IMClient.getInstance().disconnect();

        Intent intent = new Intent(HomeMainFragmentActivity.getHomeActivity(), HomeMainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        HomeMainFragmentActivity.getHomeActivity().startActivity(intent);
        // The application context is passed, so startActivityWithBundle takes the NEW_TASK branch.
        goLoginWithError(context.getApplicationContext(), msg);

        HomeMainFragmentActivity.finishHomeMain();
    }
    
    private static void goLoginWithError(Context context, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("ErrorMsg_Xt", msg);
        CacheMigrator.migrate(context);
        LogoutHelper.logout(context);
        bundle.putString("extra_show_fagment", XTLoginFragment.class.getSimpleName());
        startActivityWithBundle(context, LoginActivity.class, bundle);
    }

    public static boolean isGifUri(Context context, String imgPath) {
        if (imgPath == null) {
            return false;
        }
        if (imgPath.startsWith("content://")) {
            Uri uri = Uri.parse(imgPath);
            // A content uri is resolved to its file path through the _data column. Only a path
            // ending in ".gif" counts, ignoring case.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String pathFile = cursor.getString(cursor.getColumnIndex("_data"));
                cursor.close();
                if (pathFile.toLowerCase().endsWith(".gif")) {
                    return true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            if (imgPath.toLowerCase().endsWith(".gif")) {
                return true;
            }
        }
        return false;
    }

    public static void refreshRecentContacts(final Context context, String oldNetworkId) {
        if(!ListUtils.isEmpty(oldNetworkId)) {
            RequestManager.request(oldNetworkId, new RequestCallback<String>() {

                boolean needsRefresh = false;

                @Override
                public void run(String oldNetworkId) throws AbsException {
                    needsRefresh = needsCompanyRefresh(context, oldNetworkId);
                }

                @Override
                public void fail(String oldNetworkId, AbsException exception) {
                }

                @Override
                public void success(String oldNetworkId) {
                    if (needsRefresh) {
                        sendRecentContactsBroadcast(context);
                    }
                }
            });
        }
    }

    public static void openTeamAssociated(Activity activity) {
        // The introduction page is shown only the first time. The flag is cleared before it opens.
        boolean isShow = AppSettings.isFirstGoToTeamAssociatedActivity();
        if (isShow) {
            AppSettings.setFirstGoToTeamAssociatedActivity(false);
            startActivity2(activity, TeamAssociatedIntroduceActivity.class);
        } else {
            startActivity2(activity, TeamAssociatedActivity.class);
        }
    }

    public static boolean needsCompanyRefresh(Context context, String oldNetworkId) {
        String cur = Cache.getLastUpdatePersonInfoTime();
        boolean needed = true;
        // With no last update time, a refresh is needed only if the state load returns 0.
        // Otherwise a refresh is needed only if oldNetworkId sorts after the stored time and the
        // load returns 0. This is a lexicographic string comparison.
        if (ListUtils.isEmpty(cur)) {
            if (PersonInfoUpdater.updatePersonInfo() != 0) {
                needed = false;
            }
        } else {
            if (oldNetworkId.compareTo(cur) > 0) {
                if (PersonInfoUpdater.updatePersonInfo() != 0) {
                    needed = false;
                }
            } else {
                needed = false;
            }
        }
        return needed;
    }

    public static void openMyCompanyFromLogin(Activity activity) {
        Intent intent = new Intent(activity, MyCompanyActivity .class);
        intent.putExtra("BUNDLE_MYCOMPANY_IFNEEDREFRESH", true);
        intent.putExtra("BUNDLE_MYCOMPANY_FROMMe", false);
        intent.putExtra("BUNDLE_COM_FROM_LOGIN", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void updateMCloudParams(final Context context, final String last) {
        if(!ListUtils.isEmpty(last)) {
            RequestManager.request(last, new RequestCallback() {

                @Override
                public void run(Object requestData) throws AbsException {
                    updateMCloudTime(last);
                }

                @Override
                public void fail(Object requestData, AbsException exception) {
                }

                @Override
                public void success(Object data) {
                }
            });
        }
    }
}
