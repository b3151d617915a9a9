/*
 * Acts as the presenter behind a chat screen. It turns user actions into message items for the
 * view's showEntry and passes group-app, emotion, screenshot and check-in work to helper models.
 * Both setView and onCreate must run before setContext, because setContext reads the view and the
 * light-app model they create. Check-in is a chain of callbacks: checkIn stores the location,
 * remark and attachments in fields, the check-in manager calls back into onCheckInSuccess,
 * onSignRejected or onAmendSuccess, and a finished amend posts the sign record as a share card to
 * the current group. Files are turned into messages on an AsyncTask background thread, and
 * deleting messages starts both a local cache cleanup and a server delete request.
 */
package com.melvenix.android.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.appcenter.EmotionListPresenter;
import com.melvenix.android.ui.appcenter.EmotionModel;
import com.melvenix.android.ui.appcenter.LightAppModel;
import com.melvenix.android.ui.appcenter.ScreenShotModel;
import com.melvenix.android.ui.view.MainView;
import com.melvenix.android.util.AsyncTaskCompat;
import com.melvenix.android.util.Base64Encoder;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.ShareParams;
import com.dornemex.eas.eclite.message.DeleteMessageRequest;
import com.dornemex.eas.eclite.message.DeleteMessageResponse;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.ChooseDirectoryActivity;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.galvonex.checkin.domain.Sign;
import com.galvonex.checkin.util.CheckinUtils;
import com.galvonex.checkin.presenter.CheckInManager;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.chat.info.AppGroupInfo;
import com.galvonex.im.chat.info.ChatParams;
import com.galvonex.im.chat.loader.ChatTopLoader;
import com.galvonex.im.chat.loader.GroupAppPresenter;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for emotion, light-app, screenshot and check-in callbacks and also fills the
 * GroupAppView contract. The callbacks whose bodies are empty are received but do nothing.
 */
