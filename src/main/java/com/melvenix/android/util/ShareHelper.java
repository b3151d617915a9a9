/*
 * Routes a ShareInfo2 to one share channel and builds the payload for it: QQ and WeChat through
 * the Tencent SDKs, SMS through an intent, and in-app sharing through a bundle passed to
 * SchemeRedirector or to ForwardingSelectActivity. shareByTarget is the entry point and picks the
 * channel from info.shareTarget; the private channel methods record a tracking event and, for QQ
 * and WeChat, check that the client app is installed before building anything. The WeChat API
 * object is static, created lazily once and shared by every instance, while the QQ objects are
 * created lazily per instance. When an image must first be downloaded or decoded, the WeChat
 * request is filled in and sent from the callback, and the method returns early so the final send
 * does not also run.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.hqy.yzj.R;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.prefs.AppSettings;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.ShareParams;
import com.melvenix.android.util.StringUtils2;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.galvonex.checkin.request.BitmapRequest;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.chat.entity.ImageTextMsg;
import com.galvonex.im.chat.entity.ShareMsg;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.pubacc.PublicAccountTracker;
import com.galvonex.utils.ImageUtils;
import com.galvonex.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * @Description 分享相关
 */
public class ShareHelper {
    /**
     * Edge length in pixels of the square WeChat thumbnails, and the longer side of the
     * aspect-kept thumbnail in shareImageToWeChat.
     */
    private final int thumbSize = 150;
    private final int maxThumbSize = 150 * 2;
    /**
     * Host activity for toasts, string lookups, SDK initialisation and intents; it stays null when
     * the constructor gets a Context that is not an Activity, so paths that read it (QQ, WeChat,
     * SMS, colleague, forwarding, mini program) need an Activity here.
     */
    private Activity mActivity;

