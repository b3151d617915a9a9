/*
 * Drives a QR-code sharing screen: after setIntent and attachView, start reads the intent and
 * picks one of three sources (an invite code, the current user's partner page, or a group code).
 * Each source stores the encoded text in qrCodeUrl and sends a rendered bitmap, header info and a
 * share type to the attached view. Later user actions read that shared state. Saving and
 * forwarding turn the on-screen view into a JPEG named by fileNameGenerator from qrCodeUrl, and
 * link sharing fetches group share info to build a web-page share. Background work goes through
 * RequestManager.request callbacks: run does the blocking part, and success or fail reports to the
 * user.
 */
package com.dornemex.eas.eclite.ui.invites.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.welrirex.imagechoose.naming.FileNameGenerator;
import com.welrirex.imagechoose.naming.Md5FileNameGenerator;
import com.bumptech.glide.Glide;
import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.domain.ShareInfo;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.BitmapHelper;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ShareHelper;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupQrcodeShareRequest;
import com.dornemex.eas.eclite.message.GroupShareInfoRequest;
import com.dornemex.eas.eclite.message.ShareInfoResponse;
import com.dornemex.eas.eclite.message.openserver.FindNetworkInfoReq;
import com.dornemex.eas.eclite.message.openserver.GetNetworkInfoResp;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.invites.view.QrCodeView;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.store.prefs.ClientConfig;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.language.LanguageManager;
import com.galvonex.model.GroupShareInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.ActiveAccountRequest;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.decode.QrcodeEncoder;
import com.galvonex.utils.Logger;

import java.io.File;

/**
 * Implements the presenter contract QrCodeShareView. The screen it updates is the QrCodeView
 * passed to attachView, which must be set before start because callbacks call it without null
 * checks.
 */
public class QrCodeSharePresenter implements QrCodeShareView {

    /**
     * Read from the intent; when both this and isFromPersonQrCode are true, the invite branch wins
     * because handleIntent checks it first.
     */
    private boolean isFromInviteQrCode;
    private boolean isFromPersonQrCode;// 是否是分享个人二维码
    private Intent intent;
    private ChatGroup group;
    private String groupId;
    /**
     * Holds "1" from the constructor until handleIntent replaces it with the ClientConfig value;
     * loadPersonQrCode passes it to sendInvite.
     */
    private String accountId;
    /**
     * Built once, when the presenter is created, from the current user and network id, so
     * CurrentUser.get() must already return a user at that point, and later changes to either are
     * not picked up.
     */
    private String partnerUrl= ServerConfig.host + "/invite/views/partner/partner.html?inviterId="+ CurrentUser.get().getUserId() + "&networkId="+ UserPrefs.getNetworkId()+"&yzjfuntion=profile&id="+ CurrentUser.get().getExtId();
    /**
     * Set by whichever loader ran last, before encoding. saveQrCodeImage refuses to run while it
     * is empty, and save and forward both derive the file name from it.
     */
    private String qrCodeUrl;

    Context context;
    private QrCodeView view;
    /**
     * The same qrCodeUrl always yields the same file name, which is what lets save and forward
     * detect an already written image.
     */
    FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

    /**
     * Created lazily by shareQrCodeByType or loadThumbAndShare; shareWebPage uses it without a
     * check, so one of them must run first.
     */
    private ShareHelper shareHelper;
    /**
     * Stays -1 until saveQrCodeImage queues its first task, then holds the id that
     * RequestManager.request returned.
     */
    private int taskId = -1;

    /**
     * The context must be an Activity, because the network loaders cast it to Activity for
     * NetRequestHelper.execute4.
     */
    public QrCodeSharePresenter(Context context) {
        this.accountId = "1";
        this.context = context;
    }

