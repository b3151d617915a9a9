/*
 * Receives a contact photo by URI, a decoded Bitmap, a save-enabled flag and two separate loading
 * dismissal calls.
 */
package com.galvonex.ui.view2;

import android.graphics.Bitmap;

import com.dornemex.eas.eclite.model.ContactPerson;

public interface AvatarLoadView {

    void showPhoto(ContactPerson person, String uri);

    void setSaveEnabled(boolean enable);

    void showImage(Bitmap result);

    void hideLoading();

    void dismissLoading();
}
