/*
 * Row model for an org in the navigation list, wrapping OrgInfo with divider, selectable and
 * checked flags. Two OrgItems are equal when their OrgInfo objects are equal, so a list lookup
 * finds an org whatever its display flags.
 */
package com.galvonex.contact.navorg.model;

import com.melvenix.android.prefs.TeamSettings;
import com.dornemex.eas.eclite.model.OrgInfo;

public class OrgItem {
    private OrgInfo orgInfo;
    private boolean showDivider = true;
    private boolean selectable = false;
    private boolean isChecked = false;

    public OrgInfo getOrgInfo() {
        return orgInfo;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setOrgInfo(OrgInfo orgInfo) {
        this.orgInfo = orgInfo;
    }

    @Override
    public boolean equals(Object o) {
        // When the other item has no OrgInfo, or the object is not an OrgItem, this falls back to
        // reference identity.
        if(o != null && o instanceof OrgItem){
            OrgInfo orgInfo = ((OrgItem)o).getOrgInfo();
            if(orgInfo != null){
                return orgInfo.equals(this.orgInfo);
            }
        }
        return super.equals(o);
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setSelectable(boolean selectable) {
        // Selection is kept only when the team setting enables the new contact selection style;
        // otherwise false is always stored.
        if (TeamSettings.isNewContactSelectedStyle()) {
            this.selectable = selectable;
        } else {
            this.selectable = false;
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

}
