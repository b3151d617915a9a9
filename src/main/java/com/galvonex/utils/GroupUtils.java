package com.galvonex.utils;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.melvenix.android.config.ServerConfig;

import java.util.List;

/**
 * Kinds of chat groups. An external group (one with people outside the company) has an id that
 * ends with ServerConfig.extSuffix, as external person ids do.
 */
public final class GroupUtils {

    private GroupUtils() {
    }

    public static boolean isExtGroupByGroupId(String groupId) {
        return groupId != null && groupId.endsWith(ServerConfig.extSuffix);
    }

    /** A normal chat: a single or a multi-person group (no public account, file or notice group). */
    public static boolean isChatNormal(int groupType) {
        return groupType == ChatGroup.SINGLE_GROUP || groupType == ChatGroup.MULTI_GROUP;
    }

    public static boolean isExtGroup(int status, String groupId) {
        return isExtGroupByGroupId(groupId);
    }

    /** Departments are shown for the members of in-company groups only. */
    public static boolean isShowDepartment(int status, String groupId, List<String> participantIds) {
        return !isExtGroup(status, groupId);
    }
}
