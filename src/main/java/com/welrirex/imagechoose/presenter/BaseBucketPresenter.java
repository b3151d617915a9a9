/*
 * Base for presenters that drive a FolderChooseView: subclasses get the view through setView and
 * switch the shown bucket by index.
 */
package com.welrirex.imagechoose.presenter;

import com.welrirex.imagechoose.mvp.Presenter;
import com.welrirex.imagechoose.view.callback.FolderChooseView;

public abstract class BaseBucketPresenter implements Presenter {
    protected FolderChooseView view;

    public void setView(FolderChooseView view) {
        this.view = view;
    }

    public abstract void selectBucket(int position);
}
