/*
 * Carries the settings for a contact-picker screen: which sections and header entries to show,
 * white and black lists of person ids and wbUserIds, selection limits, an optional confirmation
 * dialog, and the title and bottom-button text. Callers build it with one of the constructors and
 * then adjust it through setters, and no setter touches any field but its own. The two-argument
 * constructor applies the DEFAULT_UI preset, while the no-argument one leaves every field at its
 * declared default. Being Serializable, it can only be serialized while the stored lists are
 * themselves serializable.
 */
package com.galvonex.contact.domain;

import android.content.Context;

import com.hqy.yzj.R;

import java.io.Serializable;
import java.util.List;

public class ContactSelectOptions implements Serializable {

    /**
     * 默认显示 组织、群组
     */
    public static final int DEFAULT_UI = 1;

    private boolean showMobileContactView = false;// 是否显示手机通讯录(默认不显示)
    private boolean showOrganizationView = false;// 是否显示组织通讯录(默认不显示)
    private boolean showGroupView = false;// 是否显示群(默认不显示)
    private boolean showFileHelperView = false;// 是否显示 文件助手 (默认不显示)
    private boolean showExtraFriendView = false;// 是否显示 他人好友 (默认不显示)
    private boolean showMobileContactSelector = false; // 是否显示手机通讯录联系人，不是与手机通讯录tab相同功能 (默认不显示)
    private boolean showHeaderWechatInvite = false;
    private boolean showHeaderInputMobile = false;
    private boolean showHeaderMobileContact = false;
    /**
     * This flag, showSelectAll and showGroupSelectAllBigger100 are the only ones that default to
     * true, so callers must switch them off explicitly.
     */
    private boolean showHeaderCompanyRoleTags = true;  //是否在我的企业中显示角色里面的子项
    private boolean showNavOrgActivityRoleTags = false; //是否在组织权限内显示角色里面的子项
    private boolean showSelectAll = true; // 显示选择全部
    private boolean showBottomBtnEmptySelected = false; //没有选择的时候底部按钮是否需要选择（仅限默认选择列表）
    private boolean showLinkSpace = false; //是否显示云文档
    private boolean showGroupSelectAllBigger100 = true; //群活动，人数大于100人，显示（全选）按钮
    /**
     * All four id lists default to null rather than an empty list; the getters return null until a
     * setter is called.
     */
    private List<String> whitePersonIds = null;//白名单(用户ID)
    private List<String> blackPersonIds = null;//黑名单（用户ID）
    private List<String> whiteWbUserId = null;//白名单(用户ID)
    private List<String> blackWbUserId = null;//黑名单（用户ID）
    private boolean isShowMe = false;//显示自己
    /**
     * Nothing here ties this flag to commonDialogContent, which stays null unless set, even when
     * the flag is true.
     */
    private boolean showCommonDialog = false;//选人回调之前是否显示提示框
    private String commonDialogContent;//选人回调之前的弹出提示框内容
    private boolean filterEmptyHeaderView = false;//是否过滤掉空的网络组织headerView
    /**
     * Both limits default to -1 and are stored as given; no range check and no check of min
     * against max is made here.
     */
    private int maxSelect = -1;
    private int minSelect = -1;

    /**
     * Null unless set directly or loaded from string resources by the DEFAULT_UI preset.
     */
    private String title;
    private String bottomBtnText;


    /**
     * Every flag keeps its declared default, title and button text stay null, and both limits are
     * -1.
     */
    public ContactSelectOptions() {
    }

