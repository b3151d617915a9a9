/*
 * Loads photo folders and pictures through a GalleryModel and shows them on a FolderChooseView
 * grid, checking each picture whose URL is in the current selection. onCreate creates the loader
 * and registers this presenter as its listener, so it must run before initLoader. initLoader
 * requests the folders and bucket id -1L and subscribes to the event bus. The grid has no extra
 * leading entry, so a grid position equals the index in allImages. Within this class, the
 * selection is replaced only from ImagePreviewEvent posts.
 */
package com.welrirex.imagechoose.presenter.impl;

import android.content.Context;

import com.welrirex.imagechoose.event.ImagePreviewEvent;
import com.welrirex.imagechoose.gallery.GalleryModel;
import com.welrirex.imagechoose.model.GalleryInfo;
import com.welrirex.imagechoose.model.ImageInfo;
import com.welrirex.imagechoose.model.ImageSelection;
import com.welrirex.imagechoose.model.ImageUrl2;
import com.welrirex.imagechoose.presenter.BaseBucketPresenter;
import com.welrirex.imagechoose.util.EventBusHolder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectPresenter extends BaseBucketPresenter implements GalleryModel.GalleryListener {

    private Context mContext;

    private GalleryModel imageLoader;
    private List<GalleryInfo> buckets = new ArrayList<>();
    /**
     * Index into buckets of the folder being shown; 0 after initLoader.
     */
    private int currentBucket = 0;
    private List<ImageInfo> allImages = new ArrayList<>();
    private List<ImageSelection> displayItems = new ArrayList<>();
    private List<ImageUrl2> selectedImages = new ArrayList<>();
    private boolean original = false;
    private int maxCount = 9;

    /**
     * 判断是否已经选择当前图片
     *
     * @param url 当前图片路径
     * @return 已经选择返回true ,否则返回false
     */
    private boolean isSelected(String url) {
        // Linear scan by original URL, called once per picture when the grid is rebuilt.
        for (ImageUrl2 i : selectedImages) {
            if (i.getOriginalUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs buckets to be filled by onFoldersLoaded first: with an empty list,
     * buckets.get(currentBucket) throws IndexOutOfBoundsException.
     */
    @Override
    public void onGalleryChanged() {
        // 如果是全部图片或相机目录,需要刷新
        if (buckets.get(currentBucket).getBucketId() == -1L
                || "Camera".equals(buckets.get(currentBucket).getBucketDisplayName())) {
            imageLoader.loadPictures(buckets.get(currentBucket).getBucketId());
        }
    }

    @Override
    public void initLoader() {
        // 加载相册
        imageLoader.loadFolders(mContext);
        // 默认加载
        imageLoader.loadPictures(-1L);
        // The folder at index 0 is treated as current while bucket id -1L is being loaded.
        currentBucket = 0;
        EventBusHolder.getInstance().register(this);
    }

    /**
     * Replaces the bucket list wholesale and passes currentBucket along to the view.
     */
    @Override
    public void onFoldersLoaded(List<GalleryInfo> folders) {
        buckets.clear();
        buckets.addAll(folders);
        view.showFolders(buckets, currentBucket);
    }

    /**
     * Rebuilds the grid and keeps the check mark on any picture whose URL is already chosen, so
     * switching folders keeps the selection.
     */
    @Override
    public void onPicturesLoaded(List<ImageInfo> pictures) {
        allImages.clear();
        allImages.addAll(pictures);
        displayItems.clear();
        // 按照图库中的顺序显示图片
        for (ImageInfo i : allImages) {
            ImageSelection wrapper = new ImageSelection();
            wrapper.imageInfo = i;
            wrapper.checked = isSelected(i.getUrl());
            displayItems.add(wrapper);
        }
        view.showImages(displayItems);
    }

    @Override
    public void onCreate(Context context) {
        mContext = context;
        imageLoader = new GalleryModel(mContext);
        imageLoader.addListener(this);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Event-bus unsubscribing happens separately, in onDestroyView.
     */
    @Override
    public void onDestroy() {
        imageLoader.removeListener(this);
        imageLoader.onDestroy();
    }

    @Override
    public void onDestroyView() {
        EventBusHolder.getInstance().unregister(this);
    }

    /**
     * Picking the current bucket again only shows progress. For another bucket, the pictures are
     * requested and then progress, title and folder list are updated; the grid is redrawn when
     * onPicturesLoaded arrives.
     */
    @Override
    public void selectBucket(int position) {
        if (currentBucket == position) {
            view.showProgress();
            return;
        }
        currentBucket = position;
        imageLoader.loadPictures(buckets.get(position).getBucketId());
        view.showProgress();
        view.showTitle(buckets.get(position).getBucketDisplayName());
        view.showFolders(buckets, currentBucket);
    }

    /**
     * Type 1 rebuilds the selection from the checked wrappers and redraws the grid. Type 2
     * rebuilds it without redrawing. Only the URL is copied into each ImageUrl2, not size or
     * rotation.
     */
    @Subscribe
    public void onEvent(ImagePreviewEvent event) {
        switch (event.getEventType()) {
            case 1:
                original = event.isOriginal();
                selectedImages.clear();
                for (ImageSelection wrapper : event.getImageInfoWrappers()) {
                    if (wrapper.checked) {
                        selectedImages.add(new ImageUrl2(wrapper.imageInfo.getUrl()));
                    }
                }
                // 重新显示
                displayItems.clear();
                for (ImageInfo i : allImages) {
                    ImageSelection wrapper = new ImageSelection();
                    wrapper.imageInfo = i;
                    wrapper.checked = isSelected(i.getUrl());
                    displayItems.add(wrapper);
                }
                view.showImages(displayItems);
                break;
            case 2:
                original = event.isOriginal();
                selectedImages.clear();
                for (ImageSelection wrapper : event.getImageInfoWrappers()) {
                    if (wrapper.checked) {
                        selectedImages.add(new ImageUrl2(wrapper.imageInfo.getUrl()));
                    }
                }
                break;
            default:
                break;
        }
    }
}
