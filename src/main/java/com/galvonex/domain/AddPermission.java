/*
 * Holds two flags from a permission check: whether an add is allowed and whether that add needs
 * verification; both stay false until set.
 */
package com.galvonex.domain;

public class AddPermission {
    private boolean canAdd;
    private boolean needVerify;

    public boolean isCanAdd() {
        return canAdd;
    }

    public void setNeedVerify(boolean needVerify) {
        this.needVerify = needVerify;
    }

    public boolean isNeedVerify() {
        return needVerify;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }
}
