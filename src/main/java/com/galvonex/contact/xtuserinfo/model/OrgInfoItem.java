/*
 * Describes one row of an organization or department listing: title and name texts, a
 * ContactPerson, an org id, an ItemKind display mode, and boolean flags for how the row is shown.
 * Only showAvatar starts true; every other flag starts false. The display mode starts null until
 * setDisplayMode runs. Callers fill the item through setters, and it holds no logic.
 */
package com.galvonex.contact.xtuserinfo.model;

import com.dornemex.eas.eclite.model.ContactPerson;
import com.galvonex.contact.xtuserinfo.adapter.DepartmentAdapter.ItemKind;

public class OrgInfoItem {
    private String titleText;
    private String nameText;
    /**
     * Has no default, so getDisplayMode returns null until setDisplayMode is called. A switch on
     * it would throw on that null.
     */
    private ItemKind displayMode;

    private boolean selectable;
    private boolean showDivider;
    /**
     * Person shown in the row. It is null until setPersonInfo is called.
     */
    private ContactPerson personInfo;
    /**
     * The only flag that starts true. showActions and showMore are set false explicitly, and the
     * rest are false by default.
     */
    private boolean showAvatar = true;
    private boolean showActions = false;
    private boolean showTag;
    private boolean showLeader;
    private boolean showOrg;
    private boolean showMore = false;
    /**
     * A new item is neither enabled nor selectable until the setters change it.
     */
    private boolean enabled;

    /**
     * Org id for the row, kept apart from personInfo and null until set.
     */
    private String orgId;

    /**
     * Accepts null, which returns the row to its initial unset mode.
     */
    public void setDisplayMode(ItemKind displayMode) {
        this.displayMode = displayMode;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public boolean isShowActions() {
        return showActions;
    }

    public ItemKind getDisplayMode() {
        return displayMode;
    }

    public String getNameText() {
        return nameText;
    }

    public String getTitleText() {
        return titleText;
    }

    public boolean isShowTag() {
        return showTag;
    }

    public boolean isShowLeader() {
        return showLeader;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public boolean isShowOrg() {
        return showOrg;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public ContactPerson getPersonInfo() {
        return personInfo;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setPersonInfo(ContactPerson personInfo) {
        this.personInfo = personInfo;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    public void setShowTag(boolean showTag) {
        this.showTag = showTag;
    }

    public void setShowLeader(boolean showLeader) {
        this.showLeader = showLeader;
    }

    public void setShowOrg(boolean showOrg) {
        this.showOrg = showOrg;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setNameText(String nameText) {
        this.nameText = nameText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Row layout flags set by the person detail presenters.
     */
    private boolean first;
    /**
     * Every flag in this group starts false. Each one changes only through its setter.
     */
    private boolean clickable;
    private boolean mainDepartment;
    private boolean orgHeader;
    private boolean partJob;
    private boolean showFooter;
    private boolean showExpand;
    private boolean showCollapse;

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setMainDepartment(boolean mainDepartment) {
        this.mainDepartment = mainDepartment;
    }

    public void setOrgHeader(boolean orgHeader) {
        this.orgHeader = orgHeader;
    }

    public void setPartJob(boolean partJob) {
        this.partJob = partJob;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setShowExpand(boolean showExpand) {
        this.showExpand = showExpand;
    }

    public void setShowCollapse(boolean showCollapse) {
        this.showCollapse = showCollapse;
    }
}
