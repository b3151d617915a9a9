package com.galvonex.utils.permission;

import java.util.Map;

/**
 * The keys of the profile-edit permissions the server returns (AllowPropertiesRequest: key to
 * boolean) and the checks on such a map. A key the server did not send counts as not editable.
 */
public final class PermissionKeys {

    public static final String NAME = "name";
    public static final String GENDER = "gender";
    public static final String DEPARTMENT = "department";
    public static final String JOB_TITLE = "jobTitle";
    public static final String BIRTHDAY = "birthday";
    public static final String IDENTITY_ID = "identityId";
    public static final String TEAM_NAME = "teamName";
    public static final String HIRE_DATE = "hireDate";
    public static final String POSITIVE_DATE = "positiveDate";

    private PermissionKeys() {
    }

    public static boolean isEditable(Map<String, Boolean> permissions, String key) {
        return permissions != null && Boolean.TRUE.equals(permissions.get(key));
    }

    public static boolean isNameEditable(Map<String, Boolean> permissions) {
        return isEditable(permissions, NAME);
    }

    public static boolean isGenderEditable(Map<String, Boolean> permissions) {
        return isEditable(permissions, GENDER);
    }

    public static boolean isDeptEditable(Map<String, Boolean> permissions) {
        return isEditable(permissions, DEPARTMENT);
    }

    public static boolean isJobEditable(Map<String, Boolean> permissions) {
        return isEditable(permissions, JOB_TITLE);
    }
}
