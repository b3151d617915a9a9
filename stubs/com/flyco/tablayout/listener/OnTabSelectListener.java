// Stand-in for FlycoTabLayout (com.flyco.tablayout; the support-27 build is not served): a small working replacement written from the app's calls; told when a tab is selected, or selected again.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
