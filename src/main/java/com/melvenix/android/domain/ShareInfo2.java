/*
 * Describes one share action: what is shared (type), where it goes (target), and its title, text,
 * URL, icon and thumbnail data. One factory builds a media share from web page details, filling
 * defaults from app resources when values are empty. Another factory derives a share from a chat
 * message: image-text and share-card messages become media shares, and every other message becomes
 * a plain text share. getContentWithUrl composes the final text by appending the URL unless the
 * content already contains it.
 */
package com.melvenix.android.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ListUtils;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.im.chat.entity.ImageTextMsg;
import com.galvonex.im.chat.entity.ShareMsg;

import org.json.JSONObject;

public class ShareInfo2 {

    /**
     * Values for shareType.
     */
    public static final int SHARE_TYPE_TEXT = 1;
    public static final int SHARE_TYPE_IMAGE = 2;
    public static final int SHARE_TYPE_MEDIA = 3;
    public static final int SHARE_TYPE_MULTI_IMAGE_TEXT = 4;

    /**
     * Values for shareTarget.
     */
    public static final int SHARE_TARGET_QQ = 1;
    public static final int SHARE_TARGET_WX = 2;
    public static final int SHARE_TARGET_WB = 3;
    public static final int SHARE_TARGET_SMS = 4;
    public static final int SHARE_TARGET_COLLEAGUE = 5;
    public static final int SHARE_TARGET_MSG = 6;
    public static final int SHARE_TARGET_WXCIRCLE = 7;

    public static final int SHARE_OTHER_LINKURL = 1;
    public static final int SHARE_OTHER_FACETOFACE = 2;
    public static final int SHARE_OTHER_OPEN = 3;
    /**
     * A value of -1 marks these int fields as not set.
     */
    public int shareStatisticsType = -1;
    public String shareStatisticsTraceTag;
    public int shareType = -1;
    public int shareTarget = -1;
    public String shareContent;
    public String shareIconUrl;
    public String shareTitle;
    public String shareLightAppId;
    public boolean isShareToFriendCircle;
    public Message2 shareMsg;
    public Bitmap bitmap;
    public String sharePhotoUrl;
    public byte[] thumbData;
    public String thumbDataBase64;
    public String shareUrl;
    public String transaction;
    public String shareAppName;
    public String shareMsgTitle;
    public int shareCustomStyle = -1;

    public ShareInfo2(JSONObject jsonObject) {
    }

    public ShareInfo2() {
    }


