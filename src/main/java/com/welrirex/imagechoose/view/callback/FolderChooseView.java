/*
 * Callbacks for a folder-choosing screen: a title, the folder list with its selected index, a
 * progress indicator, and the images to display.
 */
package com.welrirex.imagechoose.view.callback;

import com.welrirex.imagechoose.model.GalleryInfo;
import com.welrirex.imagechoose.model.ImageSelection;

import java.util.List;

public interface FolderChooseView extends BaseView {

    /**
     * 显示标题
     */
    void showTitle(String msg);

    /**
     * 显示文件夹
     */
    void showFolders(List<GalleryInfo> list, int selectedIndex);

    /**
     * show progress
     */
    void showProgress();

    void showImages(List<ImageSelection> list);
}
