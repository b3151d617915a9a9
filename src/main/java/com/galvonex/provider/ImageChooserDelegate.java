package com.galvonex.provider;

import com.welrirex.imagechoose.common.AppManager;

/**
 * The app's side of the image picker module, installed by the Application at start.
 */
public class ImageChooserDelegate implements AppManager.Listener {
}
