/*
 * Static entry points for the organization picker's selection state, built on four singletons:
 * OrgSelection holds selected ids, OrgTreeCache holds cached org details, SelectionHolder holds
 * the chosen people, and PendingSelection holds pending items. Selecting an org adds it and its
 * cached descendants, then walks up through parentId and marks each parent selected once all its
 * children and members are selected. Unselecting removes the org's descendants and every ancestor,
 * because a parent can no longer count as fully selected. clearAll resets all four singletons.
 */
package com.galvonex.contact.navorg.cache;

import android.text.TextUtils;

import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse2;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;

import org.json.JSONArray;

public class NavOrgHelper {
    public static void updateParents(String orgId, boolean justCheckCurrentPerson) {
        OrgTreeCache.getInstance().updateParents(orgId, justCheckCurrentPerson);
    }

    /**
     * Each longOrgIds entry is a "!"-separated org path, and the last segment is the person's own
     * org. For example, "a!b!c" gives "c", and unselectParents("c") removes c and its cached
     * ancestors. An empty entry splits to [""], and unselectParents ignores the empty id. If the
     * JSON does not parse, nothing changes. An exception partway through keeps the unselects
     * already done.
     */
    public static void removeLongOrgIds(Person person) {
        if (person == null || TextUtils.isEmpty(person.longOrgIdsStr)) return;
        final String longOrdIdsStr = person.longOrgIdsStr;
        try {
            JSONArray longOrdIdsJson = new JSONArray(longOrdIdsStr);
            if (longOrdIdsJson == null || longOrdIdsJson.length() <= 0) return;
            for (int i = 0; i < longOrdIdsJson.length(); i++) {
                final String singleLongOrg = longOrdIdsJson.optString(i);//每一个longOrgId
                //在每一个longOrgId中选取组织id
                String orgIds[] = singleLongOrg.split("!");
                if (orgIds == null || orgIds.length <= 0) continue;
                final String orgId = orgIds[orgIds.length - 1];
                unselectParents(orgId);
            }
        } catch (Exception e) {
        }
    }

    public static void setOrgSelected(OrgDetailResponse2 org, boolean selected, boolean justCheckCurrentPerson) {
        if (org == null) return;
        String orgId = org.id;
        // The selected branch must call select before updateParents, because the parent's check
        // counts this org as a selected child.
        if (selected) {
            OrgSelection.getInstance().select(orgId);
            updateParents(org.parentId, justCheckCurrentPerson);
        } else {
            unselectChildren(orgId);
            unselectParents(org.getParentId());
        }
    }

    /**
     * Same steps as the OrgDetailResponse2 overload, applied to an OrgInfo.
     */
    public static void setOrgSelected(OrgInfo org, boolean selected, boolean justCheckCurrentPerson) {
        if (org == null) return;
        String orgId = org.id;
        if (selected) {
            OrgSelection.getInstance().select(orgId);
            updateParents(org.parentId, justCheckCurrentPerson);
        } else {
            unselectChildren(orgId);
            unselectParents(org.getParentId());
        }
    }

    public static void clearAll() {
        PendingSelection.getInstance().clear();
        OrgSelection.getInstance().clear();
        OrgTreeCache.getInstance().clear();
        SelectionHolder.getInstance().clear();
    }

    /**
     * Person ids and org ids share the single OrgSelection list, so one lookup serves both. An
     * empty id never matches.
     */
    public static boolean isAnySelected(String orgId, String personId) {
        if (OrgSelection.getInstance().isSelected(personId)
                || OrgSelection.getInstance().isSelected(orgId)) {
            return true;
        }
        return false;
    }

    private static void unselectChildren(final String orgId) {
        OrgTreeCache.getInstance().unselectChildren(orgId);
    }

    public static void unselectParents(final String orgId) {
        OrgTreeCache.getInstance().unselectParents(orgId);
    }
}
