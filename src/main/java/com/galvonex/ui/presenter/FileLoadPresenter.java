/*
 * Wraps a FileListLoader and sends its four callbacks to two optional listeners. Loaded search
 * results and load errors go to FileLoadCallback; generated lists and generation errors go to
 * ResultListener. An event whose listener is unset is dropped.
 */
package com.galvonex.ui.presenter;

import com.melvenix.android.domain.KdFile;
import com.galvonex.ui.extfriend.FileListLoader;

import java.util.List;

public class FileLoadPresenter {

    private ResultListener resultListener;
    private FileLoadCallback searchListener;

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setSearchListener(FileLoadCallback searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Declared before searchHelper because field initializers run in source order; moving it below
     * would hand the loader null.
     */
    FileListLoader.FileListCallback innerListener = new FileListLoader.FileListCallback() {
        @Override
        public void onFilesLoaded(List<KdFile> list, String keyword, int docType) {
            if (searchListener != null) searchListener.onSearchResult(list, keyword, docType);
        }

        @Override
        public void onGenerateError() {
            if (resultListener!=null) resultListener.onFinished();
        }

        @Override
        public void onLoadError(String keyword, int docType) {
            if (searchListener!=null) searchListener.onFilterKey(keyword, docType);
        }

        @Override
        public void onFilesGenerated(List<KdFile> list) {
            if (resultListener!=null) resultListener.onResult(list);
        }
    };


    /**
     * One loader serves all three public calls, and every result comes back through innerListener.
     */
    private FileListLoader searchHelper = new FileListLoader(innerListener);

    public void search(final String keyword, final int availableDocType, final int start, final int limit) {
        searchHelper.loadFolder(keyword, availableDocType, start, limit);
    }

    public void applyFilter(List<KdFile> files) {
        searchHelper.generateFiles(files);
    }

    public void requestPage(int availableDocType, int start, int limit) {
        searchHelper.loadByType(availableDocType, start, limit);
    }

    public interface ResultListener {
        void onResult(List<KdFile> docs);
        void onFinished();
    }

    public interface FileLoadCallback {
        void onSearchResult(List<KdFile> list, String keyword, int docType);
        void onFilterKey(String keyword, int docType);
    }

}
