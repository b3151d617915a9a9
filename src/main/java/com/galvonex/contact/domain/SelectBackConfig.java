/*
 * Holds four independent flags naming which results a selection should return: the person list, a
 * business operation, the group, and the selected person id.
 */
package com.galvonex.contact.domain;

import java.io.Serializable;

public class SelectBackConfig implements Serializable {


    /**
     * The only backType the int constructor acts on.
     */
    public static final int DEFAULT_BackType = 1;

    /**
     * All flags start false; each setter changes only its own flag.
     */
    private boolean needPersonListBack = false;
    private boolean needOperateBusinessBack = false;
    private boolean needGroupBack = false;
    private boolean needSelectPersonId = false;

    public SelectBackConfig() {
    }

    /**
     * With 1 it turns on needPersonListBack only. Any other value, like the no-argument
     * constructor, leaves all four flags false.
     */
    public SelectBackConfig(int backType) {
        if (backType == DEFAULT_BackType) {
            setNeedPersonListBack(true);
        }
    }

    public boolean isNeedGroupBack() {
        return needGroupBack;
    }

    public boolean isNeedOperateBusinessBack() {
        return needOperateBusinessBack;
    }

    public boolean isNeedPersonListBack() {
        return needPersonListBack;
    }

    public boolean isNeedSelectPersonId() {
        return needSelectPersonId;
    }

    public void setNeedGroupBack(boolean needGroupBack) {
        this.needGroupBack = needGroupBack;
    }

    public void setNeedOperateBusinessBack(boolean needOperateBusinessBack) {
        this.needOperateBusinessBack = needOperateBusinessBack;
    }

    public void setNeedPersonListBack(boolean needPersonListBack) {
        this.needPersonListBack = needPersonListBack;
    }

    public void setNeedSelectPersonId(boolean needSelectPersonId) {
        this.needSelectPersonId = needSelectPersonId;
    }
}
