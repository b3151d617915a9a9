/*
 * Callbacks a presenter uses to drive the picker activity: short hints, results of intermediate
 * actions, closing the screen, and delivering the final selection with a flag saying whether
 * originals were requested.
 */
package com.welrirex.imagechoose.view.callback;

import com.welrirex.imagechoose.model.ImageUrl2;

import java.util.List;

public interface ChooseResultView extends BaseView {

    /**
     * 提示信息
     */
    void showHint(String msg);

    /**
     * 返回值
     */
    void onActionResult(List<ImageUrl2> responseBeanList, List<Integer> actionType);

    /**
     * 关闭当前Activity
     */
    void finishActivity();

    /**
     * 返回最终结果值
     */
    void returnResult(List<ImageUrl2> list, boolean isOriginal);
}
