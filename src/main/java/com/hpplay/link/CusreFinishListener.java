/*
 * Click handler that ends the owning HpplayCusreActivty by calling finish() on every tap of the
 * view it is attached to.
 */
package com.hpplay.link;

import android.view.View;

class CusreFinishListener implements View.OnClickListener {
    final HpplayCusreActivty activity;


    CusreFinishListener(HpplayCusreActivty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
