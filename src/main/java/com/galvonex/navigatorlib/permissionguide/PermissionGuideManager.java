package com.galvonex.navigatorlib.permissionguide;

import android.content.Context;

/**
 * Loads the permission guide data and finds the entry that matches this phone.
 */
public class PermissionGuideManager {

    private PermissionPhoneBean phoneBean;

    public void initData(Context context) {
        PermissionGuideParse parse = new PermissionGuideParse();
        parse.setContext(context);
        parse.parseLocalJsonFile();
        phoneBean = PermissionGuideRetrieval.retrievalGuideBean(parse.getBean());
    }

    /**
     * Null until initData found a matching entry.
     */
    public PermissionPhoneBean getPhoneBean() {
        return phoneBean;
    }
}
