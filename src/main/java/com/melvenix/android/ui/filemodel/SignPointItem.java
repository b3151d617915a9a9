/*
 * Row model wrapping one sign point record and no other state; its item type is fixed at 4.
 */
package com.melvenix.android.ui.filemodel;

import com.galvonex.checkin.domain.SignPointInfo;

public class SignPointItem extends  BaseItem{
    private SignPointInfo signPoint;

    public SignPointItem(SignPointInfo signPoint) {
        super();
        this.signPoint = signPoint;
    }

    public SignPointInfo getSignPoint() {
        return signPoint;
    }

    @Override
    public int getItemType() {
        return 4;
    }
}
