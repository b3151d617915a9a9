/*
 * Public-field record of one app entry. It adds no methods beyond the IProguardKeeper interface it
 * implements.
 */
package com.galvonex.domain;

import com.galvonex.request.IProguardKeeper;

public class CommonAppBean implements IProguardKeeper {

    public String pid;//父应用id
    public String appId;
    public String appName;
    public int appType;
    public String logoUrl;
    public String appUrl;
    public String appGuideUrl;
}
