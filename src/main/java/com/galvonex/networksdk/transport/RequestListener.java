/*
 * Callback that receives a parsed response or an error together with the request it belongs to.
 */
package com.galvonex.networksdk.transport;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.ApiRequest;

public interface RequestListener {
    void onResponse(ApiRequest<?> req, NetworkResponse2<?> resp);

    void onError(ApiRequest<?> req, NetworkException e);
}
