package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the permissions a light app may ask for (name and description of each).
 */
public class AppPermissionListRequest extends BaseRequest<List<AppPermissionListRequest.AppPermission>> {

    public AppPermissionListRequest(NetworkResponse2.RequestCallback<List<AppPermission>> callback) {
        super(UrlHelper.buildUrl("openapi/client/v1/app/permission/list"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected List<AppPermission> parse(String data) throws JsonParseException2 {
        try {
            return new Gson().fromJson(data, new TypeToken<List<AppPermission>>() {}.getType());
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public static class AppPermission implements IProguardKeeper {
        private String name;
        private String desc;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }
    }
}
