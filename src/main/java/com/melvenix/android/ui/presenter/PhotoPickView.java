/*
 * Contract for the photo picker: show the picker, set the error view and pass on activity results.
 */
package com.melvenix.android.ui.presenter;

import android.content.Intent;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.ui.view.ErrorView;

public interface PhotoPickView extends BasePresenter {
    void showPicker();
    void setView(ErrorView view);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