    public ShareHelper(Context context) {
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    /**
     * 分享微博
     *
     * @param activity
     * @param shareInfo
     */
    public static void shareWebpageToWeibo(Activity activity,
                                           ShareInfo2 shareInfo) {
        // Webpage payload for the in-app share scheme; shareToColleague uses this when the
        // ShareInfo2 carries no message.
        Bundle bundle = new Bundle();
        bundle.putString("source", "shareColleague");
        bundle.putString("from", activity.getResources().getString(R.string.app_name));
        bundle.putString("type", "webpage");
        bundle.putString("title", shareInfo.shareTitle);
        bundle.putString("content", shareInfo.shareContent);
        bundle.putString("webpageUrl", shareInfo.shareUrl);
        SchemeRedirector.openScheme(activity, bundle, SchemeRedirector.SchemeTarget.SHARE);
        TrackUtils.reportSimple("msg_sharetoweibo");
    }

    /**
     * Builds a share bundle from a chat message and opens the in-app share scheme; containerId is
     * not read, and nothing happens when message is null.
     */
    public static void shareMessage(Activity activity, Message2 message,
                                    ShareInfo2 shareInfo, int containerId, ChatGroup group) {

        Bundle bundle = new Bundle();
        String content = "";
        if (message != null) {
            content = message.content;
            // Text is the default type, so message kinds that match none of the branches below are
            // still shared as plain text with their own content.
            bundle.putString("type", "text");     //图片类型 shareColleague时，如果没有可使用的类型，默认是文本
            if (message.msgType == 4) {    //如果是图片类型，不分享
                return;
            }
            if (message.msgType == 6) {       //图文消息
                ImageTextMsg imageTextMsg = new ImageTextMsg(message);
                if (imageTextMsg.attaches == null || imageTextMsg.attaches.size() == 0) {
                    return;
                }
                // Picks the attachment whose title equals shareInfo.shareTitle, falling back to
                // the first; e.g. titles ["A","B"] with shareTitle "B" give index 1, while no
                // match or a null shareInfo gives 0.
                int selectId = 0;
                if (shareInfo != null) {
                    for (int i = 0; i < imageTextMsg.attaches.size(); i++) {
                        if (TextUtils.equals(imageTextMsg.attaches.get(i).title, shareInfo.shareTitle)) {
                            selectId = i;
                            break;
                        }
                    }
                }
                content = imageTextMsg.attaches.get(selectId).text;
                bundle.putString("type", "webpage");
                bundle.putString("title", imageTextMsg.attaches.get(selectId).title);
                bundle.putString("content", imageTextMsg.attaches.get(selectId).text);
                bundle.putString("webpageUrl", imageTextMsg.attaches.get(selectId).url);
            } else if (message.msgType == 7) {
                bundle.putString("type", "webpage");
                // This branch needs paramJson, because ShareMsg reads its title, content and URL
                // from the message.
                if (TextUtils.isEmpty(message.paramJson)) {
                    return;
                }
                ShareMsg shareMsg = new ShareMsg(message);
                bundle.putString("title", shareMsg.title);
                bundle.putString("content", shareMsg.content);
                bundle.putString("webpageUrl", shareMsg.webpageUrl);
            } else if (message.msgType == 2) {
                bundle.putString("type", "text");
            } else if (message.isFileMsg() && !TextUtils.isEmpty(message.paramJson)) {
                FileMessageWrapper fileForApp = new FileMessageWrapper(message);

                // Image files are shared by file id under "pictures"; any other extension goes
                // under "attachments", and both keep the file name.
                if (ListUtils.isImageExtension(fileForApp.ext)) {
                    content = activity.getString(R.string.ext_454);
                    bundle.putString("type", "image");
                    bundle.putString("pictures", fileForApp.fileId);
                } else {
                    content = activity.getString(R.string.ext_455);
                    bundle.putString("type", "file");
                    bundle.putString("attachments", fileForApp.fileId);
                }


                bundle.putString("attachmentsNames", fileForApp.name);
            }
            // Written last so it overrides nothing set above except the content chosen per branch,
            // e.g. the attachment text or the image/file label.
            bundle.putString("content", content);
            bundle.putString("source", "shareColleague");
            bundle.putString("from",
                    activity.getResources().getString(R.string.app_name));
            SchemeRedirector.openScheme(activity, bundle, SchemeRedirector.SchemeTarget.SHARE);

            TrackUtils.reportSimple("msg_sharetoweibo");
            // Public-account chats get an extra tracking event carrying the webpage URL, which is
            // null for message kinds that set no "webpageUrl".
            if (group != null && group.isPublicAccount()) {
                PublicAccountTracker.track("list_article_share_click", message, bundle.getString("webpageUrl"));
            }
        }

    }

    /**
     * Static, so the first initWeChat call fixes the context the API was created with, and later
     * instances reuse it.
     */
    private static IWXAPI wxApi;
    /**
     * Created together with qqShare in initQQ; qqShare being non-null is the sign both exist.
     */
    private Tencent tencent;
    private QQShare qqShare;

    /**
     * 向微信发消息
     *
     * @param msg
     * @param req
     */
    private void sendWeChatMessage(WXMediaMessage msg, SendMessageToWX.Req req, ShareInfo2 shareInfo, String showSuccToast) {
        req.message = msg;
        // Moments versus a single chat is chosen only by isShareToFriendCircle, which
        // shareByTarget sets for target 7.
        if (shareInfo.isShareToFriendCircle) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        wxApi.sendReq(req);

        // Statistics type 1 and 2 each set their own WeChat invite flag in AppSettings; other
        // values set neither.
        if (shareInfo.shareStatisticsType == 1) {
            AppSettings.setLinkInvitesWx(true);
        } else if (shareInfo.shareStatisticsType == 2) {
            AppSettings.setFaceInvitesWx(true);
        }

        // A null or empty toast is stored as "", so text left by an earlier share is always
        // overwritten.
        if (TextUtils.isEmpty(showSuccToast)) {
            AppSettings.setWxShareSuccToast("");
        } else {
            AppSettings.setWxShareSuccToast(showSuccToast);
        }
    }

    /**
     * 根据正则表达式，对文本进行“提取”
     *
     * @param origin
     * @param regex
     * @return
     */
    private String extractByRegex(String origin, String regex) {
        // Returns group 1 of the first match whose group is non-empty, or origin unchanged; e.g.
        // origin "ab[cd]" with regex "\[(.*)\]" gives "cd". The regex needs a capturing group,
        // since matcher.group(1) throws IndexOutOfBoundsException without one.
        if (!TextUtils.isEmpty(origin) && !TextUtils.isEmpty(regex)) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(origin);
            while (matcher.find()) {
                String group = matcher.group(1);
                if (!TextUtils.isEmpty(group)) {
                    origin = matcher.group(1);
                    break;
                }
            }
        }
        return origin;
    }

