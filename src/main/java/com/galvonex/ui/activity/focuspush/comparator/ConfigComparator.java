package com.galvonex.ui.activity.focuspush.comparator;

import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;

import java.util.Comparator;

/**
 * Orders options by rank, lowest first.
 */
public class ConfigComparator implements Comparator<BaseConfigInfo> {

    @Override
    public int compare(BaseConfigInfo o1, BaseConfigInfo o2) {
        return o1.getRank() - o2.getRank();
    }
}
