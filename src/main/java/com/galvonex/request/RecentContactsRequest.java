/*
 * Sends the given local contacts, encrypted, and returns the NetworkUser list the reply describes.
 * The constructor copies the contacts into the request's own list. getHeaders adds appkey and
 * signature. getPureJSON adds the current user id, the network id and the encrypted contacts to
 * the body. parse hands the reply array to NetworkUser.getUsers.
 */
package com.galvonex.request;

import com.galvonex.config.EnvConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.melvenix.android.domain.ContactDetail;
import com.melvenix.android.domain.NetworkUser;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.AesUtils;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class RecentContactsRequest extends BaseRequest<List<NetworkUser>>{
    /**
     * addAll copies the caller's elements into this list, so later changes to the caller's list do
     * not change what is sent; a null argument throws from the constructor.
     */
    private List<ContactDetail> persons = new ArrayList<>();
    
    public RecentContactsRequest(List<ContactDetail> persons, RequestCallback<List<NetworkUser>> callback) {
        super(UrlHelper.getUrl("openaccess/newrest/getlocalreccontact"), callback);
        this.persons.addAll(persons);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }
    
    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("userid", CurrentUser.get().getUserId());
        object.put("networkid", UserPrefs.getNetworkId());
        
        // The contacts are serialised to JSON with Gson and then encrypted through
        // AesUtils.encryptAes with the key from AppPaths.getContactKey.
        String content = AesUtils.encryptAes(new Gson().toJson(persons), AppPaths.getContactKey());
        // A null encryption result is sent as an empty string, so the "contacts" key is always
        // present, and "en" is always sent as true.
        object.put("contacts", content == null ? "" : content);
        object.put("en", true);
        return object.toString();
    }

    @Override
    protected List<NetworkUser> parse(String result) throws JsonParseException2 {
        try {
            // A reply that is not a JSON array, or any exception from getUsers, is wrapped in
            // JsonParseException2.
            JSONArray o = new JSONArray(result);
            return NetworkUser.getUsers(o);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

}