    public static ShareInfo2 genMediaMsgFromWeb(String pageUrl, String msgTitle, String description, String iconUrl, String source) {
        // A null page URL yields no share object at all. An empty one is still accepted.
        if (pageUrl == null)
            return null;
        String url = "";
        if (StringUtils2.isEmpty(description)) {
            url = MelvenixApplication.getContext().getString(R.string.link_address);
            // An empty description is replaced by the localized link label, a newline, and the
            // page URL.
            description = url + " \n" + pageUrl;
        }
        if (StringUtils2.isEmpty(source)) {
            source = MelvenixApplication.getContext().getResources().getString(R.string.app_name);
        }

        ShareInfo2 shareInfo = new ShareInfo2();

        shareInfo.shareType = SHARE_TYPE_MEDIA;

        shareInfo.shareUrl = pageUrl;
        shareInfo.shareTitle = msgTitle;
        if (StringUtils2.isEmpty(msgTitle)) {
            shareInfo.shareTitle = CursorUtils.getString(R.string.from_yzj);
        }
        shareInfo.shareContent = description;
        if (StringUtils2.isEmpty(iconUrl)) {
            // With no icon given, a fixed logo URL on the configured host and the bundled square
            // app icon, converted to bytes, supply the thumbnail.
            shareInfo.shareIconUrl = ServerConfig.host + "/home/mobile/images/logo2.png";
            Bitmap newBitmap = BitmapFactory.decodeResource(CursorUtils
                    .getContext().getResources(), R.drawable.app_icon_square);
            shareInfo.thumbData = CursorUtils.BitmapUtils
                    .bitmapToBytes(newBitmap);
        } else {
            try {
                // The iconUrl argument is decoded as Base64 image data. If decoding fails,
                // thumbData stays null, but the string is still kept in thumbDataBase64.
                shareInfo.thumbData = Base64.decode(iconUrl, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            shareInfo.thumbDataBase64 = iconUrl;
        }

        shareInfo.shareAppName = source;
        return shareInfo;
    }

    /**
     * 将shareUrl拼接在shareContent尾部（shareContent已包含shareUrl时直接返回shareContent）
     */
    public static String getContentWithUrl(ShareInfo2 shareInfo) {
        if (shareInfo == null || shareInfo.shareContent == null) {
            return null;
        }
        if (shareInfo.shareUrl != null && shareInfo.shareContent.contains(shareInfo.shareUrl)) {
            return shareInfo.shareContent;
        } else {
            return shareInfo.shareContent + (ListUtils.isEmpty(shareInfo.shareUrl) ? "" : " " + shareInfo.shareUrl);
        }
    }

    /**
     * msg must be non-null. Type 6 is read as image-text attachments and type 7 as a share card,
     * and both produce media shares. Any other type becomes a text share with the default logo and
     * title. The message itself is kept in shareMsg in every case.
     */
    public static ShareInfo2 getMediaMsgFromRecMsg(Message2 msg,
                                                   int atIndex, ChatGroup group) {
        ShareInfo2 shareInfo = null;
        if (msg.msgType == 6
                || msg.msgType == 7) {
            shareInfo = new ShareInfo2();
            String iconUrl = null;
            String title = "";
            String content = "";
            String url = "";

            shareInfo.shareType = SHARE_TYPE_MEDIA;
            if (msg.msgType == 6) {
                final ImageTextMsg itm = new ImageTextMsg(msg);
                // An index past the last attachment falls back to the first one. The attachment
                // list must not be empty, or get(0) fails.
                if (atIndex > itm.attaches.size() - 1) {
                    atIndex = 0;
                }

                if (ListUtils.isEmpty(itm.attaches.get(atIndex).imageUrl)) {
                    itm.attaches.get(atIndex).imageUrl = ImageLoader
                            .getAvatarUrl(group);
                }

                title = itm.attaches.get(atIndex).title;
                content = itm.attaches.get(atIndex).text;
                url = itm.attaches.get(atIndex).url;

                if (!StringUtils2.isEmpty(itm.attaches.get(atIndex).imageUrl)) {
                    iconUrl = itm.attaches.get(atIndex).imageUrl;
                } else if (!StringUtils2
                        .isEmpty(itm.attaches.get(atIndex).picUrl)) {
                    iconUrl = itm.attaches.get(atIndex).picUrl;
                }

            } else {
                final ShareMsg itm = new ShareMsg(msg);
                if (ListUtils.isEmpty(itm.thumbUrl)) {
                    itm.thumbUrl = ImageLoader.getAvatarUrl(group);
                }

                title = itm.title;
                content = itm.content;
                url = itm.webpageUrl;

                shareInfo.shareAppName = itm.appName;
                iconUrl = itm.thumbUrl;
            }
            // The group avatar, when non-empty, replaces whichever icon was chosen above for both
            // types 6 and 7.
            if (!StringUtils2.isEmpty(ImageLoader.getAvatarUrl(group))) {
                iconUrl = ImageLoader.getAvatarUrl(group);
            }

            shareInfo.shareIconUrl = iconUrl;

            shareInfo.shareTitle = title;

            shareInfo.shareContent = content;
            shareInfo.shareUrl = url;
        } else {
            shareInfo = new ShareInfo2();
            shareInfo.shareType = SHARE_TYPE_TEXT;

            String iconUrl = ServerConfig.host + "/home/mobile/images/logo2.png";
            String shareStatus = MelvenixApplication.getContext().getString(
                    R.string.from_yzj);

            String content = msg.content;
            // Text shares carry no URL, so getContentWithUrl returns their content alone.
            String url = null;
            shareInfo.shareIconUrl = iconUrl;

            shareInfo.shareTitle = shareStatus;

            shareInfo.shareContent = content;

            shareInfo.shareUrl = url;


        }
        shareInfo.shareMsg = msg;

        return shareInfo;
    }

}
