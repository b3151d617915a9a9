/*
 * Grid screen for picking images that owns an ImageChoosePresenter, forwards each lifecycle
 * callback to it, and implements ImageChooseView so the presenter drives the grid, folder popup,
 * title and counters. User input runs the other way: item taps, checkbox toggles, folder picks,
 * preview, confirm and long-press clear all become presenter calls. onCreate must run before
 * onCreateView, because view setup calls presenter.initLoader. Previews open as an
 * ImagePreviewFragment added on the back stack, a finished selection is posted as an
 * ImageChooseEvent, and a camera shot started from hideProgress is handed to the presenter as a
 * new image.
 */
package com.welrirex.imagechoose.view.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrirex.imagechoose.event.ImageChooseEvent;
import com.welrirex.imagechoose.model.GalleryInfo;
import com.welrirex.imagechoose.model.ImageInfo;
import com.welrirex.imagechoose.model.ImageSelection;
import com.welrirex.imagechoose.model.ImageUrl2;
import com.welrirex.imagechoose.presenter.BaseImagePresenter;
import com.welrirex.imagechoose.presenter.impl.ImageChoosePresenter;
import com.welrirex.imagechoose.util.AppUtils;
import com.welrirex.imagechoose.util.EventBusHolder;
import com.welrirex.imagechoose.util.ImageUtils;
import com.welrirex.imagechoose.view.adapter.BucketAdapter;
import com.welrirex.imagechoose.view.adapter.GridSpacingDecoration;
import com.welrirex.imagechoose.view.adapter.ItemEventListener;
import com.welrirex.imagechoose.view.adapter.MultiTypeImageAdapter;
import com.welrirex.imagechoose.view.callback.ImageChooseView;
import com.melvenix.android.ui.view2.TitleBar;
import com.hqy.yzj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 图片选择界面Fragment
 *
 */
public class ImageChooseFragment extends BaseFragment implements View.OnClickListener, ImageChooseView {

    private RecyclerView imageRecycler;
    private MultiTypeImageAdapter imageAdapter;
    private TextView folderText;
    private TextView previewText;
    private TextView scrollTip;
    private RelativeLayout bottomBar;
    private BaseImagePresenter presenter;
    private ProgressDialog progressDialog;
    private PopupWindow folderPopup;
    private BucketAdapter folderAdapter;
    private ListView folderList;
    protected TitleBar titleBar;
    /**
     * Camera output file for request code 39; it is saved and restored with the instance state so
     * the result can still be matched after recreation.
     */
    private File photoFile;
    /**
     * 最大图片数
     */
    private int maxSize = 9;


    /**
     * 获取实例
     */
    public static BaseFragment newInstance() {
        // No arguments are set, so onCreate falls back to a limit of 9.
        return new ImageChooseFragment();
    }

    public static BaseFragment newInstanceWithMaxSize(int maxSize) {
        BaseFragment fragment = new ImageChooseFragment();
        Bundle arguments = new Bundle();
        // "key_max_size" is read in onCreate and passed on under the same key to the preview
        // fragment.
        arguments.putInt("key_max_size", maxSize);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A photo being taken while the fragment was recreated is read back from its saved file.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
        // The presenter gets its context first, then this view, then the limit; a new presenter is
        // built on every onCreate.
        presenter=new ImageChoosePresenter();
        presenter.onCreate(getContext());
        presenter.setView(this);
        // newInstance() gives 9 here; newInstanceWithMaxSize(3) gives 3, which then also appears
        // in the title counter and the preview arguments.
        maxSize = getArguments() != null ? getArguments().getInt("key_max_size", 9) : 9;
        presenter.setMaxCount(maxSize);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.atto_fag_image_choose, container,false);
        //初始化视图
        initViews(rootView);
        initTitleBar(rootView);
        initFolderPopup();
        presenter.initLoader();
        //绑定事件
        bindListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each lifecycle override here calls super first and then the presenter method of the same
        // name.
        presenter.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onClick(View v) {
        // The preview button shows only the checked images, while the folder label opens or closes
        // the bucket popup.
        if (previewText == v) {
            //选中的图片，进行预览
            presenter.showSelectedImages();
        } else if (folderText == v) {
            toggleFolderPopup();
        }
    }

