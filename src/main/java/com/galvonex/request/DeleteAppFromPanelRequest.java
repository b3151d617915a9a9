/*
 * Removes apps from a group's panel. setParam supplies the group and app ids, and getPureJSON adds
 * the current user's open eid and a subType chosen from the workspace mode. The reply is not read:
 * parse always returns an empty result.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除面板上的appFile
 */

public class DeleteAppFromPanelRequest extends BaseRequest<DeleteAppFromPanelRequest.DeleteAppFromPanelResult> {

    private String groupId;
    private String groupType;
    private String groupRange;
    private String groupAppFIDs;

    public DeleteAppFromPanelRequest(RequestCallback<DeleteAppFromPanelResult> callback) {
        super(UrlHelper.getUrl("openaccess/groupAppRest/delFromPanel"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("eid", CurrentUser.get().open_eid);
        String sub = CurrentUser.get().subType;
        // subType is "SPACE" in personal space, whatever the user's own subType is. Otherwise it
        // is the user's subType, or "COMPANY" when that is null or empty; for example a subType of
        // "" outside personal space sends "COMPANY".
        if (UserPrefs.isPersonalSpace()) {
            root.put("subType", "SPACE");
        } else {
            root.put("subType", TextUtils.isEmpty(sub) ? "COMPANY" : sub);
        }
        root.put("groupId", groupId);
        root.put("groupType", groupType);
        root.put("groupRange", groupRange);
        // groupAppFIDs is sent as a single string, in whatever form the caller built it.
        root.put("groupAppFIDs", groupAppFIDs);
        return root.toString();
    }

    @Override
    protected DeleteAppFromPanelResult parse(String result) throws JsonParseException2 {
        return new DeleteAppFromPanelResult();
    }

    public void setParam(String groupId, String groupType, String groupRange, String groupAppFIDs) {
        this.groupId = groupId;
        this.groupType = groupType;
        this.groupRange = groupRange;
        this.groupAppFIDs = groupAppFIDs;
    }

    /**
     * Holds no fields; an instance only signals that parse ran.
     */
    public class DeleteAppFromPanelResult {

    }
}
