package com.galvonex.ui.presenter;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.Callback;
import com.melvenix.android.domain.KdFile;
import com.dornemex.eas.eclite.message.FileListRequest2;

import java.util.List;

/**
 * Contract for a file list: the view shows files, results and errors, and is bound to this
 * Presenter through Callback.
 */
public interface AppSortContract {
    interface View2 extends Callback<Presenter> {

        void showFiles(List<KdFile> list);

        void showResult(boolean result, String data1, String data2);

        void onReset();

        void showError(String msg);
    }

    interface Presenter extends BasePresenter {

        void loadFiles(FileListRequest2 request);

        void updateField(String fileId, String fileName);

        void moveFilesToGroup(String fileId, String[] targetIdList, KdFile lastKdfile, String[] fileIds);
    }
}
