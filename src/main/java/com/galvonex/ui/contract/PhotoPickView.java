/*
 * Extends BasePresenter and takes an AvatarLoadView through setCallback. Declares image loading,
 * click handlers for the left, image and right views, and finishPicking.
 */
package com.galvonex.ui.contract;

import android.content.Intent;
import android.view.View;

import com.melvenix.android.base.BasePresenter;
import com.galvonex.ui.view2.AvatarLoadView;

public interface PhotoPickView extends BasePresenter {

    /**
     * Takes the same three arguments as the Android activity result callback.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void loadImage();

    void setCallback(AvatarLoadView callback);

    void onLeftClicked(View v);

    void onImageClicked(View v);

    void onRightClicked(View v);

    void finishPicking();
}