    /**
     * With a null intent only accountId is read and the view receives nothing.
     */
    private void handleIntent(){
        accountId = ClientConfig.getInstance().getIsInviteApprove();

        if (intent != null) {
            groupId = intent.getStringExtra("intent_groupId");
            isFromInviteQrCode = intent.getBooleanExtra("intent_is_from_invite_qrcode",false);
            isFromPersonQrCode = intent.getBooleanExtra("intent_is_from_person_qrcode", false);
            accountId = ClientConfig.getInstance().getIsInviteApprove();
            // Branch choice: invite sets share type 4, person sets 3, and otherwise
            // loadGroupQrCode sets 2 or 1 depending on the group id suffix.
            if(isFromInviteQrCode){
                // 加载邀请二维码
                loadInviteQrCodes();

                // Invite mode labels the action with the qrcode_share_to_wx string and mode 1, the
                // same as the person mode.
                view.setSaveImageText(context.getResources().getString(R.string.qrcode_share_to_wx), 1);
                view.setShareType(4);
            } else if (isFromPersonQrCode) {
                // 显示个人二维码
                showQrCodeImage(partnerUrl);

                view.setSaveImageText(context.getResources().getString(R.string.qrcode_share_to_wx), 1);
                // The invalid-time area is reused here for a fixed caption instead of an expiry
                // text.
                view.showInvalidTime(context.getResources().getString(R.string.qrcode_myperson_qrcode));
                view.showUserInfo(CurrentUser.get().photoUrl, CurrentUser.get().name, "");
                view.setShareType(3);
            } else {
                // An empty groupId makes loadGroupQrCode return at once, so the view gets no share
                // type in that case.
                loadGroupQrCode(groupId);
            }

        }
    }

    /**
     * 加载邀请二维码
     */
    private void loadInviteQrCodes(){
        // 加载网络二维码
        loadNetworkQrCode();
        // 加载个人二维码
        loadPersonQrCode();
    }

    /**
     * 加载网络二维码
     */
    private void loadNetworkQrCode(){
        // Asks for the enterprise network of the current user's open_eid. On success the header
        // shows the network photo and name with the enterprise caption, while loadPersonQrCode
        // fills the QR and description in parallel.
        FindNetworkInfoReq req = new FindNetworkInfoReq();
        req.eid = CurrentUser.get().open_eid;
        GetNetworkInfoResp resp = new GetNetworkInfoResp();
        // execute4 hands the response object to onResult, which casts it back to the response type
        // created above.
        NetRequestHelper.execute4((Activity) context, req, resp, new ResultCallback() {
            @Override
            public void onResult(Object o) {
                handleResponse((BaseResponse) o);
            }

            public void handleResponse(BaseResponse baseResponse){
                if(baseResponse.isSuccess()){
                    GetNetworkInfoResp resp = (GetNetworkInfoResp)baseResponse;
                    CompanyNetwork networkInfo = resp.networkInfo;

                    // A missing networkInfo leaves the header as it was.
                    if(networkInfo != null){
                        String netPhotoUrl = networkInfo.networkPhotoUrl;
                        String enterprise = context.getResources().getString(R.string.enterprise_qrcode_type);

                        view.showUserInfo(netPhotoUrl, resp.networkInfo.networkName, enterprise);
                    }
                }
            }
        });
    }

