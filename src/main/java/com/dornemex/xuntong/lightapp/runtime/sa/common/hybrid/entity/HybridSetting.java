/*
 * Wraps the list of per-app hybrid settings, and the m prefix gives it the accessors getList and
 * setList.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity;

import com.galvonex.request.IProguardKeeper;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(prefix = "m")
public class HybridSetting implements IProguardKeeper {
    private List<SettingEntity> mList;
}
