/*
 * Lombok data holder for one row of an app permission list, tagged by a view type of department,
 * member or role.
 */
package com.melvenix.android.ui.model;

import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.ui.model.CheckableItem;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(prefix = "m")
public class ChangeAppPermissionWrapper {
    /**
     * Lombok strips the m prefix, so accessors read getViewType and setViewType.
     */
    private ViewType mViewType;

    private Person mPersonDetail;

    private OrgInfo mOrgInfo;

    private OrgDetailResponse.OrgDetail mOrgDetail;

    private CheckableItem mRoleData;

    public static enum ViewType {
        DEPARTMENT,
        MEMBER,
        ROLE
    }
}
