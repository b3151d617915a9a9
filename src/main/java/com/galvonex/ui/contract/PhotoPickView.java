package com.galvonex.ui.contract;

import android.content.Intent;
import android.view.View;

import com.melvenix.android.base.BasePresenter;
import com.galvonex.ui.view2.AvatarLoadView;

public interface PhotoPickView extends BasePresenter {

    /**
     * Matches Activity.onActivityResult, so a host activity can forward its result arguments
     * unchanged.
     */
    void onActivityResult(int p0, int p1, Intent p2);

    void loadImage();

    void setCallback(AvatarLoadView callback);

    void onLeftClicked(View p0);

    void onImageClicked(View p0);

    void onRightClicked(View p0);

    void finishPicking();
}
