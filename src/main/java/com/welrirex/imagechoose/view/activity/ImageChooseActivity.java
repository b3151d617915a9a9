/*
 * Starts the image-picking flow. readIntent copies options from the launching intent's
 * "key_options" bundle into Params. onCreate then uses them to pick the first fragment and to
 * configure an ImageProcessPresenter. The presenter reports back through the ChooseResultView
 * methods: onActionResult can swap in the rotate fragment, and returnResult sends the chosen
 * original URLs back to the caller and closes. readIntent has to run before the fragment switch
 * and the presenter setup, because both read params.
 */
package com.welrirex.imagechoose.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.welrirex.imagechoose.model.ImageUrl2;
import com.welrirex.imagechoose.presenter.BasePresenter;
import com.welrirex.imagechoose.presenter.impl.ImageProcessPresenter;
import com.welrirex.imagechoose.common.BaseActivity;
import com.welrirex.imagechoose.view.callback.ChooseResultView;
import com.welrirex.imagechoose.view.fragment.BaseFragment;
import com.welrirex.imagechoose.view.fragment.CameraFragment;
import com.welrirex.imagechoose.view.fragment.ImageChooseFragment;
import com.welrirex.imagechoose.view.fragment.ImageRotateFragment;
import com.welrirex.imagechoose.view.fragment.PictureChooseFragment;
import com.hqy.yzj.R;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 图片选择入口Activity
 * Description:
 * 1.determine how get image
 * 2.choose from gallery -> ImageChooseFragment
 * 3.take from camera -> CameraFragment
 */
public class ImageChooseActivity extends BaseActivity implements ChooseResultView {
    /**
     * Parsed launch options. Any key missing from the intent keeps the Params default: provenance
     * -1, max size 9, result key "result".
     */
    private Params params = new Params();
    /**
     * Created at the end of onCreate and released in onDestroy.
     */
    private BasePresenter presenter;

    /**
     * 读取意图的bundle
     */
    private void readIntent(Intent intent) {
        // Without the "key_options" extra the bundle stays null, and every option keeps its
        // default.
        Bundle bundle = null;
        if (intent.hasExtra("key_options")) {
            bundle = intent.getBundleExtra("key_options");
        }

        if (bundle != null) {
            if (bundle.containsKey("key_provenance")) {
                //设置调用图片选择时的来源
                params.mProvenance = (bundle.getInt("key_provenance"));
            }
            if (bundle.containsKey("key_edit_action")) {
                if (bundle.getIntegerArrayList("key_edit_action") != null) {
                    // Actions are appended rather than assigned, so they add to whatever the list
                    // already holds, which is empty on a new Params.
                    params.mEditActionList.addAll(bundle.getIntegerArrayList("key_edit_action"));
                }
            }
            if (bundle.containsKey("key_output_params")) {
                if (bundle.getIntegerArrayList("key_output_params") != null) {
                    params.mOutPutActionList.addAll((ArrayList) bundle.getSerializable("key_output_params"));
                }
            }
            if (bundle.containsKey("key_max_size")) {
                //设置最大的图片张数,默认为九张
                params.setMaxSize(bundle.getInt("key_max_size", 9));
            }
            // An empty or null string is ignored, so the key stays "result".
            if (bundle.containsKey("result")) {
                //设置需要返回结果给哪个key值，默认为result
                if (!TextUtils.isEmpty(bundle.getString("result"))) {
                    params.setResultKey(bundle.getString("result"));
                }
            }
        }
    }

    @Override
    public void showHint(String msg) {

    }

    /**
     * Only the first action type is checked. Both lists must be non-empty, because get(0) is
     * called on each. For type 5, the rotate fragment gets the first image's original URL.
     */
    @Override
    public void onActionResult(List<ImageUrl2> responseBeanList, List<Integer> actionType) {
        // 5: 跳转到图片旋转界面
        if (actionType.get(0) == 5) {
            replaceFragment((Fragment) ImageRotateFragment.newInstance(responseBeanList.get(0).getOriginalUrl()));
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void returnResult(List<ImageUrl2> list, boolean isOriginal) {
        // One original URL per ImageUrl2, in list order, goes under the configured result key.
        // Example: two images with key "result" give result=[a, b] plus
        // result_original=isOriginal.
        Intent intent = new Intent();
        ArrayList<String> urls = new ArrayList<>();
        for (ImageUrl2 res : list) {
            urls.add(res.getOriginalUrl());
        }
        intent.putExtra(params.getResultKey(), urls);
        intent.putExtra("result_original", isOriginal);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atto_act_image_choose);

        //在启动时将意图传递的bundle对象进行拆分
        readIntent(getIntent());

        BaseFragment fragment = null;

        //根据来源类型拿到相应的fragment
        switch (params.getProvenance()) {
            case 0:
                fragment = CameraFragment.newInstance();
                break;
            case 1:
                fragment = ImageChooseFragment.newInstanceWithMaxSize(params.getMaxSize());
                break;
            case 2:
                break;
            case 3:
                fragment = PictureChooseFragment.newInstance();
                break;
            default:
                fragment = ImageChooseFragment.newInstance();
                break;
        }

        // A recreated activity gets its fragment back from the fragment manager.
        if (fragment != null && savedInstanceState == null) {
            addFragment(fragment);
        }

        // The presenter gets the same options as the fragment: provenance as its current position,
        // the edit and output action lists, and the max count.
        presenter = new ImageProcessPresenter();
        presenter.onCreate(this);
        presenter.setView(this);
        presenter.setCurrentPosition(params.getProvenance());
        if (params.mEditActionList != null) {
            presenter.setSelectedPositions(params.getEditActionList());
        }
        if (params.mOutPutActionList != null) {
            presenter.setPendingItems(params.getOutPutActionList());
        }
        presenter.setMaxCount(params.getMaxSize());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * 变量列表
     */
    @Data
    @Accessors(prefix = "m")
    private class Params {

        /**
         * -1 means no provenance was passed. It falls to the switch's default case in onCreate.
         */
        private int mProvenance = -1;
        private List<Integer> mEditActionList = new ArrayList<>();
        private List<Object> mOutPutActionList = new ArrayList<>();
        private int mMaxSize = 9;
        private String mResultKey = "result";

        public void setResultKey(String resultKey) {
            this.mResultKey = resultKey;
        }
    }
}
