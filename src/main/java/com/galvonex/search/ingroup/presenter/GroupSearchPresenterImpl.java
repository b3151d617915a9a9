/*
 * Connects a GroupSearchView to GroupSearchManager for one fixed search type. The view must be
 * attached and onStart called before search: search calls the view directly and passes mListener,
 * which onStart creates. onStop clears the listener and the keyword. The listener sends each
 * result back to the view, tagged with the searchType given at construction.
 */
package com.galvonex.search.ingroup.presenter;

import android.support.annotation.NonNull;

import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.search.ingroup.data.GroupSearchManager;

import org.json.JSONObject;

/**
 * 群聊搜索-Presenter
 */

public class GroupSearchPresenterImpl implements GroupSearchPresenter {

    /**
     * onStop sets this to null, so getKeyword can return null afterwards.
     */
    private volatile String keyword = "";
    /**
     * Fixed at construction and passed in every view callback; the type argument of search is
     * separate and picks the request.
     */
    private int searchType;
    private GroupSearchView view;
    private NetworkResponse2.RequestCallback<com.galvonex.search.result.SearchResult> mListener;


    public GroupSearchPresenterImpl(int searchType) {
        this.searchType = searchType;
    }

    public void search(int type, String keyword, JSONObject paramObj) {
        view.onSearchStart();
        this.keyword = keyword;
        // The type argument, not searchType, chooses the request. A type other than 1 or 2 sends
        // nothing, and the view gets no callback after onSearchStart.
        GroupSearchManager.getInstance().search(type, paramObj, mListener);
    }

    public void attachView(@NonNull GroupSearchView view) {
        this.view = view;
    }


    public String getKeyword() {
        return keyword;
    }

    public void onStart() {
        mListener = new NetworkResponse2.RequestCallback<com.galvonex.search.result.SearchResult>() {
            @Override
            protected void onSuccess(com.galvonex.search.result.SearchResult data) {
                // Null data, a null list and an empty list all count as empty; for example, a
                // result with 0 entries calls onSearchEmpty(searchType).
                if (data == null || data.infoList == null || data.infoList.size() <= 0) {
                    view.onSearchEmpty(searchType);
                } else {
                    view.onSearchResult(data.infoList, data.hasMore, searchType);
                }
            }

            @Override
            protected void onError(NetworkException exception) {
                view.onSearchError(exception.getErrorMessage(), searchType);
            }
        };
    }


    public void onStop() {
        // After this, search passes a null callback until onStart runs again.
        keyword = null;
        mListener = null;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