    /**
     * Only uitype DEFAULT_UI (1) changes anything: it turns on the organization and group sections
     * and loads the title and button text from resources. Any other value gives the same state as
     * the no-argument constructor, and context is dereferenced only in that branch.
     */
    public ContactSelectOptions(Context context, int uitype) {
        if (uitype == DEFAULT_UI) {
            setShowOrganizationView(true);
            setShowGroupView(true);
            setTitle(context.getResources().getString(R.string.personcontactselect_default_title));
            setBottomBtnText(context.getResources().getString(R.string.personcontactselect_default_btnText));
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowMobileContactView() {
        return showMobileContactView;
    }

    public boolean isShowOrganizationView() {
        return showOrganizationView;
    }

    public boolean isShowGroupView() {
        return showGroupView;
    }

    /**
     * Each section flag is independent, so turning on the mobile contact view does not turn off
     * the organization or group view.
     */
    public void setShowMobileContactView(boolean showMobileContactView) {
        this.showMobileContactView = showMobileContactView;
    }

    public void setShowOrganizationView(boolean showOrganizationView) {
        this.showOrganizationView = showOrganizationView;
    }

    public void setShowGroupView(boolean showGroupView) {
        this.showGroupView = showGroupView;
    }

    public boolean isShowFileHelperView() {
        return showFileHelperView;
    }

    public void setShowFileHelperView(boolean showFileHelperView) {
        this.showFileHelperView = showFileHelperView;
    }

    public boolean isShowExtraFriendView() {
        return showExtraFriendView;
    }

    public void setShowExtraFriendView(boolean showExtraFriendView) {
        this.showExtraFriendView = showExtraFriendView;
    }

    public boolean isShowMobileContactSelector() {
        return showMobileContactSelector;
    }

    public void setShowMobileContactSelector(boolean showMobileContactSelector) {
        this.showMobileContactSelector = showMobileContactSelector;
    }

    public boolean isShowHeaderWechatInvite() {
        return showHeaderWechatInvite;
    }

    public void setShowHeaderWechatInvite(boolean showHeaderWechatInvite) {
        this.showHeaderWechatInvite = showHeaderWechatInvite;
    }

    public boolean isShowHeaderInputMobile() {
        return showHeaderInputMobile;
    }

    public void setShowHeaderInputMobile(boolean showHeaderInputMobile) {
        this.showHeaderInputMobile = showHeaderInputMobile;
    }

    public boolean isShowHeaderMobileContact() {
        return showHeaderMobileContact;
    }

    public void setShowHeaderMobileContact(boolean showHeaderMobileContact) {
        this.showHeaderMobileContact = showHeaderMobileContact;
    }

    public boolean isShowHeaderCompanyRoleTags() {
        return showHeaderCompanyRoleTags;
    }

    public void setShowHeaderCompanyRoleTags(boolean showHeaderCompanyRoleTags) {
        this.showHeaderCompanyRoleTags = showHeaderCompanyRoleTags;
    }

    public boolean isShowNavOrgActivityRoleTags() {
        return showNavOrgActivityRoleTags;
    }

    public void setShowNavOrgActivityRoleTags(boolean showNavOrgActivityRoleTags) {
        this.showNavOrgActivityRoleTags = showNavOrgActivityRoleTags;
    }

    public boolean isShowSelectAll() {
        return showSelectAll;
    }

    public void setShowSelectAll(boolean showSelectAll) {
        this.showSelectAll = showSelectAll;
    }

    public boolean isShowBottomBtnEmptySelected() {
        return showBottomBtnEmptySelected;
    }

    public void setShowBottomBtnEmptySelected(boolean showBottomBtnEmptySelected) {
        this.showBottomBtnEmptySelected = showBottomBtnEmptySelected;
    }

    public String getBottomBtnText() {
        return bottomBtnText;
    }

    public void setBottomBtnText(String bottomBtnText) {
        this.bottomBtnText = bottomBtnText;
    }

    public boolean isShowLinkSpace() {
        return showLinkSpace;
    }

    public void setShowLinkSpace(boolean showLinkSpace) {
        this.showLinkSpace = showLinkSpace;
    }

    /**
     * No member count is checked in this class; only the flag is stored.
     */
    public boolean isShowGroupSelectAllBigger100() {
        return showGroupSelectAllBigger100;
    }

    public void setShowGroupSelectAllBigger100(boolean showGroupSelectAllBigger100) {
        this.showGroupSelectAllBigger100 = showGroupSelectAllBigger100;
    }

    /**
     * Returns the stored list object itself, not a copy, or null when unset.
     */
    public List<String> getWhitePersonIds() {
        return whitePersonIds;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here.
     */
    public void setWhitePersonIds(List<String> whitePersonIds) {
        this.whitePersonIds = whitePersonIds;
    }

    public List<String> getBlackPersonIds() {
        return blackPersonIds;
    }

    public void setBlackPersonIds(List<String> blackPersonIds) {
        this.blackPersonIds = blackPersonIds;
    }

    /**
     * The wbUserId lists are separate from the person id lists; setting one pair leaves the other
     * unchanged.
     */
    public List<String> getWhiteWbUserId() {
        return whiteWbUserId;
    }

    public void setWhiteWbUserId(List<String> whiteWbUserId) {
        this.whiteWbUserId = whiteWbUserId;
    }

    public List<String> getBlackWbUserId() {
        return blackWbUserId;
    }

    public void setBlackWbUserId(List<String> blackWbUserId) {
        this.blackWbUserId = blackWbUserId;
    }

    public boolean isShowMe() {
        return isShowMe;
    }

    /**
     * Writes the isShowMe field; there is no field named showMe.
     */
    public void setShowMe(boolean showMe) {
        isShowMe = showMe;
    }

    public boolean isShowCommonDialog() {
        return showCommonDialog;
    }

    public void setShowCommonDialog(boolean showCommonDialog) {
        this.showCommonDialog = showCommonDialog;
    }

    public String getCommonDialogContent() {
        return commonDialogContent;
    }

    public void setCommonDialogContent(String commonDialogContent) {
        this.commonDialogContent = commonDialogContent;
    }

    public boolean isFilterEmptyHeaderView() {
        return filterEmptyHeaderView;
    }

    public void setFilterEmptyHeaderView(boolean filterEmptyHeaderView) {
        this.filterEmptyHeaderView = filterEmptyHeaderView;
    }

    /**
     * -1 when no limit was set.
     */
    public int getMaxSelect() {
        return maxSelect;
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public int getMinSelect() {
        return minSelect;
    }

    public void setMinSelect(int minSelect) {
        this.minSelect = minSelect;
    }


}
