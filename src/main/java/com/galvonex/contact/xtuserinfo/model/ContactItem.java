/*
 * Describes one row of a contact list: texts, avatar and background drawables, an optional
 * LoginContact, a card type and display flags that the adapter reads to choose what the row shows.
 * A fresh item is a Default-type row that shows only its avatar, is disabled and not selectable,
 * and has maxCount -1. Callers fill it entirely through setters; it holds no logic.
 */
package com.galvonex.contact.xtuserinfo.model;

import android.graphics.drawable.Drawable;

import com.galvonex.account.login.LoginContact;
import com.galvonex.contact.xtuserinfo.adapter.PhoneContactAdapter.ItemType;

/*
通用布局，根据item属性判断显示
 */
public class ContactItem {
    /**
     * personId, title and subtitle are null until their setters run.
     */
    private String personId;
    private String title;
    private String subtitle;
    /**
     * Starts as ItemType.Default, so a row whose type is never set still has a non-null card type.
     */
    private ItemType cardType = ItemType.Default;

    /**
     * Held as ready drawables and null until set. Nothing here loads images.
     */
    private Drawable avatar;
    /**
     * Every show flag starts false except showAvatar.
     */
    private boolean showPhone = false;
    /**
     * A new row is neither enabled nor selectable until a setter says so.
     */
    private boolean enabled = false;
    private boolean selectable = false;
    /**
     * Kept with the row for the caller's use. It is null unless setLoginContact is called.
     */
    private LoginContact loginContact;
    private Drawable background;
    private boolean showEmail = false;
    private boolean showAvatar = true;
    private boolean showActions = false;
    private boolean showAddress = false;
    /**
     * Starts at -1 rather than 0, so an unset value stays distinguishable from a real count of
     * zero.
     */
    private int maxCount = -1;

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Drawable getBackground() {
        return background;
    }

    public boolean isShowPhone() {
        return showPhone;
    }

    public boolean isShowEmail() {
        return showEmail;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public boolean isShowActions() {
        return showActions;
    }

    public boolean isShowAddress() {
        return showAddress;
    }

    public ItemType getCardType() {
        return cardType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public LoginContact getLoginContact() {
        return loginContact;
    }

    public Drawable getAvatar() {
        return avatar;
    }

    public void setLoginContact(LoginContact loginContact) {
        this.loginContact = loginContact;
    }

    /**
     * Passing null replaces the Default type with null, so readers of getCardType would then see
     * null.
     */
    public void setCardType(ItemType cardType) {
        this.cardType = cardType;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setAvatar(Drawable avatar) {
        this.avatar = avatar;
    }

    public String getPersonId() {
        return personId;
    }

    public String getTitle() {
        return title;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setShowPhone(boolean showPhone) {
        this.showPhone = showPhone;
    }

    public void setShowEmail(boolean showEmail) {
        this.showEmail = showEmail;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    public void setShowAddress(boolean showAddress) {
        this.showAddress = showAddress;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Row layout flags and side icons set by the person detail presenters.
     */
    private boolean groupHeader;
    /**
     * These booleans start false and the two icons below start null until the presenters set them.
     */
    private boolean showDivider;
    private boolean showMore;
    private boolean showExpand;
    private boolean showCollapse;
    private boolean schemaType;
    private boolean canMove;
    private boolean first;
    private Drawable leftIcon;
    private Drawable rightIcon;

    public void setGroupHeader(boolean groupHeader) {
        this.groupHeader = groupHeader;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowExpand(boolean showExpand) {
        this.showExpand = showExpand;
    }

    public void setShowCollapse(boolean showCollapse) {
        this.showCollapse = showCollapse;
    }

    public void setSchemaType(boolean schemaType) {
        this.schemaType = schemaType;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setLeftIcon(Drawable leftIcon) {
        this.leftIcon = leftIcon;
    }

    public void setRightIcon(Drawable rightIcon) {
        this.rightIcon = rightIcon;
    }
}
