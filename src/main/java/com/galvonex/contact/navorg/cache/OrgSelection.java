/*
 * Lazily created singleton that keeps the ids of selected orgs in a static list, created together
 * with the instance. select adds an id at most once. It then recursively selects each child that
 * OrgTreeCache has cached for that org, so descendants are only reached through cached entries.
 * isSelected scans the list, and remove drops one id.
 */
package com.galvonex.contact.navorg.cache;

import android.text.TextUtils;

import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse2;
import com.dornemex.eas.eclite.model.OrgInfo;

import java.util.ArrayList;
import java.util.List;

public class OrgSelection {
    private static OrgSelection instance = null;
    private static List<String> selectedOrgIds;

    private OrgSelection() {
    }

    public static OrgSelection getInstance() {
        if (instance == null) {
            instance = new OrgSelection();
            selectedOrgIds = new ArrayList<>();
        }
        return instance;
    }

    /**
     * Recursion follows children through the cache and stops at orgs with no cached entry or no
     * children.
     */
    private void addDescendants(String orgId) {
        if (TextUtils.isEmpty(orgId)) return;
        //选择组织下所有的子组织
        OrgDetailResponse2 org = OrgTreeCache.getInstance().getOrg(orgId);
        if (org != null && org.children != null && !org.children.isEmpty()) {
            for (int i = 0; i < org.children.size(); i++) {
                OrgInfo orgInfo = org.children.get(i);
                getInstance().select(orgInfo.id);
            }
        }
    }

    public void clear() {
        if (selectedOrgIds != null) {
            selectedOrgIds.clear();
        }
    }

    /**
     * Re-selecting an id that is already listed adds nothing, but it still walks its descendants
     * again.
     */
    public void select(String orgId) {
        if (TextUtils.isEmpty(orgId)) return;
        if (!selectedOrgIds.contains(orgId)) {
            selectedOrgIds.add(orgId);
        }
        addDescendants(orgId);
    }

    public boolean isSelected(String orgId) {
        if (TextUtils.isEmpty(orgId) || selectedOrgIds == null || selectedOrgIds.isEmpty()) {
            return false;
        }
        for (int i = 0; i < selectedOrgIds.size(); i++) {
            if (TextUtils.equals(orgId, selectedOrgIds.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the id was in the list. select keeps ids unique, so removing one
     * occurrence clears the id.
     */
    public boolean remove(String orgId) {
        if (!TextUtils.isEmpty(orgId) && selectedOrgIds != null && !selectedOrgIds.isEmpty()) {
            return selectedOrgIds.remove(orgId);
        }
        return false;
    }
}
