/*
 * Abstract base whose lifecycle, key, result and back-press hooks are all empty. A subclass
 * overrides only the hooks it needs.
 */
package com.melvenix.android.ui.groupfile;

import android.content.Intent;
import android.view.KeyEvent;

public abstract class BaseFileFragment {

    public void initViews(){

    }

    public void onViewReady(){

    }

    public void onViewHidden(){

    }

    public void onDataRefresh(){

    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return false;
    }

    public void onReset(){

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onBackPressed() {

    }

    public void onDestroyView() {

    }
}
