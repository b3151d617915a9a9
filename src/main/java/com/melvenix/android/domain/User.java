package com.melvenix.android.domain;

import com.dornemex.store.prefs.ChatManager;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The signed-in user of a session (SessionConfig.getUser, saved by UserPrefs), and the author of a
 * feed item, comment or task (read from the item's "user" JSON object).
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String screenName;
    public String userName;
    public String name;
    public String email;
    public String department;
    public String jobTitle;
    public String profileImageUrl;
    public String companyName;
    public String userDomain;
    private boolean publicUser;
    private String defaultNetworkType;

    public User() {
    }

    public User(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("id");
        screenName = json.optString("screen_name", json.optString("name"));
        userName = json.optString("user_name");
        name = json.optString("name");
        email = json.optString("email");
        department = json.optString("department");
        jobTitle = json.optString("job_title");
        profileImageUrl = json.optString("profile_image_url", json.optString("photoUrl"));
        companyName = json.optString("companyName");
        userDomain = json.optString("domainName");
        publicUser = json.optBoolean("publicUser");
        defaultNetworkType = json.optString("networkType");
    }

    /**
     * The user that the last login stored in ChatManager.
     */
    public User(ChatManager chatManager) {
        id = chatManager.getOpenId();
        screenName = chatManager.getOpenName();
        name = chatManager.getOpenName();
        userName = chatManager.getUserName();
        email = chatManager.getUserName();
        profileImageUrl = chatManager.getOpenPhotoUrl();
        companyName = chatManager.getOpenCompanyName();
    }

    public String getId() {
        return id;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getUserName() {
        return userName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public boolean getPublicUser() {
        return publicUser;
    }

    public void setPublicUser(boolean publicUser) {
        this.publicUser = publicUser;
    }

    public String getDefaultNetworkType() {
        return defaultNetworkType;
    }

    public void setDefaultNetworkType(String defaultNetworkType) {
        this.defaultNetworkType = defaultNetworkType;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", screenName=" + screenName + ", email=" + email + "}";
    }
}
