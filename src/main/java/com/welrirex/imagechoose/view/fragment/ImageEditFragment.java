/*
 * Reads the images and edit action codes passed as arguments, and turns the result of request code
 * 9 into an ImageEditEvent on the event bus. A result carrying saved file paths posts type 1 with
 * one ImageUrl2 per path, each holding its EXIF rotation; any other result posts type 2. Nothing
 * in this class starts that request; it only loads arguments and handles the returning result.
 */
package com.welrirex.imagechoose.view.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.welrirex.imagechoose.event.ImageEditEvent;
import com.welrirex.imagechoose.model.ImageUrl2;
import com.welrirex.imagechoose.util.EventBusHolder;
import com.welrirex.imagechoose.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 图片编辑界面
 */

public class ImageEditFragment extends BaseFragment {

    //待编辑的图片列表
    private List<ImageUrl2> imageList = new ArrayList<>();
    //编辑功能
    private List<Integer> editActions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle; getArguments returning null would
        // throw here.
        Bundle arguments = getArguments();
        if (arguments.containsKey("key_image_list")) {
            imageList.addAll((ArrayList<ImageUrl2>) arguments.getSerializable("key_image_list"));
        }
        if (arguments.containsKey("key_edit_action")) {
            editActions.addAll((ArrayList<Integer>) arguments.getSerializable("key_edit_action"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The result code is not checked, so a canceled edit without data is reported as a
            // failure through the data check.
            case 9: {
                //编辑回调结果
                handleEditResult(data);
                break;
            }
            default:
                break;
        }
    }

    private void handleEditResult(Intent data) {
        //解析并发送事件
        ImageEditEvent imageEditEvent = new ImageEditEvent();
        // The extra must be a serializable ArrayList of String paths, or the cast below throws.
        if (data != null && data.hasExtra("save_file_path")) {
            List<String> result = new ArrayList<>();
            result.addAll((ArrayList<String>) data.getSerializableExtra("save_file_path"));
            //编辑成功
            imageEditEvent.setType(1);
            List<ImageUrl2> imageUrl2List = new ArrayList<>();

            for (String path : result) {
                // Rotation is read from each saved file, so every ImageUrl2 records how its own
                // image is turned.
                int exifRotation = ImageUtils.getExifRotation(path);
                ImageUrl2 imageUrl2 = new ImageUrl2(path);
                imageUrl2.setRotateDegree(exifRotation);
                imageUrl2List.add(imageUrl2);
            }
            imageEditEvent.setImageUrlList(imageUrl2List);
        } else {
            //编辑失败了
            imageEditEvent.setType(2);
        }
        //发送事件
        EventBusHolder.getInstance().post(imageEditEvent);
    }

}