    private void initViews(View rootView) {
        //RecycleView
        imageRecycler = (RecyclerView) rootView.findViewById(R.id.gallery_grid);
        //RecycleView LayoutManager
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        imageRecycler.setLayoutManager(layoutManager);
        //RecycleView Adapter
        imageAdapter = new MultiTypeImageAdapter(getContext());
        // The spacing decoration added next uses 4dp gaps over 3 columns, so its span count must
        // change together with the 3 given to the GridLayoutManager.
        imageRecycler.setAdapter(imageAdapter);
        //RecycleView分割线
        imageRecycler.addItemDecoration(new GridSpacingDecoration(AppUtils.dpToPx(getContext(), 4.0F), 3));

        //控件
        scrollTip = (TextView) rootView.findViewById(R.id.scroll_tip);
        previewText = (TextView) rootView.findViewById(R.id.preview_text);
        folderText = (TextView) rootView.findViewById(R.id.show_folder);
        bottomBar=(RelativeLayout)rootView.findViewById(R.id.bottom_bar);

        //progress dialog
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化目录弹出窗口
     */
    private void initFolderPopup() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.atto_multi_image_folder_popupwindow, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, but both are replaced just below by the
        // screen width and two thirds of the screen height, e.g. 1920px tall gives 1280px.
        folderPopup=new PopupWindow(contentView,-1,-2);
        folderPopup.setFocusable(true);
        folderPopup.setTouchable(true);
        // Together with the background drawable set below, outside touchability lets a tap outside
        // the popup dismiss it.
        folderPopup.setOutsideTouchable(true);
        folderPopup.setAnimationStyle(R.style.folder_dialog_bottom);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        folderPopup.setWidth(dm.widthPixels);
        folderPopup.setHeight(dm.heightPixels *2/3);
        ColorDrawable dw = new ColorDrawable(0xfffafafa);
        folderPopup.setBackgroundDrawable(dw);
        folderPopup.update();

        folderList = (ListView) contentView.findViewById(R.id.folder_list);

        folderAdapter = new BucketAdapter(getContext());
        folderList.setAdapter(folderAdapter);

        // The list position is passed as the bucket index, so the presenter's bucket order must
        // match the order given to folderAdapter in showFolders.
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //switch bucket id.
                presenter.selectBucket(position);
            }
        });
    }

    private void bindListeners() {
        previewText.setOnClickListener(this);
        folderText.setOnClickListener(this);
        //items
        imageAdapter.setOnItemListener(new ItemEventListener() {

            @Override
            public void onItemEvent(View itemView, int eventType, int position, Object... extraDatas) {
                // Event 1 is a tap that previews from that cell; event 2 is a checkbox change
                // whose new state arrives as the first extra; other types are ignored.
                switch (eventType) {
                    case 1:
                        //预览当前点击的位置的item
                        presenter.openPreview(position);
                        break;
                    case 2:
                        //选中
                        Boolean checked = (Boolean) extraDatas[0];
                        presenter.setImageChecked(position, checked);
                        break;
                    default:
                        break;
                }
            }
        });

        //keep scroll grid with date tag.
        imageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //显示与隐藏滚动提示
                switch (newState) {
                    // The tip shows while dragging and hides when idle; settling leaves it
                    // unchanged, so it stays up during a fling until scrolling stops.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // 开始滚动
                        if (scrollTip.getVisibility() == View.GONE) {
                            scrollTip.setVisibility(View.VISIBLE);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 停止滚动
                        if (scrollTip.getVisibility() == View.VISIBLE) {
                            scrollTip.setVisibility(View.GONE);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //更改滚动提示日期
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int position = layoutManager.findFirstVisibleItemPosition();
                    // The count check skips empty grids; the tip then shows the modify date of the
                    // first visible cell.
                    if (imageAdapter.getItemCount() > 0 && position < imageAdapter.getItemCount()) {
                        ImageInfo imageData = imageAdapter.getImageInfo(position);
                        if (imageData != null) {
                            scrollTip.setText(imageData.getDateModify());
                        }
                    }
                }
            }
        });

        //titleBar left
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出当前页面
                getActivity().finish();
            }
        });

        //titleBar right
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存当前选中的图片列表
                presenter.refreshSelected();
            }
        });
        // Returning true consumes the long press, so the normal click that confirms the selection
        // does not also fire; the vibration lasts 100 ms.
        titleBar.getTopRightBtn().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //清空所有图片选择(回退到原始)
                presenter.clearSelection();
                //参数是震动时间(毫秒)
                Vibrator vber = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vber.vibrate(100);
                return true;
            }
        });
    }


    @Override
    public void showProgress() {
        // Only closes the folder popup; the progress dialog built in initViews is not shown here.
        folderPopup.dismiss();
    }

    @Override
    public void hideProgress() {
        //跳转到拍照页面
        photoFile = ImageUtils.getCameraOutputFile();
        Intent intent = AppUtils.createCameraIntent(getContext(), photoFile);
        try {
            startActivityForResult(intent, 39);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // An OK result under request code 1 becomes the activity's OK result with an empty
            // intent.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Intent data = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, data);
                }
                break;
            case 39:
                // photoFile may be null after recreation without a saved path, in which case the
                // shot is dropped.
                if (resultCode == Activity.RESULT_OK && photoFile != null) {
                    //扫描文件
                    Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent1.setData(Uri.fromFile(photoFile));
                    getContext().sendBroadcast(intent1);
                    String path = photoFile.getAbsolutePath();
                    // The file is scanned first, then its path is handed to the presenter to be
                    // added.
                    presenter.addImage(path);
                }
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showFolders(List<GalleryInfo> galleryBuckets, int firstIndex) {
        //更新popupWindow adapter
        folderAdapter.setSelection(firstIndex);
        folderAdapter.setBuckets(galleryBuckets);
        folderAdapter.notifyDataSetChanged();
    }

    @Override
    public void showTitle(String title) {
        folderText.setText(title);
    }


    /**
     * 显示或隐藏目录框
     */
    private void toggleFolderPopup() {
        if (folderPopup != null) {
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                int[] location=new int[2];
                bottomBar.getLocationOnScreen(location);
                // The popup's top is placed one popup height above the bottom bar's top, so it
                // rises out of the bar; e.g. bar top 1700 and height 1280 give y 420.
                folderPopup.showAtLocation(bottomBar, Gravity.NO_GRAVITY, location[0], location[1]-folderPopup.getHeight());
            }
        }
    }

    @Override
    public void updateItem(int position, ImageSelection selection) {
        // The adapter's data changes first, then only that cell is rebound.
        imageAdapter.updateItem(position, selection);
        imageAdapter.notifyItemChanged(position);
    }

    @Override
    public void insertItems(int index, List<ImageSelection> data) {
        //跳转到预览页面
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle arguments = new Bundle();

        // The list must really be an ArrayList, or this cast throws; the preview gets the list,
        // start index, browse mode and the same size limit.
        arguments.putSerializable("key_data", (ArrayList<ImageSelection>) data);
        arguments.putInt("key_position", index);
        arguments.putBoolean("key_select_preview", false);
        arguments.putInt("key_max_size", maxSize);
        Fragment fragment = ImagePreviewFragment.newInstance(arguments);

        // The preview is added over the grid, not replacing it, and the back stack entry lets back
        // return to the grid with its state intact.
        transaction.add(R.id.fragment_container, fragment, "ImagePreviewFragment");
        transaction.addToBackStack("ImageChooseFragment");
        transaction.commit();
    }

    @Override
    public void setSelectedIndex(int selectedCount) {
        // With nothing selected, preview and confirm are disabled and the confirm text reset; the
        // early return skips the count formatting.
        if(selectedCount==0){
            previewText.setText(R.string.picture_choose_7);
            previewText.setEnabled(false);
            titleBar.setRightBtnEnable(false);
            titleBar.setRightBtnText(R.string.picture_choose_4);
            return;
        }
        previewText.setText(getString(R.string.picture_choose_6, selectedCount));
        if(!previewText.isEnabled()){
            previewText.setEnabled(true);
        }
        if(!titleBar.getTopRightBtn().isEnabled()) {
            titleBar.setRightBtnEnable(true);
        }
        // Shows the selection against the limit, e.g. 2 picked of 9 formats picture_choose_5 with
        // 2 and 9.
        titleBar.setRightBtnText(
                getString(R.string.picture_choose_5,
                        selectedCount,maxSize)
        );
    }

    @Override
    public void finishWithResult(List<ImageUrl2> imageUrls, boolean useOriginal) {
        ImageChooseEvent imageChooseEvent=new ImageChooseEvent();
        // Event type 0 carries the URLs and the original flag; this method does not finish the
        // activity itself.
        imageChooseEvent.setEventType(0);
        imageChooseEvent.setOriginal(useOriginal);
        imageChooseEvent.setImageUrls(imageUrls);
        EventBusHolder.getInstance().post(imageChooseEvent);
    }

    @Override
    public void setItems(int index, List<ImageSelection> data) {
        //跳转预览
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle arguments = new Bundle();

        // Builds the same preview transaction as insertItems: the list must be an ArrayList, and
        // the preview is added on the back stack above the grid.
        arguments.putSerializable("key_data", (ArrayList<ImageSelection>) data);
        arguments.putInt("key_position", index);
        arguments.putBoolean("key_select_preview", false);
        arguments.putInt("key_max_size", maxSize);
        Fragment fragment = ImagePreviewFragment.newInstance(arguments);

        transaction.add(R.id.fragment_container, fragment, "ImagePreviewFragment");
        transaction.addToBackStack("ImageChooseFragment");
        transaction.commit();
    }

    @Override
    public void showImages(List<ImageSelection> selections) {
        // Replaces the whole grid and rebinds every cell.
        imageAdapter.setItems(selections);
        imageAdapter.notifyDataSetChanged();
    }


    /**
     * 初始化标题栏
     */
    protected void initTitleBar(View root) {
        titleBar = (TitleBar) root.findViewById(R.id.titlebar);
        titleBar.setTopTitle(R.string.picture_choose_1);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, getString(R.string.nav_back));
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(R.string.picture_choose_4);
        // Confirm starts disabled and only becomes usable once setSelectedIndex sees at least one
        // selected image.
        titleBar.setRightBtnEnable(false);
    }
}
