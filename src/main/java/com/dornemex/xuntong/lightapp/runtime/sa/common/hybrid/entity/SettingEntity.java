package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity;

import com.galvonex.request.IProguardKeeper;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 单个Hybrid的配置需求
 */
@Data
@Accessors(prefix = {"m", "b"})
public class SettingEntity implements IProguardKeeper {
    // Prefixes are stripped, giving isEnable and getAppId; new entries start disabled.
    private boolean bEnable = false;
    private String mAppId = "";
    private String mLoadPath = "http://";

}
