/*
 * Holds the activity for the Marker2 interface; this class defines no behaviour.
 */
package com.hpplay.link;

class LinkActivityListener implements HpplayLinkActivity.Marker2 {
    final HpplayLinkActivity activity;

    LinkActivityListener(HpplayLinkActivity activity1) {
        activity = activity1;
    }
}
