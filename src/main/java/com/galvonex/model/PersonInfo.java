/*
 * Holds a person's name, photo URL and admin and manager flags parsed from JSON.
 */
package com.galvonex.model;

import android.util.Log;

import org.json.JSONObject;

public class PersonInfo {

    private String name;
    private boolean isAdmin;
    private boolean isManager;
    private String photoUrl;
    
    public PersonInfo(JSONObject data) {
        if(data != null){
            this.name = data.optString("name");
            // optBoolean gives false when a key is missing, so absent flags read as not admin and
            // not manager.
            this.isAdmin = data.optBoolean("isAdmin");
            this.isManager = data.optBoolean("isManager");
            this.photoUrl = data.optString("photoUrl");
            // Logs the parsed name at info level on each construction.
            Log.i("lol", name);
        }
    }
    
    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isManager() {
        return isManager;
    }

}
