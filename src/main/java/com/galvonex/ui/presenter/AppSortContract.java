package com.galvonex.ui.presenter;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.domain.KdFile;
import com.dornemex.eas.eclite.message.FileListRequest2;

import java.util.List;

/**
 * Contract for a file list: the view shows files, results and errors, and is bound to this
 * Presenter through attachPresenter.
 */
public interface AppSortContract {
    interface View2 {

        void attachPresenter(Object presenter);

        void onDirectoryList(List<KdFile> list);

        void onMoveResult(boolean success, String targetFolderId, String foldName);

        void resetAndLoad();

        void showToast(String message);
    }

    interface Presenter extends BasePresenter {

        void loadFileList(FileListRequest2 request);

        void createFolder(String folderName, String groupId);

        void moveFiles(String groupId, String[] fileIds, KdFile file, String[] messageIds);

        void moveFilesToGroup(String groupId, String[] fileIds, KdFile file, String[] messageIds);
    }
}
