// Stand-in for FlycoTabLayout (com.flyco.tablayout; the support-27 build is not served): a small working replacement written from the app's calls; one tab's title and icons.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
