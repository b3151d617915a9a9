/*
 * Loads the extension-tag list into a ListView2 with one asynchronous request per loadNextPage
 * call. Every outcome is reported through the listView set by setCallback.
 */
package com.galvonex.ui.presenter;

import android.content.Context;

import com.galvonex.domain.ExtTag;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.ExtTagsRequest;
import com.galvonex.ui.contract.LoadListContract;
import com.galvonex.ui.view2.ListView2;

import java.util.List;

/**
 * Presenter that loads the extension-tag list into a ListView2; setCallback must be called before
 * loadData.
 */
public class LoadListPresenter implements LoadListContract {

    private ListView2 listView;
    private Context context;

    public LoadListPresenter(Context context){
        this.context = context;
    }

    @Override
    public void setCallback(ListView2 listView) {
        this.listView = listView;
    }

    @Override
    public void loadNextPage() {
        // The loading indicator starts before the request is queued.
        listView.startLoading();
        ExtTagsRequest extTagsRequest = new ExtTagsRequest(new NetworkResponse2.RequestCallback<List<ExtTag>>() {
            @Override
            protected void onError(NetworkException e) {
                // A failure re-enables more-loading and shows the no-data state.
                listView.setMoreEnabled(true);
                listView.showNoData();
            }

            @Override
            protected void onSuccess(List<ExtTag> allTags) {
                // Results are shown and more-loading is disabled only for a non-empty list; a null
                // or empty list re-enables it. showNoData follows on every success, whether
                // results were shown or not.
                if(allTags!=null&&!allTags.isEmpty()){
                    listView.showResults(allTags);
                    listView.setMoreEnabled(false);
                }else {
                    listView.setMoreEnabled(true);
                }
                listView.showNoData();
            }
        });
        RequestManager.getInstance().executeAsync(extTagsRequest);
    }
}
