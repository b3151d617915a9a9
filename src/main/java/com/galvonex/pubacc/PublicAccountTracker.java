package com.galvonex.pubacc;

import com.dornemex.eas.eclite.model.Message2;
import com.melvenix.android.util.TrackUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage events of public accounts (entering one, sharing or forwarding its articles), sent through
 * TrackUtils with the group, message and article link as parameters.
 */
public final class PublicAccountTracker {

    private PublicAccountTracker() {
    }

    public static Map<String, String> getGroupParams(String groupId) {
        Map<String, String> params = new HashMap<>();
        if (groupId != null) {
            params.put("groupId", groupId);
        }
        return params;
    }

    public static void trackEvent(String eventId, Map<String, String> params, String msgId, String url) {
        Map<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        if (msgId != null) {
            map.put("msgId", msgId);
        }
        if (url != null) {
            map.put("url", url);
        }
        TrackUtils.logEvent(eventId, map);
    }

    /** An article event; message is the chat message that carries the article. */
    public static void track(String eventId, Object message, String url) {
        String groupId = null;
        String msgId = null;
        if (message instanceof Message2) {
            groupId = ((Message2) message).groupId;
            msgId = ((Message2) message).msgId;
        }
        trackEvent(eventId, getGroupParams(groupId), msgId, url);
    }

    public static void trackArticle(String eventId, Object message, String url) {
        track(eventId, message, url);
    }
}
