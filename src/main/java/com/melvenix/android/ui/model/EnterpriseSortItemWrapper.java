/*
 * Serializable Lombok holder of a portal model and its row view type, item or footer.
 */
package com.melvenix.android.ui.model;

import com.dornemex.eas.eclite.model.PortalModel;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(prefix = "m")
public class EnterpriseSortItemWrapper implements Serializable {

    public final static int VIEW_TYPE_ITEM = 0x1;
    public final static int VIEW_TYPE_FOOT = 0x2;

    private PortalModel mPortalModel;
    /**
     * New wrappers default to an item row.
     */
    private int mViewType = VIEW_TYPE_ITEM;
}
