/*
 * Keeps two static lists of portal models that any caller can read or replace, and lets callers
 * drop both at once. The two broadcast helpers announce app-list events to receivers inside this
 * app through the local broadcast manager, each with its own fixed action string. The wrap helper
 * turns a flat model list into a list of groups holding one model each, all tagged with the
 * caller's source type.
 */
package com.melvenix.android.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.model.PortalGroup;
import com.dornemex.eas.eclite.model.PortalModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表缓存
 * 
 */
public class AppListCache {
    public static List<PortalModel> cachedPortalModels;
    public static List<PortalModel> pendingPortalModels;

    /**
     * Each list is cleared before the field is nulled, so any other code still holding the same
     * list object sees it empty; a list that is already null is skipped.
     */
    public static void clearCache() {
        if (cachedPortalModels != null) {
            cachedPortalModels.clear();
            cachedPortalModels = null;
        }
        if (pendingPortalModels != null) {
            pendingPortalModels.clear();
            pendingPortalModels = null;
        }
    }

    public static final void sendForceRefreshBroadcast() {
        LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).sendBroadcast(new Intent(
                "force_refresh_app_list"));
    }

    public static final void sendQueryBroadcast() {
        LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).sendBroadcast(new Intent(
                "action_query_app_list"));
    }

    /**
     * Returns null, not an empty list, for null or empty input, so callers must check for null;
     * three models give three groups, each holding one app and the same type_from.
     */
    public static List<PortalGroup> wrapModelsByType(List<PortalModel> models, int type) {
        if (models == null || models.isEmpty()) {
            return null;
        }

        List<PortalGroup> wrappedList = new ArrayList<>();
        PortalGroup group;
        for (PortalModel model : models) {
            group = new PortalGroup();
            group.type_from = type;
            group.apps.add(model);
            wrappedList.add(group);
        }
        return wrappedList;
    }
}
