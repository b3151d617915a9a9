/*
 * Defines the contract between an organization-list screen and its presenter. The presenter loads,
 * searches and nests OrgInfo lists and pushes the results back through the View2 callbacks.
 */
package com.galvonex.contact.invite;

import com.dornemex.eas.eclite.model.OrgInfo;

import java.util.List;

public class OrgContract {
    public interface View2{
        void showOrgs(List<OrgInfo> orgInfos, boolean isBrowsing);
        void showChildOrgs(List<OrgInfo> orgInfos);
        void showNoOrgs(boolean isBrowsing);
    }
    public interface Presenter{
        void setView(View2 view);
        void loadOrgList(String orgId, boolean propagateIfEmptyResult);
        void setOrgType(int type);
        void searchOrgs(String orgName);
        void loadChildOrgs(String orgId);
        boolean isSubsetOfOrgs(List<OrgInfo> myOrgInfos, List<OrgInfo> cizhanOrgInfos);
    }
}
