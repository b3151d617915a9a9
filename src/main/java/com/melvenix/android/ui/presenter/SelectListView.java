package com.melvenix.android.ui.presenter;

import com.melvenix.android.ui.model.ContactFolder;
import com.melvenix.android.ui.view.ListLoadView;

import java.util.List;

/**
 * The custom-emotion editor's presenter contract: it loads the emotions into the ListLoadView,
 * keeps the selection, checks the limit before an image is picked, uploads picked images and
 * deletes the selected ones. (A presenter despite its name.)
 */
public interface SelectListView extends BaseView {
    void setView(ListLoadView view);
    boolean isEditMode();
    void setEditMode(boolean edit);
    void setFolders(List<ContactFolder> folders);
    void deleteSelected();
    void checkEmotionLimit();
    void uploadEmotion(String filePath);
    void onBackPressed();
}
