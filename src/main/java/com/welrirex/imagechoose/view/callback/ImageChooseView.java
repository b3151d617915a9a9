/*
 * Callbacks a presenter uses to drive the image grid screen: messages and title, changing
 * selection items one at a time or as a list from a position, folder list display, progress, and
 * finishing with the chosen images.
 */
package com.welrirex.imagechoose.view.callback;

import com.welrirex.imagechoose.model.GalleryInfo;
import com.welrirex.imagechoose.model.ImageSelection;
import com.welrirex.imagechoose.model.ImageUrl2;

import java.util.List;

public interface ImageChooseView extends BaseView {

    /**
     * 显示信息
     */
    void showMessage(String msg);

    /**
     * 显示标题
     */
    void showTitle(String msg);

    /**
     * 更新Item
     */
    void updateItem(int position, ImageSelection selectedItems);

    /**
     * 添加一项
     *
     * @param position 添加位置
     * @param items    ImageSelection
     */
    void insertItems(int position, List<ImageSelection> items);

    /**
     * 设置显示项
     *
     * @param items    ImageSelection
     */
    void setItems(int position, List<ImageSelection> items);

    /**
     * 显示文件夹
     */
    void showFolders(List<GalleryInfo> list, int selected);

    /**
     * Delivers the final image list together with the flag saying whether originals were
     * requested.
     */
    void finishWithResult(List<ImageUrl2> compressList, boolean isOriginal);

    /**
     * show progress
     */
    void showProgress();

    /**
     * hide progress
     */
    void hideProgress();

    void showImages(List<ImageSelection> list);

    void setSelectedIndex(int selectedIndex);
}
