package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity;

import com.galvonex.request.IProguardKeeper;

import java.util.Map;

/**
 * The whole hybrid-app cache kept as one JSON blob (TeamSettings "hybrid_app_sp"): one
 * HybridSpItem per app id.
 */
public class HybridSP implements IProguardKeeper {
    public Map<String, HybridSpItem> mAppInfoMap;
}
