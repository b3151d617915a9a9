/*
 * Thin wrappers that fill in a request object and run it asynchronously through RequestManager.
 * The caller's callback receives the outcome. Any of the three methods can be called in any order,
 * since the helper keeps no state.
 */
package com.galvonex.ui.extfriend;

import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.AppPersonAuthListRequest;
import com.galvonex.request.AppPersonAuthUpdateRequest;
import com.galvonex.request.RootFolderRequest;

import java.util.List;

public class RequestHelper {

    /**
     * Note the mapping: validHour is passed to setType and requestType to setStatus.
     */
    public void requestStatus(String oid, String appId, String eid, int validHour, int requestType, NetworkResponse2.RequestCallback<Object> callback) {
        AppPersonAuthUpdateRequest requestObj = new AppPersonAuthUpdateRequest(callback);
        requestObj.setOid(oid);
        requestObj.setAppId(appId);
        requestObj.setEid(eid);
        requestObj.setType(validHour);
        requestObj.setStatus(requestType);
        RequestManager.getInstance().executeAsync(requestObj);
    }

    /**
     * appId is passed to setType, and the token goes in as the open token.
     */
    public void requestList(String oid, String token, String appId, String eid, NetworkResponse2.RequestCallback<List<AppPersonAuthListRequest.AppPersonAuth>> callback) {
        AppPersonAuthListRequest listRequest = new AppPersonAuthListRequest(callback);
        listRequest.setOid(oid);
        listRequest.setOpenToken(token);
        listRequest.setType(appId);
        listRequest.setEid(eid);
        RequestManager.getInstance().executeAsync(listRequest);
    }

    /**
     * 获取根目录
     */
    public void requestRootFolders(NetworkResponse2.RequestCallback<List<RootFolderRequest.Folder>> callback) {
        // Sends no parameters beyond what RootFolderRequest sets itself.
        RootFolderRequest request = new RootFolderRequest(callback);
        RequestManager.getInstance().executeAsync(request);
    }
}
