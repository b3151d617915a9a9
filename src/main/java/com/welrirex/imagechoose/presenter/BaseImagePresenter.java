/*
 * Abstract contract for an image-picking presenter bound to an ImageChooseView. setView stores the
 * view for subclasses to call back into. The abstract methods cover adding, checking, clearing and
 * returning chosen images, switching buckets, preview and the selection limit.
 */
package com.welrirex.imagechoose.presenter;

import com.welrirex.imagechoose.mvp.Presenter;
import com.welrirex.imagechoose.view.callback.ImageChooseView;

public abstract class BaseImagePresenter implements Presenter {
    protected ImageChooseView view;

    public void setView(ImageChooseView view) {
        this.view = view;
    }

    public abstract void addImage(String path);

    public abstract void clearSelection();

    public abstract void refreshSelected();

    public abstract void showSelectedImages();

    public abstract void setImageChecked(int position, boolean checked);

    public abstract void selectBucket(int position);

    public abstract void openPreview(int position);

    public abstract void setMaxCount(int max);
}