public class ChatPresenter implements EmotionModel.EmotionListener, LightAppModel.LightAppListener,
        ScreenShotModel.ScreenShotListener, GroupAppView, CheckInManager.CheckInListener {

    /**
     * Receives every outgoing message item and notice. It must be set before setContext, which
     * passes it to the group-app presenter and the top loader.
     */
    private MainView mView;

    // 签到相关业务模型
    private CheckInManager mCheckInModel;

    // 应用相关业务模型
    private LightAppModel mLightAppModel;

    /**
     * Used only to read the current emotion count for the 150-item limit in saveAsEmotion.
     */
    private EmotionListPresenter mEmotionEditModel;

    private Context mContext;

    /**
     * Set through setGroup. onScreenShot does nothing while this is null.
     */
    private ChatGroup mGroup;
    /**
     * Coordinates from the latest checkIn call. The amend calls pass them twice, as both the
     * original and the amended position.
     */
    private double mLat;
    private double mLon;
    /**
     * Group and user ids put on every outgoing item built here. Both are filled by
     * setGroupAndUser, so items built before that call carry null ids.
     */
    private String mGroupId;
    private String mUserId;
    private String mFeatureName;
    private String mDetailAddress;
    /**
     * Starts empty and is reset to empty when checkIn gets no intent. When an intent is given, the
     * extra is taken as is, and getSerializableExtra returns null if the extra is absent.
     */
    private String mSignRemark = "";
    /**
     * Created in setContext and holds whatever view was set at that moment.
     */
    private com.galvonex.im.chat.loader.GroupAppPresenter mChatAppModel;

    /**
     * Also created in setContext with the view current at that time. checkExtendUpdate needs it to
     * exist.
     */
    private ChatTopLoader mExtendUpdateModel;
    /**
     * A null value means a sign-in without attachments; onCheckInSuccess picks the plain sign-in
     * path when this is null.
     */
    private ArrayList<StatusAttachment> mAttachments = null;


    @Override
    public void onCreate() {
        // Created here because setContext calls setContext on this model. Calling setContext
        // before onCreate would hit a null model.
        mLightAppModel = new LightAppModel();
        mLightAppModel.addListener(this);

        mEmotionEditModel = new EmotionListPresenter();

        // Stays registered with the shared emotion singleton until onDestroy, so add results
        // arrive in onAddSuccess and onAddFail.
        EmotionModel.getInstance().register(this);
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
        // The check-in manager is rebuilt for each context and gets this presenter as its
        // listener, so its results come back through the CheckInListener methods below.
        mCheckInModel = new CheckInManager(context);
        mCheckInModel.addListener(this);
        mLightAppModel.setContext(context);
        // Both loaders take mView at construction, so setView has to run first or they keep a null
        // view.
        mChatAppModel = new GroupAppPresenter(mView);
        mExtendUpdateModel = new ChatTopLoader(mView);
    }

    @Override
    public void setGroupAndUser(String groupId, String userId) {
        mGroupId = groupId;
        mUserId = userId;
    }

    @Override
    public void checkExtendUpdate(String groupId, String type) {
        // Passes straight to the top loader, which exists only after setContext.
        mExtendUpdateModel.checkAndRefresh(groupId, type);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Screenshot callbacks are wanted only while the chat is in the foreground. This
        // registration pairs with the unregister in onPause.
        ScreenShotModel.getInstance().register(this);
    }


    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {
        ScreenShotModel.getInstance().unregister(this);

    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onDestroy() {
        // Detaches from each model this presenter registered with. mCheckInModel and mContext come
        // from setContext, so onDestroy needs setContext to have run first.
        mLightAppModel.removeListener(this);
        mCheckInModel.removeListener(this);
        EmotionModel.getInstance().unregister(this);
        // Stops location updates on the shared location helper for this context.
        com.galvonex.location.LocationHelper.getInstance(mContext).stopLocation();

    }

    @Override
    public void onLeave() {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onSyncSuccess() {
    }

    @Override
    public void onSyncFail() {
    }

    @Override
    public void onAddSuccess() {
        // A successful add is reported through the view's showError channel. The custom emotion
        // list is then synced so the new item appears.
        mView.showError(mContext.getString(R.string.ext_299));
        EmotionModel.getInstance().syncCustomEmotion();
    }

    @Override
    public void onAddFail() {
        mView.showError(mContext.getString(R.string.ext_298));
    }

    @Override
    public void onRemoveSuccess() {
    }

    @Override
    public void onRemoveFail() {
    }

    @Override
    public void onDataSourceChange() {
    }


    /**
     * Stores the location, remark and attachments before the pre-check, because the later sign-in
     * reads them back from fields in onCheckInSuccess and onSignRejected. Without intent data, the
     * remark and attachments from an earlier check-in are cleared so they do not leak into this
     * one.
     */
    @Override
    public void checkIn(double lat, double lon, String featureName, String address, Intent data) {

        if (data != null) {
            // Both extras are cast without a type check. A remark extra of another type throws
            // ClassCastException here.
            mSignRemark = (String) data.getSerializableExtra("mobile_sign_remark");
            mAttachments = (ArrayList<StatusAttachment>) data.getSerializableExtra("mobile_sign_statusment");
        } else {
            mSignRemark = "";
            mAttachments = null;
        }

        mFeatureName = featureName;
        mDetailAddress = address;

        this.mLat = lat;
        this.mLon = lon;
        // The indoor check-in result arrives in onCheckInSuccess, which then either signs in with
        // the stored fields or shares the returned record.
        mCheckInModel.signIndoor(mLat, mLon, "session");

    }

    @Override
    public void shareLocation(double Lat, double Lon, String FeatureName, String address,
                  String shareId) {
        // The thumbnail is a fixed drawable, compressed and then Base64 encoded into the param
        // JSON.
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.checkin_combined_shape);
        byte[] thumbData = ImageUtils.compressBitmap(bm);
        String shareUrl = CheckinUtils.buildShareUrl(shareId);
        String title = FeatureName;
        String content = FeatureName;
        // Coordinates, name and address are joined as is into the custom link. For example, lat
        // 31.2 and lon 121.5 give lat=31.2&lon=121.5.
        String webpageUrl = "cloudhub://sharelocation?lat=" + Lat + "&lon=" + Lon + "&featurename=" + FeatureName + "&address=" + address;


        SendMessageItem item = new SendMessageItem();
        JSONObject paramobj = new JSONObject();

        // If any put throws, the item fields set further down stay unset, but sendMessage still
        // runs with that item.
        try {
            paramobj.put("title", title);
            paramobj.put("thumbData", Base64Encoder.encode(thumbData));
            paramobj.put("customStyle", 2);
            paramobj.put("unreadMonitor", null);
            paramobj.put("contentUrl", shareUrl);
            paramobj.put("webpageUrl", webpageUrl);
            paramobj.put("content", content);
            item.msgType = 7;
            item.content = content;
            item.groupId = mGroupId;
            item.toUserId = mUserId;
            item.param = paramobj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(item);

    }


    /**
     * Builds a share card from ShareInfo2 and hands it to the view. respWebUrl is a query fragment
     * that is appended only on the light-app branch.
     */
    private void sendShareMessage(String respWebUrl, int msgType, ShareInfo2 info, String groupId, String toUserId) {
        SendMessageItem item = new SendMessageItem();
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("title", info.shareMsgTitle);
            paramObj.put("thumbData", Base64Encoder.encode(info.thumbData));
            paramObj.put("appId", "YOUR_PUB_ACC_ID");
            paramObj.put("appName", info.shareAppName);
            paramObj.put("customStyle", 1);
            paramObj.put("unreadMonitor", null);
            paramObj.put("LocalDrawableKey", info.shareIconUrl);
            // Compared as strings because shareType is an int while the enum value is a String.
            if (ShareParams.ShareType.LIGHT_APP.value().equals(info.shareType + "")) {
                paramObj.put("pubAccId", "YOUR_PUB_ACC_ID");//分享应用 订阅号默认传死
                String lightAppUrl = info.shareUrl;
                // Joins respWebUrl with the right separator: 'a?x=1' becomes 'a?x=1&' plus it,
                // 'a?' becomes 'a?' plus it, and 'a' becomes 'a?' plus it. shareSignRecord passes
                // an empty string, so a URL without '?' ends up with a trailing '?'.
                if (lightAppUrl.contains("?")) {
                    if (lightAppUrl.endsWith("?")) {
                        lightAppUrl += respWebUrl;
                    } else {
                        lightAppUrl += "&" + respWebUrl;
                    }
                } else {
                    lightAppUrl += "?" + respWebUrl;
                }
                paramObj.put("webpageUrl", lightAppUrl);
                paramObj.put("content", info.shareContent);
                paramObj.put("lightAppId", "10097");
            } else {
                paramObj.put("webpageUrl", info.shareUrl);
                paramObj.put("content", info.shareContent);
            }
            // item.content carries the title. shareContent goes only into the param JSON.
            item.msgType = msgType;
            item.content = info.shareMsgTitle;
            item.groupId = groupId;
            item.toUserId = toUserId;
            item.param = paramObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(item);
    }

    /**
     * Every outgoing item goes to the view's showEntry; nothing in this class sends over the
     * network for these items.
     */
    private void sendMessage(SendMessageItem item) {
        mView.showEntry(item);
    }

    @Override
    public void openGroupApp(GroupAppInfo app, String from, String fromObjStr, int clickPosition, int allSize) {
        // A missing app or an empty app URL ends the call with no view update.
        if (app == null || TextUtils.isEmpty(app.getAppUrl())) {
            return;
        }
        MenuItem appItem = new MenuItem();
        Uri uri = Uri.parse(app.getAppUrl());
        // Both appid and urlparam are read from the query string of the app URL.
        appItem.setAppid(uri.getQueryParameter("appid"));
        appItem.setName(app.getAppName());
        // A trace built from fromObjStr takes priority. Otherwise the app name, list size, click
        // position and source build the trace.
        String clickTrace = "";
        if (!TextUtils.isEmpty(fromObjStr)) {
            clickTrace = mLightAppModel.buildTraceByObject(app.getAppName(), fromObjStr);
        } else {
            clickTrace = mLightAppModel.buildTraceByPosition(app.getAppName(), allSize, clickPosition, from);
        }

        String urlParam = uri.getQueryParameter("urlparam");
        if (!TextUtils.isEmpty(urlParam)) {
            // Uri.decode is applied on top of the value getQueryParameter returns, which removes
            // one more level of encoding.
            urlParam = Uri.decode(urlParam);
        } else {
            urlParam = "";
        }
        // The trace goes in front: trace 't' and urlparam 'a=1' give 't&a=1'. With an empty
        // urlparam the result is 't&'.
        if (!TextUtils.isEmpty(clickTrace)) {
            urlParam = clickTrace + "&" + urlParam;
        }


        mView.showGroupInfo(appItem, urlParam);
    }

    /**
     * This method and the next three pass straight to the group-app presenter created in
     * setContext.
     */
    @Override
    public void markGroupAppRead(GroupAppInfo app) {
        mChatAppModel.markRedAppRead(app);
    }

    @Override
    public void updateGroupApp(AppGroupInfo groupApp) {
        mChatAppModel.updateGroupApp(groupApp);
    }

    @Override
    public boolean hasNewGroupApp(List<GroupAppInfo> list) {
        return mChatAppModel.hasNewApp(list);
    }

    @Override
    public void getAppList(ChatParams params) {
        mChatAppModel.getAppList(params);
    }


    @Override
    public void onCancel() {

    }

    @Override
    public void sendFiles(List<KdFile> fileList) {
        if (fileList == null) {
            return;
        }
        // File messages are built off the main thread. The anonymous task captures fileList, so
        // the task sees any later change the caller makes to the list.
        AsyncTaskCompat.executeCompat(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                shareFiles(fileList);
                return null;
            }
        });
    }

    /**
     * Folders are skipped. Each remaining file becomes its own message, built in list order.
     */
    private void shareFiles(List<KdFile> mFileList) {
        if (mFileList == null || mFileList.isEmpty()) {
            return;
        }
        for (KdFile mKdFile : mFileList) {
            if (!mKdFile.isFolder()) {
                sendFileMessage(mKdFile);
            }

        }
    }

    /**
     * Runs on the background thread started by sendFiles or sendFilesFromIntent, so showEntry is
     * also called off the main thread here. It sets the group id on the caller's KdFile object
     * itself.
     */
    private void sendFileMessage(KdFile kdFile) {
        kdFile.setGroupId(mGroupId);
        SendMessageItem item = new SendMessageItem();
        String fileName = kdFile.getFileName();
        String ext = kdFile.getFileExt();
        String size = String.valueOf(kdFile.getFileLength());
        String fileId = kdFile.getFileId();
        String mtime = kdFile.getUploadDate();
        String folderId = kdFile.getFolderId();
        String folderName = kdFile.getFolderName();
        boolean isEncrypted = kdFile.isEncrypted();
        try {
            // Type 8 is the default file message. An encrypted file switches it to 15 further
            // down.
            item.msgType = 8;
            JSONObject paramobj = new JSONObject();
            paramobj.put("name", fileName);
            paramobj.put("ext", ext);
            paramobj.put("size", size);
            paramobj.put("file_id", fileId);
            paramobj.put("mtime", mtime);
            paramobj.put("isEncrypted", isEncrypted);
            if (!TextUtils.isEmpty(folderId)){
                paramobj.put("folderId", folderId);
            }
            if (!TextUtils.isEmpty(folderName)){
                paramobj.put("folderName", folderName);
            }
            // ftype is 1 for images and 0 for everything else, and only non-image files get
            // unreadMonitor.
            if (ImageUtils.isImageFile(ext)) {
                paramobj.put("ftype", 1);
            } else {
                paramobj.put("ftype", 0);
            }
            if (!ImageUtils.isImageFile(ext)) {
                paramobj.put("unreadMonitor", "1");
            }
            if (isEncrypted) {
                item.msgType = 15;
            }
            item.groupId = mGroupId;
            item.toUserId = mUserId;
            // msgLen is the character count of the file name; for example, 'report.pdf' gives 10.
            // A null name leaves msgLen at its default.
            if (fileName != null) {
                item.msgLen = Integer.parseInt(fileName.length() + "");
            }
            // Content is a fixed prefix, a colon and the file name, with the prefix picked by
            // whether the file is encrypted.
            item.content = (isEncrypted ? SendMessageItem.FILE_SEC_NORMAL_CONTENT : SendMessageItem.FILE_NORMAL_CONTENT) + ":" + fileName;
            item.param = paramobj.toString();
            mView.showEntry(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCheckInTypeGet(int random) {

    }

    // Maps a character code in the range '0'..':' to 58 minus the code, otherwise -1
    @Override
    public int getCountFromCode(int random) {
        int count = -1;
        // For example, 48 gives 10, 53 gives 5 and 58 gives 0, while 47 or 59 give -1.
        if (random >= 0 && random <= 58 && random >= 48) {
            count = 58 - random;
        }
        return count;
    }

    @Override
    public void onCheckInFailed(boolean is) {
        // The flag is not read; every failure shows the same message.
        mView.showMessage(mContext.getString(R.string.ext_293));
    }

    @Override
    public void onOfflineSaved(Sign sign) {

    }

    @Override
    public void onAmendSuccess(boolean isFromSignIn, Sign sign) {
        // A finished amend ends the check-in chain by posting the sign record to the chat.
        shareSignRecord(sign);

    }

    /**
     * Runs after signIndoor. If isFromSignIn is true, it signs in with the fields stored by
     * checkIn, using the attachment variant only when attachments were given. Otherwise it shares
     * the existing record.
     */
    @Override
    public void onCheckInSuccess(boolean isFromSignIn, Sign sign) {
        if (isFromSignIn) {
            if (mAttachments == null)
                mCheckInModel.amendOutdoorCheckIn(mLat, mLon, mLat, mLon, mFeatureName, mSignRemark, mDetailAddress, "session");
            else
                mCheckInModel.amendLocationWithAttachmentsAndType(mLat, mLon, mLat, mLon, mFeatureName, mSignRemark, mDetailAddress, mAttachments, "session");
        } else {
            shareSignRecord(sign);

        }
    }

    @Override
    public void onPhotoSuccess(Sign sign) {

    }

    @Override
    public void onSignRejected(Sign sign) {

        // Retries as a plain outdoor amend with the stored fields. mAttachments is not sent on
        // this path, even when checkIn stored some.
        mCheckInModel.amendOutdoorCheckIn(mLat, mLon, mLat, mLon, mFeatureName,
                mSignRemark, mDetailAddress, "session");
    }

    /**
     * Builds a light-app share card for a sign record and sends it as msgType 7 to the current
     * group and user. A null sign sends nothing and shows nothing.
     */
    public void shareSignRecord(Sign sign) {
        String shareUrl = "";
        if (sign != null) {
            shareUrl = CheckinUtils.buildShareUrl(sign.id);


            // Records saved offline, or records with both coordinates at -1.0, get a toast instead
            // of a share.
            if (sign.isOffLine
                    || (sign.longitude == -1.0 && sign.latitude == -1.0)) {
                ToastUtils.showShortToast(mContext,
                        mContext.getString(R.string.toast_40));
                return;
            }
            // sign.datetime is read as milliseconds since the epoch, which is what new Date(long)
            // expects.
            String time = DateUtils.formatDate(new Date(sign.datetime), DateFormats.DATE_FORMAT);
            ShareInfo2 info = new ShareInfo2();
            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_img_qiandao_normal);
            info.thumbData = ImageUtils.compressBitmap(bm);
            info.shareIconUrl = "drawable://" + R.drawable.title;
            info.shareMsgTitle = String.format(mContext.getString(R.string.ext_296), CurrentUser.get().name);
            String featureName = sign.featureName;
            // Names longer than 24 characters are cut: a 30-character name becomes its first 24
            // characters plus '...', 27 in all.
            if (!TextUtils.isEmpty(featureName) && featureName.length() > 24) {
                featureName = featureName.substring(0, 24) + "...";
            }
            String remarkString = sign.clockInRemark;
            // A non-empty remark is merged into featureName through a format string before the
            // final content is built.
            if (!TextUtils.isEmpty(remarkString)) {
                featureName = String.format(mContext.getString(R.string.tv_share_position_content_remarks), featureName, remarkString);
            }
            info.shareContent = String.format(mContext.getString(R.string.ext_297), time,
                    featureName);
            info.shareTitle = info.shareContent;
            // The light-app type sends sendShareMessage down its light-app branch, which adds
            // pubAccId and lightAppId.
            int type = Integer.parseInt(ShareParams.ShareType.LIGHT_APP.value());
            info.shareType = type;
            info.shareStatisticsTraceTag = "signrecordshare";
            info.isShareToFriendCircle = true;
            info.shareUrl = shareUrl;
            info.shareAppName = mContext.getString(R.string.multexpression_item_location);
            info.shareTarget = 6;
            // An empty respWebUrl is passed, so only the separator gets appended to shareUrl.
            sendShareMessage("", 7, info, mGroupId, mUserId);
        }
    }

    @Override
    public void onScreenShot(String paths) {
        // All three must hold: a group is set, that group is in safe mode, and the team screenshot
        // setting is on.
        if (mGroup != null && mGroup.isSafeMode() && TeamSettings.isTakeScreenshotEnabled()) {
            ScreenShotModel.getInstance().notifyGroupScreenshot(paths, mGroup.groupId, mGroup.groupName);
        }
    }

    @Override
    public void setView(MainView view) {
        mView = view;
    }

    @Override
    public void setGroup(ChatGroup group) {
        mGroup = group;
    }

    @Override
    public void sendFilesFromIntent(Intent data) {
        // A null intent does nothing. A missing or empty fileList extra is dropped inside
        // shareFiles.
        if (data != null) {
            AsyncTaskCompat.executeCompat(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    shareFiles((List<KdFile>) data
                            .getSerializableExtra("fileList"));
                    return null;
                }
            });
        }
    }

    @Override
    public void saveAsEmotion(Message2 message) {
        // With 150 or more stored emotions, the method shows the loading view and returns without
        // adding.
        int size = mEmotionEditModel.getEmotionCount();
        if (size >= 150) {
            mView.showLoading();
            return;
        }
        // Only file messages are added; any other message is ignored silently. The add result
        // arrives in onAddSuccess or onAddFail.
        if (message.isFileMsg()) {
            FileMessageWrapper fileWrapper = new FileMessageWrapper(message);
            String fileId = fileWrapper.fileId;
            String fileType = fileWrapper.emojiType;
            EmotionModel.getInstance().addEmotion(fileType, fileId);
        }
    }

    @Override
    public void deleteChatMessages(List<Message2> msgs, String deleteId, Context context, String source) {
        // Needs a non-blank deleteId and at least one message; otherwise nothing happens locally
        // or on the server.
        if (!StringUtils2.isBlank(deleteId) && msgs != null && msgs.size() > 0) {
            // This request clears the local cache. Its success and fail hooks do nothing visible.
            RequestManager.request(null, new RequestManager.RequestCallback() {
                @Override
                public void run(Object sk) throws AbsException {
                    deleteMessages(((String) sk));
                }

                @Override
                public void success(Object sk) {
                    onSuccess(((String) sk));
                }

                public void onSuccess(String sk) {

                }

                public void deleteMessages(String sk) throws AbsException {
                    try {
                        for (int i = 0; i < msgs.size(); i++) {
                            // Messages with an empty msgId are skipped here, but the id list sent
                            // to the server below still includes them.
                            if (!StringUtils2.isEmpty(msgs.get(i).msgId)) {
                                MsgCacheItem.delete(deleteId, msgs.get(i));
                                // type is 3 when a source is given and 0 otherwise, and it is
                                // passed along with source to the cache dao.
                                int type = 0;
                                if (!TextUtils.isEmpty(source)) {
                                    type = 3;
                                }

                                new GroupCacheDao(context, type,
                                        source)
                                        .refreshLastMsg(deleteId, msgs.get(i).msgId, false);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e("ChatActivity", "deleteMsg: "
                                + e.getMessage());
                    }
                }

                @Override
                public void fail(Object sk, AbsException exception) {
                    onFail(((String) sk), exception);
                }

                public void onFail(String sk, AbsException exception) {

                }
            });
            // The server request carries every msgId in list order, for the group named by
            // deleteId.
            final List<String> ids = new ArrayList<String>();
            for (int i = 0; i < msgs.size(); i++) {
                ids.add(msgs.get(i).msgId);
            }
            DeleteMessageRequest request = new DeleteMessageRequest();
            request.setGroupId(deleteId);
            request.msgIds = ids;

            NetRequestHelper.execute2(request, new
                            DeleteMessageResponse(),
                    new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            handleResponse(((BaseResponse) result));
                        }

                        public void handleResponse(BaseResponse resp) {
                            // An ok response clears the app info view and shows one notice; any
                            // other response shows a different notice.
                            if (resp.isOk()) {
                                mView.showAppInfo(null);
                                mView.showNotice(context.getString(R.string.ext_294));
                            } else {
                                mView.showNotice(context.getString(R.string.ext_295));
                            }
                        }
                    });
        }
    }

    @Override
    public void sendMenuEvent(String groupId, String toUserId, String eventKey, Activity context) {
        // Returns only when both ids are blank; either id alone is enough to go on.
        if (StringUtils2.isBlank(groupId) &&
                StringUtils2.isBlank(toUserId)) {
            return;
        }

        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            @Override
            public void run(Object sk) throws AbsException {
                SendMessageItem item = new SendMessageItem();
                item.groupId = groupId;
                item.toUserId = toUserId;
                item.msgType = 9;
                // eventKey fills the eventData slot of a fixed template with click as the event
                // key.
                item.param = String.format("{'eventKey':'click','eventData':'%s'}", eventKey);

                // The item is built and sent inside the request's run step. It goes out only when
                // the activity is a ChatActivity; any other activity makes this a no-op.
                if (context instanceof ChatActivity) {
                    ((ChatActivity) context).sendMessageItem(item, false);
                }
            }

            @Override
            public void success(Object sk) {

            }

            @Override
            public void fail(Object sk, AbsException exception) {
            }

        });

    }

    @Override
    public void moveFile(Message2 message, Activity activity, String groupId) {
        FileMessageWrapper fileMessageWrapper = new FileMessageWrapper(message);
        // Nothing happens unless the wrapper reports that the file can be moved.
        if (fileMessageWrapper.isCanMoveFile()) {
            ChooseDirectoryActivity.start(activity, fileMessageWrapper.fileId,
                    groupId, fileMessageWrapper.folderId, fileMessageWrapper.msgId, true, -1);
        }
    }

    /**
     * These getters feed toString, equals and hashCode below.
     */
    public ChatGroup getGroup() {
        return mGroup;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getFeatureName() {
        return mFeatureName;
    }

    public Context getContext() {
        return mContext;
    }

    public MainView getView() {
        return mView;
    }

    public CheckInManager getCheckInModel() {
        return mCheckInModel;
    }

    public LightAppModel getLightAppModel() {
        return mLightAppModel;
    }

    public EmotionListPresenter getEmotionEditModel() {
        return mEmotionEditModel;
    }

    public String getDetailAddress() {
        return mDetailAddress;
    }

    public String getSignRemark() {
        return mSignRemark;
    }

    public com.galvonex.im.chat.loader.GroupAppPresenter getChatAppModel() {
        return mChatAppModel;
    }


    public ChatTopLoader getExtendUpdateModel() {
        return mExtendUpdateModel;
    }

    public ArrayList<StatusAttachment> getAttachments() {
        return mAttachments;
    }


    @Override
    public String toString() {
        return "ChatPresenter(mView=" + this.getView() + ", mCheckInModel=" + this.getCheckInModel() + ", mLightAppModel=" + this.getLightAppModel() + ", mEmotionEditModel=" + this.getEmotionEditModel() + ", mContext=" + this.getContext() + ", mGroup=" + this.getGroup() + ", mLat=" + this.getLat() + ", mLon=" + this.getLon() + ", mGroupId=" + this.getGroupId() + ", mUserId=" + this.getUserId() + ", mFeatureName=" + this.getFeatureName() + ", mDetail_address=" + this.getDetailAddress() + ", mSignRemark=" + this.getSignRemark() + ", mChatAppModel=" + this.getChatAppModel() + ", mExtendUpdateModel=" + this.getExtendUpdateModel() + ", mAttachments=" + this.getAttachments() + ")";
    }


    /**
     * Compares all sixteen fields through their getters. The object fields use null-safe equals
     * and the two coordinates use Double.compare.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ChatPresenter)) return false;
        ChatPresenter other = (ChatPresenter) o;
        // canEqual lets a subclass refuse equality, which keeps equals symmetric between a parent
        // and a child instance.
        if (!other.canEqual(this)) return false;
        MainView this$mView = this.getView();
        MainView other$mView = other.getView();
        if (this$mView == null ? other$mView != null : !this$mView.equals(other$mView)) return false;
        CheckInManager this$mCheckInModel = this.getCheckInModel();
        CheckInManager other$mCheckInModel = other.getCheckInModel();
        if (this$mCheckInModel == null ? other$mCheckInModel != null : !this$mCheckInModel.equals(other$mCheckInModel))
            return false;

        LightAppModel this$mLightAppModel = this.getLightAppModel();
        LightAppModel other$mLightAppModel = other.getLightAppModel();
        if (this$mLightAppModel == null ? other$mLightAppModel != null : !this$mLightAppModel.equals(other$mLightAppModel))
            return false;
        EmotionListPresenter this$mEmotionEditModel = this.getEmotionEditModel();
        EmotionListPresenter other$mEmotionEditModel = other.getEmotionEditModel();
        if (this$mEmotionEditModel == null ? other$mEmotionEditModel != null : !this$mEmotionEditModel.equals(other$mEmotionEditModel))
            return false;

        Context this$mContext = this.getContext();
        Context other$mContext = other.getContext();
        if (this$mContext == null ? other$mContext != null : !this$mContext.equals(other$mContext))
            return false;
        ChatGroup this$mGroup = this.getGroup();
        ChatGroup other$mGroup = other.getGroup();
        if (this$mGroup == null ? other$mGroup != null : !this$mGroup.equals(other$mGroup)) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(this.getLat(), other.getLat()) != 0) return false;
        if (Double.compare(this.getLon(), other.getLon()) != 0) return false;
        String this$mGroupId = this.getGroupId();
        String other$mGroupId = other.getGroupId();
        if (this$mGroupId == null ? other$mGroupId != null : !this$mGroupId.equals(other$mGroupId))
            return false;
        String this$mUserId = this.getUserId();
        String other$mUserId = other.getUserId();
        if (this$mUserId == null ? other$mUserId != null : !this$mUserId.equals(other$mUserId))
            return false;
        String this$mFeatureName = this.getFeatureName();
        String other$mFeatureName = other.getFeatureName();
        if (this$mFeatureName == null ? other$mFeatureName != null : !this$mFeatureName.equals(other$mFeatureName))
            return false;
        String this$mDetailAddress = this.getDetailAddress();
        String other$mDetailAddress = other.getDetailAddress();
        if (this$mDetailAddress == null ? other$mDetailAddress != null : !this$mDetailAddress.equals(other$mDetailAddress))
            return false;
        String this$mSignRemark = this.getSignRemark();
        String other$mSignRemark = other.getSignRemark();
        if (this$mSignRemark == null ? other$mSignRemark != null : !this$mSignRemark.equals(other$mSignRemark))
            return false;

        GroupAppPresenter this$mChatAppModel = this.getChatAppModel();
        GroupAppPresenter other$mChatAppModel = other.getChatAppModel();
        if (this$mChatAppModel == null ? other$mChatAppModel != null : !this$mChatAppModel.equals(other$mChatAppModel))
            return false;
        ChatTopLoader this$mExtendUpdateModel = this.getExtendUpdateModel();
        ChatTopLoader other$mExtendUpdateModel = other.getExtendUpdateModel();
        if (this$mExtendUpdateModel == null ? other$mExtendUpdateModel != null : !this$mExtendUpdateModel.equals(other$mExtendUpdateModel))
            return false;
        ArrayList<StatusAttachment> this$mAttachments = this.getAttachments();
        ArrayList<StatusAttachment> other$mAttachments = other.getAttachments();
        if (this$mAttachments == null ? other$mAttachments != null : !this$mAttachments.equals(other$mAttachments))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof ChatPresenter;
    }

    @Override
    public int hashCode() {
        // Each field adds to result times 59, with 43 standing in for null, and each double is
        // folded by XOR of its high and low 32 bits. Setters and checkIn change the fields, so the
        // hash changes with them.
        final int PRIME = 59;
        int result = 1;
        MainView $mView = this.getView();
        result = result * PRIME + ($mView == null ? 43 : $mView.hashCode());
        CheckInManager $mCheckInModel = this.getCheckInModel();
        result = result * PRIME + ($mCheckInModel == null ? 43 : $mCheckInModel.hashCode());
        LightAppModel $mLightAppModel = this.getLightAppModel();
        result = result * PRIME + ($mLightAppModel == null ? 43 : $mLightAppModel.hashCode());
        EmotionListPresenter $mEmotionEditModel = this.getEmotionEditModel();
        result = result * PRIME + ($mEmotionEditModel == null ? 43 : $mEmotionEditModel.hashCode());
        Context $mContext = this.getContext();
        result = result * PRIME + ($mContext == null ? 43 : $mContext.hashCode());
        ChatGroup $mGroup = this.getGroup();
        result = result * PRIME + ($mGroup == null ? 43 : $mGroup.hashCode());
        long $mLat = Double.doubleToLongBits(this.getLat());
        result = result * PRIME + (int) ($mLat >>> 32 ^ $mLat);
        long $mLon = Double.doubleToLongBits(this.getLon());
        result = result * PRIME + (int) ($mLon >>> 32 ^ $mLon);
        String $mGroupId = this.getGroupId();
        result = result * PRIME + ($mGroupId == null ? 43 : $mGroupId.hashCode());
        String $mUserId = this.getUserId();
        result = result * PRIME + ($mUserId == null ? 43 : $mUserId.hashCode());
        String $mFeatureName = this.getFeatureName();
        result = result * PRIME + ($mFeatureName == null ? 43 : $mFeatureName.hashCode());
        String $mDetail_address = this.getDetailAddress();
        result = result * PRIME + ($mDetail_address == null ? 43 : $mDetail_address.hashCode());
        String $mSignRemark = this.getSignRemark();
        result = result * PRIME + ($mSignRemark == null ? 43 : $mSignRemark.hashCode());
        GroupAppPresenter $mChatAppModel = this.getChatAppModel();
        result = result * PRIME + ($mChatAppModel == null ? 43 : $mChatAppModel.hashCode());
        ChatTopLoader $mExtendUpdateModel = this.getExtendUpdateModel();
        result = result * PRIME + ($mExtendUpdateModel == null ? 43 : $mExtendUpdateModel.hashCode());
        ArrayList<StatusAttachment> $mAttachments = this.getAttachments();
        result = result * PRIME + ($mAttachments == null ? 43 : $mAttachments.hashCode());
        return result;
    }
}
