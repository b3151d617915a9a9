package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity;

import com.galvonex.request.IProguardKeeper;

/**
 * What is kept of a hybrid app after its package was fetched (TeamSettings "hybrid_app_sp"): the
 * package version and channel (version -1 until a fetch succeeds), and the title bar colours.
 */
public class HybridSpItem implements IProguardKeeper {
    public int version = -1;
    public int channel;
    public String titlePbColor;
    public String titleBgColor;
}
