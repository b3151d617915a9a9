/*
 * Decodes the user's panel apps. From the data object it reads a display-control flag and an apps
 * array, turns each app into a PortalModel tagged with portal type 1, and writes the parsed models
 * through PortalModelDao. The flag is exposed through getAppDisplayCtrl.
 */
package com.dornemex.eas.eclite.message.openserver.xtapp;

import com.melvenix.android.dao.PortalModelDao;
import com.dornemex.eas.eclite.message.openserver.xtapp.data.HybridInfo;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPanelAppsResponse extends BaseResponse {

    private boolean appDisplayCtrl = false;

    private List<PortalModel> portalModels = new LinkedList<>();

    public boolean getAppDisplayCtrl() {
        return appDisplayCtrl;
    }

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // A missing or null data leaves the flag false and the list empty, and nothing is written
        // to the database.
        if (!json.isNull("data")) {
            json = json.getJSONObject("data");
            // Only the value 1 sets the flag; 0, a missing key or any other number leaves it
            // false.
            appDisplayCtrl = json.optInt("isAppDisplayCtrl", 0) == 1 ? true : false;
            // getJSONArray throws if apps is missing, so decoding fails before anything is saved.
            JSONArray apps = json.getJSONArray("apps");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                portalModels.add(parse(app));
            }
            saveToDb(portalModels);
        }
    }

    private static PortalModel parse(JSONObject app) throws Exception {
        PortalModel model = PortalModel.parse(app);
        model.setPortalType(1); // 轻应用
        return model;
    }

    private synchronized void saveToDb(List<PortalModel> portalModels) {
        PortalModelDao dao = new PortalModelDao("");
        // Other app types are deleted before the upsert, even when the parsed list is empty.
        dao.deleteOtherAppTypes();
        if(portalModels != null) {
            dao.upsertAll(portalModels);
            for (PortalModel portalModel : portalModels) {
                if (portalModel.isEnableHybrid && portalModel.hybridInfo != null) {
                    HybridInfo hybridInfo = portalModel.hybridInfo;
                }
            }
        }
    }
}
