/*
 * Cache of org details keyed by org id, filled through putOrg. It drives the selection rules:
 * updateParents climbs through parentId, selecting each org whose children and members are all
 * selected. unselectParents climbs through parentOrgList, and unselectChildren descends through
 * children, removing ids from OrgSelection as they go. A lookup miss ends each walk, so orgs must
 * be cached before their selection can spread.
 */
package com.galvonex.contact.navorg.cache;

import android.text.TextUtils;

import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse2;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgTreeCache {
    private static OrgTreeCache instance = null;
    private static Map<String, OrgDetailResponse2> orgMap;

    private OrgTreeCache() {
    }

    public static OrgTreeCache getInstance() {
        if (instance == null) {
            instance = new OrgTreeCache();
            orgMap = new HashMap<>();
        }
        return instance;
    }

    /**
     * childCount counts child orgs plus members. childSelectedCount counts the child orgs in
     * OrgSelection plus the members found in the SelectionHolder list.
     */
    public void updateParents(String orgId, boolean justCheckCurrentPerson) {
        if (TextUtils.isEmpty(orgId)) {
            return;
        }
        OrgDetailResponse2 org = orgMap.get(orgId);
        if (org == null) {
            return;
        }
        //当前组织下的所有子组织
        List<OrgInfo> children = org.children;
        int childCount = 0;
        int childSelectedCount = 0;
        if (children != null && !children.isEmpty()) {
            childCount = children.size();
            for (int i = 0; i < children.size(); i++) {
                final OrgInfo orgInfo = children.get(i);
                if (OrgSelection.getInstance().isSelected(orgInfo.id)) {
                    childSelectedCount++;
                }
            }
        }
        //当前组织下的所有成员
        List<OrgInfo> personList = org.allPersons;
        if (personList != null && !personList.isEmpty()) {
            childCount += personList.size();
            // Casts SelectionHolder's object to a List of Person. If that list is null or empty,
            // members raise childCount but never childSelectedCount, so an org with members stays
            // unselected.
            List<Person> selectedPerson = (List<Person>) SelectionHolder.getInstance().getObject();
            if (selectedPerson != null && !selectedPerson.isEmpty()) {
                for (int i = 0; i < personList.size(); i++) {
                    String personId = personList.get(i).personId;
                    // When justCheckCurrentPerson is false, the signed-in user is dropped from
                    // childCount and need not be selected. When it is true, that user must be in
                    // the selected list like any other member.
                    if (CurrentUser.get().isCurrentMe(personId) && !justCheckCurrentPerson) {
                        childCount--;
                        continue;
                    }
                    boolean isOk = false;
                    for (int j = 0; j < selectedPerson.size(); j++) {
                        if (TextUtils.equals(personId, selectedPerson.get(j).id)) {
                            isOk = true;
                            break;
                        }
                    }
                    if (isOk) {
                        childSelectedCount++;
                    } else {
                        // Counting stops at the first member who is not selected, which keeps the
                        // totals unequal.
                        break;//不满足选择全部子项
                    }
                }
            }
        }
        // Example: 2 child orgs, both selected, and 3 members, one of them the current user with
        // justCheckCurrentPerson false and the other two selected. childCount = 2+3-1 = 4 and
        // childSelectedCount = 2+2 = 4, so the org is selected and its parent is checked. An org
        // with no children and no members gives 0 == 0 and is also selected.
        if (childSelectedCount == childCount) {//下属组织和人员都满足被选择
            OrgSelection.getInstance().select(orgId);
            updateParents(org.parentId, justCheckCurrentPerson);
        }
    }

    /**
     * Replaces any earlier entry for the same id.
     */
    public void putOrg(String orgId, OrgDetailResponse2 resp) {
        orgMap.put(orgId, resp);
    }

    public void clear() {
        if (orgMap != null && !orgMap.isEmpty()) {
            orgMap.clear();
        }
    }

    /**
     * Removes the org itself, then each listed parent, recursing into each parent. Ancestors
     * shared by several parents are visited again, and the repeat removals return false
     * harmlessly.
     */
    public void unselectParents(final String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            return;
        }
        OrgSelection.getInstance().remove(orgId);
        OrgDetailResponse2 org = orgMap.get(orgId);
        if (org == null) {
            return;
        }
        List<OrgInfo> parentList = org.parentOrgList;
        if (parentList == null || parentList.isEmpty()) {
            return;
        }
        for (int j = 0; j < parentList.size(); j++) {
            OrgInfo p = parentList.get(j);
            if (p == null || TextUtils.isEmpty(p.getId())) {
                continue;
            }
            OrgSelection.getInstance().remove(p.getId());
            unselectParents(p.getId());
        }
    }

    public OrgDetailResponse2 getOrg(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            return null;
        }
        return orgMap.get(orgId);
    }

    /**
     * Mirror of unselectParents that walks down the cached children. Ids under an uncached child
     * are not reached.
     */
    public void unselectChildren(final String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            return;
        }
        OrgSelection.getInstance().remove(orgId);
        OrgDetailResponse2 org = orgMap.get(orgId);
        if (org == null) {
            return;
        }
        List<OrgInfo> childrenList = org.children;
        if (childrenList == null || childrenList.isEmpty()) {
            return;
        }
        for (int j = 0; j < childrenList.size(); j++) {
            OrgInfo info = childrenList.get(j);
            if (info == null || TextUtils.isEmpty(info.getId())) {
                continue;
            }
            OrgSelection.getInstance().remove(info.getId());
            unselectChildren(info.getId());
        }
    }
}
