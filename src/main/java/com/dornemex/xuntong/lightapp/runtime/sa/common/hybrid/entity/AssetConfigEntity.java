/*
 * Plain data holder for an app's asset setup: app id, index page, intercepted path, zip location
 * and router entries.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity;

import com.galvonex.request.IProguardKeeper;

import lombok.Data;

@Data
public class AssetConfigEntity implements IProguardKeeper {
    private String appId;
    private String appIndex;
    private String interceptPath;
    private String zipPath;
    private Object[] routers;
}
