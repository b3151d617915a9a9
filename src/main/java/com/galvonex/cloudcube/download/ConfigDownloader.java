/*
 * Sends one string request for the remote config file and forwards the outcome to the given
 * callback, either as an error or as the response text.
 */
package com.galvonex.cloudcube.download;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.request.StringRequest;

public class ConfigDownloader {

    private ConfigCallback callback = null;

    public void fetch(final ConfigCallback callback) {
        // A null callback makes fetch do nothing, and no request is sent.
        if (callback != null) {
            // The inner callback uses the captured parameter, not this field, so a later fetch
            // with another callback cannot redirect an earlier request's result.
            this.callback = callback;

            StringRequest request = new StringRequest(
                    "https://www.config-host.example/home/download/cloudcubeconfig.json",
                    new NetworkResponse2.RequestCallback<String>() {
                        @Override
                        protected void onError(NetworkException e) {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        protected void onSuccess(String response) {
                            if (callback != null) {
                                callback.onConfigLoaded(response);
                            }
                        }
                    }
            );
            RequestManager.getInstance().executeAsync(request);
        }
    }
}
