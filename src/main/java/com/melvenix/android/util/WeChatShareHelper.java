package com.melvenix.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.hqy.yzj.R;
import com.melvenix.android.domain.ShareInfo2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.galvonex.utils.ImageUtils;

public class WeChatShareHelper extends WechatApiBase {

    public WeChatShareHelper(Context mContext) {
        super(mContext);
    }

    /**
     * Puts the type before the current time in milliseconds, e.g. "img" followed by the millis. A
     * null type gives only the millis.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void shareTextToWx(ShareInfo2 shareInfo2) {
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = ShareInfo2.getContentWithUrl(shareInfo2);

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = textObj.text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        // 发送到聊天界面 — WXSceneSession
        // 发送到朋友圈 — WXSceneTimeline
        req.scene = shareInfo2.isShareToFriendCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        getWxApi().sendReq(req);
    }

    private void shareImageToWx(ShareInfo2 shareInfo2) {
        Bitmap bitmapImg = shareInfo2.bitmap;
        // 初始化一个WXImageObject对象
        WXImageObject imageObj = new WXImageObject(bitmapImg);

        // 用WXImageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;

        // 设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmapImg, 100, 150, true);
        // The source is recycled only after both the image object and the thumbnail are built from
        // it. The caller's bitmap can't be drawn afterwards.
        bitmapImg.recycle();
        msg.thumbData = ImageUtils.toJpegBytes(thumbBmp);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // 发送到聊天界面 — WXSceneSession
        // 发送到朋友圈 — WXSceneTimeline
        req.scene = shareInfo2.isShareToFriendCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        getWxApi().sendReq(req);
    }

    private void shareWebpageToWx(ShareInfo2 shareInfo2) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfo2.shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareInfo2.shareTitle;
        msg.description = shareInfo2.shareContent;
        // thumbData is passed on as given; unlike the Weibo share there is no app icon fallback.
        msg.thumbData = shareInfo2.thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // 发送到聊天界面 — WXSceneSession
        // 发送到朋友圈 — WXSceneTimeline
        req.scene = shareInfo2.isShareToFriendCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        getWxApi().sendReq(req);
    }

    /**
     * Without WeChat only a toast is shown. Every field except appId comes from the caller
     * unchanged; timeStamp is sent as its decimal string.
     */
    public void payWithWeChat(String partnerId, String prepayId, long timeStamp, String nonceStr, String packageValue, String signType, String sign) {
        // 检测是否安装
        if (!isWechatInstalled()) {
            ToastUtils.showShortToast(SystemUtils.getContext(), SystemUtils.getString2(R.string.toast_521));
            return;
        }

        // 发送请求到微信支付
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.timeStamp = timeStamp + "";
        req.nonceStr = nonceStr;
        req.packageValue = packageValue;
        req.signType = signType;
        req.sign = sign;

        getWxApi().sendReq(req);
    }

    public void shareToWeChat(ShareInfo2 shareInfo2) {
        if (!isWechatInstalled()) {
            ToastUtils.showShortToast(SystemUtils.getContext(), SystemUtils.getString2(R.string.toast_52));
            return;
        }

        // Only types 1-3 are handled. Any other type, including 4, sends nothing and shows
        // nothing.
        switch (shareInfo2.shareType) {
            case 1: // 分享文字
                shareTextToWx(shareInfo2);
                break;
            case 2: // 分享图片
                shareImageToWx(shareInfo2);
                break;
            case 3: // 分享网页
                shareWebpageToWx(shareInfo2);
                break;
        }
    }
}
