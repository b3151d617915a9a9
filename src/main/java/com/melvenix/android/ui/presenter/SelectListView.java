package com.melvenix.android.ui.presenter;

import com.melvenix.android.ui.model.ContactFolder;
import com.melvenix.android.ui.view.ListLoadView;

import java.util.List;

/**
 * Selection and folder-list contract; filterFolders narrows what showFolders last supplied.
 */
public interface SelectListView extends BaseView {
    void selectAll();
    void clearSelection();
    boolean isAllSelected();
    void setListLoadView(ListLoadView loadView);
    void showFolders(List<ContactFolder> folders);
    void filterFolders(String keyword);
    void setEditMode(boolean edit);
}
