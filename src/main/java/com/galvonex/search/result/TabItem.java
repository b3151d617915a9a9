/*
 * Adapts a title string to the tab layout library's CustomTabEntity, and gives no icons by
 * returning 0 for both the selected and unselected states.
 */
package com.galvonex.search.result;

import com.flyco.tablayout.listener.CustomTabEntity;

public class TabItem implements CustomTabEntity {

    public String title;

    public TabItem(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
