/*
 * Drives a custom-emotion editing grid. It caches the list delivered by EmotionListPresenter,
 * wraps each item in a ContactFolder and pushes the rows to a ListLoadView, with an add tile first
 * outside edit mode. An upload runs through listPresenter, and its onUploadSuccess callback hands
 * the path to EmotionModel.addEmotion. Adds and removes then call syncCustomEmotion, and
 * onDataSourceChange reloads the list. The view reports its rows back through setFolders, and
 * deleteSelected removes the checked ones. setView and onCreate must both run before any callback,
 * since the callbacks use the view or the collaborators that onCreate creates.
 */
package com.melvenix.android.ui.presenter;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.emoji.model.EmojiItem;
import com.melvenix.android.ui.appcenter.EmotionListPresenter;
import com.melvenix.android.ui.appcenter.EmotionModel;
import com.melvenix.android.ui.model.ContactFolder;
import com.melvenix.android.ui.view.ListLoadView;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class EmotionEditPresenter implements EmotionModel.EmotionListener, EmotionListPresenter.EmotionListListener, SelectListView {

    private EmotionModel emotionModel;
    private EmotionListPresenter listPresenter;
    /**
     * Last list received in onListLoaded; setEditMode rebuilds the rows from it without reloading.
     */
    private List<EmojiItem> emotions = new ArrayList<>();
    /**
     * Base URL received with the list; it is stored on every folder built from the cache.
     */
    private String mBaseUrl = "";

    protected boolean editMode = false;
    /**
     * Copy of the rows the view last reported; deleteSelected reads the checked state from here,
     * not from emotions.
     */
    private List<ContactFolder> folders = new ArrayList<>();
    protected ListLoadView view;

    /**
     * Builds the add tile: an EmojiItem of type 0 with the add icon and null for every string, so
     * it has no file id. It is marked as the Add type and is never in edit mode.
     */
    private ContactFolder createAddItem() {
        ContactFolder folder = new ContactFolder();
        folder.setEmotionDataItem(new EmojiItem() {

            @Override
            public int getType() {
                return 0;
            }

            @Override
            public int getIconResource() {
                return R.drawable.emotion_edit_add;
            }

            @Override
            public String getFileId() {
                return null;
            }

            @Override
            public String getInfo() {
                return null;
            }

            @Override
            public String getName() {
                return null;
            }

            @Override
            public String getOriginalUrl() {
                return null;
            }

            @Override
            public String getThumbUrl() {
                return null;
            }
        });
        folder.setItemType(ContactFolder.ItemType.Add);
        folder.setEditMode(false);
        return folder;
    }

    /**
     * Returns a new list on each call, so callers can insert the add tile without touching the
     * cache; every folder starts unchecked and an empty input gives an empty list.
     */
    private List<ContactFolder> buildFolders(List<EmojiItem> data, String baseUrl, boolean isEdit) {
        List<ContactFolder> folders = new ArrayList<>();
        for (final EmojiItem item : data) {
            final ContactFolder folder = new ContactFolder();
            folder.setEmotionDataItem(item);
            folder.setItemType(ContactFolder.ItemType.Default);
            folder.setBaseUrl(baseUrl);
            folder.setEditMode(isEdit);
            folder.setChecked(false);
            folders.add(folder);
        }
        return folders;
    }

    @Override
    public void onAddSuccess() {
        emotionModel.syncCustomEmotion();
    }

    @Override
    public void onAddFail() {

    }

    @Override
    public void onRemoveSuccess() {
        // showProgress ends the flow that deleteSelected opened, whether the remove succeeds or
        // fails.
        emotionModel.syncCustomEmotion();
        view.showProgress();
    }

    @Override
    public void onRemoveFail() {
        view.showProgress();
    }

    @Override
    public void onSyncSuccess() {

    }

    @Override
    public void onSyncFail() {

    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDataSourceChange() {
        listPresenter.loadEmotionList();
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onLoadFail() {
        ToastUtils.showShortToast(MelvenixApplication.getContext(), SystemUtils.getString2(R.string.toast_41));
        // After the toast, the view is left with only the add tile and a cleared onResult, so
        // adding stays possible when loading fails.
        List<ContactFolder> itemList = new ArrayList<>();
        itemList.add(0, createAddItem());
        view.showItems(itemList);
        view.onResult("", "", false, false);
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onUploadFail() {
        view.showProgress();
    }

    @Override
    public void uploadEmotion(String filePath) {
        // Same ext_303 call that starts deleteSelected; onUploadFail and onUploadSuccess each
        // answer it with showProgress.
        view.showFailure(SystemUtils.getString2(R.string.ext_303));
        List<String> files = new ArrayList<>();
        files.add(filePath);
        listPresenter.uploadFiles(files);
    }

    @Override
    public void onUploadSuccess(String path, String imageViewId) {
        view.showProgress();
        emotionModel.addEmotion(path, imageViewId);
    }

    @Override
    public void setView(ListLoadView view) {
        this.view = view;
    }

    @Override
    public void setEditMode(boolean mode) {
        // Does nothing when the mode is unchanged, so repeated calls don't rebuild or reset
        // anything.
        if (mode != editMode) {
            editMode = mode;
            List<ContactFolder> itemList = buildFolders(emotions, mBaseUrl, editMode);
            if (!editMode) {
                // The add tile is left out in edit mode, so the size below is the number of
                // emotions; with 12 cached emotions, ext_304 is formatted with 12.
                itemList.add(0, createAddItem());
            }
            view.showItems(itemList);
            if (editMode) {
                view.onResult(String.format(SystemUtils.getString2(R.string.ext_304), itemList.size()), SystemUtils.getString2(R.string.ext_305), false, true);
            } else {
                view.onResult("", "", false, false);
            }
            // Drops the previous selection so checks made before the switch can't be deleted after
            // it.
            folders.clear();
        }
    }

    @Override
    public void setFolders(List<ContactFolder> folders) {
        this.folders.clear();
        this.folders.addAll(folders);
        // Outside edit mode the rows are only stored. Example: 7 rows with 2 checked format
        // ext_301 with 7 and ext_302 with 2, and enable is true; with 0 checked, enable stays
        // false.
        if (editMode) {
            boolean enable = false;
            int count = 0;
            for (ContactFolder folder : this.folders) {
                if (folder.isChecked()) {
                    count++;
                }
            }
            if (count > 0) {
                enable = true;
            }
            view.onResult(String.format(SystemUtils.getString2(R.string.ext_301), this.folders.size()), String.format(SystemUtils.getString2(R.string.ext_302), count), enable, true);
        }
    }

    @Override
    public void deleteSelected() {
        view.showFailure(SystemUtils.getString2(R.string.ext_303));
        List<String> ids = new ArrayList<>();
        for (final ContactFolder folder : folders) {
            if (folder.isChecked()) {
                ids.add(folder.getEmotionDataItem().getFileId());
            }
        }
        // With nothing checked no remove request is sent, and showProgress closes the flow at
        // once.
        if (ids.size() > 0) {
            emotionModel.removeEmotions(ids);
        } else {
            view.showProgress();
        }
    }

    @Override
    public void onCreate() {
        // The list load starts before emotionModel exists; callbacks that use emotionModel rely on
        // it being set by then.
        listPresenter = new EmotionListPresenter();
        listPresenter.register(this);
        listPresenter.loadEmotionList();

        emotionModel = new EmotionModel();
        emotionModel.register(this);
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
        listPresenter.unregister(this);
        emotionModel.unregister(this);
    }

    @Override
    public void checkEmotionLimit() {
        // The limit is strictly greater than 150: a count of 150 reaches hideProgress, while 151
        // shows ext_300.
        if (listPresenter.getEmotionCount() > 150) {
            view.showMessage(SystemUtils.getString2(R.string.ext_300));
        } else {
            view.hideProgress();
        }
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onListLoaded(List<EmojiItem> items, String baseUrl) {
        emotions.clear();
        emotions.addAll(items);
        mBaseUrl = baseUrl;
        // A fresh list always returns to normal mode, with the add tile at index 0 and a cleared
        // onResult.
        editMode = false;

        List<ContactFolder> itemList = buildFolders(emotions, baseUrl, false);
        itemList.add(0, createAddItem());
        view.showItems(itemList);
        view.onResult("", "", false, false);
    }
}
