/*
 * Loads photo folders and their pictures through a GalleryModel, keeps the list of chosen images,
 * and pushes grid and counter updates to an ImageChooseView. onCreate creates the loader and
 * registers this presenter as its listener, so it must run before initLoader, whose loader
 * callbacks rebuild the bucket list and the grid. The grid list displayItems has an extra entry at
 * index 0 ahead of the pictures, so a grid position is one more than the picture index. The
 * selection changes through setImageChecked, addImage and ImagePreviewEvent posts on the event
 * bus; initLoader subscribes to the bus and onDestroyView unsubscribes.
 */
package com.welrirex.imagechoose.presenter.impl;

import android.content.Context;

import com.welrirex.imagechoose.event.ImagePreviewEvent;
import com.welrirex.imagechoose.gallery.GalleryModel;
import com.welrirex.imagechoose.model.GalleryInfo;
import com.welrirex.imagechoose.model.ImageInfo;
import com.welrirex.imagechoose.model.ImageSelection;
import com.welrirex.imagechoose.model.ImageUrl2;
import com.welrirex.imagechoose.presenter.BaseImagePresenter;
import com.welrirex.imagechoose.util.EventBusHolder;
import com.welrirex.imagechoose.util.ImageUtils;
import com.squareup.otto.Subscribe;
import com.hqy.yzj.R;

import java.util.ArrayList;
import java.util.List;

public class ImageChoosePresenter extends BaseImagePresenter implements GalleryModel.GalleryListener {

    private Context mContext;

    private GalleryModel imageLoader;
    private List<GalleryInfo> buckets = new ArrayList<>();
    /**
     * Index into buckets of the folder being shown; initLoader sets it to 0 while loading bucket
     * id -1L.
     */
    private int currentBucket = 0;
    private List<ImageInfo> allImages = new ArrayList<>();
    /**
     * Grid rows: index 0 is the extra entry, then one wrapper per entry of allImages in the same
     * order.
     */
    private List<ImageSelection> displayItems = new ArrayList<>();
    /**
     * Chosen images in the order they were chosen, matched to pictures by original URL; its size
     * is the count passed to setSelectedIndex.
     */
    private List<ImageUrl2> selectedImages = new ArrayList<>();
    private boolean original = false;
    /**
     * Selection limit checked in setImageChecked; it is 9 until setMaxCount is called.
     */
    private int maxCount = 9;