    /**
     * 加载个人的邀请二维码
     */
    private void loadPersonQrCode(){
        // The wait dialog is dismissed in onSuccess3 and onErrorMessage.
        LoadingDialogHelper.getInstance().showMessage(context, context.getString(R.string.contact_please_wait),true,
                false);
        // The literal "4" is passed through as given; the result arrives in onSuccess3 or
        // onErrorMessage.
        AccountChecks.getInstance().sendInvite(accountId, "4", new AccountChecks.InviteCallback() {
            @Override
            public void onFailure(String error, String desc) {

            }

            @Override
            public void onSuccess3(ShareInfo shareInfo) {
                LoadingDialogHelper.getInstance().dismissDialog();
                // Stored before anything else so that later save or forward calls can name the
                // file after this URL.
                qrCodeUrl = shareInfo.url;

                // An empty description falls back to a caption built from shareInfo.timeline,
                // which can itself be "" when the timeline is empty or cannot be formatted.
                if (StringUtils.isEmpty(shareInfo.description)) {
                    String description = buildEnterpriseDescription(shareInfo.timeline);
                    view.showInvalidTime(description);
                } else {
                    view.showInvalidTime(shareInfo.description);
                }

                // Encodes at 176 dp square. The bitmap arrives through onScanProgress; the
                // complete and error callbacks do nothing.
                if (!StringUtils.isEmpty(qrCodeUrl)) {
                    QrcodeEncoder.newGenerator(context, DensityUtils.dipToPx(context, 176.0F),
                            DensityUtils.dipToPx(context, 176.0F), qrCodeUrl, null).registerListener(new QrcodeCallback() {
                        @Override
                        public void onScanComplete() {

                        }

                        @Override
                        public void onScanError(String msg) {

                        }

                        @Override
                        public void onScanProgress(int progress, Object o) {
                            // The progress payload is the encoded bitmap and is cast directly.
                            Bitmap bitmap = (Bitmap) o;
                            view.showQrCode(bitmap);
                        }
                    });
                }
            }

            @Override
            public void onErrorMessage(String s) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToast(context, s);
            }
        });
    }

    /**
     * Uses ImageLoader's cached copy of the thumbnail when there is one. Otherwise it downloads
     * the image in a background task and shares once success runs.
     */
    private void loadThumbAndShare(ShareInfoResponse shareInfoResponse, String thumbUrl) {
        if (null == shareHelper) {
            shareHelper = new ShareHelper(context);
        }
        File srcFile = ImageLoader.getCachedFile(thumbUrl);
        if (null == srcFile) {
            RequestManager.request(null, new RequestManager.RequestCallback() {
                // Written on the background run step and read in success; it shadows the outer
                // srcFile, which is null on this path.
                File srcFile = null;

                @Override
                public void run(Object taskTag) throws AbsException {
                    loadFile((String) taskTag);
                }

                @Override
                public void success(Object taskTag) {
                    onFileReady((String) taskTag);
                }

                @Override
                public void fail(Object taskTag, AbsException e) {
                    onError((String) taskTag, e);
                }

                public void loadFile(String url) throws AbsException {
                    try {
                        // Loads the captured thumbUrl, not the task tag. Integer.MIN_VALUE for
                        // both sizes is Glide's original-size marker, and get() blocks, which is
                        // why this runs inside run. Exceptions are caught here so run completes
                        // and success still shares, with a null file.
                        srcFile = Glide.with(context).load(thumbUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onFileReady(String url) {
                    shareWebPage(shareInfoResponse, srcFile);
                }

                public void onError(String url, AbsException e) {

                }
            });
        }else{
            shareWebPage(shareInfoResponse, srcFile);
        }
    }

    /**
     * Builds a web-page share with fixed target 2 and type 3, not to the friend circle, taking the
     * URL, title and text from the share response.
     */
    private void shareWebPage(ShareInfoResponse shareInfoResponse, File file) {
        ShareInfo2 shareInfo = new ShareInfo2();
        shareInfo.shareTarget = 2;
        shareInfo.isShareToFriendCircle = false;
        shareInfo.shareType = 3;
        shareInfo.shareUrl = shareInfoResponse.url;
        shareInfo.shareTitle = shareInfoResponse.weixinTitle;
        shareInfo.shareContent = shareInfoResponse.weixinDesc;

        // A file that decodes to null leaves thumbData unset; only a null file falls back to
        // app_icon.
        if (file != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                shareInfo.thumbData = BitmapHelper.toPngBytes(bitmap, true);
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
            if (bitmap != null) {
                shareInfo.thumbData = BitmapHelper.toPngBytes(bitmap, true);
            }
        }
        // Relies on shareHelper already being created by one of the two callers.
        shareHelper.share(shareInfo);
    }

    /**
     * 加载二维码并显示
     *
     * @param groupId
     */
    private void loadGroupQrCode(String groupId) {
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        // The header comes only from the local cache; an uncached group skips the header, but the
        // QR URL is still loaded below.
        group = Cache.loadGroup(groupId);
        if (group != null) {
            String groupUrl = ImageLoader.appendSpec(group.headerUrl, 180);
            // Counts the participants plus one; for example, 4 participants show "name(5)" and a
            // null list shows "name(1)".
            int memberSize = 1;
            if (group.paticipant != null) {
                memberSize = group.paticipant.size() + 1;
            }

            view.showUserInfo(groupUrl, group.groupName + "(" + memberSize + ")", null);
        }

        // A group id ending in ServerConfig.extSuffix gets the share label, mode 1, type 2 and a
        // share URL from GroupQrcodeShareRequest. Any other id gets the save label, mode 3, type 1
        // and a URL from GroupShareInfoRequest.
        if (groupId.endsWith(ServerConfig.extSuffix)) {
            //分享到微信
            view.setSaveImageText(context.getResources().getString(R.string.qrcode_share_to_wx), 1);
            view.setShareType(2);

            // 加载邀请微信分享的URL
            loadGroupShareUrl(groupId);
        } else {
            // 保存到本地
            view.setSaveImageText(context.getResources().getString(R.string.qrcode_save), 3);
            view.setShareType(1);

            loadGroupQrCodeUrl(groupId);
        }
    }

    /**
     * 获取群组二维码分享URL
     *
     * @param groupId
     */
    private void loadGroupShareUrl(String groupId) {
        if (StringUtils.isEmpty(groupId)) {
            return;
        }

        // This is the same request that the link-share branch of shareQrCodeByType sends, keyed by
        // group id and the current user's extId.
        GroupQrcodeShareRequest request = new GroupQrcodeShareRequest();
        request.groupId = groupId;
        request.extId = CurrentUser.get().getExtId();

        ShareInfoResponse shareInfoResponse = new ShareInfoResponse();
        NetRequestHelper.execute4((Activity) context, request, shareInfoResponse, new ResultCallback() {
            @Override
            public void onResult(Object o) {
                handleResponse((BaseResponse) o);
            }

            public void handleResponse(BaseResponse response){
                // An unsuccessful response leaves the view and qrCodeUrl unchanged.
                if (response.isSuccess()) {
                    ShareInfoResponse shareInfoResponse = (ShareInfoResponse)response;

                    qrCodeUrl = shareInfoResponse.url;
                    // The server description fills the invalid-time caption even when the URL is
                    // empty.
                    view.showInvalidTime(shareInfoResponse.desc);

                    if (!StringUtils.isEmpty(qrCodeUrl)) {
                        QrcodeEncoder.newGenerator(context, DensityUtils.dipToPx(context, 176.0F),
                                DensityUtils.dipToPx(context, 176.0F), qrCodeUrl, null).registerListener(new QrcodeCallback() {
                            @Override
                            public void onScanComplete() {

                            }

                            @Override
                            public void onScanError(String msg) {

                            }

                            @Override
                            public void onScanProgress(int progress, Object o) {
                                Bitmap bitmap = (Bitmap) o;
                                view.showQrCode(bitmap);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * 显示个人邀请二维码
     *
     * @param url
     */
    private void showQrCodeImage(String url) {
        // An empty URL leaves qrCodeUrl unchanged, so the previous value still names saved files.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        qrCodeUrl = url;

        QrcodeEncoder.newGenerator(context, DensityUtils.dipToPx(context, 176.0F),
                DensityUtils.dipToPx(context, 176.0F), qrCodeUrl, null).registerListener(new QrcodeCallback() {
            @Override
            public void onScanComplete() {

            }

            @Override
            public void onScanError(String msg) {

            }

            @Override
            public void onScanProgress(int progress, Object o) {
                Bitmap bitmap = (Bitmap) o;
                view.showQrCode(bitmap);
            }
        });

    }

    /**
     * Returns "" for an empty timeline or when formatting throws. Otherwise it passes
     * DateFormats.formatMonthDay(timeline) as the argument of the enterprise_qrcode_description
     * string.
     */
    private String buildEnterpriseDescription(String timeline) {
        String result = "";
        if (StringUtils.isEmpty(timeline)) {
            return result;
        }
        try {
            result = context.getResources().getString(R.string.enterprise_qrcode_description,
                    DateFormats.formatMonthDay(timeline));
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Sends an asynchronous request to the given URL and only logs the outcome; a null or blank
     * URL sends nothing.
     */
    private void requestActiveAccount(String activeUrl) {
        if (StringUtils.isNullOrBlank(activeUrl)) {
            return;
        }
        ActiveAccountRequest request = new ActiveAccountRequest(new NetworkResponse2.RequestCallback() {


            @Override
            protected void onError(NetworkException e) {
                Logger.debug("getactiveAccount", "false==" + e.getErrorMessage());
            }

            // This is not an override: onSuccess casts its result to Void and delegates here.
            protected void handleSuccess(Void result) {
                Logger.debug("getactiveAccount", "success");
            }

            @Override
            protected void onSuccess(Object result) {
                handleSuccess((Void) result);
            }
        });
        request.setUrl(activeUrl);
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);

    }

    /**
     * Turns the view into a file under DCIM/Camera, or reuses one already named after qrCodeUrl,
     * and opens ForwardingSelectActivity with it as a SEND stream. A null view does nothing.
     */
    @Override
    public void forwardQrCode(final View qrView) {
        if (qrView == null) {
            return;
        }

        RequestManager.request(null, new RequestManager.RequestCallback() {
            boolean fileExists = false;
            // Captured when the callback object is built, on the calling thread, before run
            // executes.
            Bitmap qrBitmap = BitmapUtils.getViewBitmap(qrView);
            File qrFile;
            String srcPath;
            public void prepareFile(String url) throws AbsException {
                String fileName = fileNameGenerator.generate(qrCodeUrl);
                // The expected path is external storage DCIM/Camera/<name>.jpg; if that file
                // exists it is reused and the bitmap is neither saved nor recycled.
                String sdcardPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
                srcPath = sdcardPath + fileName + ".jpg";
                qrFile = new File(srcPath);
                if (qrFile.exists()) {
                    fileExists = true;
                } else if (qrBitmap != null) {
                    // Quality 90; the path returned by saveBitmapToFile replaces qrFile, and the
                    // bitmap is recycled only in this branch.
                    String picPath = BitmapUtils.saveBitmapToFile(fileName, 90, qrBitmap);
                    qrFile = new File(picPath);
                    qrBitmap.recycle();
                }
            }

            @Override
            public void run(Object taskTag) throws AbsException {
                prepareFile((String) taskTag);
            }

            @Override
            public void success(Object taskTag) {
                onFileReady((String) taskTag);
            }

            @Override
            public void fail(Object taskTag, AbsException e) {
                onError((String) taskTag, e);
            }

            public void onFileReady(String url) {
                if (qrFile != null) {
                    Intent intent = new Intent(context, ForwardingSelectActivity.class);
                    intent.setAction("android.intent.action.SEND");
                    intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(qrFile));

                    // An external group, or no cached group, marks the forward as extfriend. An
                    // internal group instead sets forward_group_qrcode and clears extfriend.
                    if (group != null) {
                        if (group.isExtGroup()) {
                            intent.putExtra("intent_extra_extfriend", true);
                        } else {
                            intent.putExtra("forward_group_qrcode", true);
                            intent.putExtra("intent_extra_extfriend", false);
                        }
                    }else{
                        intent.putExtra("intent_extra_extfriend", true);
                    }

                    // Multi-forwarding is turned off, and the custom type string tells the target
                    // activity the stream is a shared QR code.
                    intent.putExtra("is_show_multi_forwarding", false);
                    intent.setType("intent_type_form_share_qrcode");
                    context.startActivity(intent);
                } else {
                    Logger.debug("QrCodeShare", CursorUtils.getStringById(R.string.share_qr_code_error));
                    ToastUtils.showShortToast(context, CursorUtils.getStringById(R.string.contact_share_qrcode_fail));
                }
            }

            public void onError(String url, AbsException e) {
                Logger.debug("QrCodeShare", CursorUtils.getStringById(R.string.contact_share_qrcode_fail)+" +"+e.getMessage());
                ToastUtils.showShortToast(context, CursorUtils.getStringById(R.string.contact_share_qrcode_fail));
            }
        });

    }

    /**
     * 将二维码保存到本地
     *
     * @param qrView
     */
    @Override
    public void saveQrCodeImage(final View qrView) {
        // Nothing is saved until a loader has set qrCodeUrl.
        if (qrView == null || StringUtils.isEmpty(qrCodeUrl)) {
            return;
        }

        // The dialog is dismissed in both onSaveFinished and onError.
        LoadingDialogHelper.getInstance().showDialog(context, CursorUtils.getStringById(R.string.contact_saving_picture_please_wait));
        taskId = RequestManager.request(null, new RequestManager.RequestCallback() {
            boolean fileExists = false;
            boolean saved = false;
            // Captured on the calling thread when the callback is created; run only writes it out.
            Bitmap qrBitmap = BitmapUtils.getViewBitmap(qrView);

            @Override
            public void run(Object taskTag) throws AbsException {
                saveImage((String) taskTag);
            }

            @Override
            public void success(Object taskTag) {
                onSaveFinished((String) taskTag);
            }

            @Override
            public void fail(Object taskTag, AbsException e) {
                onError((String) taskTag, e);
            }

            public void saveImage(String url) throws AbsException {
                String fileName = fileNameGenerator.generate(qrCodeUrl);
                String sdcardPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
                File file = new File(sdcardPath + fileName + ".jpg");
                // There are three outcomes. An existing file is rescanned and reported as already
                // present. With no bitmap the save fails. Otherwise a new file is written, and
                // success depends on saveBitmapToFile returning a non-empty path.
                if (file.exists()) {
                    // 通知图库更新
                    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    scannerIntent.setData(contentUri);
                    context.sendBroadcast(scannerIntent);
                    fileExists = true;
                    saved = true;
                } else if (qrBitmap == null) {
                    saved = false;
                } else {
                    String picFile = BitmapUtils.saveBitmapToFile(fileName, 90, qrBitmap);
                    if (StringUtils.isEmpty(picFile)) {
                        saved = false;
                    } else {
                        saved = true;
                        // 通知图库更新
                        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(file);
                        scannerIntent.setData(contentUri);
                        context.sendBroadcast(scannerIntent);
                    }
                    // Recycled whether or not the write succeeded, since the bitmap is not used
                    // again.
                    qrBitmap.recycle();
                }
            }

            // saved=false gives the failure toast. saved=true gives either the exists toast or the
            // success toast, chosen by fileExists.
            public void onSaveFinished(String url) {
                LoadingDialogHelper.getInstance().dismissDialog();
                if (saved) {
                    if (fileExists) {
                        ToastUtils.showShortToast(context, CursorUtils.getStringById(R.string.contact_picture_exist));
                    } else {
                        ToastUtils.showShortToast(context, CursorUtils.getStringById(R.string.contact_picture_save_success));
                    }
                } else {
                    ToastUtils.showShortToast(context, CursorUtils.getStringById(R.string.contact_picture_save_fail));
                }
            }

            public void onError(String url, AbsException e) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToast(context, CursorUtils.getStringById(R.string.contact_picture_save_fail));
            }
        });
    }

    @Override
    public void attachView(QrCodeView view) {
        // Must be called before start, because handleIntent and every loader callback use view
        // directly.
        this.view = view;
    }

    /**
     * 根据分享的类型，分享二维码
     *
     * @param view
     */
    @Override
    public void shareQrCodeByType(final View view, final int type) {
        // Created once here and reused by the link branch through loadThumbAndShare and
        // shareWebPage.
        if (shareHelper == null) {
            shareHelper = new ShareHelper(context);
        }
        // >>>>------分享图像
        if (type == 0) {

            // Type 0 shares the view as an image. The bitmap is taken in run and shared in
            // success, and a null or recycled bitmap gives a failure toast.
            RequestManager.request(null, new RequestManager.RequestCallback() {
                private Bitmap qrImage;

                @Override
                public void run(Object taskTag) throws AbsException {
                    loadQrImage((String) taskTag);
                }

                @Override
                public void success(Object taskTag) {
                    onShareReady((String) taskTag);
                }

                @Override
                public void fail(Object taskTag, AbsException e) {
                    onError((String) taskTag, e);
                }

                public void loadQrImage(String url) throws AbsException {
                    qrImage = BitmapUtils.getViewBitmap(view);
                }

                public void onShareReady(String url) {
                    if (qrImage != null && !qrImage.isRecycled()) {
                        shareHelper.shareImageToWeChat(context, false, qrImage);
                    } else {
                        Logger.error("GroupQRCodeActivity  shareQrImageToWX() 获取bitmap失败");
                        ToastUtils.showShortToast(context, CursorUtils.getStringById(R.string.share_failed_im));
                    }
                }

                public void onError(String url, AbsException e) {
                    ToastUtils.showShortToast(context, CursorUtils.getStringById(R.string.share_failed_im));
                }
            });
        } else {
            // >>>>----分享链接
            RequestManager.request(null, new RequestManager.RequestCallback() {
                // Filled synchronously by NetworkSender.send in run, then read in success; with an
                // empty groupId no request is sent.
                ShareInfoResponse shareInfoResp = new ShareInfoResponse();

                @Override
                public void run(Object taskTag) throws AbsException {
                    loadShareInfo((String) taskTag);
                }

                @Override
                public void success(Object taskTag) {
                    onShareInfoReady((String) taskTag);
                }

                @Override
                public void fail(Object taskTag, AbsException e) {
                    onError((String) taskTag, e);
                }

                public void loadShareInfo(String url) throws AbsException {
                    if (!StringUtils.isEmpty(groupId)) {
                        GroupQrcodeShareRequest request = new GroupQrcodeShareRequest();
                        request.groupId = groupId;
                        request.extId = CurrentUser.get().getExtId();
                        NetworkSender.send(request, shareInfoResp);
                    }
                }

                public void onShareInfoReady(String url) {
                    // The group header is the thumbnail, with the app icon used if its download
                    // fails or the group is not cached. Activation runs right after the share starts and does not wait for
                    // it.
                    if (shareInfoResp != null && shareInfoResp.isSuccess()) {
                        // 将群组头像分享到微信
                        if (group != null) {
                            loadThumbAndShare(shareInfoResp, group.headerUrl);
                        } else {
                            shareWebPage(shareInfoResp, null);
                        }

                        // 激活企业二维码
                        requestActiveAccount(shareInfoResp.url);
                    }
                }

                // Failures of this task are ignored, with no toast.
                public void onError(String url, AbsException e) {

                }
            });
        }

    }

    /**
     * 解析二维码的内容
     *
     * @param qrText
     * @return
     */
    @Override
    public String[] parseQrCodeText(String qrText) {
        // Empty text gives null. Otherwise the result is always a two-element array with unfound
        // slots left null, and any exception from substring is swallowed, so the array returns as
        // filled so far.
        if (StringUtils.isEmpty(qrText)) {
            return null;
        }
        String[] content = new String[2];
        try {
            // Chinese text: the name starts three characters after the point where the
            // contact_qrcode_url marker begins, and ends one character after the start of the
            // contact_day marker, including that character.
            if (LanguageManager.isChinese()) {

                int start = qrText.indexOf(CursorUtils.getStringById(R.string.contact_qrcode_url));
                int end = qrText.indexOf(CursorUtils.getStringById(R.string.contact_day));

                if (start != -1 && end != -1) {
                    start = start + 3;
                    end = end + 1;

                    String groupName = qrText.substring(start, end);
                    if (!StringUtils.isEmpty(groupName)) {
                        content[0] = groupName;
                    }
                }
                // Here the closing character before ")" is dropped: for "x(123)", start 1→2 and
                // end 5→4 give "12". The block after the language branches recomputes the slot
                // from the same parentheses without trimming, so it replaces this value with
                // "123".
                start = qrText.indexOf("(");
                end = qrText.indexOf(")");

                if (end != -1 && start != -1) {
                    start = start + 1;
                    end = end - 1;
                    String members = qrText.substring(start, end);
                    if (!StringUtils.isEmpty(members)) {
                        content[1] = members;
                    }
                }
            } else {

                // Non-Chinese text: for "Scan for Team(5)", "for" at 5 gives start 8 and "(" at 13
                // gives " Team" with its leading space. If "(" comes before "for", substring
                // throws and the catch leaves slot 0 null.
                int start = qrText.indexOf("for");
                int end = qrText.indexOf("(");

                if (start != -1 && end != -1) {
                    start = start + 3;
                    String groupName = qrText.substring(start, end);
                    if (!StringUtils.isEmpty(groupName)) {
                        content[0] = groupName;
                    }
                }

                start = qrText.indexOf("(");
                end = qrText.indexOf(")");

                if (end != -1 && start != -1) {
                    start = start + 1;
                    String members = qrText.substring(start, end);
                    if (!StringUtils.isEmpty(members)) {
                        content[1] = members;
                    }
                }
            }

            // Runs for both languages and overwrites content[1] with the full text between the
            // first "(" and the first ")", when that text is non-empty.
            int start = qrText.indexOf("(");
            int end = qrText.indexOf(")");

            if (end != -1 && start != -1) {
                start = start + 1;
                String members = qrText.substring(start, end);
                if (!StringUtils.isEmpty(members)) {
                    content[1] = members;
                }
            }
        } catch (Exception e) {

        }
        return content;
    }



    /**
     * 获取群组二维码URL
     *
     * @param groupId
     */
    public void loadGroupQrCodeUrl(String groupId) {

        if (StringUtils.isEmpty(groupId)) {
            return;
        }

        // Sent through the networksdk RequestManager: success passes the GroupShareInfo to
        // handleResponse, and errors show the error message as a toast.
        GroupShareInfoRequest request = new GroupShareInfoRequest(new NetworkResponse2.RequestCallback() {

            protected void handleResponse(GroupShareInfo response) {
                // Stored before encoding, so save and forward use this URL even if it is empty.
                qrCodeUrl = response.getUrl();
                view.showInvalidTime(response.getDesc());

                if (!StringUtils.isEmpty(qrCodeUrl)) {
                    QrcodeEncoder.newGenerator(context, DensityUtils.dipToPx(context, 176.0F),
                            DensityUtils.dipToPx(context, 176.0F), qrCodeUrl, null).registerListener(new QrcodeCallback() {
                        @Override
                        public void onScanComplete() {

                        }

                        @Override
                        public void onScanError(String msg) {

                        }

                        @Override
                        public void onScanProgress(int progress, Object o) {
                            Bitmap bitmap = (Bitmap) o;
                            view.showQrCode(bitmap);
                        }
                    });
                }
            }

            @Override
            protected void onError(NetworkException e) {
                ToastUtils.showShortToast(context, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(Object result) {
                handleResponse((GroupShareInfo) result);
            }
        });
        // The group id is set after the callback is attached and before the async execute.
        request.setGroupId(groupId);

        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void setIntent(Intent intent) {
        // Must be set before start; a null intent makes start update nothing on the view.
        this.intent = intent;
    }

    @Override
    public void start() {
        // Performs all the loading; it assumes setIntent and attachView have already been called.
        handleIntent();
    }
}