    /**
     * @param bundle        消息参数
     * @param statisticType 标志，1表示链接邀请，2表示面对面邀请
     */
    private void shareToQQ(final Bundle bundle, final int statisticType) {
        // The QQ share call is made from a new background thread; the listener only records
        // tracking on completion, and cancel or error are ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                qqShare.shareToQQ(mActivity, bundle, new IUiListener() {

                    @Override
                    public void onComplete(Object response) {
                        // Statistics type 1 and 2 log the invite event with different labels; any
                        // other value logs nothing.
                        if (1 == statisticType) {
                            trackInviteShare(
                                    mActivity,
                                    SystemUtils
                                            .getString2(R.string.qq_share));
                        } else if (2 == statisticType) {
                            trackInviteShare(
                                    mActivity,
                                    SystemUtils
                                            .getString2(R.string.face_to_face_qq_share));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(UiError error) {
                    }
                });
            }
        }).start();
    }

    /**
     * Builds a WeChat request for text (type 1), image (types 2 and 4) or webpage (type 3) and
     * sends it, either synchronously at the end or later from an image callback.
     */
    private void shareToWeChat(final ShareInfo2 shareInfo, final String showSuccToast) {
        if (shareInfo == null) {
            return;
        }

        // Tracking is recorded before the install check, so it is logged even when WeChat is
        // missing.
        if (shareInfo.isShareToFriendCircle) {
            TrackUtils.reportWithLabel(shareInfo.shareStatisticsTraceTag, "朋友圈");
        } else {
            TrackUtils.reportWithLabel(shareInfo.shareStatisticsTraceTag, "微信");
        }

        if (!SystemUtils.isPackageInstalled("com.tencent.mm")) {
            ToastUtils.showShortToast(
                    SystemUtils.getContext(),
                    mActivity.getString(R.string.toast_54));
            return;
        }

        // Must run before any send, because sendWeChatMessage uses the static wxApi directly.
        initWeChat(mActivity);
        final WXMediaMessage msg = new WXMediaMessage();
        final SendMessageToWX.Req req = new SendMessageToWX.Req();

        switch (shareInfo.shareType) {
            case 1:
                // A transaction supplied in shareInfo always wins; otherwise one is generated with
                // a type prefix.
                if (TextUtils.isEmpty(shareInfo.transaction)) {
                    req.transaction = buildTransaction("text");
                } else {
                    req.transaction = shareInfo.transaction;
                }
                WXTextObject textObject = new WXTextObject();
                textObject.text = ShareInfo2.getContentWithUrl(shareInfo);
                msg.mediaObject = textObject;
                msg.description = msg.description = ShareInfo2
                        .getContentWithUrl(shareInfo);
                break;
            case 2:
            case 4: {
                if (TextUtils.isEmpty(shareInfo.transaction)) {
                    req.transaction = buildTransaction("img");
                } else {
                    req.transaction = shareInfo.transaction;
                }
                // Image source is chosen in order: a blank path uses shareInfo.bitmap, an http or
                // https path is downloaded, and any other path is read as a local file.
                final String shareImgUrl = shareInfo.sharePhotoUrl;
                if (shareImgUrl == null || StringUtils2.isBlank(shareImgUrl)) {
                    // 如果本地图片为空，则使用二进制类型
                    if (shareInfo.bitmap != null) {
                        final Bitmap bitmap = shareInfo.bitmap;
                        // The thumbnail is squashed to 150x150 regardless of the image's aspect
                        // ratio, while the full bitmap is passed as the image itself.
                        Bitmap thumb = Bitmap.createScaledBitmap(bitmap,
                                this.thumbSize, this.thumbSize, true);
                        msg.thumbData = ImageUtils.toJpegBytes(thumb);
                        final WXImageObject imgObj = new WXImageObject(
                                bitmap);
                        msg.mediaObject = imgObj;
                    }
                } else if (shareImgUrl.toLowerCase().startsWith("http://") || shareImgUrl.toLowerCase().startsWith(
                        "https://")) { // http图片
                    // The download runs in run(); success or fail is then called with the bitmap
                    // or error stored in this callback's fields, and the request is sent only from
                    // success.
                    RequestManager.request(null, new RequestManager.RequestCallback<Void>() {
                        private Bitmap bitmap;
                        private String errorMsg;

                        @Override
                        public void fail(final Void args, final AbsException e) {
                            // errorMsg is set only by the decode and null checks in run, so a
                            // failed network response shows the default toast text.
                            final String error = errorMsg == null ? SystemUtils.getString2(R.string.toast_88) : errorMsg;
                            ToastUtils.showShortToast(mActivity, error);
                            Logger.forTag("SharedUtil");
                            Logger.error(e.getMessage());
                        }

                        @Override
                        public void success(Void args) {
                            // If the bitmap is null or recycled at this point, nothing is sent.
                            if (this.bitmap != null && !bitmap.isRecycled()) {
                                final Bitmap thumbFormatted = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true);
                                msg.thumbData = ImageUtils.toJpegBytes(thumbFormatted);

                                final WXImageObject imgObj = new WXImageObject(bitmap);
                                msg.mediaObject = imgObj;

                                sendWeChatMessage(msg, req, shareInfo, showSuccToast);
                            }
                        }

                        @Override
                        public void run(Void args) throws AbsException {
                            final BitmapRequest request = new BitmapRequest(shareImgUrl, null);
                            // The download is synchronous inside run, which RequestManager.request
                            // executes before calling success or fail.
                            final NetworkResponse2<Bitmap> response = com.galvonex.networksdk.transport.RequestManager.getInstance().executeSync(request);
                            if (!response.isSuccess()) {
                                throw new AbsException(SystemUtils.getString2(R.string.ext_582), response.getError());
                            }

                            try {
                                this.bitmap = response.getResult();
                            } catch (final OutOfMemoryError e) {
                                final String msg = SystemUtils.getString2(R.string.ext_583);
                                this.errorMsg = msg;
                                throw new AbsException(msg);
                            } catch (final Exception e) {
                                final String msg = SystemUtils.getString2(R.string.ext_582);
                                this.errorMsg = msg;
                                throw new AbsException(msg, e);
                            }

                            // A successful response with no bitmap is turned into an AbsException
                            // so fail shows the matching message.
                            if (this.bitmap == null) {
                                final String msg = SystemUtils.getString2(R.string.ext_584);
                                this.errorMsg = msg;
                                throw new AbsException(msg);
                            }
                        }
                    });
                    // Return so the send at the end of the method does not go out before the
                    // download finishes.
                    return;
                } else if (StringUtils2.isBlank(shareImgUrl)
                        && shareInfo.thumbData != null
                        && shareInfo.thumbData.length > 0) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(shareInfo.thumbData, 0, shareInfo.thumbData.length);
                    if (bmp != null && !bmp.isRecycled()) {
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
                        msg.thumbData = ImageUtils.toJpegBytes(thumbBmp);
                        final WXImageObject imgObj = new WXImageObject(bmp);
                        msg.mediaObject = imgObj;
                        sendWeChatMessage(msg, req, shareInfo, showSuccToast);
                    }
                } else {// 本地文件图片
                    // A missing file stops the share with a toast; nothing is sent.
                    File shareImgFile = new File(shareImgUrl);
                    if (!shareImgFile.exists()) {
                        ToastUtils.showShortToast(
                                SystemUtils.getContext(),
                                mActivity.getString(R.string.toast_55));
                        return;
                    }

                    // The image is passed to WeChat by path, so the decoded bitmap below is needed
                    // only for the thumbnail.
                    WXImageObject imageObject = new WXImageObject();
                    imageObject.setImagePath(shareImgUrl);
                    msg.mediaObject = imageObject;

                    Bitmap bitmap = BitmapFactory.decodeFile(shareImgUrl);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // 生成缩略图
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true);
                        // Unlike the other branches, this thumbnail is encoded as PNG; the full
                        // bitmap is recycled right after because only the path is sent.
                        msg.thumbData = BitmapHelper.toPngBytes(thumbBmp, true);
                        bitmap.recycle();
                    }
                }
            }
            break;
            case 3: {
                // Title, description and URL come straight from shareInfo; only the thumbnail and
                // transaction are decided below.
                WXWebpageObject webObject = new WXWebpageObject();
                webObject.webpageUrl = shareInfo.shareUrl;
                msg.mediaObject = webObject;
                msg.title = shareInfo.shareTitle;
                msg.description = shareInfo.shareContent;

                // Thumbnail source for webpages: shareInfo.thumbData first, then
                // shareInfo.shareIconUrl, else no thumbnail.
                if (shareInfo.thumbData != null
                        && shareInfo.thumbData.length > 0) {
                    // Decoding and scaling happen on the io scheduler; the transaction is filled
                    // in and the request sent on the main thread only after onNext, and the early
                    // return stops the synchronous send at the end of the method. An error thrown
                    // while decoding is only logged.
                    Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> e) throws Exception {
                            Bitmap bmp = BitmapFactory.decodeByteArray(shareInfo.thumbData, 0, shareInfo.thumbData.length);
                            if (bmp != null && !bmp.isRecycled()) {
                                Bitmap bmpThumb = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
                                msg.thumbData = ImageUtils.toJpegBytes(bmpThumb);
                            }
                            e.onNext("");
                            e.onComplete();
                        }

                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String o) throws Exception {
                            if (TextUtils.isEmpty(shareInfo.transaction)) {
                                req.transaction = buildTransaction("web");
                            } else {
                                req.transaction = shareInfo.transaction;
                            }
                            sendWeChatMessage(msg, req, shareInfo, showSuccToast);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable t) throws Exception {
                            Logger.forTag("SharedUtil");
                            Logger.error(t.getMessage());
                        }
                    });
                    return;
                } else {
                    if (shareInfo.shareIconUrl != null) {
                        // Both callbacks fill in the transaction and send, falling back to the
                        // square app icon when the load fails or yields a null or recycled bitmap,
                        // so a webpage share is not lost because its icon failed.
                        ImageLoader.loadBitmap(shareInfo.shareIconUrl, new ImageLoader.BitmapCallback() {
                            Bitmap bm = null;

                            @Override
                            public void onError(String error) {
                                bm = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.app_icon_square);
                                if (bm != null && !bm.isRecycled()) {
                                    msg.setThumbImage(bm);
                                }
                                if (TextUtils.isEmpty(shareInfo.transaction)) {
                                    req.transaction = buildTransaction("web");
                                } else {
                                    req.transaction = shareInfo.transaction;
                                }

                                sendWeChatMessage(msg, req, shareInfo, showSuccToast);
                            }

                            @Override
                            public void onBitmapReady(Bitmap result) {
                                bm = result;

                                if (bm == null || bm.isRecycled()) {
                                    bm = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.app_icon_square);
                                    if (bm != null && !bm.isRecycled()) {
                                        msg.setThumbImage(bm);
                                    }
                                } else {
                                    msg.setThumbImage(bm);
                                }

                                if (TextUtils.isEmpty(shareInfo.transaction)) {
                                    req.transaction = buildTransaction("web");
                                } else {
                                    req.transaction = shareInfo.transaction;
                                }

                                sendWeChatMessage(msg, req, shareInfo, showSuccToast);
                            }
                        });
                        // Return so the final send waits for the icon callback.
                        return;
                    } else {
                        // With neither thumbData nor an icon URL the webpage is sent without a
                        // thumbnail by the send at the end of the method.
                        if (TextUtils.isEmpty(shareInfo.transaction)) {
                            req.transaction = buildTransaction("web");
                        } else {
                            req.transaction = shareInfo.transaction;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        // Reached by text shares, image shares from a bitmap or local file, webpages with no
        // thumbnail source, and unknown share types.
        sendWeChatMessage(msg, req, shareInfo, showSuccToast);
    }

    /**
     * Lazy per-instance setup; the QQ token from the Tencent instance is bound to the QQShare
     * once.
     */
    private void initQQ(Context context) {
        if (qqShare == null) {
            tencent = Tencent.createInstance(
                    "YOUR_QQ_APP_ID", context);
            qqShare = new QQShare(context, tencent.getQQToken());
        }
    }

    /**
     * Lazy one-time setup of the shared static API; registerApp is called only when the API is
     * first created.
     */
    private void initWeChat(Context context) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
            wxApi.registerApp("YOUR_WX_APP_ID");
        }
    }

    /**
     * Prefixes the current time in milliseconds with type; e.g. "web" at 12345 ms gives
     * "web12345", and null gives "12345".
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * QQ消息
     *
     * @param shareInfo
     */
    private void shareViaQQ(ShareInfo2 shareInfo) {
        // Text shares (type 1) return before tracking, so no QQ event is logged for them.
        if (shareInfo == null) {
            return;
        }
        // 暂不支持文本
        if (shareInfo.shareType == 1) {
            return;
        }

        // Tracking happens before the install check, so it is logged even when QQ is missing.
        TrackUtils.reportWithLabel(shareInfo.shareStatisticsTraceTag, "QQ");

        if (!SystemUtils.isPackageInstalled("com.tencent.mobileqq")) {
            ToastUtils.showShortToast(
                    SystemUtils.getContext(),
                    mActivity.getString(R.string.toast_53));
            return;
        }

        initQQ(mActivity);

        Bundle bundle = new Bundle();
        // Type 2 sends a local image path, type 3 a default link card; other types send a bundle
        // holding only the cflag.
        switch (shareInfo.shareType) {
            case 2:
                bundle.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                bundle.putString("imageLocalUrl", shareInfo.sharePhotoUrl);
                break;
            case 3: {
                bundle.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                bundle.putString("title", shareInfo.shareTitle);
                // The summary is shareContent narrowed by the regex from the invite_ling_qq_fixed
                // string; if that finds no non-empty group, the full content is kept.
                bundle.putString(
                        "summary",
                        extractByRegex(shareInfo.shareContent,
                                mActivity
                                        .getString(R.string.invite_ling_qq_fixed)));

                // targetUrl is added only when non-null, while imageUrl is always put, even as
                // null.
                if (shareInfo.shareUrl != null) {
                    bundle.putString("targetUrl", shareInfo.shareUrl);
                }
                bundle.putString("imageUrl", shareInfo.shareIconUrl);
            }
            break;
            default:
                break;
        }
        // Set for every share type, after the switch, so the QZone item is always hidden.
        bundle.putInt("cflag", QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
        shareToQQ(bundle, shareInfo.shareStatisticsType);
    }

    /**
     * 微信朋友圈消息
     *
     * @param shareInfo
     */
    private void shareToWeChatMoments(ShareInfo2 shareInfo) {
        // Differs from a plain WeChat share only by the isShareToFriendCircle flag, which
        // shareByTarget sets before calling this.
        shareToWeChat(shareInfo, null);
    }

    /**
     * 微博
     *
     * @param shareInfo
     */
    private void shareToWeibo(ShareInfo2 shareInfo) {
        if (shareInfo == null) {
            return;
        }

        TrackUtils.reportWithLabel(shareInfo.shareStatisticsTraceTag, "微博");

        // No reference to the created helper is kept.
        new WeiboShareHelper(mActivity, shareInfo);
    }

    /**
     * 短信
     *
     * @param shareInfo
     */
    private void shareBySms(ShareInfo2 shareInfo) {
        if (shareInfo == null) {
            return;
        }

        TrackUtils.reportWithLabel(shareInfo.shareStatisticsTraceTag, "短信");

        // Non-link types send shareContent as is; type 3 builds "【title】\r\ncontent\r\nurl", e.g.
        // title "T", content "C", url "u" give "【T】\r\nC\r\nu".
        String content = shareInfo.shareContent;
        if (shareInfo.shareType == 3) {
            content = "【" + shareInfo.shareTitle + "】\r\n"
                    + shareInfo.shareContent + "\r\n" + shareInfo.shareUrl;
        }
        // An "smsto:" URI with no number opens the SMS app with the body filled and no recipient
        // chosen.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", content);
        mActivity.startActivity(intent);
    }

    /**
     * 为“微信/朋友圈”消息，TRANSACTION字段附加时间戳（以“-”分隔）
     *
     * @param orig
     * @return
     */
    public static String appendTimestamp(String orig) {
        // Joins the text and the current time in milliseconds with "-"; e.g. "abc" at 12345 ms
        // gives "abc-12345", and null or empty gives "12345".
        return TextUtils.isEmpty(orig) ? String
                .valueOf(System.currentTimeMillis()) : orig + "-"
                + System.currentTimeMillis();
    }

    /**
     * 去掉分享微信消息的时间戳
     *
     * @return
     */
    public static String stripTimestamp(String transaction) {
        // Null or empty gives "". Otherwise the text before the first "-" is kept when a hyphen
        // exists; e.g. "abc-12345" gives "abc" and "a-b-12345" gives "a", while text without a
        // hyphen is returned unchanged.
        if (TextUtils.isEmpty(transaction)) {
            transaction = "";
        } else {
            String[] array = transaction.split("-");
            if (array != null && array.length > 1) {
                transaction = array[0];
            }
        }
        return transaction;
    }

    /**
     * 分享给同事
     *
     * @param shareInfo
     */
    private void shareToColleague(ShareInfo2 shareInfo) {
        // A message attached to shareInfo takes priority; its containerId is 0 and group null, so
        // shareMessage skips the public-account tracking.
        if (shareInfo != null) {
            if (shareInfo.shareMsg == null) {
                shareWebpageToWeibo(mActivity, shareInfo);
            } else {
                shareMessage(mActivity, shareInfo.shareMsg, shareInfo, 0, null);
            }
        }
    }

    /**
     * Builds a light-app share bundle and opens ForwardingSelectActivity to pick recipients;
     * nothing happens when shareInfo is null.
     */
    private void shareToForwarding(ShareInfo2 shareInfo) {
        if (shareInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putString("shareType",
                    ShareParams.ShareType.LIGHT_APP.value());
            // shareMsgTitle fills the title, text and theme keys alike, and shareContent both
            // content keys.
            bundle.putString("title", shareInfo.shareMsgTitle);
            bundle.putString("text", shareInfo.shareMsgTitle);
            bundle.putString("theme", shareInfo.shareMsgTitle);
            bundle.putString("content", shareInfo.shareContent);
            bundle.putString("cellContent",
                    shareInfo.shareContent);
            bundle.putString("sharedObject",
                    ShareParams.ShareScope.ALL.value());
            // The thumbnail bytes are carried as a Base64 string because the bundle values here
            // are strings.
            bundle.putString("thumbData",
                    Base64Encoder.encode(shareInfo.thumbData));
            bundle.putString("webpageUrl", shareInfo.shareUrl);
            bundle.putString("appName", shareInfo.shareAppName);
            bundle.putString("appId",
                    "YOUR_LIGHT_APP_ID");

            // Only non-negative styles are passed, so a negative value leaves customStyle out of
            // the bundle.
            if (shareInfo.shareCustomStyle >= 0)
                bundle.putInt("customStyle",
                        shareInfo.shareCustomStyle);

            IntentHelper.startActivityWithExtras(mActivity,
                    ForwardingSelectActivity.class, bundle);

            TrackUtils.reportWithLabel(shareInfo.shareStatisticsTraceTag,
                    "签到记录消息分享");
        }
    }

    /**
     * 统计邀请分享
     *
     * @param shareActivity
     * @param shareType 分享方式
     */
    private void trackInviteShare(Activity shareActivity, String shareType) {
        // Logs a single invite_send event whose map holds the channel label under a key read from
        // resources; shareActivity is not read.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(SystemUtils.getString2(R.string.contact_invited_success_type),
                shareType);
        TrackUtils.logEvent("invite_send", map);
    }

    /**
     * Builds a WeChat mini program message, prepares its thumbnail from base64img on the io
     * scheduler and sends on the main thread; the transaction is returned at once, before the send
     * happens.
     */
    public String shareMiniProgram(String webpageUrl,
                                   int miniprogramType, String appid, String path, String title,
                                   String description, final String base64img, boolean needShareTicket) {
        initWeChat(mActivity);

        final WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
        // Types 0 to 2 are passed through; anything else, e.g. 5 or -1, falls back to the release
        // type.
        if (miniprogramType < 0 || miniprogramType > 2) {
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE; // 正式版:0，测试版:1，体验版:2
        } else {
            miniProgramObj.miniprogramType = miniprogramType; // 正式版:0，测试版:1，体验版:2
        }

        miniProgramObj.userName = appid; // 小程序原始id
        miniProgramObj.path = path; // 小程序页面路径
        miniProgramObj.withShareTicket = needShareTicket; // 是否需要ShareTicket

        final WXMediaMessage msg = new WXMediaMessage(
                miniProgramObj); // 小程序消息
        msg.title = title; // 小程序消息title
        msg.description = description; // 小程序消息desc

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("MiniProgram");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                byte[] bytes = null;
                // A "data:" URI is decoded from the text after "base64,"; when that marker is
                // missing the whole string is decoded. A null base64img throws here, and the error
                // consumer only logs it.
                if (base64img.startsWith("data:")) {
                    String[] imgBase64 = base64img.split("base64,");
                    if (imgBase64.length > 1) {
                        bytes = Base64.decode(imgBase64[1], Base64.DEFAULT);
                    } else {
                        bytes = Base64.decode(base64img, Base64.DEFAULT);
                    }
                } else {
                    bytes = Base64.decode(base64img, Base64.DEFAULT);
                }
                Bitmap thumb = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (thumb != null && !thumb.isRecycled()) {
                    // 128 * 1024 = 131072 bytes; images at or under that size are used as the
                    // thumbnail directly, larger ones are compressed first.
                    if (bytes.length > 128 * 1024) {
                        byte[] thumbBytes = BitmapUtils.compressBitmap(thumb, 128);

                        // If compressBitmap returns null, the image is decoded down-sampled with
                        // bounds 800x800 and re-encoded as JPEG at quality 85; a result still
                        // above 131072 bytes ends the stream with an error.
                        if (thumbBytes == null) {
                            Bitmap scaled = BitmapUtils.decodeSampledBitmap(bytes, 800, 800);
                            if (scaled != null) {
                                try {
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    scaled.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                                    thumbBytes = bos.toByteArray();
                                    if (thumbBytes.length > 128 * 1024) {
                                        e.onError(null);
                                        e.onComplete();
                                        return;
                                    }
                                } catch (Exception ie) {
                                    ie.printStackTrace(); // 内存不足等原因，无法处理图片
                                }
                            }
                        }
                        // thumbData can be null here when the fallback decode or encoding fails,
                        // and the request is still sent.
                        msg.thumbData = thumbBytes;
                    } else {
                        msg.setThumbImage(thumb);
                    }
                }
                // Emitted even when the image cannot be decoded, so the message is then sent
                // without a thumbnail.
                e.onNext("");
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String o) throws Exception {
                wxApi.sendReq(req);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                Logger.forTag("SharedUtil");
                Logger.error(t.getMessage());
            }
        });

        // Returned at once so the caller can match the transaction with a later WeChat response.
        return req.transaction;
    }

    /**
     * shareImageToWeChat: 直接分享图片到微信
     *
     * @param context 上下文
     * @param isCycle 是否分享到朋友圈
     * @param bitmap  需要分享的图片
     */
    public void shareImageToWeChat(Context context, boolean isCycle,
                                   Bitmap bitmap) {
        // Uses the passed context only when the shared WeChat API does not exist yet.
        initWeChat(context);
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail keeps the aspect ratio with the longer side at 150; e.g. 600x300 gives
        // 150x75, 300x600 gives 75x150, and a square image goes to the second branch, giving
        // 150x150.
        Bitmap thumbBmp = bitmap.getWidth() > bitmap.getHeight() ? Bitmap
                .createScaledBitmap(
                        bitmap,
                        thumbSize,
                        (int) ((1.0f * bitmap.getHeight() / bitmap.getWidth())
                                * thumbSize), true) : Bitmap
                .createScaledBitmap(
                        bitmap,
                        (int) ((1.0f * bitmap.getWidth() / bitmap
                                .getHeight()) * thumbSize), thumbSize,
                        true);
        msg.thumbData = BitmapHelper.toPngBytes(thumbBmp, true);
        // The caller's bitmap is recycled here, so it must not be used after this call.
        bitmap.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = isCycle ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * Maps shareTarget to a channel: 1 QQ, 2 WeChat, 7 Moments, 3 Weibo, 4 SMS, 5 colleague, 6
     * forwarding; any other value does nothing.
     */
    public void shareByTarget(ShareInfo2 info, String showSuccToast) {
        if (info == null) {
            return;
        }

        switch (info.shareTarget) {
            case 1:
                shareViaQQ(info);
                break;
            case 2:
                shareToWeChat(info, showSuccToast);
                break;
            case 7:
                // This changes the caller's ShareInfo2 object, so the Moments flag stays set if
                // the same object is shared again.
                info.isShareToFriendCircle = true;
                shareToWeChatMoments(info);
                break;
            case 3:
                shareToWeibo(info);
                break;
            case 4:
                shareBySms(info);
                break;
            case 5:
                shareToColleague(info);
                break;
            case 6:
                shareToForwarding(info);
                break;
            default:
                break;
        }
    }

    /**
     * Same as shareByTarget with no success toast, so any stored WeChat toast text is reset to ""
     * when the WeChat path sends.
     */
    public void share(ShareInfo2 info) {
        shareByTarget(info, null);
    }
}
