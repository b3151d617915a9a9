/*
 * Defines the string keys under which share parameters are stored in a Bundle, plus the ShareType
 * and ShareScope enums that map share kinds and visibility to their string codes. Two static
 * helpers handle query strings. encodeUrl joins a Bundle's entries into key=value pairs separated
 * by '&', URL-encoding each value in UTF-8 except the one under imageData. decodeUrl URL-decodes a
 * whole string in UTF-8. The class keeps no state.
 */
package com.dornemex.eas.eclite.model;

import android.os.Bundle;

import com.melvenix.android.util.StringUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class ShareParams {

    public static final String groupClass = "groupClass";
    public static final String toChat = "toChat";
    public static final String clienttime = "clientTime";
    public static final String SELECTED_PERSON_KEY = "selected_person_key";
    public static final String MELVENIX_FROM = "from";
    public static final String MELVENIX_TYPE = "type";
    /**
     * Several keys share one string value: title and MELVENIX_TITLE are both "title", and content,
     * webpageUrl and imageData pair up with their MELVENIX_ constants the same way. Either
     * constant of a pair reads or writes the same Bundle entry.
     */
    public static final String MELVENIX_TITLE = "title";
    public static final String MELVENIX_CONTENT = "content";
    public static final String MELVENIX_TIP = "tip";
    public static final String MELVENIX_WEBPAGEURL = "webpageUrl";
    public static final String MELVENIX_IMAGEDATA = "imageData";
    public static final String MELVENIX_PICTURES = "pictures";
    public static final String MELVENIX_LOCATION = "location";
    public static final String MELVENIX_ATTACHMENTS = "attachments";
    public static final String MELVENIX_ATTACHMENTS_NAMES = "attachmentsNames";
    public static final String MELVENIX_SOURCE = "source";

    public static final String unreadMonitor = "unreadMonitor";
    /**
     * 分享类型:值类型String
     */
    public static final String shareType = "shareType";
    /**
     * 分享标题:值类型String
     */
    public static final String title = "title";
    /**
     * 文字或新闻正文
     */
    public static final String text = "text";
    /**
     * 内容:值类型String
     */
    public static final String content = "content";
    /**
     * 网页链接:值类型String
     */
    public static final String webpageUrl = "webpageUrl";
    /**
     * 缩略图:值类型String
     */
    public static final String thumbUrl = "thumbUrl";
    /**
     * 缩略图Data
     */
    public static final String thumbData = "thumbData";
    /**
     * 大图数据，拼接参数时不做URL编码
     */
    public static final String imageData = "imageData";
    /**
     * 大图文件数据
     */
    public static final String imageDataFile = "imageDataFile";
    /**
     * 第三方媒体平台类型
     */
    public static final String appId = "appId";
    /**
     * 轻应用id
     */
    public static final String lightAppId = "lightAppId";
    /**
     * 公众号id
     */
    public static final String pubAccId = "pubAccId";
    /**
     * 第三方应用名称
     */
    public static final String appName = "appName";

    /**
     * 透传参数
     */
    public static final String primaryContent = "primaryContent";

    /**
     * 第三方媒体平台
     */
    public static final String fromAppName = "fromAppName";

    /**
     * 转发回调使用的唯一标识
     */
    public static final String cmdFinish = "cmdFinish";

    /**
     * 分享到首页带来的扩展字段
     */
    public static final String homeShare = "homeShare";

    /**
     * 分享有效时长
     */
    public static final String EffectiveDuration = "effectiveDuration";

    /**
     * 此次分享失败或是成功之后回调地址
     */
    public static final String callbackUrl = "callbackUrl";

    /**
     * 猜成语的单个词汇选项
     */
    public static final String cellContent = "cellContent";

    /**
     * 红包模板
     */
    public static final String redpkgTemplateId = "redpkgTemplateId";

    /**
     * 红包扩展对象类型
     */
    public static final String redpkgExtType = "redpkgExtType";

    /**
     * 被分享到的对象
     */
    public static final String sharedObject = "sharedObject";

    /**
     * 被分享到的组id
     */
    public static final String selectedGroupId = "selectedGroupId";

    /**
     * 自定义类型
     */

    public static final String customStyle = "customStyle";
    /**
     * 被分享到的人员id
     */
    public static final String selectedPersonId = "selectedPersonId";

    /**
     * 独占开放范围的用户id
     */
    public static final String exclusivePerson = "users";

    /**
     * Each constant carries a fixed string code, from "1" for TEXT to "5" for REDPACKET, returned
     * by value(). Use value() rather than ordinal(), which would give 0 to 4.
     */
    public static enum ShareType {
        /**
         * 文字
         */
        TEXT("1"),
        /**
         * 图片
         */
        IMAGE("2"),

        /**
         * 新闻
         */
        NEWS("3"),

        LIGHT_APP("4"),

        /**
         * 红包
         */
        REDPACKET("5");

        private String _value;

        private ShareType(String value) {
            this._value = value;
        }

        public String value() {
            return _value;
        }
    }

    /**
     * value() gives the lowercase word for the scope: "all", "group" or "person".
     */
    public static enum ShareScope {
        /**
         * 全厂所有组可见
         */
        ALL("all"),
        /**
         * 指定群组可见
         */
        GROUP("group"),

        /**
         * 指定人员可见
         */
        PERSON("person");

        private String _value;

        private ShareScope(String value) {
            this._value = value;
        }

        public String value() {
            return _value;
        }
    }

    public ShareParams() {

    }

    /**
     * the decode method uses UTF-8 as the character encoding.
     */
    public static String decodeUrl(String url) {
        // Starting from "" means that both a blank input and the unsupported-encoding branch
        // return an empty string rather than null.
        String decoded = "";
        if (StringUtils2.isEmpty(url)) {
            return decoded;
        }
        try {
            // A '+' becomes a space and %XX escapes are read as UTF-8 bytes, so "a%20b+c" gives "a
            // b c". A malformed escape such as "%G1" throws IllegalArgumentException, which
            // reaches the caller.
            decoded = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    /**
     * This method is the opposite of the decodeUrl(String) method
     */
    public static String encodeUrl(Bundle parameters) {
        // A null Bundle returns "", and so does an empty one, because the loop never appends
        // anything.
        if (parameters == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // The first flag puts '&' only between pairs, so entries a=1 and b=2 give "a=1&b=2", in
        // whatever order keySet yields them.
        boolean first = true;
        for (String key : parameters.keySet()) {
            if (first)
                first = false;
            else
                sb.append("&");
            try {
                // Keys are written unencoded and values are read with getString. A value such as
                // "x y&z" becomes "x+y%26z", while the imageData value is copied verbatim, so any
                // '&' or '=' inside it is not escaped.
                sb.append(key + "=" + (ShareParams.imageData.equals(key) ? parameters.getString(key) : URLEncoder.encode(parameters.getString(key), "utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
