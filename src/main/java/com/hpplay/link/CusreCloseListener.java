/*
 * Click handler that closes the owning HpplayCusreActivty by calling its finish() each time the
 * attached view is tapped.
 */
package com.hpplay.link;

import android.view.View;

class CusreCloseListener implements View.OnClickListener {
    final HpplayCusreActivty activity;


    CusreCloseListener(HpplayCusreActivty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
