/*
 * Runs a flow of three stages (choose, edit, output) driven by event-bus posts and reports the
 * outcome to a ChooseResultView. onCreate subscribes to the bus and onDestroy unsubscribes. A
 * chosen or camera image list goes to startEditing, which hands it to the view for editing when
 * selectedPositions is non-empty and otherwise moves straight to startOutput. startOutput returns
 * the images, or finishes the activity when there are none. The stage field decides which edit and
 * camera events are acted on.
 */
package com.welrirex.imagechoose.presenter.impl;

import android.content.Context;

import com.welrirex.imagechoose.event.CameraEvent;
import com.welrirex.imagechoose.event.ImageChooseEvent;
import com.welrirex.imagechoose.event.ImageEditEvent;
import com.welrirex.imagechoose.event.ImageRotateEvent;
import com.welrirex.imagechoose.model.ImageUrl2;
import com.welrirex.imagechoose.presenter.BasePresenter;
import com.welrirex.imagechoose.util.EventBusHolder;
import com.squareup.otto.Subscribe;
import com.hqy.yzj.R;

import java.util.ArrayList;
import java.util.List;

public class ImageProcessPresenter extends BasePresenter {

    private enum Stage {
        // 选择照片
        CHOOSE_IMAGE,
        // 编辑图片
        EDIT_IMAGE,
        // 返回图片
        OUTPUT_IMAGE,
    }

    private final String TAG = "ImageProcessPresenter";
    /**
     * onEventImageEdit acts only in EDIT_IMAGE, and onEventCamera acts only in CHOOSE_IMAGE.
     */
    private Stage stage = Stage.CHOOSE_IMAGE;
    private Context mContext;

    @Override
    public void onCreate(Context context) {
        mContext = context;
        EventBusHolder.getInstance().register(this);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        EventBusHolder.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void initLoader() {
    }

    /**
     * 处理"选择照片"环节
     *
     * @param event
     */
    @Subscribe
    public void onEventImageChoose(ImageChooseEvent event) {
        // Only event type 0 is handled. The stage is reset first, so a new choice starts even
        // after an earlier flow has moved on.
        switch (event.getEventType()) {
            case 0:
                if (stage != Stage.CHOOSE_IMAGE) {
                    stage = Stage.CHOOSE_IMAGE;
                }
                startEditing(event.getImageUrls(), event.isOriginal());
                break;
            default:
                break;
        }
    }

    /**
     * 如果没有编辑操作，直接返回路径
     *
     * @param imageUrlList
     */
    private void startEditing(List<ImageUrl2> imageUrlList, boolean original) {
        stage = Stage.EDIT_IMAGE;
        // A null or empty list leads to startOutput with null, which finishes the activity.
        if (imageUrlList != null && imageUrlList.size() != 0) {
            // With no selected positions, no edit step is needed, so the images go to output
            // together with the original flag.
            if (selectedPositions.size() == 0) {
                startOutput(imageUrlList, original);
            } else {
                view.onActionResult(imageUrlList, selectedPositions);
            }
        } else {
            startOutput(null, false);
        }
    }

    /**
     * 返回路径
     *
     * @param imageUrls
     */
    private void startOutput(List<ImageUrl2> imageUrls, boolean original) {
        stage = Stage.OUTPUT_IMAGE;
        if (imageUrls != null && imageUrls.size() != 0) {
            // The result is returned only while pendingItems is empty; the hint is shown in both
            // cases.
            if (pendingItems.size() == 0) {
                view.returnResult(imageUrls, original);
            }
            view.showHint(mContext.getString(R.string.picture_choose_11));
        } else {
            view.finishActivity();
        }
    }

    @Subscribe
    public void onEventImageEdit(ImageEditEvent event) {
        if (stage == Stage.EDIT_IMAGE) {
            // Type 1 outputs the edited list with original false. Type 2 ends without images.
            switch (event.getType()) {
                case 1:
                    startOutput(event.getImageUrlList(), false);
                    break;
                case 2:
                    startOutput(null, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe
    public void onEventCamera(CameraEvent event) {
        if (stage == Stage.CHOOSE_IMAGE) {
            // Type 1 wraps the captured file path in a one-item list. Type 2 is handled like an
            // empty choice, which finishes the activity.
            switch (event.getType()) {
                case 1:
                    List<ImageUrl2> list = new ArrayList<>();
                    list.add(new ImageUrl2(event.getFilePath()));
                    startEditing(list, false);
                    break;
                case 2:
                    startEditing(null, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe
    public void onEventRotate(ImageRotateEvent event) {
        // Type 1 outputs the rotated image URL as a single result in any stage. Type 2 only
        // returns the stage to CHOOSE_IMAGE.
        switch (event.getType()) {
            case 1:
                List<ImageUrl2> list = new ArrayList<>();
                list.add(new ImageUrl2(event.getUrl()));
                startOutput(list, false);
                break;
            case 2:
                stage = Stage.CHOOSE_IMAGE;
                break;
            default:
                break;
        }
    }
}
