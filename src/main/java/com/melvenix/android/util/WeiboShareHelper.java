package com.melvenix.android.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.ShareInfo2;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

/**
 * All the work happens in the constructor: creating a helper sends the share at once. A null
 * shareData does nothing.
 */
public class WeiboShareHelper {
    private Activity activity;
    private ShareInfo2 shareData;
    /**
     * Created when the class loads; the constructor recreates it only if it is null.
     */
    public static IWeiboShareAPI weiboApi = WeiboShareSDK.createWeiboAPI(MelvenixApplication.getContext(), "YOUR_WEIBO_APP_KEY");

    public WeiboShareHelper(Activity activity, ShareInfo2 shareData) {
        this.activity = activity;
        this.shareData = shareData;

        if (shareData != null) {
            if (weiboApi == null) {
                weiboApi = WeiboShareSDK.createWeiboAPI(MelvenixApplication.getContext(), "YOUR_WEIBO_APP_KEY");
            }
            // Without the Weibo app only a toast is shown. registerApp must come before the send.
            if (!weiboApi.isWeiboAppInstalled()) {
                ToastUtils.showShortToast(CursorUtils.getContext(), activity.getString(R.string.toast_51));
            } else {
                weiboApi.registerApp();
                shareToWeibo();
            }
        }
    }

    private void shareToWeibo() {
        WeiboMultiMessage weiboMsg = new WeiboMultiMessage();
        // Types 1-3 set the single media object; type 4 fills the image and text fields together.
        // Any other type returns without sending.
        switch (shareData.shareType) {
            case 1://分享文字
                weiboMsg.mediaObject = createTextObject();
                break;
            case 2://分享图片
                weiboMsg.mediaObject = createImageObject();
                break;
            case 3://分享网页
                weiboMsg.mediaObject = createWebpageObject();
                break;
            case 4://分享图文
                weiboMsg.imageObject = createImageObject();
                weiboMsg.textObject = createTextObject();
                break;
            default:
                return;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // Falls back to the current time in milliseconds when no transaction is given.
        request.transaction = TextUtils.isEmpty(shareData.transaction) ? String.valueOf(System.currentTimeMillis()) : shareData.transaction;
        request.multiMessage = weiboMsg;
        weiboApi.sendRequest(activity, request);
    }

    private TextObject createTextObject() {
        TextObject textObject = new TextObject();
        textObject.text = ShareInfo2.getContentWithUrl(shareData);
        return textObject;
    }

    private ImageObject createImageObject() {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(shareData.bitmap);
        return imageObject;
    }

    private WebpageObject createWebpageObject() {
        WebpageObject webpage = new WebpageObject();
        webpage.identify = Utility.generateGUID();
        webpage.title = shareData.shareTitle;
        webpage.description = shareData.shareContent;

        //缩略图，无数据时使用应用图标
        byte[] bitmapData = shareData.thumbData;
        // Null or zero-length thumbnail bytes fall back to the square app icon.
        Bitmap bitmap = (bitmapData == null) || (bitmapData.length <= 0)
                ? BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon_square)
                : BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);

        webpage.setThumbImage(bitmap);
        webpage.actionUrl = shareData.shareUrl;
        webpage.defaultText = shareData.shareContent;

        return webpage;
    }
}
