package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.melvenix.android.util.UrlHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's root folders in the document service.
 */
public class RootFolderRequest extends BaseRequest<List<RootFolderRequest.Folder>> {

    public static final String InterfaceUrl = "docrest/doc/user/rootfolders";

    public RootFolderRequest(NetworkResponse2.RequestCallback<List<Folder>> callback) {
        super(UrlHelper.getDocUrl(InterfaceUrl), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected List<Folder> parse(String data) throws JsonParseException2 {
        try {
            return new Gson().fromJson(data, new TypeToken<List<Folder>>() {}.getType());
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public static class Folder implements IProguardKeeper {
        public String folderId;
        public String folderName;
    }
}
