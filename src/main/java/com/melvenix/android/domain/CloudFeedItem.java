/*
 * Turns one cloud feed JSON record into a Serializable object with public string fields. The
 * nested "properties" object is parsed by the inner FeedProperties class, and its title (or user
 * names) is then copied up into the outer title field. Every key is read leniently with opt*
 * calls, so absent keys leave empty strings rather than throwing. The one transformation is
 * needFinishDate, which is re-parsed from a long date pattern and re-formatted with the app-wide
 * date format.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.utils.DateFormatUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CloudFeedItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public CloudFeedItem() {
    }

    public CloudFeedItem(JSONObject obj) throws WeiboException {
        // All parsing is done in constructJson. A null obj leaves every string field null and
        // keeps the empty FeedProperties created by the field initializer.
        constructJson(obj);
    }

    public String tenantId;
    public String appUrl;
    public String refId;
    public String id;
    /**
     * Initialized so that properties is not null after the no-arg constructor. FeedProperties is a
     * non-static inner class, so each instance holds a reference to this CloudFeedItem and is
     * serialized along with it.
     */
    public FeedProperties properties = new FeedProperties();
    public String type;
    public String title;

    private void constructJson(JSONObject json) throws WeiboException {
        if (json != null) {
            // optString returns "" for a missing key, so these fields are empty strings rather
            // than null once a JSON object was given.
            appUrl = json.optString("appUrl");
            id = json.optString("id");
            tenantId = json.optString("tenantId");
            type = json.optString("type");
            refId = json.optString("refId");
            // optJSONObject yields null when "properties" is missing or is not an object.
            // FeedProperties(null) then leaves all its fields null, so title below also ends up
            // null.
            properties = new FeedProperties(json.optJSONObject("properties"));
            if (properties != null) {
                title = properties.title;
            }
        }
    }

    /**
     * Holds the payload of a feed item. It is filled only when a non-null JSON object is passed,
     * and the no-arg form leaves every field null.
     */
    public class FeedProperties implements Serializable {

        private static final long serialVersionUID = 1L;

        public FeedProperties() {
        }

        public FeedProperties(JSONObject json) throws WeiboException {
            if (json != null) {
                site = json.optString("site");
                id = json.optString("id");
                // isNull is true both for a missing "title" key and for an explicit JSON null. In
                // either case "userNames" is used as the title instead.
                if (!json.isNull("title")) {
                    title = json.optString("title");
                } else {
                    title = json.optString("userNames");
                }
                externalId = json.optString("externalId");
                content = json.optString("content");

                senderId = json.optString("senderId");
                senderName = json.optString("senderName");
                original = json.optString("original");
                middle = json.optString("middle");
                thumbnail = json.optString("thumbnail");

                forwardedSenderId = json.optString("forwardedSenderId");
                forwardedContent = json.optString("forwardedContent");
                forwardedSenderName = json.optString("forwardedSenderName");
                forwardedId = json.optString("forwardedId");
                forwardedSendTime = json.optString("forwardedSendTime");

                forwardedExternalId = json.optString("forwardedExternalId");
                forwardedOriginal = json.optString("forwardedOriginal");
                forwardedMiddle = json.optString("forwardedMiddle");
                forwardedThumbnail = json.optString("forwardedThumbnail");

                // The explicit "" fallback lets the emptiness check below skip date conversion
                // when the key is absent.
                needFinishDate = json.optString("needFinishDate", "");
                if (!"".equals(needFinishDate)) {
                    // The input is expected in a form like "Tue Mar 05 14:30:00.000 GMT 2024",
                    // which is parsed and then re-rendered with the shared application date
                    // format.
                    needFinishDate = DateFormatUtils.getDateFormat().format(
                            DateUtils.parseDateWithPattern(needFinishDate, "EEE MMM dd HH:mm:ss.SSS z yyyy"));
                }
                userName = json.optString("userName", "");

                visibility = json.optString("visibility", "");
                userId = json.optString("userId", "");
            }
        }

        public String site;
        public String id;
        public String title;
        public String externalId;
        public String content;

        public String senderId;
        public String senderName;
        public String original;
        public String middle;
        public String thumbnail;

        public String forwardedSenderId;
        public String forwardedContent;
        public String forwardedSenderName;
        public String forwardedId;
        public String forwardedSendTime;

        public String forwardedExternalId;
        public String forwardedOriginal;
        public String forwardedMiddle;
        public String forwardedThumbnail;

        public String needFinishDate;

        public String userName;
        public String userId;

        public String visibility;
    }
}