    /**
     * Linear scan by original URL. A grid rebuild calls it once per picture, so the rebuild costs
     * pictures times chosen images.
     */
    private boolean isSelected(String url) {
        for (ImageUrl2 i : selectedImages) {
            if (i.getOriginalUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null entries are skipped, so the result can be shorter than the input.
     */
    private ArrayList<ImageInfo> toImageInfos(List<ImageUrl2> imageUrls) {
        ArrayList<ImageInfo> imageInfos = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageUrl2 imageUrl = imageUrls.get(i);
            if (imageUrl != null) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setUrl(imageUrl.getOriginalUrl());
                imageInfo.setSize(imageUrl.getSize());
                imageInfo.setRotateDegree(imageUrl.getRotateDegree());
                imageInfos.add(imageInfo);
            }
        }
        return imageInfos;
    }

    @Override
    public void addImage(String path) {
        // The rotation comes from the file's EXIF data, so the new entry keeps the picture's
        // orientation.
        int degree = ImageUtils.getExifRotation(path);
        ImageUrl2 imageUrl = new ImageUrl2(path);
        imageUrl.setRotateDegree(degree);
        // The count from before the add goes to setItems. For example, with 2 images already
        // chosen the view receives 2 and a list of 3 checked items.
        int oldSelectedCount = selectedImages.size();
        selectedImages.add(imageUrl);
        List<ImageSelection> imageSelection = new ArrayList<>();
        List<ImageInfo> imageInfoList = toImageInfos(selectedImages);
        for (ImageInfo i : imageInfoList) {
            ImageSelection wrapper = new ImageSelection();
            wrapper.checked = true;
            wrapper.imageInfo = i;
            imageSelection.add(wrapper);
        }
        view.setItems(oldSelectedCount, imageSelection);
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

    /**
     * Needs onCreate first, because imageLoader is created there. The folder at index 0 is treated
     * as current while the pictures for bucket id -1L are requested.
     */
    @Override
    public void initLoader() {
        imageLoader.loadFolders(mContext);
        imageLoader.loadPictures(-1L);
        currentBucket = 0;
        EventBusHolder.getInstance().register(this);
    }

    /**
     * Replaces the bucket list wholesale and passes currentBucket along so the view can mark the
     * current folder.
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
        for (ImageInfo i : allImages) {
            ImageSelection wrapper = new ImageSelection();
            wrapper.imageInfo = i;
            wrapper.checked = isSelected(i.getUrl());
            displayItems.add(wrapper);
        }
        // The extra entry has no ImageInfo when there are no pictures. Otherwise it carries only
        // the first picture's modification date. With 5 pictures the view gets 6 rows.
        ImageSelection selection = new ImageSelection();
        if (displayItems.size() > 0) {
            selection.imageInfo = new ImageInfo();
            selection.imageInfo.setDateModify(displayItems.get(0).imageInfo.getDateModify());
        }
        displayItems.add(0, selection);
        view.showImages(displayItems);
        // The argument is the number of chosen images, not a grid index.
        view.setSelectedIndex(selectedImages.size());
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
     * Picking the current bucket again only shows progress and loads nothing. For another bucket,
     * the pictures are requested and then progress, title and folder list are updated; the grid
     * itself is redrawn when onPicturesLoaded arrives.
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
     * position is a grid position. Position 0, the extra entry, only hides progress. Any other
     * position is passed as position - 1 together with a copy of displayItems that lacks the extra
     * entry, so grid position 3 becomes index 2 in that list.
     */
    @Override
    public void openPreview(int position) {
        if (position == 0) {
            view.hideProgress();
        } else {
            List<ImageSelection> list = new ArrayList<>();
            list.addAll(displayItems);
            list.remove(0);
            view.insertItems(position - 1, list);
        }
    }

    /**
     * Type 1 replaces the selection with the checked wrappers and redraws the grid. Type 2
     * replaces the selection and finishes with it. Other types are ignored.
     */
    @Subscribe
    public void onEvent(ImagePreviewEvent event) {
        switch (event.getEventType()) {
            case 1:
                original = event.isOriginal();
                selectedImages.clear();
                for (ImageSelection wrapper : event.getImageInfoWrappers()) {
                    if (wrapper.checked) {
                        // Url, size and rotation from the wrapper are carried over.
                        ImageUrl2 imageUrl = new ImageUrl2(wrapper.imageInfo.getUrl());
                        imageUrl.setSize(wrapper.imageInfo.getSize());
                        imageUrl.setRotateDegree(wrapper.imageInfo.getRotateDegree());
                        selectedImages.add(imageUrl);
                    }
                }
                displayItems.clear();
                for (ImageInfo i : allImages) {
                    ImageSelection wrapper = new ImageSelection();
                    wrapper.imageInfo = i;
                    wrapper.checked = isSelected(i.getUrl());
                    displayItems.add(wrapper);
                }
                // This leading entry gets no ImageInfo, unlike the one built in onPicturesLoaded.
                ImageSelection selection = new ImageSelection();
                displayItems.add(0, selection);
                view.showImages(displayItems);
                view.setSelectedIndex(selectedImages.size());
                break;
            case 2:
                original = event.isOriginal();
                selectedImages.clear();
                for (ImageSelection wrapper : event.getImageInfoWrappers()) {
                    if (wrapper.checked) {
                        ImageUrl2 imageUrl = new ImageUrl2(wrapper.imageInfo.getUrl());
                        imageUrl.setSize(wrapper.imageInfo.getSize());
                        imageUrl.setRotateDegree(wrapper.imageInfo.getRotateDegree());
                        selectedImages.add(imageUrl);
                    }
                }
                // Ends the flow with the rebuilt selection and the original flag taken from the
                // event.
                view.finishWithResult(selectedImages, original);
                break;
            default:
                break;
        }
    }

    /**
     * Unchecks every row, including the extra entry at index 0, and reports a count of 0.
     */
    @Override
    public void clearSelection() {
        selectedImages.clear();
        for (ImageSelection i : displayItems) {
            i.checked = false;
        }
        view.showImages(displayItems);
        view.setSelectedIndex(0);
    }

    /**
     * Sends the current selection and original flag to finishWithResult without changing either.
     */
    @Override
    public void refreshSelected() {
        view.finishWithResult(selectedImages, original);
    }

    /**
     * Shows only the chosen images, each one checked, and passes 0 as the starting index.
     */
    @Override
    public void showSelectedImages() {
        List<ImageSelection> imageSelection = new ArrayList<>();
        List<ImageInfo> imageInfoList = toImageInfos(selectedImages);
        for (ImageInfo i : imageInfoList) {
            ImageSelection wrapper = new ImageSelection();
            wrapper.checked = true;
            wrapper.imageInfo = i;
            imageSelection.add(wrapper);
        }
        view.setItems(0, imageSelection);
    }

    /**
     * position indexes displayItems, including the extra entry. A check made when the limit is
     * reached is undone on that row, the row is redrawn, and a message formatted with maxCount is
     * shown. For example, with maxCount 9 and 9 images chosen, a tenth check is rejected.
     */
    @Override
    public void setImageChecked(int position, boolean checked) {
        if (checked && selectedImages.size() >= maxCount) {
            ImageSelection selection = displayItems.get(position);
            selection.checked = false;
            view.updateItem(position, selection);
            view.showMessage(mContext.getString(R.string.picture_choose_3, maxCount));
            return;
        }

        String path = displayItems.get(position).imageInfo.getUrl();
        displayItems.get(position).checked = checked;
        ImageInfo imageInfo = displayItems.get(position).imageInfo;
        if (checked) {
            ImageUrl2 imageUrl = new ImageUrl2(path);
            imageUrl.setSize(imageInfo.getSize());
            int degree = imageInfo.getRotateDegree();
            imageUrl.setRotateDegree(degree);
            selectedImages.add(imageUrl);
            view.setSelectedIndex(selectedImages.size());
        } else {
            // Unchecking removes only the first chosen entry with the same URL and then reports
            // the new count. If no entry matches, no count is reported.
            for (int i = 0; i < selectedImages.size(); i++) {
                if (selectedImages.get(i).getOriginalUrl().equals(path)) {
                    selectedImages.remove(i);
                    view.setSelectedIndex(selectedImages.size());
                    return;
                }
            }
        }
    }

    /**
     * Applies to later checks only; images already chosen beyond the new limit are kept.
     */
    @Override
    public void setMaxCount(int max) {
        maxCount = max;
    }
}
