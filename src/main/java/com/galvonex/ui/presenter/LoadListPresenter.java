package com.galvonex.ui.presenter;

import android.content.Context;

import com.galvonex.domain.ExtTag;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.NetworkResponse2;
import com.galvonex.request.ExtTagsRequest;
import com.galvonex.ui.contract.LoadListContract;
import com.galvonex.ui.view.ListView2;

import java.util.List;

/**
 * Presenter that loads the extension-tag list into a ListView2; setView must be called before
 * loadData.
 */
public class LoadListPresenter implements LoadListContract {

    private ListView2 listView;
    private Context context;

    public LoadListPresenter(Context context){
        this.context = context;
    }

    @Override
    public void setView(ListView2 listView) {
        this.listView = listView;
    }

    @Override
    public void loadData() {
        listView.startLoading();
        ExtTagsRequest extTagsRequest = new ExtTagsRequest(new NetworkResponse2.RequestCallback<List<ExtTag>>() {
            @Override
            protected void onError(NetworkException e) {
                listView.setEmpty(true);
                listView.stopLoading();
            }

            @Override
            protected void onSuccess(List<ExtTag> allTags) {
                // A null list is treated the same as an empty one and shows the empty state
                // without touching the items.
                if(allTags!=null&&!allTags.isEmpty()){
                    listView.setItems(allTags);
                    listView.setEmpty(false);
                }else {
                    listView.setEmpty(true);
                }
                listView.stopLoading();
            }
        });
        NetManager.getInstance().submit(extTagsRequest);
    }
}
